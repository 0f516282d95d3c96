/*
 * Robolectric tests that drive course registration end to end against the in-process replacement
 * server: the home screen's courses tile, login with the phone's code, the registrations list, the
 * national-code check, the personal form, the field-and-photos form, and editing a registration.
 * The static helpers chain the screens. Each one taps or submits, and `start` then launches the
 * activity the previous screen started, so `register` runs courseList, sendCode, fillPersonal and
 * fieldAndPhotos in that order. Results are checked against the server's courses and accounts and
 * against the phone kept by SharedStorageUtils. The keystore stub is installed before the storage
 * helper is built.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.AccountJobsTest.enterCode;
import static ir.garvorio.bahar.AccountJobsTest.find;
import static ir.garvorio.bahar.AccountJobsTest.idle;
import static ir.garvorio.bahar.AccountJobsTest.menu;
import static ir.garvorio.bahar.AccountJobsTest.next;
import static ir.garvorio.bahar.AccountJobsTest.start;
import static ir.garvorio.bahar.AccountJobsTest.text;
import static ir.garvorio.bahar.AccountJobsTest.toast;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityRegisterCodeMelli;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityRegisterFardi;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityRegisterReshte;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ListOfRegisterInDore;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.Courses;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {
    /**
     * The server's stored course registrations, read after a submit to check what was uploaded.
     */
    private Courses courses;
    /**
     * Built on the application context; the tests use it to read the kept phone and to log out.
     */
    private SharedStorageUtils storage;

    @Before
    public void setUp() {
        // Installed before anything else in the test runs, including the storage helper built
        // below.
        AndroidKeyStoreStub.install();
        courses = ReplacementServer.shared().state().courses;
        storage = new SharedStorageUtils(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
    }

    /** Home's courses tile, login with the phone's code, and the courses list it leads to. */
    static ListOfRegisterInDore courseList(String phone) throws Exception {
        // Read from the inside out: launch home, open the courses tile expecting ActivityLogin,
        // enter the code for the phone, then start what login started and expect the courses list.
        return start(enterCode(open(LaunchTest.launch(), R.id.fl_doreha, ActivityLogin.class), phone), ListOfRegisterInDore.class);
    }

    /** The list's new registration with the national code; returns what the code screen starts, or null. */
    static Intent sendCode(ListOfRegisterInDore list, String mcode) throws Exception {
        // Opens the national-code screen from the list's new-registration tile.
        ActivityRegisterCodeMelli code = open(list, R.id.fl_newregister, ActivityRegisterCodeMelli.class);
        ((EditText) code.findViewById(R.id.ed_mcode)).setText(mcode);
        // Clears earlier toasts so the wait below can end only on a toast from this submit.
        ShadowToast.reset();
        code.findViewById(R.id.btn_submit).performClick();
        // The submit either finishes the screen or shows a toast, and both may come
        // asynchronously. The next started activity is then null when the code was refused.
        waitFor(() -> code.isFinishing() || ShadowToast.getLatestToast() != null);
        return shadowOf(code).getNextStartedActivity();
    }

    /**
     * Sets the spinner and then idles, so whatever the selection triggers runs before the next
     * step. fillPersonal relies on this when it picks a company and then that company's unit.
     */
    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * Expects the selected item's view to be a TextView.
     */
    static String selected(Activity a, int spinner) {
        return ((TextView) ((Spinner) a.findViewById(spinner)).getSelectedView()).getText().toString();
    }

    /** Taps the birth date and picks the Jalali date in the picker. */
    static void birth(ActivityRegisterFardi f, int year, int month, int day) {
        // Tapping the birth date opens the picker dialog, taken here as the latest dialog.
        f.findViewById(R.id.txt_birthday).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the first NumberPicker in the dialog and takes its parent. Its first three
        // children are set as year, month and day, in that order.
        ViewGroup pickers = (ViewGroup) find(dialog.getWindow().getDecorView(), NumberPicker.class).getParent();
        int[] value = {year, month, day};
        for (int i = 0; i < 3; i++) ((NumberPicker) pickers.getChildAt(i)).setValue(value[i]);
        // Confirming the dialog is what makes the form read the date and recompute the group.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills the personal form as an employee of the first company's first unit in Tehran, born 1390/1/15. */
    static void fillPersonal(ActivityRegisterFardi f, String name) {
        ((EditText) f.findViewById(R.id.ed_name)).setText(name);
        ((EditText) f.findViewById(R.id.ed_family)).setText("رضایی");
        ((EditText) f.findViewById(R.id.ed_father)).setText("حسن");
        ((EditText) f.findViewById(R.id.ed_personal)).setText("98765");
        // 1390/1/15 falls after the 1387/12/30 boundary of group 4 and before the 1390/12/29 one
        // of group 3, so the form gives group 3, which j89 expects on the server.
        birth(f, 1390, 1, 15);
        // Position 1 is the first entry after position 0, which the forms treat as nothing chosen.
        // formsRefuseWhatIsMissing shows this with the third field spinner.
        select(f, R.id.spincity, 1);
        select(f, R.id.spincompany, 1);
        select(f, R.id.spinsubcompany, 1);
    }

    /** Picks a picture for the text view's photo through the gallery intent it starts. */
    static void pickPhoto(ActivityRegisterReshte r, int textView, int image) throws Exception {
        // tap returns the intent the text view started, which must be a gallery pick.
        Intent pick = tap(r, textView);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The view id goes into the file name, so the two photos of one form don't overwrite each
        // other.
        File file = new File(r.getCacheDir(), "photo" + textView + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picked file's Uri back as the pick's result, as the gallery would.
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ImageView view = r.findViewById(image);
        // The 800-pixel-wide picture counts as loaded only once the ImageView shows a bitmap
        // scaled to 500 wide.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 500);
    }

    /** Chooses Quranic sciences, tafsir, picks both photos and submits; returns the list it opens. */
    static Intent fieldAndPhotos(ActivityRegisterReshte r) throws Exception {
        // Each level's choice fills the next spinner, so the three are set in order from the top.
        select(r, R.id.spincompany, 1);
        select(r, R.id.spinsubcompany, 1);
        select(r, R.id.spinsubsub, 1);
        pickPhoto(r, R.id.txtpersonalphoto, R.id.imgAvatar);
        pickPhoto(r, R.id.txtmelliphoto, R.id.imgMelli);
        r.findViewById(R.id.btn_submit).performClick();
        // next returns the intent the submit started; it is the courses list when the form is
        // accepted.
        return next(r);
    }

    /** J85 to J89 for the phone and national code: returns the courses list the submit opens. */
    static ListOfRegisterInDore register(String phone, String mcode, String name) throws Exception {
        // New code "fresh" to the server, so the personal form opens empty.
        ActivityRegisterFardi f = start(sendCode(courseList(phone), mcode), ActivityRegisterFardi.class);
        fillPersonal(f, name);
        f.findViewById(R.id.btn_submit).performClick();
        // The personal submit starts the field screen, and the field screen's submit starts the
        // list returned here.
        return start(fieldAndPhotos(start(next(f), ActivityRegisterReshte.class)), ListOfRegisterInDore.class);
    }

    static String row(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** J85: the courses tile, shown by the server's flag, leads through login to the courses list with only a verified phone; the kept phone skips login. */
    @Test
    public void j85_enterThroughLogin() throws Exception {
        ActivitySafheasli home = LaunchTest.launch();
        // The tile shows only once the server's flag arrives, so the test waits for it.
        waitFor(() -> home.findViewById(R.id.fl_doreha).getVisibility() == View.VISIBLE);
        courseList("09350001721");
        // The verified phone is kept even though the server holds no account for it.
        assertEquals("09350001721", storage.loadbaharPhone());
        assertNull(ReplacementServer.shared().state().accounts.userByPhone("09350001721"));
        // With the phone kept, the login screen forwards straight to the courses list.
        ActivityLogin again = open(LaunchTest.launch(), R.id.fl_doreha, ActivityLogin.class);
        assertEquals(ListOfRegisterInDore.class.getName(), next(again).getComponent().getClassName());

        // After logout, a phone whose server account has type 1 also gets through login and is
        // kept.
        storage.logout();
        ReplacementServer.shared().state().accounts.setType("09350001722", 1);
        courseList("09350001722");
        assertEquals("09350001722", storage.loadbaharPhone());
    }

    /** J86: my registrations show name, field and group, with no edit where the company allows none; the menu's exit forgets the phone. */
    @Test
    public void j86_myRegistrations() throws Exception {
        ListOfRegisterInDore list = courseList("09350001702");
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        // This phone has one registration on the server.
        assertEquals(1, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = holder(rows, 0);
        assertEquals("رضا احمدی", row(row, R.id.txt_name));
        assertEquals("ریاضی", row(row, R.id.txt_reshte));
        assertEquals("5", row(row, R.id.txt_group));
        // The edit area stays hidden because this registration's company allows no edit.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.lay_edit).getVisibility());

        // The menu's exit finishes the list and forgets the kept phone.
        menu(list, R.id.listmenu, R.id.exit);
        assertTrue(list.isFinishing());
        assertNull(storage.loadbaharPhone());
        ActivityLogin login = open(LaunchTest.launch(), R.id.fl_doreha, ActivityLogin.class);
        // With no kept phone, the login screen starts nothing and waits for a code.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** J87: a national code of ten digits is checked: already registered, an error, or on to the personal form with the companies and the old-data flag. */
    @Test
    public void j87_newRegistrationByCode() throws Exception {
        ListOfRegisterInDore list = courseList("09350001731");
        // Five digits fail the length check before any server call.
        assertNull(sendCode(list, "12345"));
        assertEquals("کد ملی باید 10 رقمی باشد.", toast());
        assertNull(sendCode(list, "0012345680"));
        assertEquals("قبلا با این کد ملی ثبت نام کرده اید", toast());
        // Ten characters pass the length check, but the server's answer gives only the generic
        // error.
        assertNull(sendCode(list, "12345abcde"));
        assertEquals("خطایی اتفاق افتاده است", toast());

        Intent fresh = sendCode(list, "2222222222");
        assertEquals(ActivityRegisterFardi.class.getName(), fresh.getComponent().getClassName());
        // The default is true, so this passes only if the extra is really set to false.
        assertFalse(fresh.getBooleanExtra("hasOld", true));
        // The companies and the draft registration travel in static fields of the personal form,
        // not in the intent.
        assertEquals(5, ActivityRegisterFardi.tempCompanyList.size());
        assertEquals("2222222222", ActivityRegisterFardi.tempdoreRegister.getMelliCode());
        assertEquals("09350001731", ActivityRegisterFardi.tempdoreRegister.getPhone());

        // A code with an earlier course opens the form with hasOld set and the code passed along.
        Intent old = sendCode(list, "0012345679");
        assertTrue(old.getBooleanExtra("hasOld", false));
        assertEquals("0012345679", old.getStringExtra("mcode"));
    }

    /** J88: the last course's data fill the form (relation, birth and its group, province, company and unit), which goes on to the field screen. */
    @Test
    public void j88_personalDataFromOldData() throws Exception {
        ActivityRegisterFardi f = start(sendCode(courseList("09350001703"), "0012345679"), ActivityRegisterFardi.class);
        // The old data arrive asynchronously, so the test waits for the name and then idles so the
        // spinners catch up.
        waitFor(() -> text(f, R.id.ed_name).equals("مریم"));
        idle();
        assertEquals("کریمی", text(f, R.id.ed_family));
        assertEquals("احمد کریمی", text(f, R.id.ed_parent));
        assertTrue(((CheckBox) f.findViewById(R.id.ch_child)).isChecked());
        assertEquals("1392/5/10", text(f, R.id.txt_birthday));
        assertEquals("گروه 2", text(f, R.id.tx_dategroup));
        assertEquals("اصفهان", selected(f, R.id.spincity));
        assertEquals("شرکت مادر البرز", selected(f, R.id.spincompany));
        assertEquals("واحد اصفهان", selected(f, R.id.spinsubcompany));

        f.findViewById(R.id.btn_submit).performClick();
        assertEquals(ActivityRegisterReshte.class.getName(), next(f).getComponent().getClassName());
        // The draft handed to the field screen carries the old registration's id, type, company
        // ids and birth group.
        assertEquals(1, ActivityRegisterReshte.tempdoreRegister.getId());
        assertEquals(0, ActivityRegisterReshte.tempdoreRegister.getType());
        assertEquals(12, ActivityRegisterReshte.tempdoreRegister.getSherkat());
        assertEquals(1, ActivityRegisterReshte.tempdoreRegister.getMainSherkat());
        assertEquals(2, ActivityRegisterReshte.tempdoreRegister.getGroup());
    }

    /**
     * J89 and J90: a field three levels deep and two photos, scaled to 500 wide, are uploaded with
     * the registration, which the list shows with its edit; the edit opens it prefilled with its
     * photos from the server, and a new card photo alone is uploaded again.
     */
    @Test
    public void j89_j90_registerThenEdit() throws Exception {
        // The registration is created for a new phone and code through the whole chain.
        ListOfRegisterInDore list = register("09350001751", "3333333333", "علی");
        JsonObject saved = courses.registration("3333333333");
        assertEquals("09350001751", saved.get("phone").getAsString());
        assertEquals("تفسیر", saved.get("reshteName").getAsString());
        assertEquals("واحد تهران", saved.get("sherkatName").getAsString());
        assertEquals(3, saved.get("group").getAsInt());
        // The portrait's name is the phone followed by five digits.
        assertTrue(saved.get("pic").getAsString().matches("p_09350001751_[0-9]{5}\\.jpg"));
        assertNotNull(courses.file(saved.get("card").getAsString()));

        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        RecyclerView.ViewHolder row = holder(rows, 0);
        assertEquals("علی رضایی", row(row, R.id.txt_name));
        assertEquals("تفسیر", row(row, R.id.txt_reshte));

        // Clears the queue so the next started activity is the one the edit tap starts.
        shadowOf(list).clearNextStartedActivities();
        row.itemView.findViewById(R.id.lay_edit).performClick();
        ActivityRegisterCodeMelli code = start(shadowOf(list).getNextStartedActivity(), ActivityRegisterCodeMelli.class);
        // From the edit, the code screen moves on by itself to the prefilled personal form.
        ActivityRegisterFardi f = start(next(code), ActivityRegisterFardi.class);
        idle();
        assertEquals("علی", text(f, R.id.ed_name));
        assertEquals("واحد تهران", selected(f, R.id.spinsubcompany));
        ((EditText) f.findViewById(R.id.ed_name)).setText("علیرضا");
        f.findViewById(R.id.btn_submit).performClick();
        ActivityRegisterReshte r = start(next(f), ActivityRegisterReshte.class);
        idle();
        assertEquals("علوم انسانی", selected(r, R.id.spincompany));
        assertEquals("علوم قرآنی", selected(r, R.id.spinsubcompany));
        assertEquals("تفسیر", selected(r, R.id.spinsubsub));
        ImageView avatar = r.findViewById(R.id.imgAvatar);
        // The portrait is loaded from the server, so the test waits until the avatar is no longer
        // the default drawable.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.defaultavatar);
        pickPhoto(r, R.id.txtmelliphoto, R.id.imgMelli);
        r.findViewById(R.id.btn_submit).performClick();
        assertEquals(ListOfRegisterInDore.class.getName(), next(r).getComponent().getClassName());
        JsonObject edited = courses.registration("3333333333");
        assertEquals("علیرضا", edited.get("name").getAsString());
        assertEquals(3, edited.get("group").getAsInt());
        // Only the card photo was picked again: the portrait's name is unchanged and the card's
        // name is new.
        assertEquals(saved.get("pic"), edited.get("pic"));
        assertFalse(saved.get("card").equals(edited.get("card")));
    }


    /** The birth date's group by its boundaries (today is no date), and what each form refuses before it goes on. */
    @Test
    public void formsRefuseWhatIsMissing() throws Exception {
        ActivityRegisterFardi f = start(sendCode(courseList("09350001761"), "4444444444"), ActivityRegisterFardi.class);
        // Each row is year, month, day and the expected group. The rows are the boundary dates
        // from group 1 down to group 5.
        int[][] dates = {{1394, 1, 1, 1}, {1393, 12, 29, 2}, {1390, 12, 29, 3}, {1387, 12, 30, 4}, {1383, 12, 30, 5}};
        for (int[] d : dates) {
            birth(f, d[0], d[1], d[2]);
            assertEquals("گروه " + d[3], text(f, R.id.tx_dategroup));
        }
        // Confirming the picker without changing it picks today, which the form refuses and shows
        // the group as a single space.
        f.findViewById(R.id.txt_birthday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("لطفا تاریخ را به درستی انتخاب کنید", toast());
        assertEquals(" ", text(f, R.id.tx_dategroup));

        // Submitting the empty form is refused before any other check.
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("لطفا تمامی فیلد ها را انتخاب کنید", toast());
        fillPersonal(f, "سارا");
        ((EditText) f.findViewById(R.id.ed_personal)).setText("123");
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("شماره پرسنلی حداقل باید 4 رقمی باشد.", toast());
        ((EditText) f.findViewById(R.id.ed_personal)).setText("1234");
        ((CheckBox) f.findViewById(R.id.ch_child)).setChecked(true);
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("لطفا تمامی فیلد ها را انتخاب کنید", toast());
        ((EditText) f.findViewById(R.id.ed_parent)).setText("حسن رضایی");
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("باید تایید کنید که تحت تکفل و در حال تحصیل می باشید.", toast());
        ((CheckBox) f.findViewById(R.id.ch_takafol)).setChecked(true);
        f.findViewById(R.id.btn_submit).performClick();
        ActivityRegisterReshte r = start(next(f), ActivityRegisterReshte.class);
        // Submitting as a child still gives type 0 in the draft.
        assertEquals(0, ActivityRegisterReshte.tempdoreRegister.getType());

        r.findViewById(R.id.btn_submit).performClick();
        assertEquals("لطفا تصاویر خواسته شده را به درستی انتخاب نمایید", toast());
        // a picked photo that can't be loaded is no photo
        shadowOf(r).receiveResult(tap(r, R.id.txtpersonalphoto), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(r.getCacheDir(), "none.png"))));
        pickPhoto(r, R.id.txtmelliphoto, R.id.imgMelli);
        select(r, R.id.spincompany, 1);
        select(r, R.id.spinsubcompany, 1);
        select(r, R.id.spinsubsub, 1);
        r.findViewById(R.id.btn_submit).performClick();
        assertEquals("لطفا تصاویر خواسته شده را به درستی انتخاب نمایید", toast());
        pickPhoto(r, R.id.txtpersonalphoto, R.id.imgAvatar);
        // Going back to position 0 on the last level keeps its spinner visible, and the form
        // refuses it as an unfinished choice.
        select(r, R.id.spinsubsub, 0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.spinsubsub).getVisibility());
        r.findViewById(R.id.btn_submit).performClick();
        assertEquals("لطفا همه موارد را به دقت انتخاب کنید", toast());
        // None of the refusals started another screen.
        assertNull(shadowOf(r).getNextStartedActivity());
    }
}
