/*
 * Gives the spinner adapters one place where a row's text is chosen. ArrayAdapter inflates or
 * reuses the row, and subclasses only supply Label.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Base of the spinner adapters: each row and drop-down row shows Label(item).
 * The item layout must have a TextView root; getItem returns the caller's own list entries.
 */
public abstract class SpinAdapterByName<T> extends ArrayAdapter<T> {

    public SpinAdapterByName(Context context, int textViewResourceId, List<T> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super first fills the TextView with the item's toString; that text is then replaced, so
        // toString never shows.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(Label(getItem(position)));
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same resource unless a caller sets a drop-down resource on the
        // adapter.
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(Label(getItem(position)));
        return label;
    }

    protected abstract String Label(T item);
}
