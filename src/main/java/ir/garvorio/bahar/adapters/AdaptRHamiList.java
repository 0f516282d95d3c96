/*
 * Binds each supporter row into the shared info layout. The caller owns the list and appends pages
 * to it, and each row is drawn from the list's current contents. The holder caches the four text
 * views so binding does no view lookups.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Hami;

import java.text.MessageFormat;
import java.util.List;

/**
 * Supporters (donors): name, amount, description and date. The adapter reads the caller's own
 * list, to which the caller appends each loaded page before notifyItemRangeInserted.
 */
public class AdaptRHamiList extends RecyclerView.Adapter<AdaptRHamiList.MyViewHolder> {
    /**
     * Used only to get the inflater; every row uses the same info layout.
     */
    private final Context ct;
    /**
     * The caller's own list reference, not a copy, so pages appended by the caller are seen once
     * it calls notifyItemRangeInserted.
     */
    private final List<Hami> list;

    public AdaptRHamiList(Context ct, List<Hami> list) {
        this.ct = ct;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ct).inflate(R.layout.item_info, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Hami hami = list.get(position);
        holder.txtTitle.setText(hami.getName());
        // If the amount is numeric, MessageFormat groups it with the default locale's separators,
        // e.g. 50000 shows as "50,000" before the currency word. A string amount is inserted as
        // is.
        holder.txtValue.setText(MessageFormat.format("{0} تومان", hami.getAmount()));
        // An empty description hides the line; both branches set it because holders are recycled.
        if (hami.getDescription() == null || hami.getDescription().trim().equals(""))
            holder.txtDesc.setVisibility(View.GONE);
        else {
            holder.txtDesc.setVisibility(View.VISIBLE);
            holder.txtDesc.setText(hami.getDescription());
        }
        // The creation date is shown exactly as the object holds it; no parsing or reformatting
        // happens here.
        holder.txtDate.setText(hami.getCreated_at());
    }

    @Override
    public int getItemCount() {
        // The count follows the live list size, which keeps range inserts consistent with what is
        // bound.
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
