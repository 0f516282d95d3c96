/*
 * Lists aye search results and opens the tapped aye in the tafsir screen. Each row captures its
 * own Ayeclass in the click listener, so the intent carries that aye's ids.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.ActivityTafsir;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Ayeclass;

import java.util.List;

/**
 * Search results: sura, aye number and text. A tap opens the aye in ActivityTafsir with the same
 * extras the aye menus send.
 */
public class RAyeOfSearch extends RecyclerView.Adapter<RAyeOfSearch.MyViewHolder> {
    private final List<Ayeclass> ayat;
    private final Context ct;

    public RAyeOfSearch(List<Ayeclass> ayat, Context ct) {
        this.ayat = ayat;
        this.ct = ct;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aye, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Ayeclass aye = ayat.get(position);
        // Title combines the sura name and aye number, e.g. sura Baqara aye 255 gives "سوره Baqara
        // - آیه 255" using the stored name.
        holder.txtTitle.setText("سوره " + aye.getSname() + " - آیه " + aye.getAyeNumber());
        holder.txtAye.setText(aye.getAye());
        // Set on every bind so that a recycled row opens the aye it now shows, not an earlier one.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(ct, ActivityTafsir.class);
            intent.putExtra("ayeid", aye.getAyeid());
            // The sura number goes under "sureid"; the tafsir screen reads these three keys.
            intent.putExtra("sureid", aye.getSnumber());
            intent.putExtra("ayenumber", aye.getAyeNumber());
            ct.startActivity(intent);
        });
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
