// Stands in for the app's own server: the awards-and-money endpoints (awards, winners, pay requests, a user's score and cash).
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static ir.garvorio.bahar.stubs.server.AccountRoutes.notLoggedIn;
import static ir.garvorio.bahar.stubs.server.AccountRoutes.number;
import static ir.garvorio.bahar.stubs.server.AccountRoutes.reply;
import static ir.garvorio.bahar.stubs.server.AccountRoutes.text;

/**
 * Each endpoint tells the caller by its bearer token and gates by its type as the app does:
 * designing an award from 2 (the tools block), adding and removing winners from 5, an award's
 * state, everyone's pay requests and their answers from 6.
 */
final class AwardRoutes {
    private static final String NOT_ALLOWED = "شما اجازه این کار را ندارید.";

    private AwardRoutes() {
    }

    static void register(ReplacementServer server) {
        ServerState st = server.state();
        Accounts ac = st.accounts;
        Awards aw = st.awards;
        server.api("v2/trytoget_activeawards.php", (ex, in) -> ac.bearer(ex) == null ? notLoggedIn() : awards(aw, in));
        server.api("v2/tryto_designaward.php", (ex, in) -> design(aw, ac.bearer(ex), in));
        server.api("v2/trytoget_anawardwinners.php", (ex, in) -> ac.bearer(ex) == null ? notLoggedIn() : winners(ac, aw, in));
        server.api("v2/tryto_changeStateOfAward.php", (ex, in) -> awardState(aw, ac.bearer(ex), in));
        server.api("v2/tryto_addUserToWinnersOfAnAward.php", (ex, in) -> addWinner(ac, aw, ac.bearer(ex), in));
        server.api("v2/tryto_removeUserFromWinners.php", (ex, in) -> removeWinner(aw, ac.bearer(ex), in));
        server.api("v2/tryto_sendoneprequest.php", (ex, in) -> sendRequest(ac, aw, ac.bearer(ex), in));
        server.api("v2/trytoget_payreq.php", (ex, in) -> requests(ac, aw, ac.bearer(ex), in));
        server.api("v2/tryto_changePRState.php", (ex, in) -> answerRequest(ac, aw, ac.bearer(ex), in));
    }

    static boolean below(JsonObject user, int type) {
        return user.get("type").getAsInt() < type;
    }

