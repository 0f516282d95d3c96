/*
 * Shows a read-only list of ayat, one row each, with a numbered title line holding sura, aye
 * number and page, and the aye text below it. No click handling is attached.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Ayeclass;

import java.util.List;

/**
 * Ayat of a project, a review box or a handed-over list: sura, aye number, page and text.
 */
public class AdaptRAyeOfJabe extends RecyclerView.Adapter<AdaptRAyeOfJabe.MyViewHolder> {
    /**
     * This is the caller's list, held by reference, so any change to it needs a notify call on
     * this adapter.
     */
    private final List<Ayeclass> ayat;
    private final Context ct;

    public AdaptRAyeOfJabe(List<Ayeclass> ayat, Context ct) {
        this.ayat = ayat;
        this.ct = ct;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ct).inflate(R.layout.item_aye, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Ayeclass aye = ayat.get(position);
        // The number comes from the position, not from the aye, so the row at position 0 reads
        // "1)" and numbering restarts with any new list.
        holder.txtTitle.setText((position + 1) + ") سوره " + aye.getSname() + " - آیه " + aye.getAyeNumber() + " - صفحه " + aye.getPage());
        holder.txtAye.setText(aye.getAye());
    }

    @Override
    public int getItemCount() {
        return ayat.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtAye;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtAye = view.findViewById(R.id.txt_aye);
        }
    }
}
