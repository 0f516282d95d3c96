/*
 * Lists course registrations with the full name, group and field name. Rows that allow editing
 * show an edit area. Tapping it puts the registration in a static field of
 * ActivityRegisterCodeMelli and starts that activity with isEdit set to true.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityRegisterCodeMelli;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.DoreRegister;

import java.util.List;

public class AdaptRRegList extends RecyclerView.Adapter<AdaptRRegList.ViewHolder> {
    /**
     * The caller's list itself, read by position on each bind.
     */
    private List<DoreRegister> mDataset;
    private Context mContext;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtGroup;
        public TextView txtReshte;
        public LinearLayout lay_edit;

        public ViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.txt_name);
            txtGroup = v.findViewById(R.id.txt_group);
            txtReshte = v.findViewById(R.id.txt_reshte);
            lay_edit = v.findViewById(R.id.lay_edit);
        }
    }


    public AdaptRRegList(Context mContext, List<DoreRegister> myDataset) {
        this.mContext = mContext;
        this.mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cu_dore_registerlist, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DoreRegister dore = mDataset.get(position);
        // First and last names are trimmed separately and joined with one space, so extra spaces
        // around either name do not show.
        holder.txtName.setText(dore.getName().trim()+" "+dore.getFamily().trim());
        holder.txtReshte.setText(dore.getReshteName());
        // Concatenating with "" makes the group a String, so a numeric group is shown as text and
        // not taken by setText(int) as a resource id.
        holder.txtGroup.setText(dore.getGroup()+"");
        LinearLayout lay_edit = holder.lay_edit;
        // Editing is offered only when the flag equals exactly 1. Any other value hides the edit
        // area.
        if (dore.getIsEditEnabled() == 1)
            lay_edit.setVisibility(View.VISIBLE);
        else
            lay_edit.setVisibility(View.GONE);

        // The listener is set on every row, but a GONE edit area gets no taps, so only editable
        // rows can open the editor.
        lay_edit.setOnClickListener(v->{
            Intent i = new Intent(mContext, ActivityRegisterCodeMelli.class);
            i.putExtra("isEdit",true);
            // The record travels through the static field, not the intent. The field has to be set
            // before startActivity, and the next tapped row overwrites it.
            ActivityRegisterCodeMelli.tempDoreRegister = dore;
            mContext.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
