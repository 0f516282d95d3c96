/*
 * Shows one row per stage of a medal. Each stage's varCount is compared with the single count the
 * caller passed for the user, so every row reflects the count given at construction.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.Quiz.Utils.MedalState;
import ir.garvorio.bahar.R;

import java.util.ArrayList;

/**
 * Stages of one medal type. A stage whose threshold count has reached is marked as earned;
 * otherwise the row tells how much is left.
 */
public class AdaptROnlineMedalList extends RecyclerView.Adapter<AdaptROnlineMedalList.MyViewHolder> {
    private final ArrayList<MedalState> medals;
    private final Context ct;
    /**
     * The user's count for this medal, fixed for the adapter's life.
     */
    private final int count;

    public AdaptROnlineMedalList(ArrayList<MedalState> medals, Context ct, int count) {
        this.medals = medals;
        this.ct = ct;
        this.count = count;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ct).inflate(R.layout.item_info, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        MedalState medal = medals.get(position);
        holder.txtTitle.setText("مرحله " + medal.getLevel());
        holder.txtDesc.setText(medal.getText());
        holder.txtDate.setText("حد نصاب: " + medal.getVarCount());
        // Reaching the threshold exactly counts as earned: with count 7, a stage of varCount 10
        // shows 3 left, and with count 10 it shows earned.
        if (count >= medal.getVarCount()) {
            holder.txtValue.setText("کسب شده");
            holder.txtValue.setTextColor(0xFF2E7D32);
        } else {
            // Always positive here, because count is below varCount in this branch.
            holder.txtValue.setText((medal.getVarCount() - count) + " تا این مرحله");
            holder.txtValue.setTextColor(0xFFC62828);
        }
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    /**
     * Holds the views of the item_info layout, the same layout AdaptROnlineAwardList uses.
     */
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
