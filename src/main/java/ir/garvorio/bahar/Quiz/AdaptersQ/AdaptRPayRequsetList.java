/*
 * Shows a user's payment requests: amount, date, description, type name, and an optional admin
 * reply. A numeric state picks the status text, colour and icon. The adapter reads the caller's
 * list directly, with no copy.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.PayRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AdaptRPayRequsetList extends RecyclerView.Adapter<AdaptRPayRequsetList.MyViewHolder> {
    Context ct;
    /**
     * Replaced in the constructor by the caller's list, so changes to it show up after the next
     * notify call.
     */
    private List<PayRequest> tlist = new ArrayList<>();

    public AdaptRPayRequsetList(List<PayRequest> tlist, Context ct) {
        this.tlist.clear();
        this.tlist = tlist;
        this.ct = ct;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cu_payrequsetlist, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        TextView txtPrice = holder.txtPrice;
        TextView txtDate = holder.txtDate;
        TextView txtDesc = holder.txtDesc;
        TextView txtType = holder.txtType;
        TextView txtState = holder.txtState;
        TextView txtAdminDesc = holder.txtAdminDesc;
        ImageView imState = holder.imState;

        // The amount is put in front of the currency word through MessageFormat's {0} placeholder.
        txtPrice.setText(MessageFormat.format("{0} تومان", tlist.get(position).getPrice()));
        txtDate.setText(tlist.get(position).getShdate());
        txtDesc.setText(tlist.get(position).getDesc());
        // An empty reply hides the line. Otherwise the reply is shown with a prefix label, and the
        // view is made visible again in case a recycled row had hidden it.
        if (tlist.get(position).getAdminDesc().equals("")) txtAdminDesc.setVisibility(View.GONE);
        else {
            txtAdminDesc.setText(MessageFormat.format("پاسخ: {0}", tlist.get(position).getAdminDesc()));
            txtAdminDesc.setVisibility(View.VISIBLE);
        }

        // States 0, 1 and 2 set the text, colour and icon. Any other value changes nothing, so a
        // recycled row keeps the look of the previous row's state.
        if (tlist.get(position).getState() == 0) {
            txtState.setText("درحال بررسی");
            txtState.setTextColor(ct.getResources().getColor(R.color.color3));
            imState.setImageDrawable(ct.getResources().getDrawable(R.drawable.ic_check_circle));
        } else if (tlist.get(position).getState() == 1) {
            txtState.setText("انجام شده");
            txtState.setTextColor(ct.getResources().getColor(R.color.color7));
            imState.setImageDrawable(ct.getResources().getDrawable(R.drawable.ic_check_circle));
        } else if (tlist.get(position).getState() == 2) {
            txtState.setText("رد شده");
            txtState.setTextColor(ct.getResources().getColor(R.color.color4));
            imState.setImageDrawable(ct.getResources().getDrawable(R.drawable.ic_check_circle));
        }

        // The type label is the name of the request's type object, so getRType must not return
        // null for any item.
        txtType.setText(tlist.get(position).getRType().getName());

    }


    @Override
    public int getItemCount() {
        return tlist.size();
    }

    /**
     * The state and reply views are public, while the price, date and description views are
     * package-private.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtPrice;
        TextView txtDate;
        TextView txtDesc;
        public TextView txtType;
        public TextView txtState;
        public ImageView imState;
        public TextView txtAdminDesc;

        public MyViewHolder(View view) {
            super(view);
            txtPrice = view.findViewById(R.id.txt_price);
            txtDate = view.findViewById(R.id.txt_date);
            txtDesc = view.findViewById(R.id.txt_desc);
            txtType = view.findViewById(R.id.txt_type);
            txtState = view.findViewById(R.id.txt_state);
            imState = view.findViewById(R.id.img_state);
            txtAdminDesc = view.findViewById(R.id.txt_admindesc);
        }
    }
}
