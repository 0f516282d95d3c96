/*
 * Shows the Arabic words of a word-puzzle quiz in the order of the caller's list. Words flagged as
 * hidden keep their place but cannot be seen. Tapping a visible word reports the word and its
 * position to the listener registered through addItemClickListener.
 */
package ir.garvorio.bahar.Quiz.AdaptersQ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Meaning;

import java.util.ArrayList;
import java.util.List;

public class AdaptRWordPazelQuiz extends RecyclerView.Adapter<AdaptRWordPazelQuiz.MyViewHolder> {
    Context ct;
    /**
     * Set in the constructor to the caller's list, so changes the caller makes to it, such as
     * hiding words, show up after the next notify call.
     */
    private List<Meaning> mlistrandom = new ArrayList<>();
    private List<Meaning> mlistordered = new ArrayList<>();
    private int currentindex = 0;
    private ItemClickListener mItemClickListener;

    /**
     * Gets the tapped Meaning and the position it was bound at.
     */
    public interface ItemClickListener {
        void onItemClick(Meaning word, int pos);
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one. Taps made before any
     * call report nothing.
     */
    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    public AdaptRWordPazelQuiz(List<Meaning> mlistr, Context ct) {
        List<Meaning> newlist = new ArrayList<>();
        this.mlistrandom = mlistr;
        for (Meaning _m : mlistr) {
            newlist.add(_m);
        }
        this.ct = ct;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cu_word_pazel_quiz, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        TextView txtMatnAye = holder.txtMatnAye;
        ConstraintLayout lay = holder.lay;

        Meaning mt = mlistrandom.get(position);
        txtMatnAye.setText(mt.getArabicword());

        // INVISIBLE, not GONE, so a hidden word leaves an empty slot and the other tiles do not
        // move.
        if (mt.isHidden()) txtMatnAye.setVisibility(View.INVISIBLE);
        else txtMatnAye.setVisibility(View.VISIBLE);

        lay.setOnClickListener(v -> {
            // Visibility is checked at tap time, so a tile whose word is hidden ignores taps and
            // cannot be chosen twice.
            if (txtMatnAye.getVisibility() == View.VISIBLE) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(mt, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mlistrandom.size();
    }

    /**
     * Holds the word text and the tappable layout around it.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtMatnAye;
        ConstraintLayout lay;

        public MyViewHolder(View view) {
            super(view);
            txtMatnAye = view.findViewById(R.id.tv_word);
            lay = view.findViewById(R.id.wordlay);
        }
    }
}
