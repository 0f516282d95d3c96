/*
 * Checks Quran recitation playback and audio downloads under Robolectric, with a replacement
 * server that serves MP3 files from a temporary folder the tests fill. Each test uploads files,
 * reaches a screen by clicking through the app, and then reads what the players were asked to play
 * from the shared list `asked`, which the shadow MediaPlayer's info provider fills. Playback only
 * moves when a test advances the main looper's clock. Each test creates the player service once
 * and registers it for bindService, so any screen that binds gets that instance. Start requests
 * the screens send are recorded rather than run, so deliverStart must pass them on by hand.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.HomeJobsTest.holder;
import static ir.garvorio.bahar.HomeJobsTest.open;
import static ir.garvorio.bahar.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ir.garvorio.bahar.classes.Audio;
import ir.garvorio.bahar.helpers.BackgroundAudioService;
import ir.garvorio.bahar.helpers.CallOnComplete;
import ir.garvorio.bahar.helpers.GetSpecificUri;
import ir.garvorio.bahar.helpers.MediaPlayerService;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.helpers.UserDb;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {
    /** The placeholder clips' length: the raw bismillah clips and the files the tests put on the download host. */
    static final int CLIP_MS = 100;
    /**
     * The Robolectric application, fetched again for every test; every local path and storage
     * helper below is built from it.
     */
    private Application app;
    /**
     * A fresh temp folder per test that the replacement server serves downloads from, so a test is
     * never served files an earlier test uploaded.
     */
    private Path host;
    /**
     * Read by the tests to see the playlist, current index, play speed and A–B settings that the
     * screens and the service store.
     */
    private SharedStorageUtils storage;
    /**
     * The service's onBind result is what bindService hands back, and deliverStart sends start
     * intents to this same controller, so binders and starts reach one instance.
     */
    private ServiceController<MediaPlayerService> service;
    /** The sources the players were given, in order. */
    static final List<DataSource> asked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Installed before the storage helper and the service are created.
        AndroidKeyStoreStub.install();
        // The parent folder "target" is a path relative to the working directory, and
        // createTempDirectory needs it to exist already.
        host = Files.createTempDirectory(Path.of("target"), "dlhost");
        ReplacementServer.shared().setDownloadRoot(host);
        app = RuntimeEnvironment.getApplication();
        storage = new SharedStorageUtils(app);
        // Must run before any player is created: it clears `asked` and installs the provider that
        // records every source.
        tellDurations();
        // Robolectric runs no service: the player service comes up as the system would bring it up for a screen that binds it.
        service = Robolectric.buildService(MediaPlayerService.class).create();
        // Uses onBind(null) because the binder does not depend on the bind intent in this setup;
        // without this registration a binding screen would never connect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
    }

    /** Robolectric's MediaPlayer decodes nothing: tells it how long the placeholder clips play. */
    static void tellDurations() {
        // The list is static and outlives a test, so it is emptied here before the new provider
        // starts adding to it.
        asked.clear();
        // Robolectric calls this for each data source a shadow player is set to. It records the
        // source and reports a length of CLIP_MS with no preparation delay, so a clip completes
        // after 100 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
        });
    }

    /** Puts the reciter's files of the ayat on the download host: four silent MP3 frames (mono, 32 kbit/s, 44.1 kHz), about a tenth of a second. */
    private void upload(String qari, int sure, int... ayat) throws Exception {
        // Four frames of 104 bytes each, 416 bytes in all; only the first four bytes of each frame
        // are set and the rest stay zero.
        byte[] mp3 = new byte[4 * 104];
        for (int f = 0; f < mp3.length; f += 104) {
            mp3[f] = (byte) 0xFF;
            mp3[f + 1] = (byte) 0xFB;
            mp3[f + 2] = 0x10;
            mp3[f + 3] = (byte) 0xC0;
        }
        for (int aye : ayat) {
            // The host keeps the layout reciter/sura/aye.mp3, which matches the layout local()
            // expects on the device under HifzQuran.
            Path file = host.resolve(qari + "/" + sure + "/" + aye + ".mp3");
            Files.createDirectories(file.getParent());
            Files.write(file, mp3);
        }
    }

    private File local(String qari, int sure, int aye) {
        // Where the app stores a downloaded file; tests poll exists() on this path to know when a
        // download has finished.
        return new File(new GetSpecificUri().MakeUri(app) + "/HifzQuran/" + qari + "/" + sure + "/" + aye + ".mp3");
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    private static void playUntil(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit of ten seconds, whatever the looper's fake clock shows.
        long until = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            // Each turn moves the fake clock 20 ms and runs the tasks that fall due, so a 100 ms
            // clip finishes in about five turns; the real sleep gives background download threads
            // time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // The condition is tested once more so that leaving the loop on timeout fails the test
        // instead of passing quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Delivers the start the screen asked for, as the system would. */
    private void deliverStart() throws InterruptedException {
        // The screen's startService is only recorded, so the test waits until a start appears and
        // then runs onStartCommand on the shared controller with that intent.
        playUntil(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    private String playing() {
        // The stored playlist indexed by the stored position; for example, after the second aye of
        // sura 2 this returns "/2/2.mp3".
        ArrayList<Audio> list = storage.loadAudio();
        return list.get(storage.loadAudioIndex()).getData();
    }

    private DataSource file(String qari, int sure, int aye) {
        // Built from the same absolute path the app plays, so it compares equal to the entries
        // recorded in `asked`.
        return DataSource.toDataSource(local(qari, sure, aye).getPath());
    }

    private ActivityController<QuranPage> openPage(int suraRow) throws Exception {
        // Goes from the launch screen to the sura index, clicks row suraRow (0 leads to sura 1's
        // files, 1 to sura 2's) and builds the page from the intent that click started.
        QuranFehrest index = open(LaunchTest.launch(), R.id.fl_edit, QuranFehrest.class);
        holder(index.findViewById(R.id.recyclerview), suraRow).itemView.performClick();
        return Robolectric.buildActivity(QuranPage.class, shadowOf(index).getNextStartedActivity()).setup();
    }

    /** J25: the first play downloads the page's files, plays the bismillah, then each aye as often as set, pausing and resuming on the button. */
    @Test
    public void j25_pageRecitation() throws Exception {
        // The five ayat that the page opened from row 1 asks for.
        upload("abdulbaset", 2, 1, 2, 3, 4, 5);
        ActivityController<QuranPage> shown = openPage(1);
        QuranPage page = shown.get();
        // Raises the repeat count; the list checked at the end shows aye 1 played twice.
        page.findViewById(R.id.btnincrease).performClick();
        ((Spinner) page.findViewById(R.id.sp_speed)).setSelection(6);
        // Turns on the pause between ayat; the next line sets its length to the fourth spinner
        // entry.
        page.findViewById(R.id.cb_pause_between).performClick();
        ((Spinner) page.findViewById(R.id.sp_pause_between)).setSelection(3);
        page.findViewById(R.id.btn_play).performClick();
        // The first play downloads the whole page, so the last aye existing means every file has
        // arrived.
        waitFor(() -> local("abdulbaset", 2, 5).exists());
        deliverStart();
        // Two sources: the bismillah clip and the first aye.
        playUntil(() -> asked.size() == 2);
        // Pauses; five seconds of looper time then add no new source.
        page.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, asked.size());
        page.findViewById(R.id.btn_play).performClick();
        // Resumed at the end of aye 1's first play: 2.5 s later the second play has not started,
        // but 1 s after that it has, so the pause entry set above lasts between 2.5 and 3.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, asked.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, asked.size());
        playUntil(() -> asked.size() == 4);
        DataSource bismillah = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.b_abdulbaset);
        // Order: the reciter's raw bismillah resource, aye 1 twice because of the repeat count,
        // then aye 2.
        assertEquals(List.of(bismillah, file("abdulbaset", 2, 1), file("abdulbaset", 2, 1), file("abdulbaset", 2, 2)), asked);
        // The stored playlist holds only the page's five ayat; the bismillah is played outside it.
        assertEquals(5, storage.loadAudio().size());
        assertEquals("/2/2.mp3", playing());
        // Speed entry 6 is stored as 2.0.
        assertEquals(2.0f, storage.loadPlaySpeed(), 0);
        // The page's download button opens the list of reciters to download from.
        assertEquals(ListOfQariForDL.class.getName(), HomeJobsTest.tap(page, R.id.dlpage).getComponent().getClassName());
        // a turn of the screen: the old page unbinds and stops the service, the new one, never bound, then closes
        shown.recreate().destroy();
    }

    /** J25: a range chosen in the dialog plays once from its first aye to its last, then stops. */
    @Test
    public void j25_rangePlaysOnce() throws Exception {
        upload("abdulbaset", 2, 1, 2, 3, 4, 5);
        QuranPage page = openPage(1).get();
        page.findViewById(R.id.btn_play_settings).performClick();
        page.findViewById(R.id.cb_limit).performClick();
        page.findViewById(R.id.txt_ayeaz).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Spinner) dialog.findViewById(R.id.spinayeaz)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinayeta)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.collapse_play_settings).performClick();
        page.findViewById(R.id.btn_play).performClick();
        waitFor(() -> local("abdulbaset", 2, 5).exists());
        deliverStart();
        // After the two ayat of the range, five more seconds bring no repeat and no move to the
        // next aye.
        playUntil(() -> asked.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(file("abdulbaset", 2, 2), file("abdulbaset", 2, 3)), asked);
    }

    /** B04: playback runs on over the page's end: the next page's files are fetched and the service plays its list. */
    @Test
    public void b04_playsOnIntoTheNextPage() throws Exception {
        // Sura 1 fills the first page; the next page needs sura 2's files, which are fetched only
        // once playback reaches the end.
        upload("abdulbaset", 1, 1, 2, 3, 4, 5, 6, 7);
        upload("abdulbaset", 2, 1, 2, 3, 4, 5);
        QuranPage page = openPage(0).get();
        page.findViewById(R.id.btn_play).performClick();
        waitFor(() -> local("abdulbaset", 1, 7).exists());
        deliverStart();
        // Indices 0 to 6 are sura 1's seven ayat and index 8 is sura 2's first aye; index 7 is not
        // checked.
        playUntil(() -> asked.size() == 9);
        assertEquals(file("abdulbaset", 1, 7), asked.get(6));
        assertEquals(file("abdulbaset", 2, 1), asked.get(8));
        assertTrue(local("abdulbaset", 2, 5).exists());
        // The stored playlist has been replaced by the next page's list.
        assertEquals("/2/1.mp3", playing());
    }

    /** The service's rules: in the A–B range it starts at the range's start and reports at once; an index outside the list is a failed play. */
    @Test
    public void b04_serviceRangeAndFailure() {
        List<MediaPlayer> players = new ArrayList<>();
        // Keeps each created player so the test can check whether it plays and where it is.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A one-item playlist with the A–B range on from 40 to 80 ms, all set before the service
        // starts, because the service reads them from storage.
        storage.storeAudio(new ArrayList<>(List.of(new Audio("/1/1.mp3", "", "", ""))));
        storage.storeQari("afasi");
        storage.storeAudioIndex(0);
        storage.storeABState(true);
        storage.storeABStart(40);
        storage.storeABEnd(80);
        List<String> calls = new ArrayList<>();
        service.get().registerCallBack(new CallOnComplete() {
            public void updateUi() {
                calls.add("done");
            }

            public void OnPlayFailed() {
                calls.add("failed");
            }
        });
        // No intent is needed here: the service plays what storage names.
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Because idle() runs only due tasks and does not move the clock, "done" arrives at once
        // instead of at the clip's end.
        assertEquals(List.of("done"), calls);
        assertEquals(List.of(file("afasi", 1, 1)), asked);
        // A position of at least 40 shows that playback began at the range start, not at zero.
        assertTrue(players.get(0).isPlaying() && players.get(0).getCurrentPosition() >= 40);
        storage.storeAudioIndex(1);
        // Index 1 is past the end of the one-item list, so this broadcast's play request ends in
        // OnPlayFailed.
        app.sendBroadcast(new Intent("ir.hefz.noor.audioplayer.PlayNewAudio"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("done", "failed"), calls);
    }

    /** A file missing on the host stops the download with a message; what came before stays, no part file is left and nothing plays. */
    @Test
    public void downloadFailureStopsShort() throws Exception {
        // Aye 5 is missing from the host, so the page's download fails on the last file.
        upload("abdulbaset", 2, 1, 2, 3, 4);
        QuranPage page = openPage(1).get();
        page.findViewById(R.id.btn_play).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The download-failed message the page shows.
        assertEquals("دانلود با خطا رو به رو شد", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Files downloaded before the failure are kept.
        assertTrue(local("abdulbaset", 2, 4).exists());
        assertFalse(local("abdulbaset", 2, 5).exists());
        // The failed file leaves neither the file nor its .part companion.
        assertFalse(new File(local("abdulbaset", 2, 5).getPath() + ".part").exists());
        // Two seconds later nothing has been played: the failed download never led to playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(asked.isEmpty());
    }

    /** J32, J33: the download icon lists the reciters, the type narrows them, and a reciter opens its juz list. */
    @Test
    public void j33_recitersByType() throws Exception {
        ListOfQariForDL list = open(LaunchTest.launch(), R.id.imgdl, ListOfQariForDL.class);
        RecyclerView rows = list.findViewById(R.id.listview);
        // All five reciters are listed before any type is chosen; type entry 1 narrows the list to
        // three.
        assertEquals(5, rows.getAdapter().getItemCount());
        ((Spinner) list.findViewById(R.id.sp_qari_type)).setSelection(1);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder first = holder(rows, 0);
        assertEquals("محمود خلیل الحصری", ((TextView) first.itemView.findViewById(R.id.txt_name)).getText().toString());
        first.itemView.performClick();
        // The reciter row opens the juz list and passes the reciter's id and picture as extras.
        Intent juz = shadowOf(list).getNextStartedActivity();
        assertEquals(ListOfJozForDl2.class.getName(), juz.getComponent().getClassName());
        assertEquals(2, juz.getIntExtra("qariid", 0));
        assertEquals(R.drawable.hosari, juz.getIntExtra("qariimage", 0));
    }

    private static String state(RecyclerView.ViewHolder row) {
        // A row that is not laid out yet counts as empty text, so waitFor predicates can poll
        // findViewHolderForAdapterPosition even while it returns null.
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.txt_state)).getText().toString();
    }

    /** J34: a reciter's juz list counts the files on the device; download fetches a juz's files and delete removes them. */
    @Test
    public void j34_juzDownloadAndDelete() throws Exception {
        // Suras 112 to 114 have 4 + 5 + 6 = 15 ayat, the count that the last juz row reports.
        upload("afasi", 112, 1, 2, 3, 4);
        upload("afasi", 113, 1, 2, 3, 4, 5);
        upload("afasi", 114, 1, 2, 3, 4, 5, 6);
        ListOfQariForDL reciters = Robolectric.buildActivity(ListOfQariForDL.class).setup().get();
        // Row 2 is the reciter whose files were uploaded above, as the path checked later
        // confirms.
        holder(reciters.findViewById(R.id.listview), 2).itemView.performClick();
        ListOfJozForDl2 juzList = Robolectric.buildActivity(ListOfJozForDl2.class, shadowOf(reciters).getNextStartedActivity()).setup().get();
        RecyclerView rows = juzList.findViewById(R.id.my_recycler_view);
        // The juz list's adapter is set later, so its rows are read only after it appears.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(30, rows.getAdapter().getItemCount());
        assertEquals("0 از 12 فایل دانلود شده", state(holder(rows, 0)));
        RecyclerView.ViewHolder last = holder(rows, 29);
        assertEquals("0 از 15 فایل دانلود شده", state(last));
        last.itemView.findViewById(R.id.btn_download).performClick();
        // The holder is looked up again on each poll because the row is rebound as the count
        // changes.
        waitFor(() -> "15 از 15 فایل دانلود شده".equals(state(rows.findViewHolderForAdapterPosition(29))));
        assertTrue(local("afasi", 114, 6).exists());
        holder(rows, 29).itemView.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "0 از 15 فایل دانلود شده".equals(state(rows.findViewHolderForAdapterPosition(29))));
        // A file of sura 112 is checked, so delete removes the whole juz and not only the last
        // sura.
        assertFalse(local("afasi", 112, 1).exists());
    }

    /** J35: a project's download list marks the reciters it has whole, downloads and deletes its files per reciter and keeps the project's reciter list. */
    @Test
    public void j35_projectAudioPerReciter() throws Exception {
        upload("hosari", 1, 1, 2, 3, 4, 5, 6, 7);
        // The project is stored in the app's own database; its id is passed to the screen as an
        // extra.
        UserDb db = UserDb.getInstance(app);
        db.open();
        // A project over sura 1, ayat 1 to 7, matching the files uploaded for the second reciter
        // row.
        int pid = db.insertAyeHainNewProject(4, "فاتحه", 1, 7, new ArrayList<>(List.of(1, 2, 3, 4, 5, 6, 7)), null);
        Intent dashboard = new Intent(app, ListOfQariOneDL.class).putExtra("projectid", pid).putExtra("tablename", "hefzproject");
        RecyclerView rows = Robolectric.buildActivity(ListOfQariOneDL.class, dashboard).setup().get().findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(5, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder hosari = holder(rows, 1);
        // Before download, this reciter's row shows the project's audio as incomplete.
        assertEquals("صوت های این حفظ کامل نیست", state(hosari));
        hosari.itemView.findViewById(R.id.btn_download).performClick();
        // Downloading adds the reciter's id to the project's downloaded list, stored as "[2]".
        waitFor(() -> "[2]".equals(db.getOneHefz(pid).getQariDownloadedList()));
        assertTrue(local("hosari", 1, 7).exists());

        // Empties the stored reciter list; reopening the screen below shows the state is rebuilt
        // from the files on the device.
        db.setHefzProjectQList(pid, "", "hefzproject");
        RecyclerView again = Robolectric.buildActivity(ListOfQariOneDL.class, dashboard).setup().get().findViewById(R.id.listview);
        waitFor(() -> again.getAdapter() != null);
        assertEquals("همه صوت های این حفظ دانلود شده است", state(holder(again, 1)));
        assertEquals("[2]", db.getOneHefz(pid).getQariDownloadedList());
        // With one reciter complete, the project's audio state becomes 1.
        assertEquals(1, db.getOneHefz(pid).getAudiostate());
        holder(again, 1).itemView.findViewById(R.id.btn_delete).performClick();
        // Deleting clears the downloaded list and removes the files.
        waitFor(() -> "".equals(db.getOneHefz(pid).getQariDownloadedList()));
        assertFalse(local("hosari", 1, 1).exists());
    }

    /** B05: the background service plays the file its path extra names. */
    @Test
    public void b05_backgroundServicePlaysPath() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String path = local("afasi", 1, 1).getPath();
        // The background service takes the file to play only from its "path" extra.
        Robolectric.buildService(BackgroundAudioService.class, new Intent(app, BackgroundAudioService.class).putExtra("path", path)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The path is given to the player as a Uri, so the expected source is built the same way.
        assertEquals(List.of(DataSource.toDataSource(app, Uri.parse(path))), asked);
        // The last player created is the one the service started.
        assertTrue(players.get(players.size() - 1).isPlaying());
    }
}
