/*
 * Lists the phrases of one title as selectable rows, highlighting the row whose id matches
 * id_item_selected and hiding the divider under the last row. A tap selects a row; holding a row
 * until the press is shown and then 500 ms more selects it, loads its texts from the database
 * through get_data_parts and hands them to SetupBottomSheetNahj to open the bottom sheet.
 * Selection and the translation-visibility flag are adapter-wide state, so each change redraws
 * every row with notifyDataSetChanged.
 */
package ir.garvorio.bahar.nahj.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.nahj.DatabaseHelperNahj;
import ir.garvorio.bahar.nahj.classes.BottomSheet_Parts_Nahj;
import ir.garvorio.bahar.nahj.classes.PartsOfTitle;
import ir.garvorio.bahar.nahj.classes.SetupBottomSheetNahj;

import java.util.ArrayList;

public class AdapterTitleParts extends RecyclerView.Adapter<AdapterTitleParts.MembersViewHolder> {
    /**
     * Shared by all rows: set when a press is shown, cleared on any up or cancel, and checked by
     * the delayed long-press task.
     */
    private boolean isLongPress = false;
    /**
     * Bound to the looper of the thread that creates the adapter; its queued long-press task is
     * removed on every up or cancel event.
     */
    private Handler handlermsg = new Handler();

    /**
     * Runs two SELECTs joined by UNION, one on Commentary and one on Translation for the given
     * PhraseId, so duplicate (ResourceId, Text) pairs come back once. Each row's Text goes to the
     * setter for its ResourceId: 2664 to translate_shahidi, 2665 to translate_dashti, 3488 to
     * commentary_inNahj, 11464 to commentary_emam. Rows with any other id are dropped, and when
     * two rows share an id the later one wins.
     */
    public static BottomSheet_Parts_Nahj get_data_parts(int id, Activity activity) {

        BottomSheet_Parts_Nahj bottomSheet_parts_nahj=new BottomSheet_Parts_Nahj();
        String query = "SELECT c.ResourceId , c.Text " +
                "FROM Commentary c " +
                "WHERE  c.PhraseId= " + id + " " +
                "UNION " +
                "SELECT t.ResourceId , t.Text " +
                "FROM Translation t " +
                "WHERE  t.PhraseId= " + id + " ";
        Log.i("nhjei","query:"+query);


        DatabaseHelperNahj.queryDatabase(activity,query, (Cursor cursor) -> {
                String text = cursor.getString(cursor.getColumnIndex("Text"));
                int resourceid = cursor.getInt(cursor.getColumnIndex("ResourceId"));
                if (resourceid == 2664) {

                    bottomSheet_parts_nahj.setTranslate_shahidi(text);
                } else if (resourceid == 2665) {
                    bottomSheet_parts_nahj.setTranslate_dashti(text);
                } else if (resourceid == 3488) {
                    bottomSheet_parts_nahj.setCommentary_inNahj(text);
                } else if (resourceid == 11464) {
                    bottomSheet_parts_nahj.setCommentary_emam(text);
                }

        });



        return bottomSheet_parts_nahj;
    }

    Activity activity;

    public static class MembersViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_acOneTitleNahj_translate;
        public ConstraintLayout cons_acOneTitleNahj_part;
        public TextView txt_acOneTitleNahj_text;
        View view_acOneTitleNahj_linePart;


