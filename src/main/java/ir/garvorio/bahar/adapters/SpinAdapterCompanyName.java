/*
 * Labels the company spinner by title, so branches and their parent companies look alike.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.Company;

import java.util.List;

/**
 * Spinner of companies, shown by title.
 */
public class SpinAdapterCompanyName extends SpinAdapterByName<Company> {

    public SpinAdapterCompanyName(Context context, int textViewResourceId, List<Company> values) {
        super(context, textViewResourceId, values);
    }

    /**
     * Called for both spinner views.
     */
    @Override
    protected String Label(Company item) {
        return item.getTitle();
    }
}
