/*
 * Shows qaris with their pictures, highlights the one saved in settings, and on a tap switches the
 * app to the tapped qari. The switch writes the database setting, copies the path to shared
 * storage, notifies the player by broadcast, updates the hosting screen's static state and then
 * calls back the host. Subclasses change only the row note (stateOf) and the screen updated
 * (makeCurrent).
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.QuranPage;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.QariChaned;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;

/**
 * Qari chooser of QuranPage. The qari saved in settings is highlighted. A tap saves the new qari,
 * tells the player service, makes it the screen's current qari and closes the list, as the range
 * mode of ActivityHifzSafhe does when it switches qari. AdaptRHifzSafQari is the same chooser for
 * ActivityHifzSafhe.
 */
public class AdaptRQuranPage extends RecyclerView.Adapter<AdaptRQuranPage.MyViewHolder> {
    private final ArrayList<Qari> qarilist;
    private final UserDb db;
    private final ContentsDb cdb;
    /**
     * Read from settings once, in the constructor, so the highlight shows the qari saved when this
     * adapter was built.
     */
    private final int selectedQariId;
    /**
     * Set in onCreateViewHolder and used by binding and taps. RecyclerView always creates a holder
     * before binding it, so ct is set by then.
     */
    private Context ct;

    public AdaptRQuranPage(ArrayList<Qari> qarilist, UserDb db, ContentsDb cdb) {
        this.qarilist = qarilist;
        this.db = db;
        this.cdb = cdb;
        // The settings lookup must return a qari here, or construction fails.
        selectedQariId = cdb.getQariFromSettings().getId();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ct = parent.getContext();
        View v = LayoutInflater.from(ct).inflate(R.layout.item_qari, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Qari q = qarilist.get(position);
        // The qari picture is the drawable named after the qari path.
        int imageId = ct.getResources().getIdentifier(q.getPath(), "drawable", ct.getPackageName());
        holder.imgQari.setImageResource(imageId);
        holder.txtName.setText(q.getName());
        String state = stateOf(q);
        // A null note hides the state line; the base class always returns null.
        if (state == null) holder.txtState.setVisibility(View.GONE);
        else holder.txtState.setText(state);
        holder.itemView.setBackgroundColor(q.getId() == selectedQariId ? 0xFFC8E6C9 : 0xFFFFFFFF);

        holder.itemView.setOnClickListener(v -> {
            // The id is written first and the qari then read back from settings, so every later
            // step uses the stored record rather than the tapped object.
            db.updateQariId(q.getId());
            Qari saved = cdb.getQariFromSettings();
            // Stored before the broadcast so that a receiver reading shared storage sees the new
            // path.
            new SharedStorageUtils(ct).storeQari(saved.getPath());
            ct.sendBroadcast(new Intent(QuranPage.Broadcast_CHANGE_QARI));
            // The screen state is updated before the host callback, so the host already sees the
            // new current qari.
            makeCurrent(saved);
            ((QariChaned) ct).onQariChaned(saved, imageId);
        });
    }

    /** The row's note on the qari's files; none (the line hidden) in the reader. */
    protected String stateOf(Qari q) {
        return null;
    }

    /**
     * Makes the saved qari the reader's current one and closes the list. The new qari's files have
     * not been checked, so the next play checks them again.
     */
    protected void makeCurrent(Qari saved) {
        QuranPage.qari = saved;
        QuranPage.wasfirstcheckofdownload = false;
        QuranPage.hideQariList();
    }

    @Override
    public int getItemCount() {
        // One row per qari in the list given at construction.
        return qarilist.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgQari;
        TextView txtName;
        TextView txtState;

        public MyViewHolder(View view) {
            super(view);
            imgQari = view.findViewById(R.id.img_qari);
            txtName = view.findViewById(R.id.txt_name);
            txtState = view.findViewById(R.id.txt_state);
        }
    }
}
