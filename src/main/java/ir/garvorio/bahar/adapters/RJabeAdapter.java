/*
 * Lists a project's review boxes and starts card or page reviews of them. A tap shows a five-item
 * menu: items 1 to 4 call StartMoroor with due or all ayat and card or page mode, and item 5 opens
 * the box's aye list. Ayat lists and page maps are handed to the next screens through their static
 * fields before startActivity, with ids in extras. In automatic mode the constructor itself starts
 * the stored box's review, before the list is shown.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.ActivityMoroor;
import ir.garvorio.bahar.ActivityMoroorSafhe;
import ir.garvorio.bahar.ListOfAyeOfJabe;
import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.JabehaClass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The review boxes of a project: title, aye count, ayat due for review and interval. A tap offers
 * a card or page review of the box's due ayat ("sabz", 1) or of all its ayat ("sefid", 0), or the
 * list of its ayat. The review screen stores the box number and that choice as the last review,
 * so the home screen can continue it through ListOfJabe; in that automatic mode this adapter
 * starts the stored review of box jabeNumber at once.
 */
public class RJabeAdapter extends RecyclerView.Adapter<RJabeAdapter.MyViewHolder> {
    /**
     * SEFID and SABZ pick all or due ayat and become the "jabeorlist" extra (0 or 1). CARD and
     * PAGE pick the review screen.
     */
    private static final int SEFID = 0;
    private static final int SABZ = 1;
    private static final int CARD = 0;
    private static final int PAGE = 1;

    private final ArrayList<JabehaClass> jabeha;
    private final Context ct;
    private final UserDb db;
    private final ContentsDb cdb;
    private final int projectId;
    private final SharedStorageUtils storage;

    public RJabeAdapter(ArrayList<JabehaClass> jabeha, Context ct, UserDb db, ContentsDb cdb, boolean automatic,
                        int sabzOrSefid, int jabeNumber, int cardOrPage, int projectId) {
        this.jabeha = jabeha;
        this.ct = ct;
        this.db = db;
        this.cdb = cdb;
        this.projectId = projectId;
        // Built from ct in the constructor because automatic mode needs it there.
        storage = new SharedStorageUtils(ct);
        if (automatic) {
            for (JabehaClass jabe : jabeha) {
                // The first box with the stored number is started. If none matches, no review
                // starts and the list just shows.
                if (jabe.getJNumber() == jabeNumber) {
                    StartMoroor(jabe, sabzOrSefid, cardOrPage, true);
                    break;
                }
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        JabehaClass jabe = jabeha.get(position);
        holder.txtTitle.setText(jabe.getOnvan());
        holder.txtValue.setText(jabe.getAyeInJabe().size() + " آیه");
        holder.txtDesc.setText("قابل مرور: " + jabe.getJCanMoroorCount());
        holder.txtDate.setText("مرور هر " + jabe.getJdays() + " روز");

        holder.itemView.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(ct, v);
            Menu menu = popupMenu.getMenu();
            menu.add(0, 1, 0, "مرور کارتی آیات قابل مرور");
            menu.add(0, 2, 1, "مرور صفحه ای آیات قابل مرور");
            menu.add(0, 3, 2, "مرور کارتی همه آیات جعبه");
            menu.add(0, 4, 3, "مرور صفحه ای همه آیات جعبه");
            menu.add(0, 5, 4, "نمایش آیات جعبه");
            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == 5) {
                    Intent intent = new Intent(ct, ListOfAyeOfJabe.class);
                    // Handed over through a static field before the screen starts, since the list
                    // travels outside the intent.
                    ListOfAyeOfJabe.listforshowfromanother = jabe.getAyeInJabe();
                    intent.putExtra("jabeorlist", 1);
                    intent.putExtra("projectid", projectId);
                    intent.putExtra("jabeid", jabe.getJNumber());
                    ct.startActivity(intent);
                } else {
                    // Item 1 is due ayat as cards, 2 due ayat as pages, 3 all ayat as cards and 4
                    // all ayat as pages; odd ids are cards and ids up to 2 are due.
                    StartMoroor(jabe, id <= 2 ? SABZ : SEFID, id % 2 == 1 ? CARD : PAGE, false);
                }
                return true;
            });
            popupMenu.show();
        });
    }

    /**
     * All ayat of a box (sefid) are loaded by the review screen from the box number (jabeid); the
     * due ayat (sabz) go to it as its handed-over list (jabeorlist 1). The page review gets the
     * project's page map and the pages that hold the chosen ayat.
     */
    private void StartMoroor(JabehaClass jabe, int sabzOrSefid, int cardOrPage, boolean automatic) {
        List<Ayeclass> ayat = sabzOrSefid == SABZ ? jabe.getCanmoroorList() : jabe.getAyeInJabe();
        // An empty or null list shows a warning and opens nothing, in automatic mode too.
        if (ayat == null || ayat.isEmpty()) {
            FancyToast.makeText(ct, "آیه ای برای مرور در این جعبه وجود ندارد.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            return;
        }
        Intent intent;
        if (cardOrPage == CARD) {
            intent = new Intent(ct, ActivityMoroor.class);
            // Set before startActivity so the review screen finds the list when it starts.
            ActivityMoroor.ayelistfromanothe = ayat;
        } else {
            intent = new Intent(ct, ActivityMoroorSafhe.class);
            // The project's page map, page key to the ayat on that page, used to keep only pages
            // holding a chosen aye.
            Map<Integer, ArrayList<Ayeclass>> tempmap = cdb.GetMapAyehGylphPid("normal", projectId, cdb, 0, false, db, false);
            // A set of chosen aye ids makes each membership test constant time while scanning
            // every page.
            Set<Integer> ids = new HashSet<>();
            for (Ayeclass aye : ayat) ids.add(aye.getAyeid());
            ArrayList<Integer> pages = new ArrayList<>();
            for (Map.Entry<Integer, ArrayList<Ayeclass>> page : tempmap.entrySet()) {
                for (Ayeclass aye : page.getValue()) {
                    // One match is enough: the break adds each page once, e.g. a page holding
                    // three chosen ayat still appears once, in the map's iteration order.
                    if (ids.contains(aye.getAyeid())) {
                        pages.add(page.getKey());
                        break;
                    }
                }
            }
            // All three statics are set before startActivity so the page screen has the ayat, map
            // and pages together.
            ActivityMoroorSafhe.listforhefzfromanother = ayat;
            ActivityMoroorSafhe.tempmap = tempmap;
            ActivityMoroorSafhe.temppagelist = pages;
        }
        intent.putExtra("projectid", projectId);
        // 1 tells the screen to use the handed-over due list; 0 makes it load the box by jabeid.
        intent.putExtra("jabeorlist", sabzOrSefid == SABZ ? 1 : 0);
        intent.putExtra("jabeid", jabe.getJNumber());
        if (automatic) {
            intent.putExtra("automaticLast", true);
            // The stored last aye lets the automatic review resume where it stopped.
            intent.putExtra("autoAyeIdLast", storage.loadAYEIDLastmoroor());
        }
        ct.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return jabeha.size();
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
