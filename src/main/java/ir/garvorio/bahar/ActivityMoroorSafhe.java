/*
 * Runs the review by mushaf page. onCreate picks the same three kinds of list as the card review,
 * then keeps only the ayat found on the pages of temppagelist, so moroorList follows page order
 * instead of list order. Work starts only after the image has its laid-out size, because every
 * rectangle is scaled by widthratio and heightratio. ShowAye loads a page when the aye moves to a
 * new one, swaps in the current aye's word boxes and redraws the covers. Grading, saving the last
 * review and the end screen all go through ActivityMoroor's static helpers.
 */
package ir.garvorio.bahar;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.classes.AyeInfo;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.ColorOfTheme;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.DrawView;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Review (Leitner) by mushaf page. The ayat still to review are covered with the page colour, and
 * the word boxes of the current one are marked on its cover; the user recites it, may reveal it,
 * and grades it as in ActivityMoroor. Pages come from the static tempmap/temppagelist filled by
 * the caller.
 */
public class ActivityMoroorSafhe extends AppCompatActivity {
    /**
     * The ayat to review when the "jabeorlist" extra is non-zero; the other ayat of their pages
     * stay visible.
     */
    public static List<Ayeclass> listforhefzfromanother = new ArrayList<>();
    /**
     * Page number to the ayat of that page, in page order.
     */
    public static Map<Integer, ArrayList<Ayeclass>> tempmap = new TreeMap<>();
    public static ArrayList<Integer> temppagelist = new ArrayList<>();
    /**
     * Stored as the last review's card-or-page value, so home reopens this screen rather than the
     * card review.
     */
    private static final int PAGE = 1;

    /**
     * The ayat to review, grouped by page in temppagelist order; they are the same objects that
     * tempmap holds.
     */
    private final List<Ayeclass> moroorList = new ArrayList<>();
    private final ArrayList<Ayeclass> moroorShode = new ArrayList<>();
    /**
     * The same map object as tempmap. LoadPage sets bounds on its ayat, and DrawCovers then reads
     * those bounds through moroorList.
     */
    private Map<Integer, ArrayList<Ayeclass>> AllAyemap;
    private int shomareshgar = 0;
    /**
     * -1 matches no page, so the first ShowAye always loads an image.
     */
    private int thispagenumber = -1;
    private int projectid = 0;
    private int maxJabe;
    private int hefzCount = 0, zaeefCount = 0;
    /**
     * Reset to false for each aye in ShowAye.
     */
    private boolean revealed = false;
    private boolean resumable;
    /**
     * Scale from the page image to the view; both stay zero until the posted layout callback runs.
     */
    private float widthratio, heightratio;
    private Ayeclass thisaye;
    /**
     * Word boxes of the current aye, kept so the next ShowAye can clear them from the drawing.
     */
    private List<AyeInfo> thisGlyphs = new ArrayList<>();
    private ColorOfTheme mycolor;

