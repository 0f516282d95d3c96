/*
 * Per-row callback that queryDatabase invokes once for each result row.
 */
package ir.garvorio.bahar.nahj;

import android.database.Cursor;

import org.json.JSONException;

public interface QueryResultCallbackNahj {
    void processRow(Cursor cursor) throws JSONException;
}
