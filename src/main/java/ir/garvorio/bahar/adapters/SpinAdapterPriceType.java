/*
 * Labels the spinner of PriceType items, from the quiz utilities, by name alone.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.Quiz.Utils.PriceType;

import java.util.List;

/**
 * Spinner of price or pay-request types, shown by name.
 */
public class SpinAdapterPriceType extends SpinAdapterByName<PriceType> {

    public SpinAdapterPriceType(Context context, int textViewResourceId, List<PriceType> values) {
        super(context, textViewResourceId, values);
    }

    /**
     * Called for the closed spinner and each drop-down row.
     */
    @Override
    protected String Label(PriceType item) {
        return item.getName();
    }
}