    private AppCompatImageView img;
    private DrawView dv;
    private TextView txtSure, txtsafhe, txtlocation;
    private UserDb db;
    private ContentsDb cdb;
    private SharedStorageUtils storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moroorsafhe);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        db = UserDb.getInstance(this);
        db.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();
        storage = new SharedStorageUtils(getApplicationContext());

        img = findViewById(R.id.imageView);
        dv = findViewById(R.id.myimageView);
        txtSure = findViewById(R.id.txtsure);
        txtsafhe = findViewById(R.id.tx_page);
        txtlocation = findViewById(R.id.txtlocation);
        FrameLayout pagerelative = findViewById(R.id.pagerelative);
        Button btnshowaye = findViewById(R.id.btnshowaye);
        Button btnsahih = findViewById(R.id.btnsahih);
        Button btnzaeef = findViewById(R.id.btnzaeef);

        // The page colour and the highlight colour come together; the page colour also paints the
        // covers.
        mycolor = cdb.getpagebackFromSettings(storage.loadPageBackColorId(), storage.loadHighlighColor());
        pagerelative.setBackgroundColor(mycolor.getColorCode());

        projectid = getIntent().getIntExtra("projectid", 0);
        int jabeorlist = getIntent().getIntExtra("jabeorlist", 0);
        int jabeid = getIntent().getIntExtra("jabeid", 0);
        boolean automaticLast = getIntent().getBooleanExtra("automaticLast", false);
        int autoAyeIdLast = getIntent().getIntExtra("autoAyeIdLast", 0);

        // The ayat of the page map under review: the handed-over list, all ayat of box jabeid, or
        // else the project's ayat due for review.
        List<Ayeclass> ayelist;
        if (jabeorlist != 0) {
            ayelist = listforhefzfromanother;
        } else if (jabeid != 0) {
            ayelist = cdb.GetAyatList("GetAyehaByPidAndJid", new String[]{"" + projectid, "" + jabeid}, false);
        } else {
            ayelist = cdb.GetAyatList("CanMoroorAyat", new String[]{"" + projectid}, false);
        }
        resumable = ActivityMoroor.IsResumable(jabeorlist, jabeid);
        // The ids are used only to test membership, so the order of ayelist does not matter.
        Set<Integer> ids = new HashSet<>();
        for (Ayeclass a : ayelist) ids.add(a.getAyeid());
        AllAyemap = tempmap;
        // A page missing from tempmap is skipped. Example: pages [5, 6] with reviewed ayat on page
        // 6 only give a moroorList of page-6 ayat.
        for (int page : temppagelist) {
            ArrayList<Ayeclass> ayat = AllAyemap.get(page);
            if (ayat == null) continue;
            for (Ayeclass a : ayat) {
                if (ids.contains(a.getAyeid())) moroorList.add(a);
            }
        }
        // Ayat of the list that lie on none of the given pages are dropped; if none remain, the
        // screen closes without storing anything.
        if (moroorList.isEmpty()) {
            FancyToast.makeText(this, "آیه ای برای مرور وجود ندارد.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            finish();
            return;
        }
        maxJabe = db.maxofjabeha();
        // The stored aye is looked up in moroorList, so the index is in page order.
        shomareshgar = ActivityMoroor.StartIndex(moroorList, automaticLast, autoAyeIdLast);
        if (resumable) ActivityMoroor.StoreLastMoroor(storage, projectid, jabeorlist, jabeid, PAGE);

        btnshowaye.setOnClickListener(v -> {
            revealed = !revealed;
            DrawCovers();
        });
        btnsahih.setOnClickListener(v -> SetGrade(true));
        btnzaeef.setOnClickListener(v -> SetGrade(false));

        // The rectangles are scaled to the laid-out page, so the first aye waits for the layout.
        img.post(() -> {
            // the page images are 1280 x 2071
            widthratio = img.getWidth() / 1280.0f;
            heightratio = img.getHeight() / 2071.0f;
            dv.setRealHeightOfThisDrawView(widthratio, heightratio);
            ShowAye();
        });
    }

    private void ShowAye() {
        thisaye = moroorList.get(shomareshgar);
        // A page is loaded only when the aye lies on a different page from the one shown.
        if (thisaye.getPage() != thispagenumber) LoadPage(thisaye.getPage());
        revealed = false;
        // The previous aye's word marks are removed before the list is replaced; on the first call
        // the list is empty.
        dv.ClearWord(thisGlyphs);
        thisGlyphs = cdb.getglyphsforaye(thisaye.getAyeid(), widthratio, heightratio, true);
        txtSure.setText("سوره " + thisaye.getSname() + " آیه " + thisaye.getAyeNumber());
        txtsafhe.setText("صفحه " + thisaye.getPage());
        txtlocation.setText((shomareshgar + 1) + " از " + moroorList.size());
        DrawCovers();
        if (resumable) storage.storeAYEIDLastmoroor(thisaye.getAyeid());
    }

    /**
     * Shows the page image and scales the rectangles of its ayat to this view.
     */
    private void LoadPage(int pagenumber) {
        thispagenumber = pagenumber;
        // Locale.US keeps the digits ASCII under any device locale; page 7 gives
        // qimages/width_1280/page007.png.
        String assetspath = "qimages/width_1280/page" + String.format(Locale.US, "%03d", pagenumber) + ".png";
        try (InputStream ims = getAssets().open(assetspath)) {
            img.setImageDrawable(Drawable.createFromStream(ims, null));
        } catch (IOException e) {
            // A missing image leaves the view blank and the session goes on; the covers are still
            // drawn from the rectangles.
            img.setImageDrawable(null);
        }
        // Bounds are set for every aye of the page, reviewed or not, using the ratios fixed in
        // onCreate.
        for (Ayeclass a : AllAyemap.get(pagenumber)) {
            a.setRealBound(cdb.GetAyerect(a.getAyeid(), widthratio, heightratio));
        }
    }

    /**
     * Covers the ayat of this page not reviewed yet (the current one too until it is revealed) and
     * marks the words of the current one in a see-through highlight.
     */
    private void DrawCovers() {
        ArrayList<RectF> covers = new ArrayList<>();
        // Walks forward from the current aye and stops at the first aye on another page, which
        // works because moroorList is grouped by page. Example: with pages [5, 5, 6] at index 0,
        // the first two ayat are covered; at index 2 the page-6 image is shown and only the third
        // is covered.
        for (int i = shomareshgar; i < moroorList.size(); i++) {
            Ayeclass a = moroorList.get(i);
            if (a.getPage() != thispagenumber) break;
            // A revealed current aye is left uncovered, while the later ones stay hidden.
            if (i == shomareshgar && revealed) continue;
            covers.addAll(a.getRealBound());
        }
        int highlight = mycolor.getHighlightColor();
        dv.HighlightAyeha(covers, mycolor.getColorCode());
        // An alpha of 160 out of 255 marks the hidden aye strongly; 90 leaves the revealed text
        // readable.
        dv.Highlighthisaye(thisGlyphs, revealed,
                Color.argb(revealed ? 90 : 160, Color.red(highlight), Color.green(highlight), Color.blue(highlight)));
    }

    /**
     * Takes the same steps as ActivityMoroor.SetGrade, over moroorList.
     */
    private void SetGrade(boolean hefz) {
        ActivityMoroor.WriteGrade(db, thisaye, hefz, maxJabe);
        moroorShode.add(thisaye);
        if (hefz) hefzCount++;
        else zaeefCount++;
        shomareshgar++;
        if (shomareshgar < moroorList.size()) {
            ShowAye();
        } else {
            storage.storePIDLastmoroor(0);
            storage.storeAYEIDLastmoroor(0);
            GoToEndMoroor();
        }
    }

    private void GoToEndMoroor() {
        // kol is the number of ayat found on the pages, which can be smaller than the list that
        // was asked for.
        ActivityMoroor.GoToEndMoroor(this, moroorList.size(), moroorShode, hefzCount, zaeefCount, projectid);
    }

    @Override
    public void onBackPressed() {
        // With nothing graded, the screen closes without the end screen.
        if (moroorShode.isEmpty()) super.onBackPressed();
        else GoToEndMoroor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
