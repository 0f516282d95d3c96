/*
 * Checks which reciters already have all the audio files a verse list needs in local storage.
 * prepairCheck shows a progress dialog, resets the shared state and starts a background task. For
 * each reciter in qarilist, that task looks for one mp3 per selected verse under StoreUri. It then
 * sets each reciter's downloaded flag and collects the fully downloaded reciters' ids into
 * listofqariforproject. Callers learn the scan has finished by reading CheckIsComplete, which only
 * onPostExecute sets to true.
 */
package ir.garvorio.bahar.helpers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.Qari;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyFileManager {
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static boolean wasfirstcheckofdownload = false;
    boolean isgranted = false;
    Context ct;
    AppCompatActivity apact;
    public boolean isdownloading = true;
    public ArrayList<Ayeclass> UndownloadAudioAye = new ArrayList<>();
    public AlertDialog dia;
    public ProgressBar mProgressBar;
    public int downloadAudioindex = 0;
    ArrayList<Integer> Cancellist = new ArrayList<>();
    int projectid = 0;

    //for downloads bar
    TextView tvdarsad, dlMessage;
    public AlertDialog downdia;
    AlertDialog.Builder mbuilder2, dlmbuilder;
    DownloadManager downloadManager;

    public int count = 0;
    Qari qari = new Qari();
    public ArrayList<Qari> qarilist = new ArrayList<>();
    /**
     * CheckIsComplete is false from the start of prepairCheck until the background scan returns
     * normally.
     */
    public boolean deleteFINISH = false, deleteCANCEL = false, CheckIsComplete = false;
    /**
     * Holds one bracketed id per reciter whose files were all found, e.g. "[3][7]". It is rebuilt
     * from empty on every scan.
     */
    public String listofqariforproject = "";

    private int GROUP_ID = 0;
    private UserDb db;
    public int darsadKol = 0;
    String StoreUri = "";
    String projectORjozTableName;
    boolean IsCancelled = false;
    List<Ayeclass> ayelist;
    /**
     * Stride through ayelist used by the scan. A value of 1 checks every verse.
     */
    public int step = 1;


    public MyFileManager(Context ct, AppCompatActivity apact, Qari qari, List<Ayeclass> ayelist, UserDb db, int projectid, ArrayList<Qari> qarilist, String projectORjozTableName) {
        this.ct = ct;
        this.apact = apact;
        this.ayelist = ayelist;
        this.qari = qari;
        this.db = db;
        this.projectid = projectid;
        this.qarilist = qarilist;
        this.projectORjozTableName = projectORjozTableName;
        this.lir = null;

        // Root directory every checked file path is appended to, computed once per instance.
        this.StoreUri = new GetSpecificUri().MakeUri(ct);

    }

    Iterator<Long> lir;


    //check for existing files


    checkDownloadedFiles ChAsync;

    /**
     * ChAsync is only assigned here, so this must run before cancelCHECKFOREXISTINGFILESasync. A
     * fresh task is created on each call because an AsyncTask instance can execute only once.
     */
    public void prepairCheck(int step, ArrayList<Qari> qarilist) {
        ChAsync = new checkDownloadedFiles();

        // Reset before the new task starts, so a caller polling the flag cannot see the result of
        // an earlier scan.
        this.CheckIsComplete = false;
        mbuilder2 = new AlertDialog.Builder(ct);
        View view = apact.getLayoutInflater().inflate(R.layout.customdownloaddialog, null);
        mProgressBar = view.findViewById(R.id.progressBar);
        mbuilder2.setView(view);
        dia = mbuilder2.create();
        dia.show();
        this.count = 0;
        this.qarilist = qarilist;
        this.step = step;
        ChAsync.execute();

    }

    public void cancelCHECKFOREXISTINGFILESasync() {
        // After cancel, AsyncTask does not call onPostExecute, so CheckIsComplete stays false for
        // a cancelled scan.
        ChAsync.cancel(true);

    }

    private class checkDownloadedFiles extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected String doInBackground(Void... params) {

            try {

                listofqariforproject = "";


                for (int i = 0; i < qarilist.size(); i++) {
                    boolean allexist = true;
                    // Only every step-th verse is checked. With step 2 and five verses, indices 0,
                    // 2 and 4 are tested.
                    for (int x = 0; x < ayelist.size(); x = x + step) {
                        Ayeclass es = ayelist.get(x);


                        // With getPath "p", getSnumber 2 and getAyeNumber 255, the file checked is
                        // StoreUri + "/HifzQuran/p/2/255.mp3".
                        String filelastpath = "/" + "HifzQuran" + "/" + qarilist.get(i).getPath() + "/" + es.getSnumber() + "/" + es.getAyeNumber() + ".mp3";

                        File f = new File(StoreUri + filelastpath);
                        if (f.exists()) {

                        } else {
                            // The first missing file marks the reciter as incomplete, and the
                            // break skips the rest of that reciter's verses.
                            allexist = allexist & false;
                            break;
                        }

                    }//for
                    // An empty ayelist leaves allexist true, so every reciter is then marked
                    // downloaded and listed.
                    qarilist.get(i).setDownloaded(allexist);
                    if (allexist) {
                        listofqariforproject += "[" + qarilist.get(i).getId() + "]";
                    }
                }


            } catch (Exception e) {

            }

            // The same result is returned even when an exception ended the loop early. Any
            // reciters not yet reached keep the downloaded flag they already had.
            return "Executed";

        }

        @Override
        protected void onPostExecute(String result) {

            CheckIsComplete = true;
        }

        @Override
        protected void onCancelled() {

        }
    }


}
