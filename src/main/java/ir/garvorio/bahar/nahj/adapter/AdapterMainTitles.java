/*
 * Binds a list of Titles to rows of item_title_main_nahj, showing a one-based row number and the
 * "fa" string of each title's JSON object. Tapping a row opens ActivityOneTileNahj with the
 * title's id, its adapter position and its type as extras, so what the opened screen receives
 * depends on the order of the list the caller passed in.
 */
package ir.garvorio.bahar.nahj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.nahj.ActivityOneTileNahj;
import ir.garvorio.bahar.nahj.classes.Titles;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMainTitles extends RecyclerView.Adapter<AdapterMainTitles.MembersViewHolder> {


    /**
     * Used both as the Intent's context and to start the detail screen, and held for the adapter's
     * lifetime.
     */
    Activity activity;

    public static class MembersViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_acMainPageNahj_titleItem;
        AppCompatTextView txt_acMainPageNahj_numItem;
        public ConstraintLayout cons_acMainPageNahj_constitleItem;

        public MembersViewHolder(View view) {
            super(view);
            txt_acMainPageNahj_titleItem = view.findViewById(R.id.txt_acMainPageNahj_titleItem);
            cons_acMainPageNahj_constitleItem = view.findViewById(R.id.cons_acMainPageNahj_constitleItem);
            txt_acMainPageNahj_numItem = view.findViewById(R.id.txt_acMainPageNahj_numItem);

        }
    }

    /**
     * Kept as given, not copied; getItemCount and onBindViewHolder read it directly, so the
     * caller's later changes show only after a notify call.
     */
    private ArrayList<Titles> arrayList;

    public AdapterMainTitles(ArrayList<Titles> arrayList, Activity activity) {
        this.arrayList = arrayList;
        this.activity = activity;
        // A null list fails here at size().
        Log.i("sdsd", arrayList.size() + "");
    }

    @Override
    public MembersViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_title_main_nahj, viewGroup, false);
        return new MembersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MembersViewHolder holder, final int position) {




        final Titles title_item = arrayList.get(position);
        JSONObject title = title_item.getTitle();
        final int id = title_item.getId();

        Log.i("nhjei","id:"+id);
        String fa = null;

        try {
            // getString throws when the key "fa" is absent, and the wrapped RuntimeException stops
            // the bind instead of showing an empty row.
            fa = title.getString("fa");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }





        // Numbers are one-based, e.g. position 0 shows "1" and position 4 shows "5".
        holder.txt_acMainPageNahj_numItem.setText(String.valueOf(position+1));
        holder.txt_acMainPageNahj_titleItem.setText(fa);

        holder.cons_acMainPageNahj_constitleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity, ActivityOneTileNahj.class);
                intent.putExtra("id",id);
                // position is captured at bind time, so the extra is the index the row had when it
                // was last bound.
                intent.putExtra("position_title",position);
                intent.putExtra("type_title",title_item.getType());
                activity.startActivity(intent);

            }
        });

    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
