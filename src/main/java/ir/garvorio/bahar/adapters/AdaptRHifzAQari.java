/*
 * Lists qaris for the card screen and marks one fixed qari as chosen. Each row resolves the qari's
 * picture from its path name and shows whether the project's audio is downloaded. A tap hands the
 * qari and the resolved picture id back through the hosting context. The adapter never changes the
 * selection or the list itself.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.helpers.QariChaned;

import java.util.ArrayList;

/**
 * Qari chooser of the card screen. The row of selectedQariId is highlighted and each row tells
 * whether the project's files of that qari are on the device. A tap hands the qari and its picture
 * id to the screen, which must implement QariChaned and does the switch itself.
 */
public class AdaptRHifzAQari extends RecyclerView.Adapter<AdaptRHifzAQari.MyViewHolder> {
    private final ArrayList<Qari> qarilist;
    /**
     * Fixed at construction, so the highlight does not follow a tap until the screen builds a new
     * adapter.
     */
    private final int selectedQariId;
    private final Context ct;

    public AdaptRHifzAQari(ArrayList<Qari> qarilist, int selectedQariId, Context ct) {
        this.qarilist = qarilist;
        this.selectedQariId = selectedQariId;
        this.ct = ct;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qari, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Qari q = qarilist.get(position);
        // getIdentifier returns 0 when no drawable has that name, and that 0 is also what the tap
        // passes on as the picture id.
        int imageId = ct.getResources().getIdentifier(q.getPath(), "drawable", ct.getPackageName());
        holder.imgQari.setImageResource(imageId);
        holder.txtName.setText(q.getName());
        holder.txtState.setText(q.isDownloaded() ? "صوت های این حفظ دانلود شده است" : "نیاز به دانلود");
        // Both colours are set on every bind because recycled rows would otherwise keep the
        // highlight of an earlier qari.
        holder.itemView.setBackgroundColor(q.getId() == selectedQariId ? 0xFFC8E6C9 : 0xFFFFFFFF);
        // The context must implement QariChaned; if it does not, the cast throws when the row is
        // tapped, not at construction.
        holder.itemView.setOnClickListener(v -> ((QariChaned) ct).onQariChaned(q, imageId));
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
