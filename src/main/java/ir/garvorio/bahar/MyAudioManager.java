/*
 * checkAudioFiles may show a non-cancelable dialog, then queues a job that flags each AudioFile.
 * The job checks the network only when something is missing and fetches the missing files one by
 * one through download. deleteAudioFiles queues a job that removes the files instead. Both jobs
 * end through finish, which dismisses the dialog and runs the final listener call on the main
 * thread, while the AudioFile objects themselves are updated on the worker thread.
 */
package ir.garvorio.bahar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.garvorio.bahar.classes.AudioFile;
import ir.garvorio.bahar.classes.FileDownloaderListener;
import ir.garvorio.bahar.helpers.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the recitation files of a list that are not on disk yet, or deletes them. The work
 * runs on one background thread shared by all instances, so lists are handled one after another;
 * every listener call is posted to the main thread. position is handed back unchanged to
 * onDownloadComplete and onDeleteComplete, so the caller knows which row (or juz) finished.
 */
public class MyAudioManager {
    /**
     * Static, so a job from one instance waits behind the queued jobs of any other.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final Context context;
    private final Activity activity;
    private final List<AudioFile> audioFiles;
    private final FileDownloaderListener listener;
    private final boolean showProgress;
    private final int position;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created only when showProgress is true; deleteAudioFiles never shows it.
     */
    private AlertDialog dia;

    public MyAudioManager(Context context, Activity activity, List<AudioFile> audioFiles,
                          FileDownloaderListener listener, boolean showProgress, int position) {
        // Only the application context is kept, for the network check; the activity is still
        // needed for the dialog.
        this.context = context.getApplicationContext();
        this.activity = activity;
        this.audioFiles = audioFiles;
        this.listener = listener;
        this.showProgress = showProgress;
        this.position = position;
    }

    /**
     * Marks each file as present or not, downloads the missing ones from their url to their path,
     * and reports onFileDownloaded per file, then onDownloadComplete(position). The first failure,
     * or missing files without a network, stops the run with onDownloadFailed.
     */
    public void checkAudioFiles() {
        if (showProgress) {
            dia = new AlertDialog.Builder(activity)
                    .setView(activity.getLayoutInflater().inflate(R.layout.customdownloaddialog, null))
                    .setCancelable(false)
                    .create();
            dia.show();
        }
        WORKER.execute(() -> {
            List<AudioFile> missing = new ArrayList<>();
            for (AudioFile file : audioFiles) {
                file.setFileExists(new File(file.getFilePath()).exists());
                if (!file.isFileExists()) missing.add(file);
            }
            // When every file is present, no network is needed and the run goes straight to
            // onDownloadComplete.
            if (!missing.isEmpty() && !NetworkUtils.isInternetAvailable(context)) {
                finish(listener::onDownloadFailed);
                return;
            }
            for (AudioFile file : missing) {
                try {
                    // A failure stops the loop; files fetched before it stay on disk and stay
                    // flagged as present.
                    download(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    finish(listener::onDownloadFailed);
                    return;
                }
                file.setFileExists(true);
                mainHandler.post(() -> listener.onFileDownloaded(file));
            }
            finish(() -> listener.onDownloadComplete(position));
        });
    }

    /**
     * Removes every file of the list from disk, then reports onDeleteComplete(position).
     */
    public void deleteAudioFiles() {
        WORKER.execute(() -> {
            for (AudioFile file : audioFiles) {
                // The result of delete is not checked, so each file is flagged absent either way.
                new File(file.getFilePath()).delete();
                file.setFileExists(false);
            }
            finish(() -> listener.onDeleteComplete(position));
        });
    }

    /**
     * Writes to a ".part" file first and renames it when complete, so a broken download never
     * passes for a finished file.
     */
    private static void download(AudioFile file) throws IOException {
        File target = new File(file.getFilePath());
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // Example: a target named a.mp3 is first written to a.mp3.part in the same folder.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(file.getUrl()).openConnection();
        // Allows 15 s to connect and 30 s between reads.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status other than 200 counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + file.getUrl());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The partial file is removed before the error goes on to checkAudioFiles.
            part.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot write " + target);
        }
    }

    private void finish(Runnable report) {
        mainHandler.post(() -> {
            // The dialog is dismissed only while it is showing and its activity is not finishing;
            // the report runs in every case.
            if (dia != null && dia.isShowing() && !activity.isFinishing()) dia.dismiss();
            report.run();
        });
    }
}
