// Stands in for the app's own server: the awards its designers offer, their winners, and the users' pay requests (payouts of the award cash).
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Awards are kept with the keys the award list reads (hh_...), winners as {jid, uid} and pay
 * requests with the keys the pay request lists read (ba_...). A pay request holds its amount
 * from the user's cash, as a transaction in {@link Accounts}, unless it is rejected.
 */
public class Awards {
    final List<JsonObject> awards = new ArrayList<>();
    final List<JsonObject> winners = new ArrayList<>();
    final List<JsonObject> payRequests = new ArrayList<>();
    /** The server's state, whose lock every request holds. */
    private final Object lock;

    Awards(Object lock) {
        this.lock = lock;
    }

    /** A new award from now to the end date ("yyyy-MM-dd HH:mm:ss"); state 1 is active, 0 not. */
    public JsonObject addAward(String title, String desc, String endDate, int qid, int state) {
        synchronized (lock) {
            JsonObject a = new JsonObject();
            a.addProperty("hh_id", ServerState.nextId(awards, "hh_id"));
            a.addProperty("hh_title", title);
            a.addProperty("hh_desc", desc);
            a.addProperty("hh_registeddate", ServerState.now());
            a.addProperty("hh_datetime", endDate);
            a.addProperty("hh_qid", qid);
            a.addProperty("hh_state", state);
            awards.add(a);
            return a;
        }
    }

    JsonObject award(int id) {
        for (JsonObject a : awards) if (a.get("hh_id").getAsInt() == id) return a;
        return null;
    }

    /** Adds the user to the award's winners; false when the user is one already. */
    public boolean addWinner(int awardId, String uid) {
        synchronized (lock) {
            if (winner(awardId, uid) != null) return false;
            JsonObject w = new JsonObject();
            w.addProperty("jid", awardId);
            w.addProperty("uid", uid);
            winners.add(w);
            return true;
        }
    }

    JsonObject winner(int awardId, String uid) {
        for (JsonObject w : winners) {
            if (w.get("jid").getAsInt() == awardId && w.get("uid").getAsString().equals(uid)) return w;
        }
        return null;
    }

    /** The requests in state 0, which wait for an admin. */
    int pending() {
        int count = 0;
        for (JsonObject r : payRequests) if (r.get("ba_state").getAsInt() == 0) count++;
        return count;
    }

    /** The user's requests an admin has answered since the user last listed them. */
    int unseenAnswers(String uid) {
        int count = 0;
        for (JsonObject r : payRequests) {
            if (r.get("ba_uid").getAsString().equals(uid) && r.get("ba_userseen").getAsInt() == 0) count++;
        }
        return count;
    }

    /** "yyyy/MM/dd HH:mm" in the Jalali calendar for a "yyyy-MM-dd HH:mm:ss" date. */
    static String shamsi(String date) {
        int[] j = PersianCalendar.gregorianToJalali(Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(5, 7)), Integer.parseInt(date.substring(8, 10)));
        return String.format("%d/%02d/%02d %s", j[0], j[1], j[2], date.substring(11, 16));
    }
}
