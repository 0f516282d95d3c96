/*
 * Lists downloadable qaris and opens the per-juz download screen for the tapped one. The context
 * comes from each row's view, so the adapter needs only the list. The resolved picture id is
 * passed along so the next screen can show the same image without looking it up again.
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

import ir.garvorio.bahar.ListOfJozForDl2;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Qari;

import java.util.ArrayList;

/**
 * Qaris offered for download. A tap opens that qari's juz list, ListOfJozForDl2, with the extras
 * "qariid" and "qariimage" (the drawable id of the qari picture).
 */
public class RDLQariAdapter extends RecyclerView.Adapter<RDLQariAdapter.MyViewHolder> {
    private final ArrayList<Qari> qarilist;

    public RDLQariAdapter(ArrayList<Qari> qarilist) {
        this.qarilist = qarilist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qari, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Taken from the row view, which is why the constructor takes no Context.
        Context ct = holder.itemView.getContext();
        Qari q = qarilist.get(position);
        // getIdentifier gives 0 when no drawable matches the qari path, and that 0 is also what
        // gets passed on as "qariimage".
        int imageId = ct.getResources().getIdentifier(q.getPath(), "drawable", ct.getPackageName());
        holder.imgQari.setImageResource(imageId);
        holder.txtName.setText(q.getName());
        // The same fixed note on every row, whatever is already downloaded.
        holder.txtState.setText("دانلود و حذف صوت ها به تفکیک جزء");
        holder.itemView.setOnClickListener(v -> {
            Intent i = new Intent(ct, ListOfJozForDl2.class);
            i.putExtra("qariid", q.getId());
            // The resolved resource id is sent, not the drawable name.
            i.putExtra("qariimage", imageId);
            ct.startActivity(i);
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