        public MembersViewHolder(View view) {
            super(view);
            txt_acOneTitleNahj_translate = view.findViewById(R.id.txt_acOneTitleNahj_translate);
            cons_acOneTitleNahj_part = view.findViewById(R.id.cons_acOneTitleNahj_part);
            txt_acOneTitleNahj_text = view.findViewById(R.id.txt_acOneTitleNahj_text);
            view_acOneTitleNahj_linePart = view.findViewById(R.id.view_acOneTitleNahj_linePart);

        }
    }

    private ArrayList<PartsOfTitle> arrayList;

    public AdapterTitleParts(ArrayList<PartsOfTitle> arrayList, Activity activity) {
        this.arrayList = arrayList;
        this.activity = activity;
        // Starts with the first part selected; an empty list throws here on get(0).
        id_item_selected = arrayList.get(0).getId();
        Log.i("sdsd", arrayList.size() + "");
    }

    @Override
    public MembersViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_title_parts_nahj, viewGroup, false);
        return new MembersViewHolder(view);
    }

    /**
     * Id of the highlighted part, shared by every row and changed by a tap or a long press.
     */
    int id_item_selected;

    @Override
    public void onBindViewHolder(final MembersViewHolder holder, final int position) {

        PartsOfTitle part = arrayList.get(position);

        // Removes anything shaped like a tag, e.g. "<b>word</b>" becomes "word"; entities are left
        // as they are.
        String clean_text = part.getText().replaceAll("<[^>]*>", "");

        final int identifier = part.getId();

        // Selection is matched by part id, not position, so it stays with the same part across
        // rebinds.
        if (id_item_selected == identifier) {

            holder.cons_acOneTitleNahj_part.setBackgroundResource(R.drawable.background_part_selected_nahj);
        } else {

            holder.cons_acOneTitleNahj_part.setBackgroundResource(R.drawable.background_part_unselected_nahj);
        }

        // Only the last row, where position + 1 equals size, hides its divider; the else branch
        // restores it because holders are recycled.
        if (position + 1 == arrayList.size()) {
            holder.view_acOneTitleNahj_linePart.setVisibility(View.GONE);
        } else {
            holder.view_acOneTitleNahj_linePart.setVisibility(View.VISIBLE);
        }

        holder.txt_acOneTitleNahj_text.setText(clean_text);
        holder.txt_acOneTitleNahj_translate.setText(part.getTranslate());

        // Both branches are set because a recycled holder keeps the visibility from its previous
        // bind.
        if (hide_translate) {
            holder.txt_acOneTitleNahj_translate.setVisibility(View.GONE);
        } else {
            holder.txt_acOneTitleNahj_translate.setVisibility(View.VISIBLE);

        }

        holder.cons_acOneTitleNahj_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id_item_selected = identifier;
                // The background is set at once, then notifyDataSetChanged rebinds every row
                // against the new id so the previous highlight clears.
                holder.cons_acOneTitleNahj_part.setBackgroundResource(R.drawable.background_part_selected_nahj);
                notifyDataSetChanged();


            }
        });


        // A new detector is built on each bind, capturing this row's holder and identifier.
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onShowPress(MotionEvent e) {
                isLongPress = true;
                // Runs 500 ms after the press is shown, and only if no up or cancel has cleared
                // isLongPress and removed this task first.
                handlermsg.postDelayed(() -> {
                    if (isLongPress) {

                        id_item_selected = identifier;
                        holder.cons_acOneTitleNahj_part.setBackgroundResource(R.drawable.background_part_selected_nahj);
                        notifyDataSetChanged();
                        BottomSheet_Parts_Nahj bottomSheet_parts_nahj = get_data_parts(identifier, activity);
                        SetupBottomSheetNahj.bottomSheet_part(activity, bottomSheet_parts_nahj, identifier);

                    }
                }, 500);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                id_item_selected = identifier;
                holder.cons_acOneTitleNahj_part.setBackgroundResource(R.drawable.background_part_selected_nahj);
                notifyDataSetChanged();

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true lets the detector receive the rest of the gesture.
                return true;
            }
        });

        holder.cons_acOneTitleNahj_part.setOnTouchListener((v, event) -> {
            boolean result = gestureDetector.onTouchEvent(event);
            // Releasing or cancelling ends a hold: the flag drops and every pending task on
            // handlermsg, the long-press one included, is removed.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isLongPress = false;
                handlermsg.removeCallbacksAndMessages(null);
            }
            // ACTION_UP is always reported as consumed, even when the detector did not handle it.
            return result || event.getAction() == MotionEvent.ACTION_UP;
        });


    }

    /**
     * Read on each bind and changed only through hide_translate(boolean).
     */
    boolean hide_translate = false;

    public void hide_translate(boolean hide) {


        hide_translate = hide;
        // Redraws every row so bound holders pick up the new flag.
        notifyDataSetChanged();


    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