    /** The awards that end on or after the first day of the previous Jalali month ("prevm"), newest first. */
    static JsonObject awards(Awards aw, JsonObject in) {
        String from = text(in, "prevm").substring(0, 10);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : aw.awards) {
            if (Awards.shamsi(a.get("hh_datetime").getAsString()).substring(0, 10).compareTo(from) >= 0) list.add(a);
        }
        list.sort(Comparator.comparingInt((JsonObject a) -> a.get("hh_id").getAsInt()).reversed());
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return reply(false, out.toString());
    }

    /** The app's Award as Gson writes it: title, desc, datetime ("yyyy-MM-dd HH:mm:ss"), qid, state. */
    static JsonObject design(Awards aw, JsonObject user, JsonObject in) {
        if (user == null) return notLoggedIn();
        if (below(user, 2)) return reply(true, NOT_ALLOWED);
        String end = text(in, "datetime");
        if (!end.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) return reply(true, "لطفا زمان اتمام جایزه را مشخص نمایید");
        aw.addAward(text(in, "title"), text(in, "desc"), end, number(in, "qid"), number(in, "state"));
        return reply(false, "جایزه ثبت شد.");
    }

    /** The award's winners as {jid, uid, name, desc}, with each user's present name. */
    static JsonObject winners(Accounts ac, Awards aw, JsonObject in) {
        JsonArray out = new JsonArray();
        for (JsonObject w : aw.winners) {
            if (w.get("jid").getAsInt() != number(in, "jid")) continue;
            JsonObject user = ac.byId(w.get("uid").getAsString());
            JsonObject row = w.deepCopy();
            row.addProperty("name", user == null ? "" : user.get("name").getAsString());
            row.addProperty("desc", "");
            out.add(row);
        }
        return reply(false, out.toString());
    }

    static JsonObject awardState(Awards aw, JsonObject admin, JsonObject in) {
        if (admin == null) return notLoggedIn();
        if (below(admin, 6)) return reply(true, NOT_ALLOWED);
        JsonObject award = aw.award(number(in, "jid"));
        if (award == null) return reply(true, "جایزه یافت نشد.");
        award.addProperty("hh_state", number(in, "state"));
        return reply(false, "وضعیت جایزه تغییر کرد.");
    }

    static JsonObject addWinner(Accounts ac, Awards aw, JsonObject admin, JsonObject in) {
        if (admin == null) return notLoggedIn();
        if (below(admin, 5)) return reply(true, NOT_ALLOWED);
        if (aw.award(number(in, "jid")) == null) return reply(true, "جایزه یافت نشد.");
        if (ac.byId(text(in, "uid")) == null) return reply(true, "کاربر یافت نشد.");
        if (!aw.addWinner(number(in, "jid"), text(in, "uid"))) return reply(true, "این کاربر قبلا به برندگان این جایزه اضافه شده است.");
        return reply(false, "کاربر به برندگان اضافه شد.");
    }

    static JsonObject removeWinner(Awards aw, JsonObject admin, JsonObject in) {
        if (admin == null) return notLoggedIn();
        if (below(admin, 5)) return reply(true, NOT_ALLOWED);
        JsonObject winner = aw.winner(number(in, "jid"), text(in, "uid"));
        if (winner == null) return reply(true, "این کاربر در میان برندگان این جایزه نیست.");
        aw.winners.remove(winner);
        return reply(false, "کاربر از برندگان حذف شد.");
    }

    /**
     * A payout of the sender's own cash (types 0 top-up card, 1 card to card, 2 charity, 3 support
     * of the app), at least 5000 and no more than the cash, which it takes at once.
     */
    static JsonObject sendRequest(Accounts ac, Awards aw, JsonObject user, JsonObject in) {
        if (user == null) return notLoggedIn();
        int price = number(in, "jprice"), type = number(in, "type");
        if (type < 0 || type > 3 || price < 5000) return reply(true, "مبلغ را به درستی وارد نمایید");
        if (price > user.get("cash").getAsInt()) return reply(true, "مبلغ درخواستی از موجودی بیشتر است");
        int id = ServerState.nextId(aw.payRequests, "ba_id");
        JsonObject t = ac.addTransaction(user, user.get("id").getAsString(), price, 0, "درخواست برداشت شماره " + id, 3, 0, 1);
        JsonObject r = new JsonObject();
        r.addProperty("ba_id", id);
        r.addProperty("ba_uid", user.get("id").getAsString());
        r.addProperty("ba_adminuid", "");
        r.addProperty("ba_price", price);
        r.addProperty("ba_shomare", text(in, "number"));
        r.addProperty("ba_desc", text(in, "desc"));
        r.addProperty("ba_mdate", t.get("es_mdate").getAsString());
        r.addProperty("ba_shdate", t.get("es_shdate").getAsString());
        r.addProperty("ba_state", 0);
        r.addProperty("ba_admindesc", "");
        r.addProperty("ba_userseen", 1);
        r.addProperty("ba_type", type);
        r.addProperty("ba_answermdate", "");
        r.addProperty("ba_answershdate", "");
        aw.payRequests.add(r);
        return reply(false, "درخواست ثبت شد.");
    }

    /**
     * One user's requests ("uid"), or everyone's ("all") for an admin, newest first, with each
     * requester's name and phone; listing one's own marks its answers seen.
     */
    static JsonObject requests(Accounts ac, Awards aw, JsonObject viewer, JsonObject in) {
        if (viewer == null) return notLoggedIn();
        String uid = text(in, "uid");
        boolean own = viewer.get("id").getAsString().equals(uid);
        if (!own && below(viewer, 6)) return reply(true, NOT_ALLOWED);
        JsonArray out = new JsonArray();
        for (int i = aw.payRequests.size() - 1; i >= 0; i--) {
            JsonObject r = aw.payRequests.get(i);
            if (!uid.equals("all") && !r.get("ba_uid").getAsString().equals(uid)) continue;
            JsonObject row = r.deepCopy();
            JsonObject user = ac.byId(r.get("ba_uid").getAsString());
            row.addProperty("name", user.get("name").getAsString());
            row.addProperty("phone", user.get("phone").getAsString());
            out.add(row);
            if (own) r.addProperty("ba_userseen", 1);
        }
        return reply(false, out.toString());
    }

    /**
     * An admin sets a request pending (0), done (1) or rejected (2) with a reply; rejecting gives
     * the amount back, and taking a rejection back takes it again.
     */
    static JsonObject answerRequest(Accounts ac, Awards aw, JsonObject admin, JsonObject in) {
        if (admin == null) return notLoggedIn();
        if (below(admin, 6)) return reply(true, NOT_ALLOWED);
        JsonObject r = null;
        for (JsonObject p : aw.payRequests) if (p.get("ba_id").getAsInt() == number(in, "prid")) r = p;
        int state = number(in, "state");
        if (r == null || state < 0 || state > 2) return reply(true, "درخواست یافت نشد.");
        int before = r.get("ba_state").getAsInt();
        if ((before == 2) != (state == 2)) {
            ac.addTransaction(ac.byId(r.get("ba_uid").getAsString()), admin.get("id").getAsString(), r.get("ba_price").getAsInt(), 0,
                    (state == 2 ? "بازگشت مبلغ درخواست برداشت شماره " : "درخواست برداشت شماره ") + r.get("ba_id").getAsInt(),
                    3, 0, state == 2 ? 0 : 1);
        }
        String now = ServerState.now();
        r.addProperty("ba_state", state);
        r.addProperty("ba_admindesc", text(in, "admindesc"));
        r.addProperty("ba_adminuid", admin.get("id").getAsString());
        r.addProperty("ba_answermdate", now);
        r.addProperty("ba_answershdate", Awards.shamsi(now));
        r.addProperty("ba_userseen", 0);
        return reply(false, "وضعیت درخواست تغییر کرد.");
    }
}
