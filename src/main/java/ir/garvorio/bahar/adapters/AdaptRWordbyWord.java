/*
 * Shows one aye word by word, each cell holding the Arabic word over its Persian meaning. Font
 * sizes come from shared storage on every bind, so ChangeTextSize only has to store a new size and
 * rebind. Each word's ShowMeaningState decides which of its two lines is visible.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Meaning;
import ir.garvorio.bahar.classes.ShowMeaningState;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.util.ArrayList;

/**
 * Word-by-word grid of one aye: the Arabic word over its Persian meaning, at the stored meaning
 * font size. Each word's ShowMeaningState hides the meaning (ShowAye), the word (ShowTranslate)
 * or both (Hide).
 */
public class AdaptRWordbyWord extends RecyclerView.Adapter<AdaptRWordbyWord.MyViewHolder> {
    private final ArrayList<Meaning> meanings;
    private final Context ct;
    /**
     * Holds the meaning font size that both binding and ChangeTextSize read and write.
     */
    private final SharedStorageUtils storage;

    public AdaptRWordbyWord(ArrayList<Meaning> meanings, Context ct, SharedStorageUtils storage) {
        this.meanings = meanings;
        this.ct = ct;
        this.storage = storage;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ct).inflate(R.layout.item_word, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Meaning m = meanings.get(position);
        // Read per bind rather than cached, so the rebind after ChangeTextSize picks up the new
        // size.
        int size = storage.loadMeaningfontsize();
        holder.txtArabic.setText(m.getArabicword());
        // The Arabic word is always 4 sp larger than the meaning, e.g. a stored 18 gives 22 sp
        // Arabic over 18 sp Persian.
        holder.txtArabic.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 4);
        holder.txtPersian.setText(m.getPersianword());
        holder.txtPersian.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        ShowMeaningState state = m.getShowMeaningState();
        // INVISIBLE keeps the cell's size, so the grid does not shift while words are hidden.
        holder.txtArabic.setVisibility(state == ShowMeaningState.Show || state == ShowMeaningState.ShowAye ? View.VISIBLE : View.INVISIBLE);
        // Show shows both lines, ShowAye only the word, ShowTranslate only the meaning, and Hide
        // neither.
        holder.txtPersian.setVisibility(state == ShowMeaningState.Show || state == ShowMeaningState.ShowTranslate ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Steps the meaning font size by 2 from 16 up to 24, then back to 16, as the tafsir text size
     * does, stores it and redraws.
     */
    public void ChangeTextSize() {
        // Trace: 16 → 18 → 20 → 22 → 24, and 24 returns to 16.
        int size = storage.loadMeaningfontsize();
        if (size == 24)
            size = 16;
        else
            size = size + 2;
        storage.storeMeaningfontsize(size);
        // Every cell changes size, so the whole grid is rebound rather than a range.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return meanings.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtArabic;
        TextView txtPersian;

        public MyViewHolder(View view) {
            super(view);
            txtArabic = view.findViewById(R.id.txt_arabic);
            txtPersian = view.findViewById(R.id.txt_persian);
        }
    }
}
