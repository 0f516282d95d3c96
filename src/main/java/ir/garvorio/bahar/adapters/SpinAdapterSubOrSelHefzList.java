package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.garvorio.bahar.classes.Hefzhaclass;

import java.util.List;

/**
 * Spinner of subject or selective hifz lists, shown by name.
 * The item layout must have a TextView root; getItem returns the caller's own list entries.
 */
public class SpinAdapterSubOrSelHefzList extends ArrayAdapter<Hefzhaclass> {

    public SpinAdapterSubOrSelHefzList(Context context, int textViewResourceId, List<Hefzhaclass> values) {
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

    private String Label(Hefzhaclass item) {
        return item.getName();
    }
}
