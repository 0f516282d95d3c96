/*
 * Labels sura spinner rows with the sura's number before its name.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.Sureclass;

import java.util.List;

/**
 * Spinner of suras, each shown with its number, e.g. "2. بقره". Position is the sura number minus one when the full list is given.
 */
public class SpinAdapterSureName extends SpinAdapterByName<Sureclass> {

    public SpinAdapterSureName(Context context, int textViewResourceId, List<Sureclass> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    protected String Label(Sureclass item) {
        // The number comes from getID, not from the row position, so a partial list still labels
        // each sura with its own number.
        return item.getID() + ". " + item.getName();
    }
}
