package ir.garvorio.bahar.helpers;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class BackgroundAudioService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * Created on the first start, for the file its "path" extra names, and released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    String Path;
    Intent in;
    @Override
    public IBinder onBind(Intent intent) {
        Bundle bundle = intent.getExtras();
        if(bundle != null)
        {
            Path = bundle.getString("path");
        }
        return null;
    }
    @Override
    public void onCreate() {
        Log.v("TEST","1");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaPlayer == null) {
            // create new instance of media player using the selected song
            Path = intent.getStringExtra("path");
            mediaPlayer = MediaPlayer.create(this, Uri.parse(Path));
            mediaPlayer.setOnCompletionListener(this);
        }
        if(!mediaPlayer.isPlaying()){
            Log.v("TEST","2");
            mediaPlayer.start();
        }
        // restart the service if the system kills it
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        if(mediaPlayer.isPlaying())
            mediaPlayer.stop();
        // release the player resources
        mediaPlayer.release();
    }
    /**
     * Left empty, so the service keeps running after the track ends until it is stopped.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
    }
}
