package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.garvorio.bahar.classes.Sureclass;

import java.util.List;

/**
 * Spinner of suras, each shown with its number, e.g. "2. بقره". Position is the sura number minus one when the full list is given.
 * The item layout must have a TextView root; getItem returns the caller's own list entries.
 */
public class SpinAdapterSureName extends ArrayAdapter<Sureclass> {

    public SpinAdapterSureName(Context context, int textViewResourceId, List<Sureclass> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(Label(getItem(position)));
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(Label(getItem(position)));
        return label;
    }

    private String Label(Sureclass item) {
        return item.getID() + ". " + item.getName();
    }
}
