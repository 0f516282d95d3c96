/*
 * Shows an editable list where each row's button deletes that aye from the list passed in. The
 * list is the caller's own, so the caller sees the removal directly.
 */
package ir.garvorio.bahar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Ayeclass;

import java.util.List;

/**
 * Ayat of a list being edited, each with a remove button. Removal changes the caller's own list
 * and reports a full data change, which the caller observes to refresh its count.
 */
public class AdaptRAyeWithRemove extends RecyclerView.Adapter<AdaptRAyeWithRemove.MyViewHolder> {
    /**
     * This list is held by reference, so a removal here shrinks the caller's list as well.
     */
    private final List<Ayeclass> ayat;

    public AdaptRAyeWithRemove(List<Ayeclass> ayat) {
        this.ayat = ayat;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aye, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Ayeclass aye = ayat.get(position);
        holder.txtTitle.setText((position + 1) + ") سوره " + aye.getSname() + " - آیه " + aye.getAyeNumber());
        holder.txtAye.setText(aye.getAye());
        holder.btnRemove.setOnClickListener(v -> {
            // The position is taken at click time because earlier removals shift rows. The
            // bind-time position could point past the end or at the wrong aye.
            int pos = holder.getAdapterPosition();
            // NO_POSITION is returned while the holder's row is being laid out or detached. A
            // click in that window is ignored rather than removing the wrong index.
            if (pos == RecyclerView.NO_POSITION) return;
            ayat.remove(pos);
            // A full refresh rebinds every row so the "n)" numbers close up. After removing the
            // second of five, the last row shows 4) instead of 5).
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return ayat.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtAye;
        Button btnRemove;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtAye = view.findViewById(R.id.txt_aye);
            btnRemove = view.findViewById(R.id.btn_remove);
            // The button is shown per holder because the shared item_aye layout is also used where
            // there is no removal.
            btnRemove.setVisibility(View.VISIBLE);
        }
    }
}
