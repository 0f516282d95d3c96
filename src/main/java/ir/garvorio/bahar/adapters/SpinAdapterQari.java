/*
 * Labels the qari spinner by each qari's name, without the image or download state.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.Qari;

import java.util.List;

/**
 * Spinner of qaris, shown by name.
 */
public class SpinAdapterQari extends SpinAdapterByName<Qari> {

    public SpinAdapterQari(Context context, int textViewResourceId, List<Qari> values) {
        super(context, textViewResourceId, values);
    }

    /**
     * Called for both spinner views.
     */
    @Override
    protected String Label(Qari item) {
        return item.getName();
    }
}
