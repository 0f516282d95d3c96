/*
 * Labels spinner rows of translators and tafsir sources by name alone.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.Translator;

import java.util.List;

/**
 * Spinner of translators and tafsir sources, shown by name.
 */
public class SpinAdapterTranslate extends SpinAdapterByName<Translator> {

    public SpinAdapterTranslate(Context context, int textViewResourceId, List<Translator> values) {
        super(context, textViewResourceId, values);
    }

    /**
     * Called for the closed spinner and each drop-down row.
     */
    @Override
    protected String Label(Translator item) {
        return item.getName();
    }
}
