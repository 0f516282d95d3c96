/*
 * Manages downloads for one project, chosen by the "projectid" and "tablename" extras, by listing
 * its reciters with their download state. onCreate loads the reciters and calls
 * StartCheckFileExisting. That loads the project's verse list, starts a MyFileManager check and
 * polls it once a second on the UI thread. After 40 ticks it gives up with a toast; once the check
 * reports complete, it saves the reciter list and audio state and shows the adapter. Clicks go to
 * a MyAudioManager, whose callbacks flip the downloaded flag of the reciter at the given position
 * and refresh.
 */
package ir.garvorio.bahar;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.ROneDLQariAdapter;
import ir.garvorio.bahar.classes.AudioFile;
import ir.garvorio.bahar.classes.Ayeclass;
import ir.garvorio.bahar.classes.FileDownloaderListener;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.MyFileManager;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListOfQariOneDL extends AppCompatActivity implements ROneDLQariAdapter.ItemClickListener, FileDownloaderListener {

    private UserDb db;
    private ContentsDb cdb;
    private static RecyclerView recyclerView;
    private ROneDLQariAdapter adapter;
    private ArrayList<Qari> qarilist = new ArrayList<>();

    int projectid = 0;
    ArrayList<Ayeclass> ayelist = new ArrayList<>();
    String projectOrJozTablename = "";
    /**
     * Created in StartCheckFileExisting and cancelled on completion, on timeout or in onDestroy.
     */
    Timer CHECK_FOREXISTING_FILESTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listofqari_dl);

        db = UserDb.getInstance(this);
        db.open();

        cdb = ContentsDb.getInstance(this);
        cdb.open();

        TextView textViewOnvan = findViewById(R.id.txtOnvan);

        recyclerView = findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        projectid = getIntent().getIntExtra("projectid", 0);
        projectOrJozTablename = getIntent().getStringExtra("tablename");

        // The title shows the project's name read from the user database.
        textViewOnvan.setText("مدیریت دانلود: " + db.getOneHefz(projectid).getName());
        // This first list is later replaced by the list the file manager returns.
        qarilist = cdb.GetQarilist(projectid, projectOrJozTablename, db);

        StartCheckFileExisting();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void StartCheckFileExisting() {
        // A table name other than the three cases leaves ayelist as its empty initial list; the
        // project id is passed as a string query argument.
        switch (projectOrJozTablename) {
            case "Joz":
                ayelist = cdb.GetAyeListByJoz(new String[]{"" + projectid});
                break;
            case "kol":
                ayelist = cdb.GetKolAyeList();
                break;
            case "hefzproject":
                ayelist = cdb.GetAyatList("GetAyehaByPid", new String[]{"" + projectid}, false);
                break;
        }

        CHECK_FOREXISTING_FILESTimer = new Timer();

        final MyFileManager fileManager = new MyFileManager(this, this, null, ayelist, db, projectid, qarilist, projectOrJozTablename);
        // The check is given a freshly queried reciter list, separate from the one passed to the
        // constructor.
        fileManager.prepairCheck(1, cdb.GetQarilist(projectid, projectOrJozTablename, db));
        // The first tick comes after 1 ms, then one every 1000 ms. The timer runs on its own
        // thread, so each tick posts its work to the UI thread, which touches the dialog and the
        // views.
        CHECK_FOREXISTING_FILESTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // One increment per tick, so reaching 40 means about 40 seconds without
                    // completion.
                    fileManager.count++;

                    // On timeout the check, the timer and the dialog are all stopped before the
                    // error toast; return skips the completion branch.
                    if (fileManager.count == 40) {
                        fileManager.cancelCHECKFOREXISTINGFILESasync();
                        CHECK_FOREXISTING_FILESTimer.cancel();
                        fileManager.dia.cancel();
                        Toast.makeText(ListOfQariOneDL.this, "خطا در دسترسی به فایل ها. لطفا مجددا امتحان کنید.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (fileManager.CheckIsComplete) {
                        CHECK_FOREXISTING_FILESTimer.cancel();
                        // Resetting the counter clears the timeout count.
                        fileManager.count = 0;
                        fileManager.dia.cancel();

                        // The reciter list and audio state are saved only when the check produced
                        // a non-empty list string.
                        if (!fileManager.listofqariforproject.equals("")) {
                            db.setHefzProjectQList(projectid, fileManager.listofqariforproject, projectOrJozTablename);
                            db.setAudioState(projectid, 1, projectOrJozTablename);
                        }

                        qarilist = fileManager.qarilist;
                        // The adapter is created only here, so the download and delete callbacks
                        // below expect the check to have completed.
                        adapter = new ROneDLQariAdapter(ListOfQariOneDL.this, qarilist, ayelist, projectid, db, projectOrJozTablename, ListOfQariOneDL.this);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        }, 1, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check's polling posts to this screen's dialog and views: it stops with the screen.
        CHECK_FOREXISTING_FILESTimer.cancel();
    }

    @Override
    public void onItemClick(String action, int position, List<AudioFile> audioFiles) {
        // Create MyAudioManager instance to handle download/delete
        MyAudioManager audioManager = new MyAudioManager(this, this, audioFiles, this, true, position);

        switch (action) {
            case "download":
                audioManager.checkAudioFiles();
                break;
            case "delete":
                audioManager.deleteAudioFiles();
                break;
        }
    }

    @Override
    public void onDownloadComplete(int position) {
        // Update the qari's download status
        qarilist.get(position).setDownloaded(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFailed() {
        runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "دانلود با خطا رو به رو شد",
                FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show());
    }

    @Override
    public void onDeleteComplete(int position) {
        qarilist.get(position).setDownloaded(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileDownloaded(AudioFile audioFile) {
        // Nothing to do for a single downloaded file here
    }
}
