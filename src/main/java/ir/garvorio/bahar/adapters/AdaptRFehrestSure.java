/*
 * Fills the sura index from surelist, one row per sura. The page list and the aye map are carried
 * along only to hand them to QuranPage when a row is tapped. The tap writes them and the target
 * page into QuranPage's static fields and then starts that activity, so the fields must be set
 * before startActivity.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.QuranPage;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Sureclass;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sura index rows: number, name, aye count, juz and first page. A tap opens QuranPage at the
 * sura's first page and asks it to select the sura's first aye.
 */
public class AdaptRFehrestSure extends RecyclerView.Adapter<AdaptRFehrestSure.MyViewHolder> {
    private final ArrayList<Sureclass> surelist;
    private final Context ct;
    /**
     * This list is not read by the adapter itself. It is passed unchanged to
     * QuranPage.temppagelist on a tap.
     */
    private final ArrayList<Integer> pageNumberList;
    /**
     * This map is likewise only forwarded to QuranPage.tempmap, keyed by Integer to lists of ayat.
     */
    private final Map<Integer, ArrayList<Ayeclass>> ayeMaps;

    public AdaptRFehrestSure(ArrayList<Sureclass> surelist, Context ct, ArrayList<Integer> pageNumberList, Map<Integer, ArrayList<Ayeclass>> ayeMaps) {
        this.surelist = surelist;
        this.ct = ct;
        this.pageNumberList = pageNumberList;
        this.ayeMaps = ayeMaps;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Sureclass sure = surelist.get(position);
        // The shown number is the sura's ID, not the row position, so the rows stay correct if the
        // list is filtered or reordered.
        holder.txtTitle.setText(sure.getID() + ". سوره " + sure.getName());
        holder.txtValue.setText("صفحه " + sure.getPageNumber());
        holder.txtDesc.setText(sure.getAyecount() + " آیه - جزء " + sure.getJoz());
        // item_info has a date line that sura rows do not use, so it is hidden on every bind.
        holder.txtDate.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(v -> {
            Intent i = new Intent(ct, QuranPage.class);
            // projectid 0 opens the reader without tying it to any project.
            i.putExtra("projectid", 0);
            // The sura ID goes in as gotofirstaye, so QuranPage knows which sura's first aye to
            // select on the page given by pageToGo.
            i.putExtra("gotofirstaye", sure.getID());
            // QuranPage reads these static fields, so they are set before startActivity, as the
            // other QuranFehrest entries do.
            QuranPage.tempmap = ayeMaps;
            QuranPage.temppagelist = pageNumberList;
            // pageToGo is the sura's first page. Together with gotofirstaye, this opens the reader
            // where the sura begins.
            QuranPage.pageToGo = sure.getPageNumber();
            ct.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return surelist.size();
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
