/*
 * Robolectric tests that drive the app's start the way the launcher does. focusedSplash builds the
 * splash from the package's launcher intent and gives it window focus. launch then advances
 * main-looper time, so the splash's pending hand-over starts home, and builds home from the intent
 * the splash sent. The tests check home's tiles and its stored ratio, check that the hand-over
 * fires once and never after the splash is destroyed, and check the start-up work done over two
 * launches in a row. setUp installs the keystore stub and the shared replacement server before any
 * activity is built, and tearDown runs HomeJobsTest.settle after each test.
 */
package ir.garvorio.bahar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import ir.garvorio.bahar.classes.Hefzhaclass;
import ir.garvorio.bahar.helpers.BootReceiver;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AndroidKeyStoreStub.install();
        ReplacementServer.shared();
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
    }

    /** The splash as the launcher intent starts it, once its window has focus. */
    static ActivityController<SplashScreen> focusedSplash() {
        Context app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager's launcher entry for this package, so the
        // splash receives what a real launcher start would send.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        // Robolectric's setup() drives create, start and resume but reports no window focus, so
        // focus is sent explicitly.
        splash.windowFocusChanged(true);
        return splash;
    }

    /** The launcher intent starts the splash, which hands over to home with its tiles. */
    static ActivitySafheasli launch() {
        ActivityController<SplashScreen> splash = focusedSplash();
        // idleFor moves the paused main looper's virtual clock ahead by two seconds and runs
        // whatever the splash posted within that time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity pops the recorded intent, so a splash that started nothing gives
        // null and fails on the next line.
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ActivitySafheasli.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Home is built from the exact intent the splash started, so any extras the splash put in
        // reach it.
        return Robolectric.buildActivity(ActivitySafheasli.class, home).setup().get();
    }

    /** J01: the launcher brings up home, which stores the splash's width and height ratios. */
    @Test
    public void j01_launchOpensHome() {
        ActivitySafheasli home = launch();
        for (int id : new int[]{R.id.fl_edit, R.id.layAdd, R.id.layListOfHifz, R.id.layQuiz, R.id.fl_nahj, R.id.fl_support}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        UserDb db = UserDb.getInstance(home);
        db.open();
        Float[] ratio = db.getwidthheighratio();
        // Both entries must be positive, which shows the splash stored real measurements rather
        // than leaving the row unset.
        assertTrue(ratio[0] > 0 && ratio[1] > 0);
    }

    /** J01: focus regained before the hand-over starts home once; a splash left before it starts nothing. */
    @Test
    public void j01_splashHandsOverOnce() {
        ActivityController<SplashScreen> splash = focusedSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.windowFocusChanged(false);
        splash.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first call pops the single start. The second call returning null proves that losing
        // and regaining focus did not queue a second hand-over.
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        ActivityController<SplashScreen> left = focusedSplash();
        // The splash is destroyed before its hand-over time, and the three seconds idled
        // afterwards must still produce no start.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    /** J02: the first start saves a storage location, schedules the reminder once and recomputes averages; each start makes the folder and its .nomedia. */
    @Test
    public void j02_startUpHousekeeping() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserDb db = UserDb.getInstance(app);
        db.open();
        // Seeds a project of ayat 1 to 7 with no contents db; its average flag starts at 0 so the
        // first launch has work to do.
        int pid = db.insertAyeHainNewProject(4, "آزمایشی", 1, 7, new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)), null);
        assertEquals(0, db.getOneHefz(pid).getIsAvgCalced());

        launch();

        SharedStorageUtils storage = new SharedStorageUtils(app);
        assertNotNull(storage.getStorage().getMountPoint());
        assertTrue(storage.HasFirstNotifSet());
        File folder = new File(storage.getStorage().getMountPoint(), "HifzQuran");
        // The .nomedia file is deleted before the folder because File.delete only removes an empty
        // directory; both must succeed, so the second launch has to create them again.
        assertTrue(new File(folder, ".nomedia").delete() && folder.delete());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm after the first start; the same count after the second launch shows
        // the reminder is scheduled once, not once per start.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The first start also switches BootReceiver to enabled in the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));

        launch();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue("a later start makes the folder again", new File(folder, ".nomedia").exists());

        // The average is computed outside the looper idled here, so the test polls the database
        // every 20 ms for up to 5 seconds of real time before asserting.
        long until = System.currentTimeMillis() + 5000;
        while (db.getOneHefz(pid).getIsAvgCalced() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        Hefzhaclass project = db.getOneHefz(pid);
        assertEquals(1, project.getIsAvgCalced());
    }
}
