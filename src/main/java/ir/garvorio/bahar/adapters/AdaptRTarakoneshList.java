/*
 * Lists award-cash transactions in the shared info layout. The add_reduce flag picks the title,
 * the sign and the amount colour. The description and Jalali date are shown as stored.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Tarakonesh;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Award-cash transactions: credit (add_reduce 0, green) or debit (red), amount, description and
 * Jalali date.
 */
public class AdaptRTarakoneshList extends RecyclerView.Adapter<AdaptRTarakoneshList.MyViewHolder> {
    private final ArrayList<Tarakonesh> list;
    private final Context ct;

    public AdaptRTarakoneshList(ArrayList<Tarakonesh> list, Context ct) {
        this.list = list;
        this.ct = ct;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ct).inflate(R.layout.item_info, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Tarakonesh t = list.get(position);
        // Only 0 counts as a credit; any other value, not only 1, is shown as a debit.
        if (t.getAdd_reduce() == 0) {
            holder.txtTitle.setText("افزایش اعتبار");
            // The sign is part of the pattern, e.g. a price of 5000 shows as "+5,000" followed by
            // the currency word when the price is numeric.
            holder.txtValue.setText(MessageFormat.format("+{0} تومان", t.getPrice()));
            // Each branch sets its own colour, so a recycled row never keeps the other kind's
            // colour.
            holder.txtValue.setTextColor(0xFF2E7D32);
        } else {
            holder.txtTitle.setText("برداشت از اعتبار");
            holder.txtValue.setText(MessageFormat.format("-{0} تومان", t.getPrice()));
            holder.txtValue.setTextColor(0xFFC62828);
        }
        // Set on every bind, since no branch hides the description line.
        holder.txtDesc.setText(t.getDesc());
        holder.txtDate.setText(t.getShdate());
    }

    @Override
    public int getItemCount() {
        // Size of the list passed in; the adapter never adds or removes items.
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
