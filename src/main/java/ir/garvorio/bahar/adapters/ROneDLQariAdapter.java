/*
 * Lists a project's qaris as download rows and keeps the project's saved list of complete qaris in
 * step with their download flags. Each click builds that qari's file list for the project's ayat
 * on demand and passes it, with the row position, to the listener. The caller owns qarilist and
 * its flags. After changing them it must call notifyDataSetChanged, which redraws the rows and
 * also, through the observer registered in the constructor, writes the list to the database.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.AudioFile;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.helpers.GetSpecificUri;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Qaris of one project with download (qari not complete) or delete (qari complete) of the
 * project's ayat. The buttons hand the row position and the qari's files of those ayat to the
 * listener. Whenever the caller reports a change of the download flags, the project's list of
 * complete qaris is saved again, so the hifz screens offer the same qaris.
 */
public class ROneDLQariAdapter extends RecyclerView.Adapter<ROneDLQariAdapter.MyViewHolder> {

    /**
     * action is "download" or "delete"; position is the row of the qari in the list.
     */
    public interface ItemClickListener {
        void onItemClick(String action, int position, List<AudioFile> audioFiles);
    }

    private final Context ct;
    private final ArrayList<Qari> qarilist;
    private final ArrayList<Ayeclass> ayelist;
    private final ItemClickListener listener;

    /**
     * projectId, db and tableName are not kept in fields; only the observer below captures them.
     */
    public ROneDLQariAdapter(Context ct, ArrayList<Qari> qarilist, ArrayList<Ayeclass> ayelist, int projectId, UserDb db, String tableName, ItemClickListener listener) {
        this.ct = ct;
        this.qarilist = qarilist;
        this.ayelist = ayelist;
        this.listener = listener;
        // onChanged fires for notifyDataSetChanged but not for notifyItemChanged or other range
        // calls, so only a full refresh saves the list.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The same "[id][id]" form MyFileManager builds after its check.
                StringBuilder complete = new StringBuilder();
                // Order follows qarilist: with qaris 3 and 7 complete the saved value is "[3][7]",
                // and with none complete it is an empty string.
                for (Qari q : qarilist) {
                    if (q.isDownloaded()) complete.append("[").append(q.getId()).append("]");
                }
                db.setHefzProjectQList(projectId, complete.toString(), tableName);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Qari q = qarilist.get(position);
        holder.imgQari.setVisibility(View.VISIBLE);
        // The image is found by using the qari's path as a drawable name, so each qari needs a
        // drawable named like its folder.
        holder.imgQari.setImageResource(ct.getResources().getIdentifier(q.getPath(), "drawable", ct.getPackageName()));
        holder.txtTitle.setText(q.getName());
        holder.txtState.setText(q.isDownloaded() ? "همه صوت های این حفظ دانلود شده است" : "صوت های این حفظ کامل نیست");
        // Both buttons are set on every bind because recycled rows keep the previous qari's
        // visibility; exactly one of them shows per row.
        holder.btnDownload.setVisibility(q.isDownloaded() ? View.GONE : View.VISIBLE);
        holder.btnDelete.setVisibility(q.isDownloaded() ? View.VISIBLE : View.GONE);
        // The position is read at click time, not at bind time, and a new file list is built for
        // every click.
        holder.btnDownload.setOnClickListener(v -> listener.onItemClick("download", holder.getAdapterPosition(), MakeAudioList(q)));
        holder.btnDelete.setOnClickListener(v -> listener.onItemClick("delete", holder.getAdapterPosition(), MakeAudioList(q)));
    }

    /**
     * One file per aye of the project, at storeUri/HifzQuran/<qari path>/<sure>/<aye>.mp3.
     */
    private List<AudioFile> MakeAudioList(Qari q) {
        List<AudioFile> files = new ArrayList<>();
        // The storage root is looked up once per list and shared by every aye's path.
        String storeUri = new GetSpecificUri().MakeUri(ct);
        for (Ayeclass aye : ayelist) {
            // MakeUrl and MakeFilePath also store the url and path on the shared Ayeclass objects,
            // so after a click the ayat hold the last clicked qari's addresses.
            files.add(new AudioFile(aye.MakeUrl(q.getLink()), aye.getAyeNumber() + ".mp3", aye.MakeFilePath(q.getPath(), ct, storeUri)));
        }
        return files;
    }

    @Override
    public int getItemCount() {
        return qarilist.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgQari;
        TextView txtTitle;
        TextView txtState;
        Button btnDownload;
        Button btnDelete;

        public MyViewHolder(View view) {
            super(view);
            imgQari = view.findViewById(R.id.img_qari);
            txtTitle = view.findViewById(R.id.txt_title);
            txtState = view.findViewById(R.id.txt_state);
            btnDownload = view.findViewById(R.id.btn_download);
            btnDelete = view.findViewById(R.id.btn_delete);
        }
    }
}
