/*
 * Runs a card-by-card review over a list of ayat that the launching intent chooses. onCreate picks
 * the list, reads the settings and the start index, then ShowAye draws the aye at index
 * shomareshgar. The button listeners only flip the reveal flags and redraw, while SetGrade writes
 * a grade through WriteGrade, appends to moroorShode and advances until the list is used up. The
 * static helpers IsResumable, StoreLastMoroor, StartIndex, WriteGrade and GoToEndMoroor hold the
 * session rules, and the page review calls them too, so both screens store and resume the same
 * way.
 */
package ir.garvorio.bahar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.TranslatesDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Review (Leitner) by card, aye by aye. The user recites the hidden aye, may reveal it, and grades
 * it: "hefz" moves it one box up (at most the last box), "zaeef" back to the first box. Each grade
 * is written at once, and the shown aye of a project's or a box's review is kept as the last review
 * so home can continue it. At the end, or on back, the session's counts go to EndMoroorDetails.
 */
public class ActivityMoroor extends AppCompatActivity {
    /**
     * Used instead of the database when the "jabeorlist" extra is non-zero. Kept by reference.
     */
    public static List<Ayeclass> ayelistfromanothe = new ArrayList<>();
    /**
     * Stored as the last review's card-or-page value; the page review stores 1.
     */
    private static final int CARD = 0;

    /**
     * Replaced in onCreate. When a list was handed over, it is the same object as
     * ayelistfromanothe, so grades set on its ayat are visible to the caller.
     */
    private List<Ayeclass> ayelist = new ArrayList<>();
    /**
     * Holds the ayat graded this session, in grading order; its size is the "moroor" count sent to
     * the end screen.
     */
    private final ArrayList<Ayeclass> moroorShode = new ArrayList<>();
    /**
     * Index into ayelist of the shown aye; after the last grade it equals ayelist.size(), which
     * ends the session.
     */
    private int shomareshgar = 0;
    private int projectid = 0;
    /**
     * Highest box number, read once in onCreate and used as the cap in WriteGrade.
     */
    private int maxJabe;
    private int hefzCount = 0, zaeefCount = 0;
    /**
     * Aye display mode of the settings: 0 hidden, 1 first word(s) only, 2 full aye.
     */
    private int DialogRbState = 0;
    /**
     * With 1 the translation shows for every aye; with any other value it shows only after the
     * translation button is pressed.
     */
    private int defaulttajomeshow = 0;
    /**
     * Both flags are reset to false in ShowAye, so each new aye starts hidden.
     */
    private boolean showaye = false;
    private boolean showtarjome = false;
    /**
     * Fixed in onCreate. When false, this session writes no last-review pointers except the
     * clearing done once the list is finished.
     */
    private boolean resumable;
    private Ayeclass thisaye;

