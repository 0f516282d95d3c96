/*
 * Reuses the reader's qari chooser for the page-by-page hifz screen. It changes only the row's
 * download note and which screen's static state receives the chosen qari.
 */
package ir.garvorio.bahar.adapters;

import ir.garvorio.bahar.ActivityHifzSafhe;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;

/**
 * Qari chooser of ActivityHifzSafhe: the reader's chooser (AdaptRQuranPage), with each row telling
 * whether the project's files of that qari are on the device, and the choice made the page
 * screen's current qari.
 */
public class AdaptRHifzSafQari extends AdaptRQuranPage {

    public AdaptRHifzSafQari(ArrayList<Qari> qarilist, UserDb db, ContentsDb cdb) {
        super(qarilist, db, cdb);
    }

    @Override
    protected String stateOf(Qari q) {
        // Never null, so the base class always shows the state line, unlike the reader.
        return q.isDownloaded() ? "صوت های این حفظ دانلود شده است" : "نیاز به دانلود";
    }

    @Override
    protected void makeCurrent(Qari saved) {
        // These are static fields of the page screen, so they take effect on whichever instance is
        // showing.
        ActivityHifzSafhe.qari = saved;
        ActivityHifzSafhe.wasfirstcheckofdownload = false;
        ActivityHifzSafhe.hideQariList();
    }
}
