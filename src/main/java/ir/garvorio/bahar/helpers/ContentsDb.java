/*
 * Serves every read the app makes of the bundled Quran data. The singleton helper copies the asset
 * when it is constructed, and open() puts a writable handle in cdb and attaches the user database.
 * The query methods then turn cursors into model objects through small Read* helpers that share
 * the column lists. Project queries join the user's hefzaye and ayestate tables with the aye text,
 * and the review condition and current time come from UserDb.SharteMoroor and UserDb.now(). open()
 * must come before any query, because cdb stays null until then.
 */
package ir.garvorio.bahar.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ir.garvorio.bahar.Quiz.Utils.Avatar;
import ir.garvorio.bahar.classes.AudioFile;
import ir.garvorio.bahar.classes.AyeInfo;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.City;
import ir.garvorio.bahar.classes.ColorOfTheme;
import ir.garvorio.bahar.classes.DefaultColorsList;
import ir.garvorio.bahar.classes.JabehaClass;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.classes.QariType;
import ir.garvorio.bahar.classes.Subject;
import ir.garvorio.bahar.classes.Sureclass;
import ir.garvorio.bahar.classes.Translator;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.classes.WordSegment;

/**
 * Helper for the Quran contents database, on the pattern of TranslatesDb: the file ships as the
 * asset "contents.db", is copied into the databases folder and is re-copied when its user_version
 * is below DB_VERSION. open() also attaches the user's database (UserDb) as "u", so the queries on
 * the user's projects join their ayat with the text.
 * Aye ids run over the whole Quran (sura 1 aye 1 is 1, the last aye 6236); sura numbers, aye
 * numbers and ids convert through the sure table, while text, pages and glyphs exist for the ayat
 * the aye table holds.
 */
public class ContentsDb extends SQLiteOpenHelper {
    /**
     * Null until open() runs; close() closes it when set.
     */
    public SQLiteDatabase cdb;
    /**
     * Shared instance, replaced by getInstance whenever it was built on a different application
     * context.
     */
    private static ContentsDb mInstance = null;
    public static final String DB_NAME = "contents.db";
    /**
     * Compared with the installed file's user_version in copyDataBase. The shipped asset must
     * carry a user_version of at least this value, or every construction would delete and copy it
     * again.
     */
    private static final int DB_VERSION = 1;
    private final Context mycontext;

    /**
     * ReadAye reads these by position 0 to 7, so the order matters. Callers swap in a.searcharabic
     * with String.replace, which relies on "a.text" appearing exactly once.
     */
    private static final String AYE_COLS = "a.id, a.sure, s.name, a.ayenumber, a.text, s.ayecount, a.page, a.joz";
    private static final String AYE_FROM = " FROM aye a JOIN sure s ON s.id = a.sure";
    /**
     * These are inner joins, so a project aye without an ayestate row, or without a row in the aye
     * table, is left out. The aliases h, a, s and st are relied on by the WHERE clauses built in
     * GetAyatList and GetAyehaHaInJabe.
     */
    private static final String PROJECT_FROM = " FROM u.hefzaye h JOIN aye a ON a.id = h.ayeid JOIN sure s ON s.id = a.sure"
            + " JOIN u.ayestate st ON st.ayeid = h.ayeid";

    public ContentsDb(Context context) {
        // onUpgrade does nothing; version handling is done by copyDataBase comparing the file's
        // version before the helper ever opens it.
        super(context, DB_NAME, null, DB_VERSION);
        this.mycontext = context;
        // Runs in the constructor so the file is in place before the first getWritableDatabase;
        // building an instance therefore does disk I/O.
        copyDataBase();
    }

