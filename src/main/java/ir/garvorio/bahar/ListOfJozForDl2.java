/*
 * Shows one reciter's audio for parts 1 to 30, with how many files of each part are already on the
 * device, and lets the user download or delete a whole part. onCreate loads the reciter from the
 * contents database and calls checkAudioFiles. That shows a progress dialog and runs a background
 * task, which fills audiomap and downloadedCountMap and then installs the adapter over both maps.
 * Item clicks pass a part's files to a MyAudioManager. Its completion callbacks set every file of
 * that part as present or absent, reset that part's count and refresh the list.
 */
package ir.garvorio.bahar;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.adapters.RJozDLAdapter2;
import ir.garvorio.bahar.classes.AudioFile;
import ir.garvorio.bahar.classes.FileDownloaderListener;
import ir.garvorio.bahar.classes.Qari;
import ir.garvorio.bahar.helpers.ContentsDb;
import ir.garvorio.bahar.helpers.GetSpecificUri;
import ir.garvorio.bahar.helpers.UserDb;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ListOfJozForDl2 extends AppCompatActivity implements FileDownloaderListener, RJozDLAdapter2.ItemClickListener {

    private UserDb db;
    private RecyclerView recyclerView;
    private RJozDLAdapter2 adapter;
    private AlertDialog dia;
    private ContentsDb cdb;
    private ProgressBar mProgressBar;
    /**
     * Replaced in onCreate by the reciter looked up from the "qariid" extra; the background task
     * reads it, so it must be set before checkAudioFiles runs.
     */
    private Qari qari = new Qari();
    /**
     * Part number to that part's audio files; replaced as a whole by the background task, and
     * indexed by the part number the download and delete callbacks receive.
     */
    private Map<Integer, List<AudioFile>> audiomap = new TreeMap<>();
    /**
     * Part number to the count of its files marked present; the adapter is given this map and
     * audiomap directly, so callbacks change them in place and then refresh.
     */
    private Map<Integer, Integer> downloadedCountMap = new TreeMap<>();

    AlertDialog.Builder mbuilder2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listofjozfordownload2);

        db = UserDb.getInstance(this);
        db.open();

        cdb = ContentsDb.getInstance(this);
        cdb.open();

        recyclerView = findViewById(R.id.my_recycler_view);
        ImageButton btncollapse = findViewById(R.id.imgcollapse);
        TextView txtjoz = findViewById(R.id.txtjoz);
        TextView txtqarititle = findViewById(R.id.txtqarititle);
        ImageView imgqari = findViewById(R.id.imgQari);
        // Both extras fall back to 0 when the intent lacks them.
        int drawable = getIntent().getIntExtra("qariimage", 0);
        int qariid = getIntent().getIntExtra("qariid", 0);
        imgqari.setImageResource(drawable);

        qari = cdb.getQariById(qariid);
        txtqarititle.setText(qari.getName());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        checkAudioFiles();
    }

    public void checkAudioFiles() {
        checkAndFillRecycler taskcheck = new checkAndFillRecycler();
        // The dialog is built and shown before the task starts, so it already exists when
        // onPostExecute cancels it.
        mbuilder2 = new AlertDialog.Builder(ListOfJozForDl2.this);
        View view = getLayoutInflater().inflate(R.layout.customdownloaddialog, null);
        mProgressBar = view.findViewById(R.id.progressBar);
        mbuilder2.setView(view);
        dia = mbuilder2.create();
        dia.show();
        taskcheck.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDownloadComplete(int jozNumber) {
        // Update all audio files for this Joz as downloaded
        int totalFiles = audiomap.get(jozNumber).size();
        for (int i = 0; i < totalFiles; i++) {
            audiomap.get(jozNumber).get(i).setFileExists(true);
        }
        // Update the downloaded count for this Joz
        downloadedCountMap.put(jozNumber, audiomap.get(jozNumber).size());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFailed() {
        runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "دانلود با خطا رو به رو شد",
                FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show());
    }

    @Override
    public void onDeleteComplete(int jozNumber) {
        // Update all audio files for this Joz as not downloaded
        int totalFiles = audiomap.get(jozNumber).size();
        for (int i = 0; i < totalFiles; i++) {
            audiomap.get(jozNumber).get(i).setFileExists(false);
        }
        // Update the downloaded count for this Joz (set to 0 as all are deleted)
        downloadedCountMap.put(jozNumber, 0);
        adapter.notifyDataSetChanged();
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
    public void onFileDownloaded(AudioFile audioFile) {
    }

    private class checkAndFillRecycler extends AsyncTask<Void, Integer, String> {
	
		@Override
        protected void onPreExecute() {
        }
	
		@Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
	
        @Override
        protected String doInBackground(Void... voids) {
            // The storage location is built on the worker thread and passed to the database query
            // that decides which files exist.
            final String targetUri = new GetSpecificUri().MakeUri(ListOfJozForDl2.this);

            // Both maps are emptied first; audiomap is then swapped for the query's map, while
            // downloadedCountMap is refilled below.
            audiomap.clear();
            downloadedCountMap.clear();
            // Get audio files for all Juz
            audiomap = cdb.GetJozMapAudioList(qari, ListOfJozForDl2.this, targetUri);

            // Calculate downloaded count for each Juz
            for (int i = 1; i <= 30; i++) {
                int downloadedCount = 0;
                for (AudioFile file : audiomap.get(i)) {
                    if (file.isFileExists()) downloadedCount++;
                }
                downloadedCountMap.put(i, downloadedCount);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread: closes the progress dialog, then creates the adapter over the
            // finished maps, so the list appears only once every count is known.
            dia.cancel();
            adapter = new RJozDLAdapter2(audiomap, downloadedCountMap, ListOfJozForDl2.this, ListOfJozForDl2.this);
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected void onCancelled() {
        }
    }
}
