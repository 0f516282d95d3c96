/*
 * Fills an avatar grid from a list of Avatar objects and one score that is fixed when the adapter
 * is made. Each bind loads the picture from assets, compares the avatar's minimum score with
 * userScore to choose the locked or unlocked look, and wires the row to the listener. A changed
 * user score needs a new adapter, because userScore is final.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.Quiz.Utils.Avatar;
import ir.garvorio.bahar.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Avatar grid. The picture is the asset Profiles/<fileName>.png; an avatar whose minimum score is
 * above userScore is dimmed and shows the score it needs. A tap is handed to the listener.
 */
public class AdaptRAvtars extends RecyclerView.Adapter<AdaptRAvtars.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * This list is held by reference, so the caller must notify the adapter after changing it.
     */
    private final List<Avatar> avatars;
    private final int userScore;
    private final Context ct;
    private final OnItemClickListener listener;

    public AdaptRAvtars(List<Avatar> avatars, int userScore, Context ct, OnItemClickListener listener) {
        this.avatars = avatars;
        this.userScore = userScore;
        this.ct = ct;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false, because RecyclerView attaches the view
        // itself.
        View v = LayoutInflater.from(ct).inflate(R.layout.item_avatar, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Each bind reloads the picture from assets, so the cost of opening a file is paid every
        // time a row scrolls into view.
        Avatar avatar = avatars.get(position);
        // A missing asset keeps the placeholder, as ActivityAvatar does.
        try (InputStream is = ct.getAssets().open("Profiles/" + avatar.getFileName() + ".png")) {
            holder.imgAvatar.setImageDrawable(Drawable.createFromStream(is, null));
        } catch (IOException ignored) {
            holder.imgAvatar.setImageResource(R.drawable.logo);
        }
        // A strict comparison unlocks an avatar whose minimum equals the score. With userScore
        // 120, an avatar needing 150 is drawn at 0.4 alpha with its 150 shown, while one needing
        // 120 is drawn fully.
        if (userScore < avatar.getMinscore()) {
            holder.imgAvatar.setAlpha(0.4f);
            holder.txtMinscore.setVisibility(View.VISIBLE);
            holder.txtMinscore.setText("امتیاز لازم: " + avatar.getMinscore());
        } else {
            // Alpha and visibility are reset here, because a holder last used for a locked avatar
            // would otherwise keep its dimming.
            holder.imgAvatar.setAlpha(1f);
            holder.txtMinscore.setVisibility(View.GONE);
        }
        // The position is read at click time rather than captured from this bind, so it follows
        // any later inserts or removals.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView txtMinscore;

        public MyViewHolder(View view) {
            super(view);
            imgAvatar = view.findViewById(R.id.img_avatar);
            txtMinscore = view.findViewById(R.id.txt_minscore);
        }
    }
}
