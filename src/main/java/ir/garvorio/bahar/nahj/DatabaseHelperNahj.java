/*
 * Keeps a copy of the bundled nahj.db in the app's databases folder and runs raw queries against
 * it. queryDatabase is the entry point. It creates a helper, copies the database from assets if it
 * cannot be opened, opens it read-write, and passes each row to the callback. The database is
 * closed in every outcome.
 */
package ir.garvorio.bahar.nahj;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

public class DatabaseHelperNahj {
    private static final String DB_NAME = "nahj.db";
    /**
     * Set by every constructor call from the app's data directory. Because it is static, the most
     * recently created helper decides the path.
     */
    private static String DB_PATH = "";

    private final Context mContext;
    private SQLiteDatabase mDatabase;

    public DatabaseHelperNahj(Context context) {
        mContext = context;
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    public void initializeDatabase() throws IOException {
        boolean dbExists = isDatabaseExists();
        if (!dbExists) {
            copyDatabaseFromAssets();
        }
    }

    /**
     * Absence is detected by trying a read-only open. An SQLiteException leaves checkDB null, and
     * a successful open is closed at once.
     */
    private boolean isDatabaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            String path = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    private void copyDatabaseFromAssets() throws IOException {
        InputStream inputStream = mContext.getAssets().open(DB_NAME);
        String outputFilePath = DB_PATH + DB_NAME;
        // On a fresh install the databases folder may not exist yet. If the open still fails, the
        // IOException propagates; queryDatabase prints it and the caller receives no rows.
        new File(DB_PATH).mkdirs();
        OutputStream outputStream = new FileOutputStream(outputFilePath);

        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks. read returns -1 at the end of the stream, which ends the
        // loop.
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    public void openDatabase() throws SQLException {
        String path = DB_PATH + DB_NAME;
        mDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Returns null unless openDatabase has succeeded. The caller owns the returned cursor and must
     * close it.
     */
    public Cursor executeQuery(String sqlQuery) {
        if (mDatabase != null) {
            return mDatabase.rawQuery(sqlQuery, null);
        } else {
            return null;
        }
    }

    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }


    /**
     * Runs the whole sequence synchronously on the calling thread. IO and SQL errors are printed
     * and swallowed, so the caller simply sees no rows. A JSONException from the callback is
     * rethrown unchecked. An empty result never reaches the callback.
     */
    public static void queryDatabase(Context context, String sqlQuery, QueryResultCallbackNahj callback) {
        DatabaseHelperNahj databaseHelper = new DatabaseHelperNahj(context);
        try {
            databaseHelper.initializeDatabase();
            databaseHelper.openDatabase();
            Cursor cursor = databaseHelper.executeQuery(sqlQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    callback.processRow(cursor);
                }
                while (cursor.moveToNext());

                cursor.close();
            }
        } catch (IOException | SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } finally {
            databaseHelper.closeDatabase();
        }
    }
}
