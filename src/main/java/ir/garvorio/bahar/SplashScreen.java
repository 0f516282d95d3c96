/*
 * Shows a splash image and, once the window has focus and the image view has been laid out,
 * measures the view against fixed reference sizes. Two seconds later it opens ActivitySafheasli
 * with both ratios as extras and finishes. The hand-over runs on a main-thread Handler whose
 * pending callbacks are cleared when the activity is destroyed.
 */
package ir.garvorio.bahar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

public class SplashScreen extends AppCompatActivity {

    AppCompatImageView img;
    float widthratio=0,heightratio=0;
    Handler handler=new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        img=findViewById(R.id.imageView);


    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            // Sizes are read here rather than in onCreate because the view has no size before
            // layout. For example, a width of 640 gives widthratio 640/1280 = 0.5.
            int h = img.getHeight();
            int w = img.getWidth();
            widthratio=w/1280f;
            heightratio=h/2071f;
            // A later focus gain replaces the pending hand-over, so home starts once.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::GoToMain,2000);

        }
    }

    private void GoToMain(){
        Intent i=new Intent(getApplication(),ActivitySafheasli.class);
        // The home screen opens without a transition animation.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("widthratio",widthratio);
        i.putExtra("heightratio",heightratio);
        startActivity(i);
        finish();
    }
    @Override
    protected void onDestroy() {
        // Stops a pending GoToMain from starting the home screen after the splash is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