    private TextView txtaye, txttarjome, txtlocation, txtsure;
    private ScrollView scrollView;
    private ProgressBar locationbar;
    private UserDb db;
    private ContentsDb cdb;
    private TranslatesDb tdb;
    private SharedStorageUtils storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moroor);
        // Kept on for the whole session and cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Forces a right-to-left layout even under a left-to-right locale.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // All three databases are opened before any query below uses them.
        db = UserDb.getInstance(this);
        db.open();
        cdb = ContentsDb.getInstance(this);
        cdb.open();
        tdb = TranslatesDb.getInstance(this);
        tdb.open();
        storage = new SharedStorageUtils(getApplicationContext());

        txtaye = findViewById(R.id.txtaye1);
        txttarjome = findViewById(R.id.Tarjome);
        txtlocation = findViewById(R.id.txtlocation);
        txtsure = findViewById(R.id.txtsure);
        scrollView = findViewById(R.id.scrollViewhifz);
        locationbar = findViewById(R.id.progressBar4);
        Button btnshowaye = findViewById(R.id.btnshowaye);
        Button btntarjome = findViewById(R.id.btn_tarjome);
        Button btnsahih = findViewById(R.id.btnsahih);
        Button btnzaeef = findViewById(R.id.btnzaeef);

        txtaye.setTypeface(Typeface.createFromAsset(getAssets(), "me_quran.ttf"));
        txtaye.setTextSize(TypedValue.COMPLEX_UNIT_SP, storage.loadCardfontsize());
        txtaye.setBackgroundColor(cdb.getcardbackFromSettings(storage.loadCardBackColorId()).getColorCode());

        projectid = getIntent().getIntExtra("projectid", 0);
        int jabeid = getIntent().getIntExtra("jabeid", 0);
        int jabeorlist = getIntent().getIntExtra("jabeorlist", 0);
        boolean automaticLast = getIntent().getBooleanExtra("automaticLast", false);
        int autoAyeIdLast = getIntent().getIntExtra("autoAyeIdLast", 0);

        // 0 loads the project's ayat due for review (all ayat of box jabeid when it is non-zero);
        // anything else reviews the list the caller handed over.
        if (jabeorlist == 0) {
            if (jabeid == 0) {
                ayelist = cdb.GetAyatList("CanMoroorAyat", new String[]{projectid + ""}, false);
            } else {
                ayelist = cdb.GetAyatList("GetAyehaByPidAndJid", new String[]{projectid + "", jabeid + ""}, false);
            }
        } else {
            ayelist = ayelistfromanothe;
        }
        resumable = IsResumable(jabeorlist, jabeid);
        // An empty or null list closes the screen before the settings are read or the last review
        // is stored, so nothing is saved for it.
        if (ayelist == null || ayelist.isEmpty()) {
            FancyToast.makeText(this, "آیه ای برای مرور وجود ندارد.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            finish();
            return;
        }
        maxJabe = db.maxofjabeha();
        int[] show_state = db.getdefaultshowsettings();
        DialogRbState = show_state[0];
        defaulttajomeshow = show_state[1];

        // Example: continuing with autoAyeIdLast set to the id of the third aye gives 2; a fresh
        // start gives 0.
        shomareshgar = StartIndex(ayelist, automaticLast, autoAyeIdLast);
        // Written before the first ShowAye, which then adds the aye id, so home holds a complete
        // pointer from the first shown aye on.
        if (resumable) StoreLastMoroor(storage, projectid, jabeorlist, jabeid, CARD);

        // The toggle rebuilds only the aye text; the translation and the position stay as they
        // are.
        btnshowaye.setOnClickListener(v -> {
            showaye = !showaye;
            txtaye.setText(makeayewithnumber());
        });
        btntarjome.setOnClickListener(v -> {
            showtarjome = !showtarjome;
            maketarjome();
        });
        btnsahih.setOnClickListener(v -> SetGrade(true));
        btnzaeef.setOnClickListener(v -> SetGrade(false));
        // The first aye is drawn only once every listener is in place.
        ShowAye();
    }

    private void ShowAye() {
        thisaye = ayelist.get(shomareshgar);
        // Each new aye starts hidden and with its translation toggle off.
        showaye = false;
        showtarjome = false;
        txtsure.setText("سوره " + thisaye.getSname() + " آیه " + thisaye.getAyeNumber());
        txtlocation.setText((shomareshgar + 1) + " از " + ayelist.size());
        // Multiplying as a long before dividing gives the share already passed in whole percent.
        // For the third aye of 8, 2 * 100 / 8 is 25, and the last of 8 shows 87, not 100.
        locationbar.setProgress((int) ((shomareshgar * 100L) / ayelist.size()));
        txtaye.setText(makeayewithnumber());
        maketarjome();
        // Stored for every shown aye, so continuing from home lands on the first aye not yet
        // graded.
        if (resumable) storage.storeAYEIDLastmoroor(thisaye.getAyeid());
    }

    /**
     * Writes the grade of the shown aye and moves on; after the last aye the session ends.
     */
    private void SetGrade(boolean hefz) {
        // The grade reaches the database before the counters move, so leaving right after grading
        // keeps it.
        WriteGrade(db, thisaye, hefz, maxJabe);
        moroorShode.add(thisaye);
        if (hefz) hefzCount++;
        else zaeefCount++;
        shomareshgar++;
        if (shomareshgar < ayelist.size()) {
            ShowAye();
        } else {
            // The whole list was reviewed, so there is nothing left to continue.
            storage.storePIDLastmoroor(0);
            storage.storeAYEIDLastmoroor(0);
            GoToEndMoroor();
        }
    }

    private void GoToEndMoroor() {
        // kol is the full list size, so a session left midway reports fewer graded ayat than kol.
        GoToEndMoroor(this, ayelist.size(), moroorShode, hefzCount, zaeefCount, projectid);
    }

    /**
     * A project's or a box's review can be continued from home; a handed-over list without a box
     * cannot, so its callers clear the last review instead. Shared with ActivityMoroorSafhe.
     */
    static boolean IsResumable(int jabeorlist, int jabeid) {
        // Example: jabeorlist 0 gives true; a handed-over list with jabeid 0 gives false, and with
        // jabeid 3 gives true.
        return jabeorlist == 0 || jabeid != 0;
    }

    /**
     * The last review as home's "continue" reads it: the project, the box (0 for the project's
     * due ayat), its due ayat ("sabz", a handed-over list) or all its ayat ("sefid"), and card or
     * page.
     */
    static void StoreLastMoroor(SharedStorageUtils storage, int projectid, int jabeorlist, int jabeid, int cardOrPage) {
        storage.storePIDLastmoroor(projectid);
        storage.storeJabeOrKol(jabeid);
        // Any non-zero jabeorlist is stored as 1.
        storage.storeSabzJabeOrSefidLastMoroor(jabeorlist == 0 ? 0 : 1);
        storage.storeCardOrPageLastmoroor(cardOrPage);
    }

    /**
     * Continuing the last review starts at the stored aye; an aye no longer in the list starts
     * from the beginning. Shared with ActivityMoroorSafhe.
     */
    static int StartIndex(List<Ayeclass> list, boolean automaticLast, int autoAyeIdLast) {
        if (automaticLast) {
            // Searches the list in order by aye id; if an id repeats, the first match wins.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAyeid() == autoAyeIdLast) return i;
            }
        }
        return 0;
    }

    /**
     * Writes one grade at once: "hefz" moves the aye one box up (at most the last box), "zaeef"
     * back to the first box; either way the aye counts as reviewed now.
     */
    static void WriteGrade(UserDb db, Ayeclass aye, boolean hefz, int maxJabe) {
        // Example with maxJabe 5: hefz moves an aye in box 3 to 4 and leaves one in box 5 at 5;
        // any zaeef grade gives 1.
        int newJabe = hefz ? Math.min(aye.getJid() + 1, maxJabe) : 1;
        // The new state and box are also set on the aye object itself, so the objects handed on
        // through moroorShode carry them.
        aye.setNewState(hefz ? 1 : 0);
        aye.setNewJnumber(newJabe);
        db.ChangeGradeOfAyeByMoroor(aye.getAyeid(), newJabe);
    }

    /**
     * Hands the session's counts and graded ayat to EndMoroorDetails and closes the review.
     */
    static void GoToEndMoroor(Activity from, int kol, ArrayList<Ayeclass> moroorShode, int hefzCount, int zaeefCount, int projectid) {
        // The graded list travels through a static field rather than the intent, and it is set
        // before startActivity.
        EndMoroorDetails.ayelist = moroorShode;
        Intent intent = new Intent(from, EndMoroorDetails.class);
        intent.putExtra("kol", kol);
        intent.putExtra("moroor", moroorShode.size());
        intent.putExtra("hefz", hefzCount);
        intent.putExtra("zaeef", zaeefCount);
        intent.putExtra("projectid", projectid);
        from.startActivity(intent);
        // The review activity is finished, so back from the end screen does not return to it.
        from.finish();
    }

    /**
     * Mode 0 shows nothing and mode 1 the first word (two when the first is a sajde mark) until the
     * aye is revealed; mode 2 shows it all.
     */
    private String makeayewithnumber() {
        // Every redraw starts the aye scrolled to its top.
        scrollView.scrollTo(0, 0);
        String aye = thisaye.getAye();
        // In mode 0 a hidden aye returns before its number is built, so nothing at all is shown.
        if (!showaye && DialogRbState == 0) return "";
        StringBuilder number = new StringBuilder();
        for (char c : String.valueOf(thisaye.getAyeNumber()).toCharArray()) {
            // Turns each ASCII digit into the matching Arabic-Indic digit counted from U+0660, so
            // aye 12 becomes U+0661 U+0662.
            number.append((char) ('\u0660' + (c - '0')));
        }
        // The number is placed between the ornate parentheses U+FD3F and U+FD3E.
        String ayenumberarabic = "\uFD3F" + number + "\uFD3E";
        if (!showaye && DialogRbState == 1) {
            // A limit of 3 splits off at most the first two words; the rest stays in one piece
            // that is never read.
            String[] words = aye.split(" ", 3);
            // A one-word aye whose word has the mark keeps just that word, since words.length is
            // then 1.
            String start = words[0].contains("\u06de") && words.length > 1 ? words[0] + " " + words[1] : words[0];
            return start + "....   " + ayenumberarabic;
        }
        // Reached when the aye is revealed in any mode, or while it is hidden in mode 2.
        return aye + " " + ayenumberarabic;
    }

    private void maketarjome() {
        if (defaulttajomeshow == 1 || showtarjome) {
            txttarjome.setVisibility(View.VISIBLE);
            // The translation is fetched again on every call, including each toggle.
            txttarjome.setText(tdb.getTarjome(thisaye.getAyeid(), null, getApplicationContext(), cdb));
        } else {
            txttarjome.setText("");
            txttarjome.setVisibility(View.GONE);
        }
    }

    /**
     * Leaving midway keeps the last-review pointers, so home offers to continue, and shows the
     * counts of what was graded.
     */
    @Override
    public void onBackPressed() {
        // With nothing graded, the screen simply closes and the end screen is skipped.
        if (moroorShode.isEmpty()) super.onBackPressed();
        else GoToEndMoroor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
