/*
 * All queries run on udb, which open() fills with the writable database, so open must come before
 * any other call, and close releases both. Project reads go through ReadHefzList, which binds the
 * current time first for the due-count subquery in HEFZ_COLS and then any filter arguments. Ayat
 * enter only through AddOneAye, which links the aye to a project and creates its box state once;
 * boxes, grades and review dates then change only in ayestate and jabe. Times are stored as local
 * yyyy-MM-dd HH:mm:ss text, so SQLite's datetime results and string comparison agree.
 */
package ir.garvorio.bahar.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ir.garvorio.bahar.Quiz.Utils.QuizPage;
import ir.garvorio.bahar.Quiz.Utils.QuizSetting;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.classes.JabehaClass;
import saman.zamani.persiandate.PersianDate;

/**
 * Helper for the user's own database: hifz projects and their ayat, the review boxes (jabe) and the
 * box and review date of each aye, offline quizzes and the settings kept here. Unlike TranslatesDb
 * it ships no asset: onCreate makes the tables. ContentsDb attaches this file to join the user's
 * ayat with their text.
 * An aye's box and review date belong to the aye, not to a project, so the same aye in two projects
 * is reviewed once. An aye is due for review when its box's days have passed since its last review
 * (or since it was added, before its first review).
 */
public class UserDb extends SQLiteOpenHelper implements AutoCloseable {
    /**
     * null until open(); every query method uses it directly.
     */
    public SQLiteDatabase udb;
    private static UserDb mInstance = null;
    public static final String DB_NAME = "userdata";
    /**
     * onUpgrade does nothing, so raising this number alone changes no table.
     */
    private static final int DB_VERSION = 1;
    private final Context mycontext;

    /**
     * The due condition over an ayestate row "st" and its box "jabe j"; the "?" takes the current
     * time from now().
     */
    static final String SharteMoroor = "datetime(COALESCE(st.lastmoroor, st.adddate), '+' || j.jdays || ' days') <= ?";

    /**
     * Sixteen columns in the order ReadHefz reads them; the last three are per project: newest
     * review, lowest box and due count, whose "?" is the first bind argument. A project with no
     * ayat gives null for the first two of these.
     */
    private static final String HEFZ_COLS = "p.id, p.name, p.type, p.isavgcalced, p.jabeavg, p.ayecount, p.startdate,"
            + " p.imagestate, p.audiostate, p.shamsidate, p.qarilist, p.firstayeid, p.lastayeid,"
            + " (SELECT MAX(st.lastmoroor) FROM hefzaye h JOIN ayestate st ON st.ayeid = h.ayeid WHERE h.pid = p.id),"
            + " (SELECT MIN(st.jid) FROM hefzaye h JOIN ayestate st ON st.ayeid = h.ayeid WHERE h.pid = p.id),"
            + " (SELECT COUNT(*) FROM hefzaye h JOIN ayestate st ON st.ayeid = h.ayeid JOIN jabe j ON j.jnumber = st.jid"
            + " WHERE h.pid = p.id AND " + SharteMoroor + ")"
            + " FROM hefzproject p";

