/*
 * Turns two juz-keyed maps owned by the caller into download rows, and reads both maps afresh on
 * every bind. The audio map fixes the rows and each juz's file list. The count map says how many
 * of those files are present. Clicks only report the juz and its list to the listener, so after
 * the caller changes its maps it must notify the adapter to redraw.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.AudioFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row per juz of a qari: how many of its files are on the device, with download (while some
 * are missing) and delete (while some exist). The buttons hand the juz number and its files to
 * the listener. The adapter reads the caller's maps, so notifyDataSetChanged shows their changes.
 */
public class RJozDLAdapter2 extends RecyclerView.Adapter<RJozDLAdapter2.MyViewHolder> {

    /**
     * action is "download" or "delete"; position is the juz number, a key of the audio map.
     */
    public interface ItemClickListener {
        void onItemClick(String action, int position, List<AudioFile> audioFiles);
    }

    /**
     * Row order is this map's key iteration order: position n binds the n-th key, so keys {1, 2,
     * 5} put juz 5 at position 2.
     */
    private final Map<Integer, List<AudioFile>> audioMap;
    private final Map<Integer, Integer> downloadedCountMap;
    private final Context ct;
    private final ItemClickListener listener;

    public RJozDLAdapter2(Map<Integer, List<AudioFile>> audioMap, Map<Integer, Integer> downloadedCountMap, Context ct, ItemClickListener listener) {
        this.audioMap = audioMap;
        this.downloadedCountMap = downloadedCountMap;
        this.ct = ct;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Rows follow the map's key order, juz 1 to 30 for the scan's TreeMap.
        int joz = new ArrayList<>(audioMap.keySet()).get(position);
        List<AudioFile> files = audioMap.get(joz);
        int total = files.size();
        // A juz absent from the count map reads as 0 present, so its row shows only the download
        // button.
        Integer counted = downloadedCountMap.get(joz);
        int done = counted == null ? 0 : counted;

        holder.txtTitle.setText("جزء " + joz);
        holder.txtState.setText(done + " از " + total + " فایل دانلود شده");
        // Visibility, max and progress are all reset here because a recycled holder keeps the last
        // juz's values; 3 of 20 present shows a 3/20 bar.
        holder.pbCount.setVisibility(View.VISIBLE);
        holder.pbCount.setMax(total);
        holder.pbCount.setProgress(done);
        // With 3 of 20 both buttons show, with 0 of 20 only download, and with 20 of 20 only
        // delete; an empty list gives 0 of 0 and hides both.
        holder.btnDownload.setVisibility(done < total ? View.VISIBLE : View.GONE);
        holder.btnDelete.setVisibility(done > 0 ? View.VISIBLE : View.GONE);
        // The lambdas capture this bind's juz and list, and each bind replaces them, so a click
        // reports the juz last bound to the row.
        holder.btnDownload.setOnClickListener(v -> listener.onItemClick("download", joz, files));
        holder.btnDelete.setOnClickListener(v -> listener.onItemClick("delete", joz, files));
    }

    @Override
    public int getItemCount() {
        return audioMap.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtState;
        ProgressBar pbCount;
        Button btnDownload;
        Button btnDelete;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtState = view.findViewById(R.id.txt_state);
            pbCount = view.findViewById(R.id.pb_count);
            btnDownload = view.findViewById(R.id.btn_download);
            btnDelete = view.findViewById(R.id.btn_delete);
        }
    }
}
