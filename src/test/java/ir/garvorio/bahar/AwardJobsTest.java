/*
 * Tests the award, cash and payout screens against the replacement server's in-memory accounts and
 * awards. Users log in at a role level through AccountJobsTest.member and act through their
 * dashboards, while the tests seed awards directly and read balances and award state straight from
 * the server. Server answers come back on request-queue threads, so every check first waits for a
 * toast or for all progress dialogs to close. The session lives in shared storage, so a test logs
 * out before logging in as another user.
 */
package ir.garvorio.bahar;

import static ir.garvorio.bahar.AccountJobsTest.member;
import static ir.garvorio.bahar.AccountJobsTest.next;
import static ir.garvorio.bahar.AccountJobsTest.profileOf;
import static ir.garvorio.bahar.AccountJobsTest.start;
import static ir.garvorio.bahar.AccountJobsTest.toast;
import static ir.garvorio.bahar.HomeJobsTest.holder;
import static ir.garvorio.bahar.HomeJobsTest.open;
import static ir.garvorio.bahar.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityAwardList;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityClients;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityDesignAward;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityModiriatMailha;
import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityTarakonesh;
import ir.garvorio.bahar.helpers.SharedStorageUtils;
import ir.garvorio.bahar.stubs.keystore.AndroidKeyStoreStub;
import ir.garvorio.bahar.stubs.server.Accounts;
import ir.garvorio.bahar.stubs.server.Awards;
import ir.garvorio.bahar.stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AwardJobsTest {
    /**
     * Logged in at level 6 wherever a test needs an admin, whether to give money or to manage
     * requests and awards.
     */
    private static final String ADMIN = "09360000001";
    /**
     * Server-side account state, read to check a user's cash after payouts and rejections.
     */
    private Accounts accounts;
    /**
     * Server-side award state, seeded directly so tests need not design awards through the app.
     */
    private Awards awards;

    @Before
    public void setUp() {
        AndroidKeyStoreStub.install();
        // Both fields come from the server's shared state, so they see changes the app makes
        // through requests.
        accounts = ReplacementServer.shared().state().accounts;
        awards = ReplacementServer.shared().state().awards;
    }

    @After
    public void tearDown() throws Exception {
        HomeJobsTest.settle();
    }

    static String shown(View view, int id) {
        // Reads a TextView's text by id from a row, a dialog or a window's decor view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    interface Action {
        /**
         * Unlike Runnable, this lets lambdas that click through dialogs throw checked exceptions.
         */
        void run() throws Exception;
    }

    /** Does the action and returns the text of the toast it leads to. */
    static String toastOf(Action action) throws Exception {
        // Cleared first so a toast left by an earlier step is never taken as this action's answer.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return toast();
    }

    /** Waits until the server has answered every request that shows a progress dialog. */
    static void answered() throws InterruptedException {
        // Requests that show a progress dialog close it when the answer arrives, so no dialog
        // showing means all answers are in.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The row of the list whose view id shows the text, or null. */
    static View row(RecyclerView list, int id, String text) throws InterruptedException {
        // Rows are read only after the server answers. The first row whose text matches exactly is
        // returned, and null lets a test show that an award is not listed.
        answered();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = holder(list, i).itemView;
            if (shown(row, id).equals(text)) return row;
        }
        return null;
    }

    /** The list the latest dialog shows, once the server has answered. */
    static RecyclerView dialogList() throws InterruptedException {
        answered();
        // The latest dialog's list is found by searching its decor view for the first
        // RecyclerView.
        return AccountJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
    }

    /** The awards tile's list, opened from the dashboard. */
    static ActivityAwardList awardList(ActivityClients clients) throws Exception {
        // Clears earlier starts so next(clients) returns the award list's intent.
        shadowOf(clients).clearNextStartedActivities();
        clients.findViewById(R.id.fl_javayez).performClick();
        return start(next(clients), ActivityAwardList.class);
    }

    /** A member who has logged in through the app once (so has a name) and logged out; returns its id. */
    static String memberId(String phone) throws Exception {
        // Logging in at level 1 through the app gives the account its name; the id then comes from
        // the server's record for the phone.
        member(phone, 1);
        new SharedStorageUtils(RuntimeEnvironment.getApplication()).logout();
        return ReplacementServer.shared().state().accounts.userByPhone(phone).get("id").getAsString();
    }

    /** An admin gives the phone's user the amount from the user's profile (J74) and logs out. */
    static void giveMoney(String phone, int amount) throws Exception {
        // Opens the user's profile with the admin logged in, from which the add-money dialog is
        // shown.
        ActivityProfile profile = profileOf(phone, ADMIN, 6);
        profile.findViewById(R.id.imgAddPrice).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_price)).setText(amount + "");
        assertEquals("با موفقیت انجام شد", toastOf(() -> dialog.findViewById(R.id.btn_submit_price).performClick()));
        // Logs the admin out so the test's next login is the user.
        new SharedStorageUtils(RuntimeEnvironment.getApplication()).logout();
    }

    /** Fills the payout dialog of the cash screen and sends it; returns the toast it leads to. */
    static String requestPayout(ActivityTarakonesh cash, int type, int price, String number, String desc) throws Exception {
        cash.findViewById(R.id.btn_pay_request).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_requset_types)).setSelection(type);
        // a top-up card's amount is one of the buttons
        if (type == 0) dialog.findViewById(R.id.btn_10000).performClick();
        else ((EditText) dialog.findViewById(R.id.ed_price)).setText(price + "");
        ((EditText) dialog.findViewById(R.id.ed_number)).setText(number);
        ((EditText) dialog.findViewById(R.id.ed_desc)).setText(desc);
        // The toast text is returned so the test can assert both refusals and success.
        return toastOf(() -> dialog.findViewById(R.id.btn_request).performClick());
    }

    /** The cash screen from the dashboard's cash tile, once its transactions are listed. */
    static ActivityTarakonesh cashOf(ActivityClients clients) throws Exception {
        ActivityTarakonesh cash = open(clients, R.id.fl_cash, ActivityTarakonesh.class);
        // The transaction list arrives from the server, so the screen is returned only after it
        // loads.
        answered();
        return cash;
    }

    /** The live network threads of the request queues. */
    static long dispatchers() {
        // Counts Volley's live network threads, so a test can check that request queues stop after
        // their answers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** J69: the awards tile lists the awards of this and last month; a row shows its winners. */
    @Test
    public void j69_awardsAndWinners() throws Exception {
        String winner = memberId("09360000011");
        // An award ending in 2099 is listed; the one that ended in 2000 is not.
        JsonObject award = awards.addAward("جایزه حفظ جزء سی", "به نفرات برتر", "2099-01-01 00:00:00", 0, 1);
        awards.addAward("جایزه قدیمی", "", "2000-01-01 00:00:00", 0, 1);
        awards.addWinner(award.get("hh_id").getAsInt(), winner);

        // Viewed by a level-1 member, who sees the award but cannot delete winners.
        RecyclerView rows = awardList(member("09360000012", 1)).findViewById(R.id.recyclerview);
        assertNull(row(rows, R.id.txt_title, "جایزه قدیمی"));
        View row = row(rows, R.id.txt_title, "جایزه حفظ جزء سی");
        // A running award shows the active state text.
        assertEquals("فعال", shown(row, R.id.txt_value));
        row.performClick();
        RecyclerView winners = dialogList();
        assertEquals(1, winners.getAdapter().getItemCount());
        assertEquals("کاربر 09360000011", shown(holder(winners, 0).itemView, R.id.txt_name));
        // The delete icon on a winner is hidden at level 1.
        assertEquals(View.GONE, holder(winners, 0).itemView.findViewById(R.id.img_delete).getVisibility());
    }

    /**
     * J71 and J72: the cash tile lists the transactions; the payout dialog checks the amount and
     * number, and a card-to-card payout takes the amount and shows among the pay requests and in
     * the dashboard's cash; each request's queue stops once it is answered.
     */
    @Test
    public void j71_j72_transactionsAndPayout() throws Exception {
        String phone = "09360000021";
        giveMoney(phone, 50000);
        ActivityClients clients = member(phone, 1);
        // The dashboard shows the balance with a thousands separator: 50000 shows as 50,000.
        waitFor(() -> ((TextView) clients.findViewById(R.id.txtcash)).getText().toString().equals("موجودی جوایز: 50,000"));
        ActivityTarakonesh cash = cashOf(clients);
        RecyclerView rows = cash.findViewById(R.id.recyclerview);
        assertEquals("+50,000 تومان", shown(holder(rows, 0).itemView, R.id.txt_value));
        // Baseline thread count, taken before the payout requests open queues of their own.
        long threads = dispatchers();

        // 60,000 is more than the 50,000 balance, so the request is refused.
        assertEquals("مبلغ درخواستی از موجودی بیشتر است", requestPayout(cash, 1, 60000, "6037991234567890", "علی"));
        // A top-up card's number must have 11 digits; this one has 10.
        assertEquals("شماره سیمکارت وارد شده باید 11 رقمی باشد", requestPayout(cash, 0, 10000, "0912000000", ""));
        assertEquals("با موفقیت انجام شد", requestPayout(cash, 1, 40000, "6037991234567890", "علی رضایی"));
        answered();
        // After a 40,000 card-to-card payout, 50,000 − 40,000 = 10,000 remains, and the cash
        // screen shows it.
        assertEquals("10,000 اعتبار", shown(cash.getWindow().getDecorView(), R.id.tv_cash));
        View request = holder(rows, 0).itemView;
        assertEquals("40,000 تومان", shown(request, R.id.txt_price));
        assertEquals("کارت به کارت", shown(request, R.id.txt_type));
        // The server deducted the amount when the request was made.
        assertEquals(10000, accounts.userByPhone(phone).get("cash").getAsInt());
        // Tapping the score refreshes the dashboard's balance from the server.
        clients.findViewById(R.id.txtscore).performClick();
        waitFor(() -> ((TextView) clients.findViewById(R.id.txtcash)).getText().toString().equals("موجودی جوایز: 10,000"));
        // The thread count falls back to the baseline once every request has been answered.
        waitFor(() -> dispatchers() <= threads);

        RecyclerView transactions = cashOf(clients).findViewById(R.id.recyclerview);
        assertEquals(2, transactions.getAdapter().getItemCount());
        // Reopened, the list has two entries with the newest, the −40,000 payout, first.
        assertEquals("-40,000 تومان", shown(holder(transactions, 0).itemView, R.id.txt_value));
    }

    /**
     * J73: financial management lists everyone's requests; rejecting one with a reply gives the
     * amount back, and the requester sees the answer on the dashboard and among the pay requests.
     */
    @Test
    public void j73_financialManagement() throws Exception {
        String phone = "09360000031";
        giveMoney(phone, 30000);
        // Type 2 needs no number; the unique description is how the admin finds this request.
        assertEquals("با موفقیت انجام شد", requestPayout(cashOf(member(phone, 1)), 2, 20000, "", "صدقه j73"));
        new SharedStorageUtils(RuntimeEnvironment.getApplication()).logout();

        ActivityClients admin = member(ADMIN, 6);
        // The admin's unseen-requests badge appears once the pending request is counted.
        waitFor(() -> admin.findViewById(R.id.tv_unseenpradmin).getVisibility() == View.VISIBLE);
        ActivityModiriatMailha list = open(admin, R.id.fl_maali, ActivityModiriatMailha.class);
        View row = row(list.findViewById(R.id.recyclerview), R.id.txt_desc, "صدقه j73");
        assertEquals("درحال بررسی", shown(row, R.id.txt_state));
        // The state icon opens the review dialog for the requester.
        row.findViewById(R.id.img_state).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("کاربر " + phone, shown(dialog.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("موبایل: " + phone, shown(dialog.getWindow().getDecorView(), R.id.tv_phone));
        ((RadioButton) dialog.findViewById(R.id.rbcancel)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.ed_admindesc)).setText("صدقه را خودتان بدهید");
        // Saving the rejection with a reply is confirmed by toast.
        assertEquals("با موفقیت انجام شد", toastOf(() -> dialog.findViewById(R.id.btnSave).performClick()));
        assertEquals("رد شده", shown(row(list.findViewById(R.id.recyclerview), R.id.txt_desc, "صدقه j73"), R.id.txt_state));
        // Rejection gives the amount back: 30,000 − 20,000 + 20,000 = 30,000.
        assertEquals(30000, accounts.userByPhone(phone).get("cash").getAsInt());
        new SharedStorageUtils(RuntimeEnvironment.getApplication()).logout();

        ActivityClients user = member(phone, 1);
        // The requester's dashboard counts one answered request not yet seen.
        waitFor(() -> shown(user.getWindow().getDecorView(), R.id.tv_unseenpreq).equals("1"));
        ActivityTarakonesh cash = cashOf(user);
        ((RadioButton) cash.findViewById(R.id.radiopayreq)).setChecked(true);
        RecyclerView rows = cash.findViewById(R.id.recyclerview);
        // Switching to pay requests reloads from the server, so rows are read after it answers.
        answered();
        assertEquals("30,000 اعتبار", shown(cash.getWindow().getDecorView(), R.id.tv_cash));
        assertEquals("پاسخ: صدقه را خودتان بدهید", shown(holder(rows, 0).itemView, R.id.txt_admindesc));
        assertEquals("رد شده", shown(holder(rows, 0).itemView, R.id.txt_state));
        // a row that showed the rejected request, bound again to a pending one
        assertEquals("با موفقیت انجام شد", requestPayout(cash, 2, 10000, "", "صدقه دوم"));
        // The new pending request takes position 0, so the rejected one moves to position 1.
        RecyclerView.ViewHolder rejected = holder(rows, 1);
        assertEquals("رد شده", shown(rejected.itemView, R.id.txt_state));
        // Binding the rejected row's holder to the pending request must replace the state text,
        // not keep the old one.
        rows.getAdapter().bindViewHolder(rejected, 0);
        assertEquals("درحال بررسی", shown(rejected.itemView, R.id.txt_state));
    }

    /** J73's gate: below an admin, financial management gets the server's refusal and shows no request. */
    @Test
    public void financialManagementNeedsAnAdmin() throws Exception {
        ActivityClients designer = member("09360000032", 2);
        // An array slot lets the lambda hand back the screen, since a captured local variable must
        // stay effectively final.
        ActivityModiriatMailha[] list = new ActivityModiriatMailha[1];
        // At level 2 the server refuses the list, and the refusal arrives as a toast.
        assertEquals("شما اجازه این کار را ندارید.", toastOf(() -> list[0] = open(designer, R.id.fl_maali, ActivityModiriatMailha.class)));
        // With no requests, the screen shows its empty view.
        assertEquals(View.VISIBLE, list[0].findViewById(R.id.txt_empty).getVisibility());
    }

    /** J82: a designer's award needs an end date and a quiz id that is a number; the one picked is shown as year/month/day and kept, active, with its quiz. */
    @Test
    public void j82_designAward() throws Exception {
        ActivityClients designer = member("09360000041", 2);
        ActivityDesignAward design = open(designer, R.id.fl_designaward, ActivityDesignAward.class);
        ((EditText) design.findViewById(R.id.ed_onvan)).setText("جایزه j82");
        ((EditText) design.findViewById(R.id.ed_desc)).setText("برای ده نفر اول");
        ((EditText) design.findViewById(R.id.ed_qid)).setText("12345678901");
        // An 11-digit quiz id is refused, while "12" passes the id check and the date check is
        // reached next.
        assertEquals("شناسه آزمون را به درستی وارد نمایید", toastOf(() -> design.findViewById(R.id.btn_start).performClick()));
        ((EditText) design.findViewById(R.id.ed_qid)).setText("12");
        assertEquals("لطفا زمان اتمام جایزه را مشخص نمایید", toastOf(() -> design.findViewById(R.id.btn_start).performClick()));

        // Opens the date picker and accepts its preset date unchanged.
        design.findViewById(R.id.txt_expirediate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-thread work so the chosen date is written back to the field.
        AccountJobsTest.idle();
        // Shown as year/month/day, with month and day allowed one or two digits.
        assertTrue(((TextView) design.findViewById(R.id.txt_expirediate)).getText().toString().matches("\\d{4}/\\d{1,2}/\\d{1,2}"));
        assertEquals("با موفقیت ثبت شد.", toastOf(() -> design.findViewById(R.id.btn_start).performClick()));
        View row = row(awardList(designer).findViewById(R.id.recyclerview), R.id.txt_title, "جایزه j82");
        assertEquals("فعال", shown(row, R.id.txt_value));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // The award list shows the deadline as the picked day in yyyy-MM-dd form at midnight,
        // unlike the picker's display.
        assertEquals("مهلت: " + today + " 00:00:00", shown(row, R.id.txt_date));
    }

    /** J83: a moderator removes a winner from the award's winners. */
    @Test
    public void j83_removeWinner() throws Exception {
        String winner = memberId("09360000051");
        JsonObject award = awards.addAward("جایزه j83", "", "2099-01-01 00:00:00", 0, 1);
        awards.addWinner(award.get("hh_id").getAsInt(), winner);

        // Level 5 is enough to see and use the delete icon on winners.
        RecyclerView rows = awardList(member("09360000052", 5)).findViewById(R.id.recyclerview);
        row(rows, R.id.txt_title, "جایزه j83").performClick();
        RecyclerView winners = dialogList();
        View delete = holder(winners, 0).itemView.findViewById(R.id.img_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals("با موفقیت انجام شد", toastOf(delete::performClick));
        // Deleting empties the dialog's list straight away.
        assertEquals(0, winners.getAdapter().getItemCount());
        // With no winners, clicking the award shows a toast instead of the winners dialog.
        assertEquals("هنوز برنده ای برای این جایزه ثبت نشده است", toastOf(() -> row(rows, R.id.txt_title, "جایزه j83").performClick()));
    }

    /**
     * J84: an admin adds a user to an award's winners from the list opened for that user (as the
     * rank rows open it), once only, and ends the award from its state.
     */
    @Test
    public void j84_addWinnerAndChangeState() throws Exception {
        String uid = memberId("09360000061");
        JsonObject award = awards.addAward("جایزه j84", "", "2099-01-01 00:00:00", 0, 1);
        // The admin's list is kept to change the award's state afterwards.
        ActivityAwardList list = awardList(member(ADMIN, 6));

        // These extras open the list in add mode for the given user, so clicking a row adds a
        // winner instead of showing winners.
        Intent forAdd = new Intent(list, ActivityAwardList.class).putExtra("uidForAdd", uid).putExtra("isForAdd", true);
        ActivityAwardList add = Robolectric.buildActivity(ActivityAwardList.class, forAdd).setup().get();
        View row = row(add.findViewById(R.id.recyclerview), R.id.txt_title, "جایزه j84");
        // The same row is clicked and confirmed twice: the first adds the user and the second is
        // refused as a duplicate.
        for (String answer : new String[]{"کاربر به برندگان اضافه شد", "این کاربر قبلا به برندگان این جایزه اضافه شده است."}) {
            row.performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(answer, toastOf(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        }

        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // The admin changes the award's state by clicking its state text, which ends the award.
        row(rows, R.id.txt_title, "جایزه j84").findViewById(R.id.txt_value).performClick();
        answered();
        assertEquals("پایان یافته", shown(row(rows, R.id.txt_title, "جایزه j84"), R.id.txt_value));
        // The assertion reads the object addAward returned, so the server's state change shows up
        // in it.
        assertEquals(0, award.get("hh_state").getAsInt());
    }
}
