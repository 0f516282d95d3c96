/*
 * Boots the app as a user would and leaves a picture for a person to look at: the key store goes
 * in first, then the shared server, then the launcher activity runs and settles, and only then is
 * its window drawn. There are no assertions, so the run fails only if a step throws.
 */
package ir.garvorio.bahar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host here, from the launcher intent, with the
 * replacement server up; saves a screenshot of the screen shown to target/screenshot.png and
 * prints which activity shows. Run with `mvn test -Dtest=StartApp` (left out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The key store must exist before launch, since the app's encrypted preferences ask it for
        // their master key as soon as they are opened.
        AndroidKeyStoreStub.install();
        ReplacementServer.shared();
        AudioJobsTest.tellDurations();
        Activity shown = LaunchTest.launch();
        // Settles by wall-clock time, not looper time: each pass moves the main looper's clock 50
        // ms, and the 20 ms sleep gives background threads real time to deliver results the looper
        // then runs.
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        View root = shown.getWindow().getDecorView();
        // With the qualifiers' 411 by 891 dp at xxhdpi (3 px per dp), the screen is 1233 by 2673
        // pixels, which bounds the decor view this bitmap copies.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Activity shown: " + shown.getClass().getName() + "; screenshot: " + out.getAbsolutePath());
    }
}
