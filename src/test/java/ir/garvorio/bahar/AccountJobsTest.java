/*
 * Tests the account flows against the shared state of ReplacementServer: login by texted code,
 * registration, profile editing, photo and avatar choice, logout, profile viewing and an admin's
 * money gift. setUp installs AndroidKeyStoreStub before building SharedStorageUtils. Tests use the
 * server's accounts both to read the code it sent and to check what the app wrote there. The
 * static helpers build on one another: enterCode does the code exchange, login starts it from
 * home, member also sets the account type and completes the profile, and profileOf logs two phones
 * in one after the other. Each test uses its own phone numbers, which no other test here uses.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.HomeJobsTest.holder;
import static ir.garvorio.bahar.HomeJobsTest.open;
import static ir.garvorio.bahar.HomeJobsTest.tap;
import static ir.garvorio.bahar.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityAvatar;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityClients;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityEditProfile;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityOnlineQuizStart;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityTarakonesh;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ListOfRegisterInDore;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.Accounts;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The server's account records. Tests change them to set types and counters and read them to
     * check what requests stored.
     */
    private Accounts accounts;
    private SharedStorageUtils storage;

    @Before
    public void setUp() {
        // The keystore stub goes in before storage is created on the next lines.
        AndroidKeyStoreStub.install();
        accounts = ReplacementServer.shared().state().accounts;
        storage = new SharedStorageUtils(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI work such as popup menus and
        // spinner callbacks finishes before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Assumes a toast has been shown and that its view is a TextView; with no toast shown,
        // getLatestToast gives null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent next(Activity activity) throws InterruptedException {
        // peek leaves the intent in place, so the get that follows returns it and removes it;
        // waitFor keeps polling until some start is recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Fails at once when the intent targets another class, then builds the activity from that
        // same intent so its extras reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the phone into the login screen, asks for the code, types the code the server sent and returns what login starts. */
    static Intent enterCode(ActivityLogin login, String phone) throws InterruptedException {
        ((EditText) login.findViewById(R.id.ed_phone)).setText(phone);
        login.findViewById(R.id.btn_getcode).performClick();
        // The code field shows only after the code request is answered, so the server is asked for
        // the code only after this.
        waitFor(() -> login.findViewById(R.id.ed_code).getVisibility() == View.VISIBLE);
        // The code is taken straight from the server's records of what it sent to this phone.
        String code = ReplacementServer.shared().state().accounts.codeSentTo(phone);
        ((EditText) login.findViewById(R.id.ed_code)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        return next(login);
    }

    /** Logs the phone in from home's client tile; returns the intent login starts. */
    static Intent login(String phone) throws Exception {
        // LaunchTest.launch opens home, and open taps its client tile and expects ActivityLogin to
        // start.
        return enterCode(open(LaunchTest.launch(), R.id.fl_client, ActivityLogin.class), phone);
    }

    /** Fills the profile form (Tehran, Shahriar, man) and sends it; returns the intent it starts, or null when it only closes. */
    static Intent sendProfile(ActivityEditProfile edit, String name) throws InterruptedException {
        ((EditText) edit.findViewById(R.id.ed_name)).setText(name);
        ((EditText) edit.findViewById(R.id.ed_age)).setText("30");
        ((EditText) edit.findViewById(R.id.ed_mahfoozat)).setText("5");
        ((Spinner) edit.findViewById(R.id.spjensiat)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.spstate)).setSelection(1);
        // Lets the queued work from the province choice run, so the city spinner holds that
        // province's cities before position 2 is picked.
        idle();
        ((Spinner) edit.findViewById(R.id.spcity)).setSelection(2);
        edit.findViewById(R.id.btn_register).performClick();
        // Waits until the form finishes; the started intent is read only afterwards, so a form
        // that only closes yields null.
        waitFor(() -> edit.isFinishing());
        return shadowOf(edit).getNextStartedActivity();
    }

    /**
     * Logs the phone in through the app as a user of the given type (an operator's setting),
     * completing its profile first if it has none; returns the client area login leads to.
     */
    static ActivityClients member(String phone, int type) throws Exception {
        // The type is set before login because it decides where login goes: an unknown phone goes
        // to registration and type 1 goes to profile completion, as j55 shows.
        ReplacementServer.shared().state().accounts.setType(phone, type);
        Intent next = login(phone);
        // When login lands on the profile form, the form is filled and sent, and the intent it
        // starts takes the place of next.
        if (next.getComponent().getClassName().equals(ActivityEditProfile.class.getName())) {
            next = sendProfile(start(next, ActivityEditProfile.class), "کاربر " + phone);
        }
        return start(next, ActivityClients.class);
    }

    /** Opens the popup menu of the anchor view and picks the item. */
    static void menu(Activity activity, int anchor, int item) {
        menu(activity.findViewById(anchor), item);
    }

    static void menu(View anchor, int item) {
        anchor.performClick();
        idle();
        // The popup opens in its own window, so the newest root in the window manager's list is
        // taken as the popup and searched for its ListView.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by id, not by position, so menu order doesn't matter; an id that
            // isn't there clicks nothing.
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == item) list.performItemClick(null, i, i);
        }
        idle();
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null when there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static ActivityEditProfile editFromMenu(ActivityClients clients) {
        menu(clients, R.id.listmenu, R.id.editprofile);
        // The idle inside menu has already run the click, so the profile form's start is recorded
        // by now.
        return start(shadowOf(clients).getNextStartedActivity(), ActivityEditProfile.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** J55: the code the server texted logs a phone in; login leads on to register, to profile completion or to the client area. */
    @Test
    public void j55_loginWithSmsCode() throws Exception {
        // A phone the server doesn't know reaches the form in register mode, with registeroredit
        // false, and nothing is stored as logged in yet.
        Intent register = login("09350000001");
        assertEquals(ActivityEditProfile.class.getName(), register.getComponent().getClassName());
        assertFalse(register.getBooleanExtra("registeroredit", true));
        assertEquals("09350000001", register.getStringExtra("userphonenumber"));
        assertFalse(storage.isLoggedIn());

        // With type 1 and no profile, login opens completion mode (registeroredit true), and the
        // user still isn't logged in until the form is sent.
        accounts.setType("09350000002", 1);
        Intent complete = login("09350000002");
        assertEquals(ActivityEditProfile.class.getName(), complete.getComponent().getClassName());
        assertTrue(complete.getBooleanExtra("registeroredit", false));
        assertFalse(storage.isLoggedIn());
        Intent clients = sendProfile(start(complete, ActivityEditProfile.class), "زهرا");
        assertEquals(ActivityClients.class.getName(), clients.getComponent().getClassName());

        // After logout the same phone, now complete, goes straight to the client area, and the
        // stored token must match the server's token for that user.
        storage.logout();
        assertEquals(ActivityClients.class.getName(), login("09350000002").getComponent().getClassName());
        assertTrue(storage.isLoggedIn());
        assertEquals(accounts.userByPhone("09350000002").get("token").getAsString(), storage.loadmb_qstoken());
        assertEquals("زهرا", storage.getUser().getName());
    }

    /** J55's redirects: an exam link goes on to the exam after login or registration; the courses tile to the courses. */
    @Test
    public void j55_redirectsAfterLogin() throws Exception {
        String link = "https://quran-quiz.example/startexam/abc";
        // Opening the exam link while logged out starts login at once; that login intent is used
        // again for both passes below.
        Activity exam = Robolectric.buildActivity(ActivityOnlineQuizStart.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent loginIntent = shadowOf(exam).getNextStartedActivity();
        Intent register = enterCode(start(loginIntent, ActivityLogin.class), "09350000011");
        Intent after = sendProfile(start(register, ActivityEditProfile.class), "علی");
        assertEquals(ActivityOnlineQuizStart.class.getName(), after.getComponent().getClassName());
        assertEquals(link, after.getStringExtra("afterLoginLink"));

        storage.logout();
        // On the second pass the phone is already registered, so login skips the form and goes
        // directly to the exam, carrying the link and the flag as extras.
        after = enterCode(start(loginIntent, ActivityLogin.class), "09350000011");
        assertEquals(ActivityOnlineQuizStart.class.getName(), after.getComponent().getClassName());
        assertTrue(after.getBooleanExtra("hasafterloginlink", false));
        assertEquals(link, after.getStringExtra("afterLoginLink"));

        storage.logout();
        // From the courses tile the phone is only saved locally; no server account is created,
        // which the null user below confirms.
        Intent courses = enterCode(open(LaunchTest.launch(), R.id.fl_doreha, ActivityLogin.class), "09350000012");
        assertEquals(ListOfRegisterInDore.class.getName(), courses.getComponent().getClassName());
        assertEquals("09350000012", storage.loadbaharPhone());
        assertNull(accounts.userByPhone("09350000012"));
    }

    /** A wrong code is refused and the screen stays for another try. */
    @Test
    public void wrongCodeIsRefused() throws Exception {
        ActivityLogin login = open(LaunchTest.launch(), R.id.fl_client, ActivityLogin.class);
        ((EditText) login.findViewById(R.id.ed_phone)).setText("09350000021");
        login.findViewById(R.id.btn_getcode).performClick();
        waitFor(() -> login.findViewById(R.id.ed_code).getVisibility() == View.VISIBLE);
        // Picks a code different from the one sent: a sent 111111 gives 222222, and any other sent
        // code gives 111111.
        String wrong = accounts.codeSentTo("09350000021").equals("111111") ? "222222" : "111111";
        ((EditText) login.findViewById(R.id.ed_code)).setText(wrong);
        login.findViewById(R.id.btn_login).performClick();
        // Polls until the latest toast shows the refusal text; no started activity and a still
        // visible login button show that the screen stays.
        waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("کد وارد شده اشتباه است"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
    }

    /** J56: a new phone registers with its province and city; the user is kept and the client area opens. */
    @Test
    public void j56_registerNewUser() throws Exception {
        ActivityEditProfile form = start(login("09350000031"), ActivityEditProfile.class);
        // the province and city lists open on "choose", which counts as no choice
        Spinner state = form.findViewById(R.id.spstate);
        // The province spinner opens on its first item, which the form treats as no choice.
        assertEquals("انتخاب کنید", ((TextView) state.getSelectedView()).getText().toString());
        ((EditText) form.findViewById(R.id.ed_name)).setText("حسن");
        EditText age = form.findViewById(R.id.ed_age);
        // The field itself clears an age of 200, so an out-of-range age never reaches the form's
        // check.
        age.setText("200");
        assertEquals("", age.getText().toString());
        age.setText("30");
        ((Spinner) form.findViewById(R.id.spjensiat)).setSelection(1);
        // Sending while province and city are still on their first item is refused with the
        // required-fields toast.
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("لطفا فیلد های خواسته شده را وارد نمایید.", toast());

        Intent clients = sendProfile(form, "حسن");
        assertEquals(ActivityClients.class.getName(), clients.getComponent().getClassName());
        JsonObject user = accounts.userByPhone("09350000031");
        assertEquals("حسن", user.get("name").getAsString());
        // 102 is the city code the server records for the choices sendProfile makes (province
        // position 1, city position 2).
        assertEquals(102, user.get("citycode").getAsInt());
        assertEquals(30, user.get("age").getAsInt());
        // jensiat 1 follows from spinner position 1 chosen for the gender.
        assertEquals(1, user.get("jensiat").getAsInt());
        assertTrue(storage.isLoggedIn());
        assertEquals(user.get("id").getAsString(), storage.getUser().getId());
    }

    /** J57: the menu's edit opens the saved profile, whose changes go to the server and the stored user. */
    @Test
    public void j57_editProfile() throws Exception {
        ActivityEditProfile edit = editFromMenu(member("09350000041", 1));
        // The form opens filled from the profile that member saved, name and city included.
        assertEquals("کاربر 09350000041", text(edit, R.id.ed_name));
        assertEquals("شهریار", ((TextView) ((Spinner) edit.findViewById(R.id.spcity)).getSelectedView()).getText().toString());
        // In edit mode sending only finishes the form, so sendProfile returns null and the changes
        // must show on the server and in storage.
        assertNull(sendProfile(edit, "نام تازه"));
        assertEquals("نام تازه", accounts.userByPhone("09350000041").get("name").getAsString());
        assertEquals("نام تازه", storage.getUser().getName());
    }

    /** J58: a picked picture is uploaded as the profile photo, which the profile then shows from the server. */
    @Test
    public void j58_profilePhoto() throws Exception {
        ActivityClients clients = member("09350000051", 1);
        ActivityEditProfile edit = editFromMenu(clients);
        // tap returns the chooser intent, which wraps the GET_CONTENT request in its EXTRA_INTENT.
        Intent chooser = tap(edit, R.id.imgAvatar);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        // A real 300 by 400 PNG is written to the cache directory so the app has a decodable file
        // to upload.
        File file = new File(edit.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult hands the file's uri back as if the picker had returned it, which starts
        // the upload.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("با موفقیت انجام شد"));

        // Tapping the name in the client area opens the profile screen, which loads the photo.
        ActivityProfile profile = open(clients, R.id.txt_name, ActivityProfile.class);
        ImageView avatar = profile.findViewById(R.id.imgAvatar);
        // the placeholder and the error picture are the default avatar; a bitmap from elsewhere is the photo
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.defaultavatar);
    }

    /** J59: the edit screen's avatar button lists the avatars; one above the score is refused, one within it is sent with the profile. */
    @Test
    public void j59_avatarUnlockedByScore() throws Exception {
        accounts.setType("09350000061", 1);
        // An mb_score of 150 decides which avatars are open: position 3 is refused and position 2
        // is accepted.
        accounts.setCount("09350000061", "mb_score", 150);
        ActivityEditProfile edit = editFromMenu(member("09350000061", 1));
        ActivityAvatar avatars = open(edit, R.id.btn_avatar, ActivityAvatar.class);
        RecyclerView grid = avatars.findViewById(R.id.recyclerview1);
        holder(grid, 3).itemView.performClick();
        // Tapping a grid item shows a dialog whose choose button checks the score.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_choose).performClick();
        assertEquals("امتیاز شما برای انتخاب این تصویر پروفایل کافی نیست.", toast());
        // A refused choice leaves the avatar screen open for another pick.
        assertFalse(avatars.isFinishing());
        holder(grid, 2).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose).performClick();
        assertTrue(avatars.isFinishing());
        // The chosen id is kept in a static field of the edit screen until the profile is sent,
        // and this test reads it there.
        assertEquals(2, ActivityEditProfile.tempAvatarid);
        edit.findViewById(R.id.btn_register).performClick();
        // Pressing register sends the avatar with the profile; the test waits for the server to
        // record it.
        waitFor(() -> accounts.userByPhone("09350000061").get("avatarid").getAsInt() == 2);
    }

    /** J60: the menu's exit clears the user, and the client tile asks for a phone again. */
    @Test
    public void j60_logout() throws Exception {
        ActivityClients clients = member("09350000071", 1);
        menu(clients, R.id.listmenu, R.id.exit);
        assertTrue(clients.isFinishing());
        assertFalse(storage.isLoggedIn());
        // After logout the token reads as an empty string.
        assertEquals("", storage.loadmb_qstoken());
        ActivityLogin login = open(LaunchTest.launch(), R.id.fl_client, ActivityLogin.class);
        // Nothing is started on its own: the login screen stays and asks for a phone again.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ed_phone).getVisibility());
    }

    /** J61 and J62: my name opens my profile with level, medals and city; a medal panel lists its stages. */
    @Test
    public void j61_j62_profileAndMedalStages() throws Exception {
        String phone = "09350000081";
        accounts.setType(phone, 1);
        // Sets four counters on the server account. The labels below follow from them; for
        // example, a score of 150 against the 500-point stage leaves 350.
        for (String[] c : new String[][]{{"mb_score", "150"}, {"QuizCount", "6"}, {"CorrectCount", "3"}, {"Count3Rank", "1"}}) {
            accounts.setCount(phone, c[0], Integer.parseInt(c[1]));
        }
        ActivityProfile profile = open(member(phone, 1), R.id.txt_name, ActivityProfile.class);
        // The medal count appears once the profile data arrives, so the other labels are checked
        // only after it.
        waitFor(() -> text(profile, R.id.txtmedal).equals("مدال: 4"));
        assertEquals("امتیاز: 150", text(profile, R.id.txtscore));
        assertEquals("2 مدال تا رسیدن به سطح 3", text(profile, R.id.txt_leveldesc));
        assertEquals("تهران ، شهریار", text(profile, R.id.spcity));
        assertEquals("مرحله 2: کسب 500 امتیاز", text(profile, R.id.txtmscoretitle));
        assertEquals("350 امتیاز تا مدال بعدی", text(profile, R.id.txt_mscoredesc));

        profile.findViewById(R.id.lay_mscore).performClick();
        // The click first shows a ProgressDialog, and the stage list dialog replaces it once
        // loaded.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        RecyclerView stages = ShadowDialog.getLatestDialog().findViewById(R.id.my_recycler_view);
        // Two stages: the first is already earned and the second is 500 - 150 = 350 points away.
        assertEquals(2, stages.getAdapter().getItemCount());
        assertEquals("کسب شده", ((TextView) holder(stages, 0).itemView.findViewById(R.id.txt_value)).getText().toString());
        assertEquals("350 تا این مرحله", ((TextView) holder(stages, 1).itemView.findViewById(R.id.txt_value)).getText().toString());
    }

    /** The owner's profile as the viewer sees it, opened with the "puid" extra that the ranks, results and winners rows give. */
    static ActivityProfile profileOf(String owner, String viewer, int viewerType) throws Exception {
        // The owner is registered and its server id read, then storage is cleared so the viewer
        // can log in with its own type.
        member(owner, 1);
        String uid = ReplacementServer.shared().state().accounts.userByPhone(owner).get("id").getAsString();
        new SharedStorageUtils(RuntimeEnvironment.getApplication()).logout();
        member(viewer, viewerType);
        // The profile is opened only by its puid extra, the same way rows elsewhere open it.
        ActivityProfile profile = start(new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class).putExtra("puid", uid), ActivityProfile.class);
        // Waits for the owner's name to load, so callers get a filled profile.
        waitFor(() -> text(profile, R.id.ed_name).equals("کاربر " + owner));
        return profile;
    }

    /** Another member's profile hides the phone, the private details and the admin tools. */
    @Test
    public void profileOfAnotherHidesPrivateParts() throws Exception {
        ActivityProfile profile = profileOf("09350000091", "09350000092", 1);
        // Each of these views must be GONE when someone other than the owner views the profile.
        for (int id : new int[]{R.id.lay_ch, R.id.imgEdituser, R.id.imgAddPrice, R.id.show_tarakonesh, R.id.txtphonenumber, R.id.fl_earn}) {
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        }
    }

    /** J74 and J75: an admin gives a user money from the user's profile, then sees it among the user's transactions. */
    @Test
    public void j74_j75_adminGivesMoneyAndSeesTransactions() throws Exception {
        // The viewer logs in with type 6, under which the add-money button shows on another user's
        // profile.
        ActivityProfile profile = profileOf("09350000101", "09350000102", 6);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imgAddPrice).getVisibility());
        profile.findViewById(R.id.imgAddPrice).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting with no amount is refused first, and the dialog stays for input.
        dialog.findViewById(R.id.btn_submit_price).performClick();
        assertEquals("مبلغ را وارد نمایید", toast());
        // btn_5000 fills in the amount; after submission the owner's cash on the server must equal
        // 5000.
        dialog.findViewById(R.id.btn_5000).performClick();
        ((EditText) dialog.findViewById(R.id.ed_desc)).setText("جایزه حفظ");
        dialog.findViewById(R.id.btn_submit_price).performClick();
        waitFor(() -> toast().equals("با موفقیت انجام شد"));
        assertEquals(5000, accounts.userByPhone("09350000101").get("cash").getAsInt());

        ActivityTarakonesh list = open(profile, R.id.show_tarakonesh, ActivityTarakonesh.class);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Waits for the adapter to be set and to hold the single gift row.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        View row = holder(rows, 0).itemView;
        // The row shows the amount with a plus sign and a thousands separator, so 5000 appears as
        // +5,000.
        assertEquals("+5,000 تومان", ((TextView) row.findViewById(R.id.txt_value)).getText().toString());
        assertEquals("جایزه حفظ", ((TextView) row.findViewById(R.id.txt_desc)).getText().toString());
        // The pay-request button stays hidden when the list is opened from another user's profile.
        assertEquals(View.GONE, list.findViewById(R.id.btn_pay_request).getVisibility());
    }
}
