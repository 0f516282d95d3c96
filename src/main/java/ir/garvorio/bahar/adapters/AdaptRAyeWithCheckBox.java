/*
 * Binds each aye to a row whose check box writes straight into that aye's selected flag, so the
 * list itself holds the choices. A caller gathers the picks by walking the same list it passed in.
 */
package ir.garvorio.bahar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.ListOfAyeOfSubject;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Ayeclass;

import java.util.List;

/**
 * Ayat with a check box that sets Ayeclass.setSelected, which the caller reads back with
 * isSelected. The subject screen's rows also open the aye text through its
 * ListOfAyeOfSubject.myOnClickListener.
 */
public class AdaptRAyeWithCheckBox extends RecyclerView.Adapter<AdaptRAyeWithCheckBox.MyViewHolder> {
    private final List<Ayeclass> ayat;

    public AdaptRAyeWithCheckBox(List<Ayeclass> ayat) {
        this.ayat = ayat;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // item_aye is the same layout AdaptRAyeOfJabe and AdaptRAyeWithRemove use, so this adapter
        // turns on its own controls in the holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aye, parent, false);
        // That listener finds the row through the subject screen's own RecyclerView, so it is
        // used on that screen only.
        if (parent.getContext() instanceof ListOfAyeOfSubject)
            v.setOnClickListener(ListOfAyeOfSubject.myOnClickListener);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Ayeclass aye = ayat.get(position);
        holder.txtTitle.setText("سوره " + aye.getSname() + " - آیه " + aye.getAyeNumber());
        holder.txtAye.setText(aye.getAye());
        // The listener is cleared first, so setting a recycled box's state does not touch another
        // aye.
        holder.cbAye.setOnCheckedChangeListener(null);
        // The box is set from the model on each bind. A recycled holder therefore shows the state
        // of its new aye, not the one it last displayed.
        holder.cbAye.setChecked(aye.isSelected());
        // The lambda captures the aye of this bind, so a later toggle writes to the aye the row
        // now shows.
        holder.cbAye.setOnCheckedChangeListener((buttonView, isChecked) -> aye.setSelected(isChecked));
    }

    @Override
    public int getItemCount() {
        return ayat.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbAye;
        TextView txtTitle;
        TextView txtAye;

        public MyViewHolder(View view) {
            super(view);
            cbAye = view.findViewById(R.id.cb_aye);
            // The box is made visible here once per holder, since the shared layout serves
            // adapters that do not use it.
            cbAye.setVisibility(View.VISIBLE);
            txtTitle = view.findViewById(R.id.txt_title);
            txtAye = view.findViewById(R.id.txt_aye);
        }
    }
}
