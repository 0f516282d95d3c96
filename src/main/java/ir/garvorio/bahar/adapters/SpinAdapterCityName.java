/*
 * Labels the spinner of City rows by name, with no marker for an item's parent or sort.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.City;

import java.util.List;

/**
 * Spinner of provinces, cities or fields of study (City rows), shown by name.
 */
public class SpinAdapterCityName extends SpinAdapterByName<City> {

    public SpinAdapterCityName(Context context, int textViewResourceId, List<City> values) {
        super(context, textViewResourceId, values);
    }

    /**
     * Called for the closed row and for every drop-down row.
     */
    @Override
    protected String Label(City item) {
        return item.getName();
    }
}
