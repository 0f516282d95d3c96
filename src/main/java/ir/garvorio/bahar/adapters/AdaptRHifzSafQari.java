package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.ActivityHifzSafhe;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.QariChaned;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;

/**
 * Qari chooser of ActivityHifzSafhe. The qari saved in settings is highlighted, and each row tells
 * whether the project's files of that qari are on the device. A tap saves the new qari, makes it
 * the screen's current qari, tells the player service and closes the list, as the range mode does.
 */
public class AdaptRHifzSafQari extends RecyclerView.Adapter<AdaptRHifzSafQari.MyViewHolder> {
    private final ArrayList<Qari> qarilist;
    private final UserDb db;
    private final ContentsDb cdb;
    private final int selectedQariId;
    private Context ct;

    public AdaptRHifzSafQari(ArrayList<Qari> qarilist, UserDb db, ContentsDb cdb) {
        this.qarilist = qarilist;
        this.db = db;
        this.cdb = cdb;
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
        holder.txtState.setText(q.isDownloaded() ? "صوت های این حفظ دانلود شده است" : "نیاز به دانلود");
        holder.itemView.setBackgroundColor(q.getId() == selectedQariId ? 0xFFC8E6C9 : 0xFFFFFFFF);

        holder.itemView.setOnClickListener(v -> {
            db.updateQariId(q.getId());
            ActivityHifzSafhe.qari = cdb.getQariFromSettings();
            new SharedStorageUtils(ct).storeQari(ActivityHifzSafhe.qari.getPath());
            ct.sendBroadcast(new Intent(ActivityHifzSafhe.Broadcast_CHANGE_QARI));
            // The new qari's files have not been checked, so the next play checks them again.
            ActivityHifzSafhe.wasfirstcheckofdownload = false;
            ActivityHifzSafhe.hideQariList();
            ((QariChaned) ct).onQariChaned(ActivityHifzSafhe.qari, imageId);
        });
    }

    @Override
    public int getItemCount() {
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
