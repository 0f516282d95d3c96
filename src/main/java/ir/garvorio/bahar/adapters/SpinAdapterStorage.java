/*
 * Labels each storage volume with its free space, so volumes can be compared before one is chosen.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.Storage;

import java.util.List;

/**
 * Spinner of storage volumes, each shown with its free space in MiB.
 */
public class SpinAdapterStorage extends SpinAdapterByName<Storage> {

    public SpinAdapterStorage(Context context, int textViewResourceId, List<Storage> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    protected String Label(Storage item) {
        // A label "A" with 512 free reads "A (512 مگابایت آزاد)".
        return item.getLabel() + " (" + item.getFreeSpace() + " مگابایت آزاد)";
    }
}