    /**
     * Keeps the application context. A new instance is made when that context changes, so a
     * helper never outlives the application whose files it opened.
     */
    public static ContentsDb getInstance(Context context) {
        // Compared by identity. getInstance always stores the application context, so only a
        // different application context causes a rebuild.
        if (mInstance == null || mInstance.mycontext != context.getApplicationContext()) {
            mInstance = new ContentsDb(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Attached databases need the single connection that a database without write-ahead
        // logging keeps.
        db.disableWriteAheadLogging();
    }

    /**
     * Left empty because the tables come from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Call this before any query method. The user's database is created first if it is not there
     * yet, then attached.
     */
    public void open() {
        // getWritableDatabase hands back the already open database on later calls. The attach
        // check below keeps a second open() from attaching again.
        this.cdb = this.getWritableDatabase();
        // SQLite refuses to attach a second database under a name already in use, so an existing
        // "u" ends the method.
        for (Pair<String, String> attached : cdb.getAttachedDbs()) {
            if (attached.first.equals("u")) return;
        }
        // Opening and then closing a UserDb makes its file exist before the ATTACH; the handle
        // itself is not kept.
        try (UserDb udb = new UserDb(mycontext)) {
            udb.open();
        }
        // The path is passed as a bound argument rather than pasted into the SQL text.
        cdb.execSQL("ATTACH DATABASE ? AS u", new Object[]{mycontext.getDatabasePath(UserDb.DB_NAME).getPath()});
    }

    @Override
    public synchronized void close() {
        // cdb is still null when open() was never called.
        if (cdb != null) {
            cdb.close();
        }
        super.close();
    }

    private void copyDataBase() {
        File file = mycontext.getDatabasePath(DB_NAME);
        if (file.exists()) {
            // Read directly rather than through the helper. On a file with version 0 the helper
            // would call onCreate and stamp DB_VERSION onto it, hiding that the file is stale. For
            // example, an installed version of 0 is below 1, so the file is deleted and copied
            // again.
            SQLiteDatabase checkdb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            int existingVersion = checkdb.getVersion();
            checkdb.close();
            if (existingVersion >= DB_VERSION) return;
            file.delete();
        }
        // Opening through the helper makes the databases folder for the copy.
        this.getReadableDatabase();
        this.close();
        try (InputStream in = mycontext.getAssets().open(DB_NAME); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int length;
            // Copies 4096 bytes at a time until read returns -1 at the end of the asset.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // Any read or write failure becomes an Error, so construction fails rather than
            // returning a helper.
            throw new Error("ErrorCopyingDataBase", e);
        }
    }

    /**
     * Returns the first column of the first row, or 0 when there is no row. Callers cannot tell a
     * missing row from a stored 0.
     */
    private int SingleInt(String sql, String[] args) {
        Cursor c = cdb.rawQuery(sql, args);
        int v = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return v;
    }

    //------------------------------------------------------------------ ayat

    /**
     * One row of AYE_COLS, plus the box of the aye when the row has a ninth column.
     */
    private static Ayeclass ReadAye(Cursor c) {
        Ayeclass a = new Ayeclass();
        a.setAyeid(c.getInt(0));
        a.setSnumber(c.getInt(1));
        a.setSname(c.getString(2));
        a.setAyeNumber(c.getInt(3));
        a.setAye(c.getString(4));
        a.setAyecount(c.getInt(5));
        a.setPage(c.getInt(6));
        a.setJoz(c.getInt(7));
        // The label is the fixed prefix followed by the page number, e.g. page 42 gives the prefix
        // then 42.
        a.setPonvan("صفحه " + a.getPage());
        // Only queries that append st.jid have a ninth column, namely GetAyatList and
        // GetAyehaHaInJabe. Other queries leave jid untouched.
        if (c.getColumnCount() > 8) a.setJid(c.getInt(8));
        return a;
    }

    /**
     * args may be null for SQL without placeholders.
     */
    private ArrayList<Ayeclass> ReadAyat(String sql, String[] args) {
        ArrayList<Ayeclass> list = new ArrayList<>();
        Cursor c = cdb.rawQuery(sql, args);
        while (c.moveToNext()) list.add(ReadAye(c));
        c.close();
        return list;
    }

    /**
     * Runs a named query over the ayat of a hifz project, in Quran order, each with its box:
     * "GetAyehaByPid" {pid}; "GetAyehaByPidAndJid" {pid, box}; "GetAyehaByPidWithSearchArabic" {pid}
     * with the text without diacritics; "UnseenAyat" {pid, project start date}: not reviewed since
     * the project started; "FaramooshAyat" {pid}: reviewed and back in the first box;
     * "TamrinAyat" {pid, box}: reviewed and in that box or a lower one; "CanMoroorAyat" {pid}: due
     * for review now (see UserDb). flag is not read.
     */
    public ArrayList<Ayeclass> GetAyatList(String queryName, String[] args, boolean flag) {
        // st.jid is appended so that ReadAye finds a ninth column and fills the box.
        String cols = AYE_COLS + ", st.jid";
        String where;
        switch (queryName) {
            case "GetAyehaByPid":
                where = "";
                break;
            case "GetAyehaByPidWithSearchArabic":
                // Column 4 then holds the text without diacritics, which ReadAye stores through
                // setAye like ordinary text.
                cols = cols.replace("a.text", "a.searcharabic");
                where = "";
                break;
            case "GetAyehaByPidAndJid":
                where = " AND st.jid = ?";
                break;
            case "UnseenAyat":
                where = " AND (st.lastmoroor IS NULL OR st.lastmoroor < ?)";
                break;
            case "FaramooshAyat":
                where = " AND st.jid = 1 AND st.lastmoroor IS NOT NULL";
                break;
            case "TamrinAyat":
                where = " AND st.jid <= ? AND st.lastmoroor IS NOT NULL";
                break;
            case "CanMoroorAyat":
                where = " AND EXISTS (SELECT 1 FROM u.jabe j WHERE j.jnumber = st.jid AND " + UserDb.SharteMoroor + ")";
                args = new String[]{args[0], UserDb.now()};
                break;
            default:
                // A misspelled query name fails here instead of running an unfiltered query.
                throw new IllegalArgumentException("Unknown query " + queryName);
        }
        // args must hold one value per placeholder in textual order: h.pid first, then any in
        // where. For example, TamrinAyat needs {pid, box}.
        return ReadAyat("SELECT " + cols + PROJECT_FROM + " WHERE h.pid = ?" + where + " ORDER BY a.id", args);
    }

    /**
     * The ayat from id args[0] to args[1], with the text without diacritics that the quizzes use.
     */
    public ArrayList<Ayeclass> GetAyeListForQuiz(String[] args) {
        // BETWEEN includes both ends, so {"1", "7"} gives ids 1 through 7.
        return ReadAyat("SELECT " + AYE_COLS.replace("a.text", "a.searcharabic") + AYE_FROM
                + " WHERE a.id BETWEEN ? AND ? ORDER BY a.id", args);
    }

    /**
     * The ayat of juz args[0].
     */
    public ArrayList<Ayeclass> GetAyeListByJoz(String[] args) {
        return ReadAyat("SELECT " + AYE_COLS + AYE_FROM + " WHERE a.joz = ? ORDER BY a.id", args);
    }

    public ArrayList<Ayeclass> GetKolAyeList() {
        return ReadAyat("SELECT " + AYE_COLS + AYE_FROM + " ORDER BY a.id", null);
    }

    public ArrayList<Ayeclass> GetAyeListBySubId(String subId) {
        ArrayList<Ayeclass> list = ReadAyat("SELECT " + AYE_COLS + AYE_FROM
                + " JOIN subjectaye sa ON sa.ayeid = a.id WHERE sa.subjectid = ? ORDER BY a.id", new String[]{subId});
        // The subject name is read once and copied onto every aye. An unknown subject gives an
        // empty name and an empty list.
        Cursor c = cdb.rawQuery("SELECT name FROM subject WHERE id = ?", new String[]{subId});
        String name = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        for (Ayeclass a : list) a.setSubjectName(name);
        return list;
    }

    /**
     * Ayat whose text without diacritics holds text. Diacritics of text are dropped and its Arabic
     * letters read as the Persian ones the stored text uses.
     */
    public List<Ayeclass> SearchForAyat(String text) {
        // Removes harakat, shadda, superscript alef, tatweel and Quranic marks. It folds alef
        // variants to plain alef, Arabic yeh and alef maksura to Persian yeh, and kaf to keheh,
        // then collapses spaces. For example, "بِسْمِ اللَّهِ" becomes "بسم الله". An empty or
        // all-diacritic input leaves an empty pattern, which matches every aye.
        String sade = text.replaceAll("[\u064B-\u0655\u0670\u0640\u06D6-\u06ED]", "")
                .replaceAll("[\u0671\u0623\u0625\u0622]", "\u0627").replaceAll("[\u064A\u0649]", "\u06CC")
                .replace('\u0643', '\u06A9').replaceAll(" +", " ").trim();
        return ReadAyat("SELECT " + AYE_COLS + AYE_FROM + " WHERE a.searcharabic LIKE '%' || ? || '%' ORDER BY a.id",
                new String[]{sade});
    }

    /**
     * The aye with id args[0]. Its sura, number and sura's aye count come from the sure table, so
     * they hold for any id; text, page and juz come from the aye table (an empty text and the sura's
     * first page and juz for an aye it does not hold).
     */
    public Ayeclass GetOneAyeByIdForTafsir(String[] args) {
        // One bound value is reused through ?1 and cast, because a bound string compared with an
        // expression would otherwise be compared as text. The query takes the last sura whose
        // startid is not above the id: id 8 falls in sura 2 (startid 8), giving aye number 8 - 8 +
        // 1 = 1. An id below 1 finds no sura and get(0) throws. An id past the last aye still
        // lands in the last sura, with an aye number above its count.
        return ReadAyat("SELECT CAST(?1 AS INTEGER), s.id, s.name, CAST(?1 AS INTEGER) - s.startid + 1, IFNULL(a.text, ''),"
                + " s.ayecount, IFNULL(a.page, s.page), IFNULL(a.joz, s.joz) FROM sure s LEFT JOIN aye a ON a.id = CAST(?1 AS INTEGER)"
                + " WHERE s.startid <= CAST(?1 AS INTEGER) ORDER BY s.id DESC LIMIT 1", new String[]{args[0]}).get(0);
    }

    /**
     * {aye text, sura name, aye number, sura number} of the aye.
     */
    public String[] GetAyeAndSnameByAyeID(int ayeId) {
        Ayeclass a = GetOneAyeByIdForTafsir(new String[]{"" + ayeId});
        return new String[]{a.getAye(), a.getSname(), "" + a.getAyeNumber(), "" + a.getSnumber()};
    }

    public int GetIdOfAyeBySureAndAye(int sure, int aye) {
        // startid + aye - 1, e.g. sura 2 aye 5 gives 8 + 5 - 1 = 12. The aye number is not checked
        // against the sura's count, and an unknown sura gives 0.
        return SingleInt("SELECT startid + ? - 1 FROM sure WHERE id = ?", new String[]{"" + aye, "" + sure});
    }

    //------------------------------------------------------------------ pages, glyphs and timings

    /**
     * The aye's rectangles on its page, one per line, scaled from the 1280x2071 reference page.
     */
    public ArrayList<RectF> GetAyerect(int ayeId, float widthRatio, float heightRatio) {
        ArrayList<RectF> rects = new ArrayList<>();
        Cursor c = cdb.rawQuery("SELECT x1, y1, x2, y2 FROM ayerect WHERE ayeid = ? ORDER BY line", new String[]{"" + ayeId});
        while (c.moveToNext()) {
            // Each corner is multiplied by its axis ratio; with widthRatio 0.5, an x1 of 640
            // becomes 320.
            rects.add(new RectF(c.getFloat(0) * widthRatio, c.getFloat(1) * heightRatio,
                    c.getFloat(2) * widthRatio, c.getFloat(3) * heightRatio));
        }
        c.close();
        return rects;
    }

    /**
     * The aye's word glyphs in reading order, with its pause marks and its aye-end mark, scaled
     * like GetAyerect. flag is not read.
     */
    public List<AyeInfo> getglyphsforaye(int ayeId, float widthRatio, float heightRatio, boolean flag) {
        List<AyeInfo> glyphs = new ArrayList<>();
        Cursor c = cdb.rawQuery("SELECT realwordno, ispause, islast, x1, y1, x2, y2 FROM glyph WHERE ayeid = ? ORDER BY position",
                new String[]{"" + ayeId});
        while (c.moveToNext()) {
            AyeInfo info = new AyeInfo();
            info.setRealWordNo(c.getInt(0));
            // Flags are stored as integers, and any value other than 1 reads as false.
            info.setIspause(c.getInt(1) == 1);
            info.setIslast(c.getInt(2) == 1);
            info.setGlyphrects(new RectF(c.getFloat(3) * widthRatio, c.getFloat(4) * heightRatio,
                    c.getFloat(5) * widthRatio, c.getFloat(6) * heightRatio));
            glyphs.add(info);
        }
        c.close();
        return glyphs;
    }

    /**
     * Start and end (ms) of word wordNo in the aye's recitation, or null when it has no timing.
     */
    public WordSegment getWordSegment(int ayeId, int wordNo) {
        Cursor c = cdb.rawQuery("SELECT frommill, tomill FROM wordsegment WHERE ayeid = ? AND wordno = ?",
                new String[]{"" + ayeId, "" + wordNo});
        // Callers must handle null for words that have no timing row.
        WordSegment segment = c.moveToFirst() ? new WordSegment(c.getInt(0), c.getInt(1)) : null;
        c.close();
        return segment;
    }

    public int GetPageNumberOFjoz(int joz) {
        // Gives 0 for a juz the table does not hold.
        return SingleInt("SELECT page FROM joz WHERE id = ?", new String[]{"" + joz});
    }

    /**
     * Groups ayat by page in page order. Each aye gets its position in its page and its index in
     * the whole list, in the order given.
     */
    private static Map<Integer, ArrayList<Ayeclass>> MakePageMap(List<Ayeclass> ayat) {
        // A TreeMap keeps pages ascending whatever the input order. For ayat on pages 2, 2 and 3,
        // positions are 0, 1, 0 and list indexes 0, 1, 2. The given Ayeclass objects are changed
        // in place.
        Map<Integer, ArrayList<Ayeclass>> map = new TreeMap<>();
        int indexinlist = 0;
        for (Ayeclass a : ayat) {
            ArrayList<Ayeclass> page = map.computeIfAbsent(a.getPage(), k -> new ArrayList<>());
            a.setPositionInPage(page.size());
            a.setIndexinlist(indexinlist++);
            page.add(a);
        }
        return map;
    }

    /**
     * Every page of the mushaf (1 to the first page of the last sura) with its ayat, for reading the
     * whole Quran; a page whose ayat the data does not hold has an empty list. db is not read.
     */
    public Map<Integer, ArrayList<Ayeclass>> GetMapAyehGylphForQuranPage(UserDb db) {
        Map<Integer, ArrayList<Ayeclass>> map = MakePageMap(GetKolAyeList());
        // MAX(page) of the sure table is the last sura's first page. Gaps up to it get empty
        // lists, while later pages appear only if MakePageMap already found ayat on them.
        int lastPage = SingleInt("SELECT MAX(page) FROM sure", null);
        for (int p = 1; p <= lastPage; p++) {
            map.computeIfAbsent(p, k -> new ArrayList<>());
        }
        return map;
    }

    /**
     * The project's ayat by page: all of them for mode "normal", those not reviewed since the
     * project started for "unseen", the forgotten ones for "faramoosh", those of the lower half of
     * the boxes for "tamrin" (see GetAyatList). contents, i0 and b0 are not read.
     */
    public Map<Integer, ArrayList<Ayeclass>> GetMapAyehGylphPid(String mode, int projectId, ContentsDb contents, int i0, boolean b0, UserDb db, boolean flag) {
        String pid = "" + projectId;
        switch (mode) {
            case "unseen":
                // lastmoroor is compared with the project's start date by SQLite's <, so both must
                // be stored in the same form for the comparison to follow time.
                return MakePageMap(GetAyatList("UnseenAyat", new String[]{pid, db.getOneHefz(projectId).getStartDate()}, flag));
            case "faramoosh":
                return MakePageMap(GetAyatList("FaramooshAyat", new String[]{pid}, flag));
            case "tamrin":
                // Integer division: with 5 boxes the limit is 2 (boxes 1 and 2), and with 6 boxes
                // it is 3.
                return MakePageMap(GetAyatList("TamrinAyat", new String[]{pid, "" + db.maxofjabeha() / 2}, flag));
            default:
                // Covers "normal" and any mode name not listed above.
                return MakePageMap(GetAyatList("GetAyehaByPid", new String[]{pid}, flag));
        }
    }

    /**
     * The pages that hold the project's ayat, in order.
     */
    public List<Integer> getPageNumberListForHifz(int projectId) {
        List<Integer> pages = new ArrayList<>();
        // Unlike GetAyatList, there is no ayestate join here, so ayat without a state row still
        // count toward their page.
        Cursor c = cdb.rawQuery("SELECT DISTINCT a.page FROM u.hefzaye h JOIN aye a ON a.id = h.ayeid WHERE h.pid = ? ORDER BY a.page",
                new String[]{"" + projectId});
        while (c.moveToNext()) pages.add(c.getInt(0));
        c.close();
        return pages;
    }

    /**
     * Fills each box with the project's ayat in it, and with those of them due for review now.
     */
    public ArrayList<JabehaClass> GetAyehaHaInJabe(int projectId, ArrayList<JabehaClass> jabeha) {
        Map<Integer, ArrayList<Ayeclass>> inJabe = new TreeMap<>();
        Map<Integer, ArrayList<Ayeclass>> canMoroor = new TreeMap<>();
        // SharteMoroor's placeholder appears in the select list before h.pid = ?, which is why the
        // arguments are {now, pid}. Column 9 holds the 0/1 result for due now. Joining u.jabe
        // leaves out ayat whose box has no jabe row.
        Cursor c = cdb.rawQuery("SELECT " + AYE_COLS + ", st.jid, " + UserDb.SharteMoroor + PROJECT_FROM
                + " JOIN u.jabe j ON j.jnumber = st.jid WHERE h.pid = ? ORDER BY a.id", new String[]{UserDb.now(), "" + projectId});
        while (c.moveToNext()) {
            Ayeclass a = ReadAye(c);
            inJabe.computeIfAbsent(a.getJid(), k -> new ArrayList<>()).add(a);
            if (c.getInt(9) == 1) canMoroor.computeIfAbsent(a.getJid(), k -> new ArrayList<>()).add(a);
        }
        c.close();
        for (JabehaClass j : jabeha) {
            // A box with no ayat gets fresh empty lists and counts of 0, never null. The given
            // boxes are changed in place and the same list is returned.
            ArrayList<Ayeclass> list = inJabe.getOrDefault(j.getJNumber(), new ArrayList<>());
            ArrayList<Ayeclass> due = canMoroor.getOrDefault(j.getJNumber(), new ArrayList<>());
            j.setPid(projectId);
            j.setAyeInJabe(list);
            j.setJcount(list.size());
            j.setCanmoroorList(due);
            j.setJCanMoroorCount(due.size());
        }
        return jabeha;
    }

    //------------------------------------------------------------------ suras

    private ArrayList<Sureclass> ReadSure(String where, String[] args) {
        ArrayList<Sureclass> list = new ArrayList<>();
        Cursor c = cdb.rawQuery("SELECT id, name, ayecount, joz, page FROM sure" + where + " ORDER BY id", args);
        while (c.moveToNext()) {
            Sureclass s = new Sureclass();
            s.setID(c.getInt(0));
            s.setName(c.getString(1));
            s.setAyecount(c.getInt(2));
            s.setJoz(c.getInt(3));
            s.setPageNumber(c.getInt(4));
            list.add(s);
        }
        c.close();
        return list;
    }

    /**
     * All 114 suras, ordered by number from 1.
     */
    public ArrayList<Sureclass> Getsure() {
        return ReadSure("", null);
    }

    /**
     * The suras that hold any aye from startId to endId.
     */
    public ArrayList<Sureclass> GetsureListByStartAndEndId(int startId, int endId) {
        // A sura's ids run from startid to startid + ayecount - 1, and the sura is kept when that
        // range overlaps startId to endId. For 5 to 10, sura 1 (1 to 7) and sura 2 (from 8) match,
        // and sura 3 does not. The CAST is needed because an expression has no affinity, so a
        // bound string would otherwise compare as text.
        return ReadSure(" WHERE startid + ayecount - 1 >= CAST(? AS INTEGER) AND startid <= ?", new String[]{"" + startId, "" + endId});
    }

    public ArrayList<Sureclass> SearchForSureByName(String name) {
        // Substring match; an empty name returns every sura.
        return ReadSure(" WHERE name LIKE '%' || ? || '%'", new String[]{name});
    }

    //------------------------------------------------------------------ subjects

    private ArrayList<Subject> ReadSubjects(String sql, String[] args) {
        ArrayList<Subject> list = new ArrayList<>();
        // Two correlated subqueries give each subject its count of linked ayat and its count of
        // direct children.
        Cursor c = cdb.rawQuery("SELECT s.id, s.parentid, s.name, (SELECT COUNT(*) FROM subjectaye sa WHERE sa.subjectid = s.id),"
                + " (SELECT COUNT(*) FROM subject ch WHERE ch.parentid = s.id), s.subjecttype " + sql, args);
        while (c.moveToNext()) {
            list.add(new Subject(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5)));
        }
        c.close();
        return list;
    }

    /**
     * The children of subject parent ("0" is the root).
     */
    public ArrayList<Subject> GetSubject(String parent) {
        return ReadSubjects("FROM subject s WHERE s.parentid = ? ORDER BY s.id", new String[]{parent});
    }

    public ArrayList<Subject> SearchForSubject(String text) {
        // Subjects with an id of 0 or below are left out of the results.
        return ReadSubjects("FROM subject s WHERE s.id > 0 AND s.name LIKE '%' || ? || '%' ORDER BY s.id", new String[]{text});
    }

    /**
     * The path from the root to subject id, both included.
     */
    public ArrayList<Subject> GetBreadCrumbSubjects(String id) {
        // The recursion walks up through parentid until it is negative, counting depth from 0 at
        // the given id. For example, 12 under 5 under 0 yields depths 0, 1 and 2, returned root
        // first as 0, 5, 12. Path ids missing from the subject table drop out of the join.
        return ReadSubjects("FROM (WITH RECURSIVE path(id, depth) AS (SELECT CAST(? AS INTEGER), 0"
                + " UNION ALL SELECT p.parentid, path.depth + 1 FROM subject p JOIN path ON p.id = path.id WHERE p.parentid >= 0)"
                + " SELECT id, depth FROM path) path JOIN subject s ON s.id = path.id ORDER BY path.depth DESC", new String[]{id});
    }

    //------------------------------------------------------------------ reciters

    private ArrayList<Qari> ReadQari(String where, String[] args) {
        ArrayList<Qari> list = new ArrayList<>();
        Cursor c = cdb.rawQuery("SELECT q.id, q.name, q.path, q.link FROM qari q" + where + " ORDER BY q.id", args);
        while (c.moveToNext()) {
            Qari q = new Qari();
            q.setId(c.getInt(0));
            q.setName(c.getString(1));
            q.setPath(c.getString(2));
            // The table holds only the part of the address after the prefix from URLS.getprefix().
            q.setLink(URLS.getprefix() + c.getString(3));
            list.add(q);
        }
        c.close();
        return list;
    }

    /**
     * All reciters. For a project (projectId not 0) those whose files it has downloaded, as stored
     * in its row of tableName, are marked downloaded.
     */
    public ArrayList<Qari> GetQarilist(int projectId, String tableName, UserDb db) {
        ArrayList<Qari> list = ReadQari("", null);
        if (projectId != 0) {
            // A table name cannot be a bound parameter, so it is concatenated. The table must have
            // id and qarilist columns in the user database, which is read through db.udb.
            Cursor c = db.udb.rawQuery("SELECT qarilist FROM " + tableName + " WHERE id = ?", new String[]{"" + projectId});
            String downloaded = c.moveToFirst() ? c.getString(0) : "";
            c.close();
            // Ids are matched inside brackets, so in "[2][15]" id 15 matches while id 1 does not
            // match through "[15]".
            for (Qari q : list) q.setDownloaded(downloaded.contains("[" + q.getId() + "]"));
        }
        return list;
    }

    /**
     * The reciters of one type; type 0 gives them all.
     */
    public ArrayList<Qari> GetQarilistByType(int type) {
        // type is bound twice, once for each placeholder. The CAST lets a bound "0" equal the
        // integer 0; without it, text and integer never compare equal.
        return ReadQari(" WHERE CAST(? AS INTEGER) = 0 OR q.type = ?", new String[]{"" + type, "" + type});
    }

    public List<QariType> GetQariTypeList() {
        List<QariType> list = new ArrayList<>();
        Cursor c = cdb.rawQuery("SELECT id, name FROM qaritype ORDER BY id", null);
        while (c.moveToNext()) list.add(new QariType(c.getInt(0), c.getString(1)));
        c.close();
        return list;
    }

    /**
     * An empty Qari when there is no such reciter.
     */
    public Qari getQariById(int id) {
        ArrayList<Qari> list = ReadQari(" WHERE q.id = ?", new String[]{"" + id});
        // The empty Qari has id 0 and null strings, and callers must check for that.
        return list.isEmpty() ? new Qari() : list.get(0);
    }

    /**
     * The reciter chosen with UserDb.updateQariId.
     */
    public Qari getQariFromSettings() {
        // Joining settings keeps only the reciter whose id the settings row holds; no match gives
        // an empty Qari.
        ArrayList<Qari> list = ReadQari(" JOIN u.settings st ON st.qariid = q.id", null);
        return list.isEmpty() ? new Qari() : list.get(0);
    }

    /**
     * One list per juz (1 to 30) of the reciter's audio files of its ayat, each marked when it is on
     * disk under storeUri.
     */
    public Map<Integer, List<AudioFile>> GetJozMapAudioList(Qari qari, Context context, String storeUri) {
        Map<Integer, List<AudioFile>> map = new TreeMap<>();
        // Every juz in the joz table gets a list first, so juz without audio still appear.
        Cursor c = cdb.rawQuery("SELECT id FROM joz ORDER BY id", null);
        while (c.moveToNext()) map.put(c.getInt(0), new ArrayList<>());
        c.close();
        for (Ayeclass a : GetKolAyeList()) {
            String path = a.MakeFilePath(qari.getPath(), context, storeUri);
            // The file name is the aye number within its sura, e.g. aye 255 gives "255.mp3".
            // Existence is checked on disk once per aye.
            AudioFile file = new AudioFile(a.MakeUrl(qari.getLink()), a.getAyeNumber() + ".mp3", path);
            file.setFileExists(new File(path).exists());
            // Each aye's juz must have a row in the joz table; otherwise get returns null and add
            // throws.
            map.get(a.getJoz()).add(file);
        }
        return map;
    }

    //------------------------------------------------------------------ translations

    private ArrayList<Translator> ReadTranslators(String where, String[] args) {
        ArrayList<Translator> list = new ArrayList<>();
        Cursor c = cdb.rawQuery("SELECT t.id, t.tablename, t.name, t.language FROM translator t" + where + " ORDER BY t.id", args);
        while (c.moveToNext()) list.add(new Translator(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
        c.close();
        return list;
    }

    public ArrayList<Translator> GetTranslatorlist() {
        // Translations and tafsirs share the translator table and are split by the istafsir flag.
        return ReadTranslators(" WHERE t.istafsir = 0", null);
    }

    public ArrayList<Translator> GetTafsitlist() {
        return ReadTranslators(" WHERE t.istafsir = 1", null);
    }

    /**
     * The translation chosen with UserDb.updateTranslateId.
     */
    public Translator getTranslatorFromSettings() {
        ArrayList<Translator> list = ReadTranslators(" JOIN u.settings st ON st.translateid = t.id", null);
        // An empty Translator is returned when settings points at no translator.
        return list.isEmpty() ? new Translator() : list.get(0);
    }

    //------------------------------------------------------------------ colours

    /**
     * The background colours as "#rrggbb", in id order (picker position + 1 is the id).
     */
    public ArrayList<String> GetBackgroundColors() {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = cdb.rawQuery("SELECT code FROM backcolor ORDER BY id", null);
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    public ColorOfTheme getcardbackFromSettings(int colorId) {
        ColorOfTheme color = new ColorOfTheme();
        color.setId(colorId);
        Cursor c = cdb.rawQuery("SELECT code FROM backcolor WHERE id = ?", new String[]{"" + colorId});
        // colorId must name an existing row, and the code must be in a form Color.parseColor
        // accepts, such as "#rrggbb".
        c.moveToFirst();
        color.setColorCode(Color.parseColor(c.getString(0)));
        c.close();
        return color;
    }

    /**
     * highlightColorId is a 0-based position in DefaultColorsList.GetHighLightColors().
     */
    public ColorOfTheme getpagebackFromSettings(int colorId, int highlightColorId) {
        ColorOfTheme color = getcardbackFromSettings(colorId);
        // highlightColorId must lie between 0 and the list's size minus 1.
        color.setHighlightColor(Color.parseColor(DefaultColorsList.GetHighLightColors().get(highlightColorId)));
        return color;
    }

    //------------------------------------------------------------------ provinces, cities, fields of study, avatars

    private ArrayList<City> ReadCities(String table, String where, String[] args) {
        ArrayList<City> list = new ArrayList<>();
        // table is concatenated into the SQL, and only "city" and "reshte" are passed here; both
        // tables are read into City objects.
        Cursor c = cdb.rawQuery("SELECT id, name, parent, sort FROM " + table + where + " ORDER BY id", args);
        while (c.moveToNext()) list.add(new City(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3)));
        c.close();
        return list;
    }

    /**
     * The cities of a province; parent 0 gives the provinces.
     */
    public ArrayList<City> GetCitiesByParents(int parent) {
        return ReadCities("city", " WHERE parent = ?", new String[]{"" + parent});
    }

    /**
     * null when there is no such city.
     */
    public City GetOneCity(int id) {
        ArrayList<City> list = ReadCities("city", " WHERE id = ?", new String[]{"" + id});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The fields of study under parent; parent 0 gives the top level.
     */
    public ArrayList<City> GetReshtehaByParents(int parent) {
        return ReadCities("reshte", " WHERE parent = ?", new String[]{"" + parent});
    }

    public int GetParentIdOfReshte(int id) {
        // An unknown id also gives 0, the same value as a top-level field.
        return SingleInt("SELECT parent FROM reshte WHERE id = ?", new String[]{"" + id});
    }

    private List<Avatar> ReadAvatars(String where, String[] args) {
        List<Avatar> list = new ArrayList<>();
        // Ordered by minscore ascending, so the avatar with the lowest required score comes first
        // and ties go by id.
        Cursor c = cdb.rawQuery("SELECT id, fileName, minscore, description FROM avatar" + where + " ORDER BY minscore, id", args);
        while (c.moveToNext()) list.add(new Avatar(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3)));
        c.close();
        return list;
    }

    public List<Avatar> GetAllAvatars() {
        return ReadAvatars("", null);
    }

    /**
     * null when there is no such avatar.
     */
    public Avatar GetOneAvatars(int id) {
        List<Avatar> list = ReadAvatars(" WHERE id = ?", new String[]{"" + id});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The ayat of pages args[0] to args[1].
     */
    public ArrayList<Ayeclass> GetAyeListByPage(String[] args) {
        // Both page bounds are included; {"1", "2"} gives the ayat of pages 1 and 2.
        return ReadAyat("SELECT " + AYE_COLS + AYE_FROM + " WHERE a.page BETWEEN ? AND ? ORDER BY a.id", args);
    }
}
