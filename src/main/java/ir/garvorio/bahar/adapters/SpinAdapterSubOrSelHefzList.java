/*
 * Labels the spinner of hifz lists by name; subject lists and selective lists share the same
 * Hefzhaclass rows.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.Hefzhaclass;

import java.util.List;

/**
 * Spinner of subject or selective hifz lists, shown by name.
 */
public class SpinAdapterSubOrSelHefzList extends SpinAdapterByName<Hefzhaclass> {

    public SpinAdapterSubOrSelHefzList(Context context, int textViewResourceId, List<Hefzhaclass> values) {
        super(context, textViewResourceId, values);
    }

    /**
     * Called for the closed spinner and each drop-down row.
     */
    @Override
    protected String Label(Hefzhaclass item) {
        return item.getName();
    }
}