    public UserDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mycontext = context;
    }

    /**
     * Keeps the application context. A new instance is made when that context changes, so a
     * helper never outlives the application whose files it opened.
     */
    public static UserDb getInstance(Context context) {
        // Comparing with the application context, not the caller's, lets every activity and
        // service of one process share the helper.
        if (mInstance == null || mInstance.mycontext != context.getApplicationContext()) {
            mInstance = new UserDb(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // One file without a write-ahead log, so the connection of ContentsDb that attaches it
        // reads what this one wrote.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE hefzproject(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type INTEGER NOT NULL,"
                + " startdate TEXT NOT NULL, shamsidate TEXT, firstayeid INTEGER NOT NULL DEFAULT 0,"
                + " lastayeid INTEGER NOT NULL DEFAULT 0, ayecount INTEGER NOT NULL DEFAULT 0,"
                + " jabeavg REAL NOT NULL DEFAULT 0, isavgcalced INTEGER NOT NULL DEFAULT 0,"
                + " imagestate INTEGER NOT NULL DEFAULT 0, audiostate INTEGER NOT NULL DEFAULT 0,"
                + " qarilist TEXT NOT NULL DEFAULT '')");
        // The pair key lets AddOneAye's INSERT OR IGNORE skip an aye already in the project.
        db.execSQL("CREATE TABLE hefzaye(pid INTEGER NOT NULL, ayeid INTEGER NOT NULL, PRIMARY KEY(pid, ayeid))");
        // One row per aye for all projects; jid holds a jabe.jnumber, and lastmoroor stays null
        // until the first graded review.
        db.execSQL("CREATE TABLE ayestate(ayeid INTEGER PRIMARY KEY, jid INTEGER NOT NULL DEFAULT 1,"
                + " adddate TEXT NOT NULL, lastmoroor TEXT)");
        db.execSQL("CREATE TABLE jabe(jnumber INTEGER PRIMARY KEY, jdays INTEGER NOT NULL)");
        // five boxes to start with, each waiting twice as long as the one before it
        db.execSQL("INSERT INTO jabe(jnumber, jdays) VALUES (1,1),(2,2),(3,4),(4,8),(5,16)");
        db.execSQL("CREATE TABLE quiz(id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER NOT NULL, qcount INTEGER,"
                + " qtypes TEXT NOT NULL, onvan TEXT, startid INTEGER, endid INTEGER, hastiming INTEGER, qtime INTEGER,"
                + " cartorpage INTEGER, savequestions INTEGER, fullorlimit INTEGER, truecount INTEGER,"
                + " falsecount INTEGER, timespent TEXT, finishclock TEXT, createdate TEXT)");
        db.execSQL("CREATE TABLE settings(id INTEGER PRIMARY KEY, qariid INTEGER NOT NULL, translateid INTEGER NOT NULL,"
                + " ayeshowmode INTEGER NOT NULL, translationshow INTEGER NOT NULL, widthratio REAL NOT NULL,"
                + " heightratio REAL NOT NULL)");
        // The only settings row; the update methods have no WHERE and so change just this row.
        db.execSQL("INSERT INTO settings VALUES (1, 1, 1, 0, 1, 1, 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Call this before any other method. They all work through udb.
     */
    public void open() {
        // On first use this runs onCreate, which makes the tables and the starting rows.
        this.udb = this.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Both udb and the helper's connection are closed; open must run again before the next
        // query.
        if (udb != null) {
            udb.close();
        }
        super.close();
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device language, so SQLite can read and
     * compare the text.
     */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
    }

    private static String ShamsiNow() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; the result is zero-padded, so month 7 and
        // day 3 become 07 and 03.
        int[] j = new PersianDate().gregorian_to_jalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    //------------------------------------------------------------------ hifz projects

    private Hefzhaclass ReadHefz(Cursor c) {
        Hefzhaclass h = new Hefzhaclass();
        // Indexes follow HEFZ_COLS; a column added there shifts every index after it.
        h.setID(c.getInt(0));
        h.setName(c.getString(1));
        h.setType(c.getInt(2));
        h.setIsAvgCalced(c.getInt(3));
        h.setJabeavg(c.getDouble(4));
        h.setAyecount(c.getInt(5));
        h.setStartDate(c.getString(6));
        h.setImagestate(c.getInt(7));
        h.setAudiostate(c.getInt(8));
        h.setShamsiDate(c.getString(9));
        h.setQariDownloadedList(c.getString(10));
        h.setFirstayeid(c.getInt(11));
        h.setLastayeid(c.getInt(12));
        h.setLastDate(c.getString(13));
        h.setMinJabe(c.getInt(14));
        h.setCanMoroorCount(c.getInt(15));
        return h;
    }

    private ArrayList<Hefzhaclass> ReadHefzList(String where, String[] args) {
        ArrayList<Hefzhaclass> list = new ArrayList<>();
        // now() comes first because the due-count "?" in the SELECT list comes before any "?" in
        // where; e.g. getOneHefz binds {now, id}.
        String[] all = new String[args.length + 1];
        all[0] = now();
        System.arraycopy(args, 0, all, 1, args.length);
        // where must start with a space, because it is appended right after "FROM hefzproject p".
        Cursor c = udb.rawQuery("SELECT " + HEFZ_COLS + where + " ORDER BY p.id", all);
        while (c.moveToNext()) {
            list.add(ReadHefz(c));
        }
        c.close();
        return list;
    }

    /**
     * Projects whose name contains search. With onlyEditable only the subject (type 3) and chosen
     * (type 4) lists, the ones an aye can be added to.
     */
    public ArrayList<Hefzhaclass> Gethefz(String search, boolean onlyEditable) {
        // search is bound as an argument; a "%" or "_" in it still acts as a LIKE wildcard.
        return ReadHefzList(" WHERE p.name LIKE '%' || ? || '%'" + (onlyEditable ? " AND p.type IN (3, 4)" : ""),
                new String[]{search});
    }

    /**
     * Projects with weak ayat: reviewed ayat that went back to the first box.
     */
    public ArrayList<Hefzhaclass> GethefzForZaeefList() {
        // lastmoroor IS NOT NULL leaves out ayat that are in box 1 only because they were never
        // reviewed.
        return ReadHefzList(" WHERE EXISTS (SELECT 1 FROM hefzaye h JOIN ayestate st ON st.ayeid = h.ayeid"
                + " WHERE h.pid = p.id AND st.jid = 1 AND st.lastmoroor IS NOT NULL)", new String[0]);
    }

    /**
     * An empty Hefzhaclass when there is no such project.
     */
    public Hefzhaclass getOneHefz(int projectId) {
        ArrayList<Hefzhaclass> list = ReadHefzList(" WHERE p.id = ?", new String[]{"" + projectId});
        return list.isEmpty() ? new Hefzhaclass() : list.get(0);
    }

    /**
     * Makes a project of the given ayat and returns its id. Ayat new to the user start in box 1.
     * cdb is not read: the ids are stored as given.
     */
    public int insertAyeHainNewProject(int type, String name, int firstayeid, int lastayeid, ArrayList<Integer> ayeIds, ContentsDb cdb) {
        // The project row and its ayat are written in one transaction, so a failed insert leaves
        // none of them.
        udb.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("type", type);
            cv.put("startdate", now());
            cv.put("shamsidate", ShamsiNow());
            cv.put("firstayeid", firstayeid);
            cv.put("lastayeid", lastayeid);
            cv.put("ayecount", ayeIds.size());
            // insertOrThrow throws instead of returning -1, which skips setTransactionSuccessful
            // so that endTransaction rolls back.
            int pid = (int) udb.insertOrThrow("hefzproject", null, cv);
            for (int ayeid : ayeIds) {
                AddOneAye(pid, ayeid);
            }
            udb.setTransactionSuccessful();
            return pid;
        } finally {
            udb.endTransaction();
        }
    }

    private void AddOneAye(int pid, int ayeid) {
        udb.execSQL("INSERT OR IGNORE INTO hefzaye(pid, ayeid) VALUES (?, ?)", new Object[]{pid, ayeid});
        // OR IGNORE keeps the box and dates of an aye already held by another project; only an aye
        // new to the user starts in box 1 with adddate now.
        udb.execSQL("INSERT OR IGNORE INTO ayestate(ayeid, jid, adddate) VALUES (?, 1, ?)", new Object[]{ayeid, now()});
    }

    /**
     * Adds the ayat to the project and stores newListSize as its aye count.
     */
    public void AddAyeHaInProject(List<Ayeclass> ayat, int projectId, int newListSize) {
        udb.beginTransaction();
        try {
            for (Ayeclass a : ayat) {
                AddOneAye(projectId, a.getAyeid());
            }
            // ayecount is not counted here; the caller's newListSize is stored as it is.
            udb.execSQL("UPDATE hefzproject SET ayecount = ? WHERE id = ?", new Object[]{newListSize, projectId});
            udb.setTransactionSuccessful();
        } finally {
            udb.endTransaction();
        }
    }

    /**
     * Takes the ayat out of the project and stores newListSize as its aye count. Their boxes stay,
     * for the other projects that hold them or for when they are added again.
     */
    public void DeleteAyeListFromHifz(List<Ayeclass> ayat, int projectId, int newListSize) {
        udb.beginTransaction();
        try {
            for (Ayeclass a : ayat) {
                // Only hefzaye rows go and ayestate stays, which is why GetALLCountOfCanMoroor
                // filters with IN.
                udb.execSQL("DELETE FROM hefzaye WHERE pid = ? AND ayeid = ?", new Object[]{projectId, a.getAyeid()});
            }
            udb.execSQL("UPDATE hefzproject SET ayecount = ? WHERE id = ?", new Object[]{newListSize, projectId});
            udb.setTransactionSuccessful();
        } finally {
            udb.endTransaction();
        }
    }

    public boolean IsAyeInHefz(int projectId, int ayeId) {
        Cursor c = udb.rawQuery("SELECT 1 FROM hefzaye WHERE pid = ? AND ayeid = ?", new String[]{"" + projectId, "" + ayeId});
        // The count is 0 or 1, since pid and ayeid together form the key.
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    /**
     * The number of different ayat in all projects.
     */
    public int CountAyeInHifzMainPage() {
        // DISTINCT counts an aye held by several projects once.
        return SingleInt("SELECT COUNT(DISTINCT ayeid) FROM hefzaye", new String[0]);
    }

    private int SingleInt(String sql, String[] args) {
        Cursor c = udb.rawQuery(sql, args);
        // Every query given here returns exactly one row (COUNT, or IFNULL over an aggregate), so
        // moveToFirst is not checked.
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }

    /**
     * The project's progress from 0 (every aye in the first box) to 10 (every aye in the last box),
     * also stored on the project.
     */
    public double CalcAverage(int projectId) {
        // AVG is null for a project with no ayat and becomes 1, which scores 0.
        Cursor c = udb.rawQuery("SELECT IFNULL(AVG(st.jid), 1), (SELECT MAX(jnumber) FROM jabe)"
                + " FROM hefzaye h JOIN ayestate st ON st.ayeid = h.ayeid WHERE h.pid = ?", new String[]{"" + projectId});
        c.moveToFirst();
        // The double numerator makes the division floating; e.g. ayat in boxes 1, 3 and 5 of five
        // boxes average 3, giving (3 - 1) / (5 - 1) * 10 = 5.0.
        double avg = (c.getDouble(0) - 1) / (c.getInt(1) - 1) * 10;
        c.close();
        udb.execSQL("UPDATE hefzproject SET jabeavg = ?, isavgcalced = 1 WHERE id = ?", new Object[]{avg, projectId});
        return avg;
    }

    /**
     * The number of the project's ayat due for review now.
     */
    public int GetCountOfCanMoroor(int projectId) {
        // Bind order follows the placeholders: the project id for h.pid, then now() for
        // SharteMoroor.
        return SingleInt("SELECT COUNT(*) FROM hefzaye h JOIN ayestate st ON st.ayeid = h.ayeid"
                + " JOIN jabe j ON j.jnumber = st.jid WHERE h.pid = ? AND " + SharteMoroor, new String[]{"" + projectId, now()});
    }

    /**
     * The number of different ayat of all projects due for review now.
     */
    public int GetALLCountOfCanMoroor() {
        // Counted over ayestate, so an aye in two projects counts once; the IN leaves out ayat
        // that no project holds any more but whose state rows remain.
        return SingleInt("SELECT COUNT(*) FROM ayestate st JOIN jabe j ON j.jnumber = st.jid"
                + " WHERE st.ayeid IN (SELECT ayeid FROM hefzaye) AND " + SharteMoroor, new String[]{now()});
    }

    //------------------------------------------------------------------ review boxes

    /**
     * The boxes in order, without their ayat (ContentsDb.GetAyehaHaInJabe adds a project's).
     */
    public ArrayList<JabehaClass> GetJabeha() {
        ArrayList<JabehaClass> list = new ArrayList<>();
        // Ordered by jnumber, so list positions follow box numbers.
        Cursor c = udb.rawQuery("SELECT jnumber, jdays FROM jabe ORDER BY jnumber", null);
        while (c.moveToNext()) {
            JabehaClass j = new JabehaClass();
            j.setId(c.getInt(0));
            // Id and number are both jnumber; the title is a fixed word followed by that number.
            j.setJNumber(c.getInt(0));
            j.setOnvan("جعبه " + c.getInt(0));
            j.setJdays(c.getInt(1));
            list.add(j);
        }
        c.close();
        return list;
    }

    public int maxofjabeha() {
        // 0 when there are no boxes.
        return SingleInt("SELECT IFNULL(MAX(jnumber), 0) FROM jabe", new String[0]);
    }

    public void InsertNewJabe(int jnumber, int jdays) {
        // OR REPLACE lets the same call change the days of an existing box number.
        udb.execSQL("INSERT OR REPLACE INTO jabe(jnumber, jdays) VALUES (?, ?)", new Object[]{jnumber, jdays});
    }

    /**
     * Removes the box. Ayat left beyond the last remaining box move into it.
     */
    public void deleteOneJabe(int jnumber) {
        udb.execSQL("DELETE FROM jabe WHERE jnumber = ?", new Object[]{jnumber});
        // Runs after the delete so MAX sees only the boxes left; e.g. deleting box 5 of boxes 1 to
        // 5 moves its ayat to box 4.
        udb.execSQL("UPDATE ayestate SET jid = (SELECT MAX(jnumber) FROM jabe) WHERE jid > (SELECT MAX(jnumber) FROM jabe)");
    }

    /**
     * Puts the ayat in box grade; their last review stays as it was.
     */
    public void ChangeGradeOfAyeList(ArrayList<Ayeclass> ayat, int grade) {
        udb.beginTransaction();
        try {
            for (Ayeclass a : ayat) {
                // An aye with no state row is left unchanged; since lastmoroor stays, the next due
                // time is the old review plus the new box's days, e.g. an aye reviewed 3 days ago
                // and moved to box 2 (2 days) is due at once.
                udb.execSQL("UPDATE ayestate SET jid = ? WHERE ayeid = ?", new Object[]{grade, a.getAyeid()});
            }
            udb.setTransactionSuccessful();
        } finally {
            udb.endTransaction();
        }
    }

    /**
     * The grade a review gave the aye: it goes to box grade and now counts as its last review.
     */
    public void ChangeGradeOfAyeByMoroor(int ayeId, int grade) {
        // The aye is next due after its new box's days; with the starting boxes, grade 4 means 8
        // days.
        udb.execSQL("UPDATE ayestate SET jid = ?, lastmoroor = ? WHERE ayeid = ?", new Object[]{grade, now(), ayeId});
    }

    //------------------------------------------------------------------ reciters and audio of a project

    /**
     * 0 until the project's reciters have been checked on disk.
     */
    public int getAudioState(int projectId) {
        Cursor c = udb.rawQuery("SELECT audiostate FROM hefzproject WHERE id = ?", new String[]{"" + projectId});
        // Also 0 when the project does not exist.
        int state = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return state;
    }

    /**
     * tableName is the project table, "hefzproject".
     */
    public void setAudioState(int projectId, int state, String tableName) {
        // tableName goes into the SQL text itself, not as a bound argument.
        udb.execSQL("UPDATE " + tableName + " SET audiostate = ? WHERE id = ?", new Object[]{state, projectId});
    }

    /**
     * qariIdList holds the downloaded reciters as "[id][id]...".
     */
    public void setHefzProjectQList(int projectId, String qariIdList, String tableName) {
        udb.execSQL("UPDATE " + tableName + " SET qarilist = ? WHERE id = ?", new Object[]{qariIdList, projectId});
    }

    public void AddQariToQariListOfproject(int projectId, int qariId, String tableName) {
        // instr looks for the bracketed id, so a reciter already listed is not added twice, and
        // the brackets stop id 1 from matching inside "[12]".
        udb.execSQL("UPDATE " + tableName + " SET qarilist = qarilist || ? WHERE id = ? AND instr(qarilist, ?) = 0",
                new Object[]{"[" + qariId + "]", projectId, "[" + qariId + "]"});
    }

    //------------------------------------------------------------------ settings

    public void updateQariId(int qariId) {
        udb.execSQL("UPDATE settings SET qariid = ?", new Object[]{qariId});
    }

    public void updateTranslateId(int translatorId) {
        udb.execSQL("UPDATE settings SET translateid = ?", new Object[]{translatorId});
    }

    /**
     * ayeShowMode 0 to 2 as ActivitySettings offers it; translationShow 0 or 1.
     */
    public void savedefaultshowsettings(int ayeShowMode, int translationShow) {
        udb.execSQL("UPDATE settings SET ayeshowmode = ?, translationshow = ?", new Object[]{ayeShowMode, translationShow});
    }

    public int[] getdefaultshowsettings() {
        Cursor c = udb.rawQuery("SELECT ayeshowmode, translationshow FROM settings", null);
        c.moveToFirst();
        // Element 0 is the show mode, element 1 the translation flag.
        int[] settings = new int[]{c.getInt(0), c.getInt(1)};
        c.close();
        return settings;
    }

    /**
     * The screen's width and height over those of the 1280x2071 reference page.
     */
    public void updatewidthheighratio(float w, float h) {
        udb.execSQL("UPDATE settings SET widthratio = ?, heightratio = ?", new Object[]{w, h});
    }

    public Float[] getwidthheighratio() {
        Cursor c = udb.rawQuery("SELECT widthratio, heightratio FROM settings", null);
        c.moveToFirst();
        Float[] ratio = new Float[]{c.getFloat(0), c.getFloat(1)};
        c.close();
        return ratio;
    }

    //------------------------------------------------------------------ offline quizzes

    /**
     * Saves a finished offline quiz and returns its id. The question types are kept as "1-3-".
     */
    public int SaveQuiz(QuizSetting q) {
        StringBuilder types = new StringBuilder();
        for (int t : q.getTypeOfQuestion()) {
            // Each type is followed by a dash, so the text ends with one;
            // GetQTypeListFromDashedStr reads it back in GetAllQuiz.
            types.append(t).append('-');
        }
        ContentValues cv = new ContentValues();
        cv.put("pid", q.getPid());
        cv.put("qcount", q.getQestionCount());
        cv.put("qtypes", types.toString());
        cv.put("onvan", q.getqOnvan());
        cv.put("startid", q.getStartId());
        cv.put("endid", q.getEndId());
        cv.put("hastiming", q.isHasTiming() ? 1 : 0);
        cv.put("qtime", q.getqTime());
        // The QuizPage ordinal is stored and GetAllQuiz maps it back by position, so the order of
        // that enum's constants must stay.
        cv.put("cartorpage", q.getCartOrPage().ordinal());
        cv.put("savequestions", q.getSaveQuestions());
        cv.put("fullorlimit", q.getFullOrLimit());
        cv.put("truecount", q.getTrueCount());
        cv.put("falsecount", q.getFalseCount());
        cv.put("timespent", q.getTimeSpent());
        // With no finish clock given, the Shamsi date of now and the current HH:mm are stored.
        cv.put("finishclock", q.getFinishClockShamsi() != null ? q.getFinishClockShamsi()
                : ShamsiNow() + " " + new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime()));
        cv.put("createdate", now());
        // Returns the new row id; insertOrThrow throws on failure rather than giving -1.
        return (int) udb.insertOrThrow("quiz", null, cv);
    }

    /**
     * The project's quizzes (projectId 0: those over a range of the whole Quran), newest first, at
     * most count of them. cdb names the start and end ayat.
     */
    public List<QuizSetting> GetAllQuiz(int projectId, ContentsDb cdb, int count) {
        List<QuizSetting> list = new ArrayList<>();
        Cursor c = udb.rawQuery("SELECT id, qcount, qtypes, onvan, startid, endid, hastiming, qtime, cartorpage,"
                + " savequestions, fullorlimit, truecount, falsecount, timespent, finishclock, createdate"
                + " FROM quiz WHERE pid = ? ORDER BY id DESC LIMIT ?", new String[]{"" + projectId, "" + count});
        while (c.moveToNext()) {
            QuizSetting q = new QuizSetting();
            q.setId(c.getInt(0));
            // pid is not selected; the requested projectId is set because the WHERE matched it.
            q.setPid(projectId);
            q.setQestionCount(c.getInt(1));
            q.setTypeOfQuestion(q.GetQTypeListFromDashedStr(c.getString(2)));
            q.setqOnvan(c.getString(3));
            q.setStartId(c.getInt(4));
            q.setEndId(c.getInt(5));
            q.setHasTiming(c.getInt(6) == 1);
            q.setqTime(c.getInt(7));
            q.setCartOrPage(QuizPage.values()[c.getInt(8)]);
            q.setSaveQuestions(c.getInt(9));
            q.setFullOrLimit(c.getInt(10));
            q.setTrueCount(c.getInt(11));
            q.setFalseCount(c.getInt(12));
            q.setTimeSpent(c.getString(13));
            q.setFinishClockShamsi(c.getString(14));
            q.setQuizcreatedate(c.getString(15));
            // Ayat are named only when a start id above 0 is stored; the start text adds a fixed
            // prefix that the end text lacks, and both are built from elements 2 and 1 of the
            // lookup.
            if (q.getStartId() > 0) {
                String[] s = cdb.GetAyeAndSnameByAyeID(q.getStartId());
                q.setStartAyeText("آیه " + s[2] + " " + s[1]);
                String[] e = cdb.GetAyeAndSnameByAyeID(q.getEndId());
                q.setEndAyeText(e[2] + " " + e[1]);
            }
            list.add(q);
        }
        c.close();
        return list;
    }

    public void deleteOneQuiz(int quizId) {
        udb.execSQL("DELETE FROM quiz WHERE id = ?", new Object[]{quizId});
    }

    /**
     * Deletes the latest quiz, the one GetAllQuiz gives first.
     */
    public void DelteQuizPrev() {
        // Highest id over the whole table, whatever the project.
        udb.execSQL("DELETE FROM quiz WHERE id = (SELECT MAX(id) FROM quiz)");
    }
}
