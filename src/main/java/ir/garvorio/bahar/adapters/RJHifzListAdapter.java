/*
 * Lists hifz projects with aye counts and the number of ayat due for review, read from the user
 * database on each bind. A tap opens the project dashboard and passes the last stored review, so
 * the dashboard can offer to continue it. Shared storage supplies the last project, aye and mode.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.ActivityOneHefzProject;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.List;

/**
 * Hifz projects: name, aye count, ayat due for review and start date. A tap opens the project's
 * dashboard, ActivityOneHefzProject, with the extra "projectid" and the stored last review:
 * "ayeidlast", "cardorpagelast", and "goAutomaticLast" when that review was of this project.
 */
public class RJHifzListAdapter extends RecyclerView.Adapter<RJHifzListAdapter.MyViewHolder> {
    private final List<Hefzhaclass> list;
    private final Context ct;
    private final UserDb db;
    private final ContentsDb cdb;
    private final SharedStorageUtils storage;

    public RJHifzListAdapter(List<Hefzhaclass> list, Context ct, UserDb db, ContentsDb cdb, SharedStorageUtils storage) {
        this.list = list;
        this.ct = ct;
        this.db = db;
        this.cdb = cdb;
        this.storage = storage;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Hefzhaclass hefz = list.get(position);
        holder.txtTitle.setText(hefz.getName());
        holder.txtValue.setText(hefz.getAyecount() + " آیه");
        // A database count per bound row, so the due number is current whenever the row is
        // rebound.
        holder.txtDesc.setText("آیات قابل مرور: " + db.GetCountOfCanMoroor(hefz.getID()));
        holder.txtDate.setText("تاریخ شروع: " + hefz.getShamsiDate());
        holder.itemView.setOnClickListener(v -> {
            Intent i = new Intent(ct, ActivityOneHefzProject.class);
            i.putExtra("projectid", hefz.getID());
            // Read when tapped, not when bound, so the latest stored review is sent.
            i.putExtra("ayeidlast", storage.loadAYEIDLastmoroor());
            i.putExtra("cardorpagelast", storage.loadCardOrPageLastmoroor());
            // True only when the stored last project id equals this row's project; the aye and
            // mode extras are sent in either case.
            i.putExtra("goAutomaticLast", storage.loadPIDLastmoroor() == hefz.getID());
            ct.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtValue;
        TextView txtDesc;
        TextView txtDate;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtValue = view.findViewById(R.id.txt_value);
            txtDesc = view.findViewById(R.id.txt_desc);
            txtDate = view.findViewById(R.id.txt_date);
        }
    }
}
