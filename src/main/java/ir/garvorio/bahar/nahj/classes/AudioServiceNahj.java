package ir.garvorio.bahar.nahj.classes;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays one audio file split into parts. Each part starts at its soundElapsedTime, which seekTo
 * takes as milliseconds. currentPartIndex starts at 0 and only moves within the indexes of
 * soundTimes.
 */
public class AudioServiceNahj {
    private Context context;
    private MediaPlayer mediaPlayer;
    private List<Integer> soundTimes;
    private int currentPartIndex = 0;

    public AudioServiceNahj(Context context, String partsJson, String mediaPath) {
        this.context = context;
        this.soundTimes = new ArrayList<>();
        initializeData(partsJson); // داده‌ها را ذخیره می‌کند
        initializeMediaPlayer(mediaPath); // صدا را آماده می‌کند
    }

    /**
     * Bad JSON or a part without soundElapsedTime stops parsing at that entry. Entries already
     * read are kept, so soundTimes may be partial or empty.
     */
    private void initializeData(String partsJson) {
        // استخراج soundElapsedTime از رشته JSON
        try {
            JSONArray jsonArray = new JSONArray(partsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject partObject = jsonArray.getJSONObject(i);
                int soundElapsedTime = partObject.getInt("soundElapsedTime"); // استخراج زمان
                soundTimes.add(soundElapsedTime); // ذخیره زمان
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare() blocks until the file is ready, so the constructor blocks too. A file that can't
     * be set or prepared leaves no player, so every other method then does nothing.
     */
    private void initializeMediaPlayer(String filePath) {
        // آماده‌سازی MediaPlayer برای پخش صدا
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare(); // آماده سازی
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void nextPart() {
        // رفتن به پارت بعدی
        if (currentPartIndex < soundTimes.size() - 1) {
            currentPartIndex++;
            playCurrentPart();
        } else {
            Toast.makeText(context, "پارت آخر است!", Toast.LENGTH_SHORT).show();
        }
    }

    public void previousPart() {
        // رفتن به پارت قبلی
        if (currentPartIndex > 0) {

            currentPartIndex--;
            playCurrentPart();
        } else {
            Toast.makeText(context, "پارت اول است!", Toast.LENGTH_SHORT).show();
        }
    }

    private void playCurrentPart() {
        // پخش صدا از پارت فعلی
        if (mediaPlayer != null) {
            // Seeks before starting so playback begins at the part's start even if the player was
            // paused mid-part.
            int startTime = soundTimes.get(currentPartIndex);
            mediaPlayer.seekTo(startTime); // رفتن به زمان شروع پارت
            mediaPlayer.start();
        }
    }

    public void playAudio() {
        // شروع پخش صدا

        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pauseOrResumeAudio() {
        // شروع یا توقف موقت پخش صدا
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause(); // توقف موقت
            } else {
                mediaPlayer.start(); // ادامه پخش
            }
        }
    }

    /**
     * The player is released and set to null. Every other method then does nothing, and this
     * instance cannot play again.
     */
    public void stopAudio() {
        // توقف کامل صدا
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release(); // آزادسازی منابع
            mediaPlayer = null;
        }
    }

    /**
     * Sets the play speed, e.g. 1.5f. A non-zero speed also starts a prepared or paused player, so
     * one that was not playing is paused again.
     */
    public void setSpeed(float speed) {
        if (mediaPlayer != null) {
            boolean playing = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!playing) {
                mediaPlayer.pause();
            }
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPartIndex() {
        return currentPartIndex; // برای مشاهده پارت فعلی
    }

    public int getTotalParts() {
        return soundTimes.size(); // برای مشاهده تعداد کل پارت‌ها
    }

    public boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying(); // برای بررسی وضعیت پخش صدا
    }

}
