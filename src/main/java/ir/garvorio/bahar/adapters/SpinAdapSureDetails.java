package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.garvorio.bahar.classes.Ayeclass;

import java.util.List;

/**
 * Spinner of ayat, each shown as its sura name and aye number, e.g. "بقره - آیه 255".
 * The item layout must have a TextView root; getItem returns the caller's own list entries.
 */
public class SpinAdapSureDetails extends ArrayAdapter<Ayeclass> {

    public SpinAdapSureDetails(Context context, int textViewResourceId, List<Ayeclass> values) {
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

    private String Label(Ayeclass item) {
        return item.getSname() + " - آیه " + item.getAyeNumber();
    }
}
