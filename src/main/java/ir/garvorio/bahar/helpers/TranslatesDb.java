/*
 * Copies a prebuilt SQLite file from the app's assets into the app's databases folder and reads
 * text rows from it. The constructor sets DB_PATH and copies the file when it is absent or when
 * its stored user_version is below DB_VERSION, and getInstance keeps one such helper in a static
 * field, built from the application context. Callers must call open() before any query method,
 * since every query goes through tdb, which stays null until then. Commentary lookups match a
 * number against a fromnumber to tonumber range in a caller-named table, while the translation and
 * meaning lookups go by id.
 */
package ir.garvorio.bahar.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ir.garvorio.bahar.classes.Meaning;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TranslatesDb extends SQLiteOpenHelper {
    /**
     * Set only by open() and closed by close(); every query method reads through it, so open() has
     * to come first.
     */
    public SQLiteDatabase tdb;
    private static TranslatesDb mInstance = null;
    public final String tdbName = "translates";
    /**
     * Static, and filled in by the constructor; checkDataBase and copyDBFile build their paths
     * from it, so they only work after a constructor has run.
     */
    private static String DB_PATH = "";
    private final Context mycontext;
    private static final int DB_VERSION = 16;

    public TranslatesDb(Context context) {

        // Keep this literal name equal to tdbName. The helper checks the version passed here, and
        // copyDataBase decides on re-copying by the same DB_VERSION.
        super(context, "translates", null, DB_VERSION);

        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";

        this.mycontext = context;
        // Runs inside the constructor, so the asset copy is finished before getInstance returns.
        copyDataBase(context,DB_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // With write-ahead logging off, committed data stays in the main file itself, which is the
        // single file this class checks, deletes and overwrites.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {

        // Opens through the helper the file that the constructor already copied or kept; the
        // connection is writable, though the query methods below only read.
        this.tdb = this.getWritableDatabase();
    }

    @Override
    public synchronized void close() {

        // tdb is still null if open() was never called, and then only the helper's own connection
        // is closed.
        if (tdb != null) {
            tdb.close();
        }
        super.close();
    }


    private void copyDataBase(Context context, int db_ver) {

        boolean dbexist = checkDataBase();    // !! check if there
        if (!dbexist) {
            // Opening through the helper first creates an empty database file in the databases
            // folder, so copyDBFile has a place to write; close() releases that connection before
            // the bytes are overwritten.
            this.getReadableDatabase();
            this.close();
            try {
                copyDBFile();
            } catch (IOException mIOException) {
                throw new Error("ErrorCopyingDataBase");
            }
        } else {
            SQLiteDatabase checkdb = SQLiteDatabase.openDatabase(DB_PATH + "translates",
                    null, SQLiteDatabase.OPEN_READWRITE);
            // getVersion reads the user_version header of the file as it was copied, and that is
            // the number checked against db_ver.
            int existingVersion = checkdb.getVersion();
            Log.d("DBVERSION", "The stored database version is " + existingVersion);
            checkdb.close();
            Log.d("version", "" + db_ver);
            if (existingVersion < db_ver) {
                // In this case, we simply delete the old database and
                // copy the new database.

                File file = new File(DB_PATH + "translates");
                if (file.exists()) {
                    file.delete();
                }
                try {
                    copyDBFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new Error("Error copying upgraded database");
                }

            }else  {
                // Opens through the helper, which checks the stored version against DB_VERSION,
                // and then releases the connection again.
                this.getReadableDatabase();
                this.close();
            }
        }
    }

    private boolean checkDataBase() {

        File dbFile = new File(DB_PATH + "translates");
        return dbFile.exists();
    }

    //copy your assets db to the application folder.
    private void copyDBFile() throws IOException {

        // try-with-resources closes both streams, even when a read or a write throws.
        try (InputStream mInput = mycontext.getAssets().open("translates");
             OutputStream mOutput = new FileOutputStream(DB_PATH + "translates")) {
            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 1024 bytes is written with its real length, so a short last chunk is not padded.
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        }
    }


    public static TranslatesDb getInstance(Context context) {

        if (mInstance == null) {
            // The application context is kept instead of the caller's, so the shared instance does
            // not hold on to an activity.
            mInstance = new TranslatesDb(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Returns Value from table tn for the row of sura s whose fromnumber to tonumber range holds
     * a; for a=5 and s=2, a row with the range 1 to 7 matches. At least one row must match,
     * because the first row is read with no count check, and tn must be a table name.
     */
    public String getTafsir(int a, int s, String tn) {

        String query = "select Value from " + tn + "  where sura = " + s
                + " and " + a + " BETWEEN fromnumber and tonumber";
        Cursor c = tdb.rawQuery(query, null);
        c.moveToPosition(0);

        String Value = c.getString(0);
        c.close();
        return Value;
    }

    /**
     * The same range lookup as getTafsir, but it returns the firsttype column of the matching row.
     */
    public String getTafsirFileName(int a, int s, String tn) {
        String query = "select firsttype from " + tn + "  where sura = " + s
                + " and " + a + " BETWEEN fromnumber and tonumber";
        Cursor c = tdb.rawQuery(query, null);
        c.moveToPosition(0);

        String Value = c.getString(0);
        c.close();
        return Value;
    }


    /**
     * Reads the bounds of the matching row and builds a label that includes sn: a range of 1 to 7
     * gives the form naming both bounds, while equal bounds such as 4 and 4 give the single-number
     * form.
     */
    public String GetTafsirIdText(int a, int s, String tn, String sn) {
        String query = "select fromnumber,tonumber from " + tn + "  where sura = " + s + " and " + a + " BETWEEN fromnumber and tonumber";
        Cursor c = tdb.rawQuery(query, null);
        c.moveToPosition(0);

        int fromnumber = c.getInt(0);
        int tonumber = c.getInt(1);
        String Value;
        if (fromnumber != tonumber)
            Value = "تفسیر آیات " + fromnumber + " تا " + tonumber + " سوره " + sn;
        else
            Value = "تفسیر آیه " + fromnumber + " سوره " + sn;


        c.close();

        return Value;
    }

    /**
     * When tt is null, the table comes from the translator saved in settings, read through cdb;
     * otherwise tt names the table. The row with id a is read, and an empty stored text comes back
     * as "".
     */
    public String getTarjome(int a, String tt, Context context, ContentsDb cdb) {

        String tn = tt;
        if (tn == null) {
            tn = cdb.getTranslatorFromSettings().getTableName();
        }
        Cursor c = tdb.rawQuery("SELECT tr FROM " + tn + " where id =" + a, null);
        c.moveToPosition(0);
        String Value = "";
        if (!c.getString(0).equals(""))
            Value = c.getString(0);

        c.close();
        return Value;
    }


    /**
     * Returns Matn of the fa_Maani row whose id is a; that row must exist.
     */
    public String getMaani(int a) {

        Cursor c = tdb.rawQuery("SELECT Matn FROM fa_Maani where id =" + (a), null);
        c.moveToPosition(0);
        String Value = c.getString(0);
        c.close();
        return Value;
    }


    /**
     * Fetches every fa_meanings row for surahno a and verseno b, passing both as bound string
     * arguments; when nothing matches, the result is an empty list.
     */
    public ArrayList<Meaning> getWordByWord(int a, int b) {

        ArrayList<Meaning> word_by_words = new ArrayList<>();
        Cursor c = tdb.rawQuery("select * from fa_meanings where surahno =? and verseno = ?", new String[]{"" + a, "" + b});
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            Meaning meaning = new Meaning();
            // Columns are read by position, so this mapping depends on the column order of
            // fa_meanings; column 7 is not read.
            meaning.setId(c.getInt(0));
            meaning.setSnumber(c.getInt(1));
            meaning.setAyenumber(c.getInt(2));
            meaning.setWordno(c.getInt(3));
            meaning.setArabicwordid(c.getInt(4));
            meaning.setEnglishmeaning(c.getString(5));
            meaning.setRootid(c.getInt(6));
            meaning.setArabicword(c.getString(8));
            meaning.setPersianword(c.getString(9));
            word_by_words.add(meaning);
        }
        c.close();
        return word_by_words;
    }

    /**
     * Uses the same column mapping as getWordByWord, but selects rows by ayeid.
     */
    public ArrayList<Meaning> getWordByWordByAyeId(int a) {

        ArrayList<Meaning> word_by_words = new ArrayList<>();
        Cursor c = tdb.rawQuery("select * from fa_meanings where ayeid =? ", new String[]{"" + a});
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            Meaning meaning = new Meaning();
            meaning.setId(c.getInt(0));
            meaning.setSnumber(c.getInt(1));
            meaning.setAyenumber(c.getInt(2));
            meaning.setWordno(c.getInt(3));
            meaning.setArabicwordid(c.getInt(4));
            meaning.setEnglishmeaning(c.getString(5));
            meaning.setRootid(c.getInt(6));
            meaning.setArabicword(c.getString(8));
            meaning.setPersianword(c.getString(9));
            word_by_words.add(meaning);
        }
        c.close();
        return word_by_words;
    }

    /**
     * Returns the word at position wordpos of ayeid with only the id, Arabic word and Persian word
     * filled; when no row matches, a blank Meaning comes back instead.
     */
    public Meaning getwordbypoistion(int ayeid, int wordpos) {

        Meaning meaning = new Meaning();
        Cursor c = tdb.rawQuery("select * from fa_meanings where ayeid = " + ayeid + " and wordno = " + wordpos, null);
        // On an empty cursor this move simply fails, and the count check below skips every read.
        c.moveToPosition(0);
        if (c.getCount() > 0) {
            meaning.setId(c.getInt(0));
            meaning.setArabicword(c.getString(8));
            meaning.setPersianword(c.getString(9));
        }
        c.close();
        return meaning;
    }

}
