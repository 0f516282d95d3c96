/*
 * Shows each QariType in a spinner by its name, through the shared Label hook.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.QariType;

import java.util.List;

/**
 * Spinner of qari types, shown by name.
 */
public class SpinAdapQariType extends SpinAdapterByName<QariType> {

    public SpinAdapQariType(Context context, int textViewResourceId, List<QariType> values) {
        super(context, textViewResourceId, values);
    }

    /**
     * Called for both the closed spinner and each drop-down row.
     */
    @Override
    protected String Label(QariType item) {
        return item.getName();
    }
}
