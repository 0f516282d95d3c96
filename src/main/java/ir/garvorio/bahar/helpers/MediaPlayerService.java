/*
 * Owns one MediaPlayer that is reused from file to file: playNewAudio reloads list, index and qari
 * from SharedStorageUtils, resets the player and prepares the file asynchronously, and onPrepared
 * applies mute, the A-B start and speed before starting it. Outcomes reach the activity only
 * through the CallOnComplete given to registerCallBack; an outcome with no callback set is kept in
 * the pending flags until one registers. The three receivers are registered in onCreate and
 * removed in onDestroy, so they live exactly as long as the service.
 */
package ir.garvorio.bahar.helpers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import ir.garvorio.bahar.classes.Audio;
import ir.garvorio.bahar.classes.PlaybackStatus;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Started and bound service that plays one aye recitation at a time for ActivityHifz,
 * ActivityHifzSafhe and QuranPage. The playlist, the index to play and the qari path come from
 * SharedStorageUtils; the activities store them and then start the service or send
 * PlayNewAudio. The file is <storage mount>/HifzQuran/<qari path><Audio data>. Repeats and
 * advancing are the activity's job: after each file the service calls updateUi, and
 * OnPlayFailed when a file cannot be played. In A-B mode (loadABState with an end after the
 * start) playback starts at loadABStart and updateUi is called as soon as it starts, because the
 * activity times the range itself and stops the player.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Actions the activities broadcast to this service; a sender must use the same string, and
     * from API 33 the receivers are registered not exported.
     */
    private static final String Broadcast_PLAY_NEW_AUDIO = "ir.hefz.noor.audioplayer.PlayNewAudio";
    private static final String Broadcast_CHANGE_QARI = "ir.hefz.noor.audioplayer.changeqari";
    private static final String Broadcast_CHANGE_AudioList = "ir.hefz.noor.audioplayer.changeaudiolist";

    private final IBinder iBinder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private SharedStorageUtils storage;
    private ArrayList<Audio> audioList;
    private int audioIndex = -1;
    private String qariPath;
    /**
     * Set by the bound activity; while it is null, playDone and playFailed only raise the pending
     * flags.
     */
    private CallOnComplete callBack;
    /** null while nothing is loaded or after stopMedia. */
    private PlaybackStatus status;
    /**
     * Decided anew for each prepared file; onCompletion reads it so that updateUi is not sent
     * twice for one A-B play.
     */
    private boolean abMode;
    private long duration;
    /** Events that happened before an activity registered; delivered by registerCallBack. */
    private boolean pendingUpdate, pendingFailure;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playNewAudio();
        }
    };

    private final BroadcastReceiver changeQari = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the field changes; the file already playing keeps its path.
            qariPath = storage.loadQari();
        }
    };

    private final BroadcastReceiver changeAudioList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            audioList = storage.loadAudio();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        storage = new SharedStorageUtils(getApplicationContext());
        register(playNewAudio, Broadcast_PLAY_NEW_AUDIO);
        register(changeQari, Broadcast_CHANGE_QARI);
        register(changeAudioList, Broadcast_CHANGE_AudioList);
    }

    private void register(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command replaces what is playing with the stored entry from its beginning,
        // even when the service was already running.
        playNewAudio();
        // Not restarted after being killed: with no activity there is nothing to play for.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    public void registerCallBack(CallOnComplete callback) {
        this.callBack = callback;
        // A pending failure is delivered first and alone; in that case a pending update stays set
        // for the next registration.
        if (callback == null) return;
        if (pendingFailure) {
            pendingFailure = false;
            callback.OnPlayFailed();
        } else if (pendingUpdate) {
            pendingUpdate = false;
            callback.updateUi();
        }
    }

    /**
     * Plays the entry at the stored index of the stored list, for the stored qari, from the start.
     */
    private void playNewAudio() {
        // All three are read from storage on each call, so the activity must store them before it
        // starts the service or broadcasts PlayNewAudio.
        audioList = storage.loadAudio();
        audioIndex = storage.loadAudioIndex();
        qariPath = storage.loadQari();
        // reset drops a file that is still preparing, so its onPrepared never arrives for the file
        // replaced here.
        stopMedia();
        // A missing list, an empty one, or an index still at -1 ends here in OnPlayFailed without
        // touching the player.
        if (audioList == null || audioIndex < 0 || audioIndex >= audioList.size()) {
            playFailed();
            return;
        }
        String path = new GetSpecificUri().MakeUri(this) + "/HifzQuran/" + qariPath + audioList.get(audioIndex).getData();
        // Created on first use and kept through resets, so the listeners and the partial wake
        // lock, which keeps the CPU running during playback with the screen off, are set once.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.reset();
            playFailed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        duration = mp.getDuration();
        float volume = storage.loadIsMuted() ? 0f : 1f;
        mp.setVolume(volume, volume);
        // An end not after the start, e.g. start 5000 and end 5000, turns A-B mode off, and the
        // file then plays whole with updateUi at its end.
        abMode = storage.loadABState() && storage.loadABEnd() > storage.loadABStart();
        if (abMode) mp.seekTo(storage.loadABStart());
        // The speed control is hidden below API 23, which has no playback speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mp.setPlaybackParams(new PlaybackParams().setSpeed(storage.loadPlaySpeed()));
        }
        mp.start();
        status = PlaybackStatus.PLAYING;
        if (abMode) playDone();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        status = null;
        // In A-B mode updateUi was already called at the start.
        if (!abMode) playDone();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion as
        // well and the activity gets only OnPlayFailed.
        mp.reset();
        status = null;
        playFailed();
        return true;
    }

    private void playDone() {
        if (callBack != null) callBack.updateUi();
        else pendingUpdate = true;
    }

    private void playFailed() {
        if (callBack != null) callBack.OnPlayFailed();
        else pendingFailure = true;
    }

    public void playMedia() {
        // Resumes only a pause made by pauseMedia; while preparing, after completion or after
        // stopMedia the status is null and nothing happens.
        if (mediaPlayer != null && status == PlaybackStatus.PAUSED) {
            mediaPlayer.start();
            status = PlaybackStatus.PLAYING;
        }
    }

    public void pauseMedia() {
        if (mediaPlayer != null && status == PlaybackStatus.PLAYING && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            status = PlaybackStatus.PAUSED;
        }
    }

    /**
     * Stops whatever is loaded or still preparing; no callback follows for it.
     */
    public void stopMedia() {
        if (mediaPlayer != null) mediaPlayer.reset();
        status = null;
        pendingUpdate = false;
        pendingFailure = false;
    }

    /**
     * Length in ms of the last file prepared, also after it has ended or been stopped.
     */
    public long getDurationOfFile() {
        return duration;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A-B mode belongs to the screen that ends with this service; a stale flag would make the
        // next screen's plays start at an old range.
        storage.storeABState(false);
        // Each receiver registered in onCreate is removed once here; removing one that is not
        // registered would throw.
        unregisterReceiver(playNewAudio);
        unregisterReceiver(changeQari);
        unregisterReceiver(changeAudioList);
    }
}
