/*
 * Labels spinner rows by sura and aye, so ayat of different suras that share a number stay apart.
 */
package ir.garvorio.bahar.adapters;

import android.content.Context;

import ir.garvorio.bahar.classes.Ayeclass;

import java.util.List;

/**
 * Spinner of ayat, each shown as its sura name and aye number, e.g. "بقره - آیه 255".
 */
public class SpinAdapSureDetails extends SpinAdapterByName<Ayeclass> {

    public SpinAdapSureDetails(Context context, int textViewResourceId, List<Ayeclass> values) {
        super(context, textViewResourceId, values);
    }

    @Override
    protected String Label(Ayeclass item) {
        // Built only from getSname and getAyeNumber, so the aye text is never shown.
        return item.getSname() + " - آیه " + item.getAyeNumber();
    }
}
