// Stands in for the app's own server: its users (by phone, with id, token and role), the login codes its SMS gateway would text, profile photos, medals, levels and award-cash transactions.
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * A user is kept as the app's user object (id, name, phone, age, mahfoozat, citycode, jensiat,
 * type, mb_score, avatarid, completed, chphone, the five counters, hamihefz, khademolqoran, token)
 * plus its award cash; medals, sath and the level bounds are worked out from the counters, the
 * seed's medal stages and level thresholds whenever a user is answered. Other areas reach the
 * users through {@link ServerState#accounts} and tell the caller by {@link #bearer}.
 */
public class Accounts {
    /** The counter each medal type (1..6) counts: score, quizzes, all-correct quizzes, top ten, top three, first. */
    static final String[] MEDAL_COUNTERS = {"mb_score", "QuizCount", "CorrectCount", "Count3Rank", "Count2Rank", "Count1Rank"};

    final List<JsonObject> users = new ArrayList<>();
    /** Medal stages from the seed (mb_type, mb_level, mb_var_count, mb_text), by ascending mb_var_count. */
    final List<JsonObject> medalStages = new ArrayList<>();
    /** The fewest medals of each level (sath), from the seed. */
    final int[] levels;
    /** Award-cash entries, with the keys the transactions list reads (es_...). */
    final List<JsonObject> transactions = new ArrayList<>();
    /** Profile photos by user id, as uploaded. */
    final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Phones whose code was confirmed and that may log in or register once. */
    final Set<String> verified = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    /** The server's state, whose lock every request holds. */
    private final Object lock;

    Accounts(JsonObject seed, Object lock) {
        this.lock = lock;
        for (JsonElement stage : seed.getAsJsonArray("medalStages")) medalStages.add(stage.getAsJsonObject());
        medalStages.sort(Comparator.comparingInt(s -> s.get("mb_var_count").getAsInt()));
        JsonArray levelSeed = seed.getAsJsonArray("levels");
        levels = new int[levelSeed.size()];
        for (int i = 0; i < levels.length; i++) levels[i] = levelSeed.get(i).getAsInt();
    }

    /** The code last "texted" to the phone, or null; the gateway also prints it to the console. */
    public String codeSentTo(String phone) {
        synchronized (lock) {
            return codes.get(phone);
        }
    }

    /**
     * Gives the phone's user a role, as the operator does; a phone with no user yet gets one with
     * an empty profile, which the app has the user complete on the first login.
     */
    public void setType(String phone, int type) {
        synchronized (lock) {
            JsonObject user = byPhone(phone);
            if (user == null) {
                user = newUser(phone);
                user.addProperty("completed", 0);
            }
            user.addProperty("type", type);
        }
    }

    /** Sets one of the user's numbers, e.g. mb_score or QuizCount, as the quizzes would. */
    public void setCount(String phone, String key, int value) {
        synchronized (lock) {
            byPhone(phone).addProperty(key, value);
        }
    }

    /** A copy of the phone's user as kept (cash included), or null. */
    public JsonObject userByPhone(String phone) {
        synchronized (lock) {
            JsonObject user = byPhone(phone);
            return user == null ? null : user.deepCopy();
        }
    }

    JsonObject byPhone(String phone) {
        for (JsonObject u : users) if (u.get("phone").getAsString().equals(phone)) return u;
        return null;
    }

    JsonObject byId(String id) {
        for (JsonObject u : users) if (u.get("id").getAsString().equals(id)) return u;
        return null;
    }

    /** The user whose token the request's "Authorization: Bearer" header carries, or null. */
    JsonObject bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        String token = auth.substring("Bearer ".length());
        for (JsonObject u : users) if (!token.isEmpty() && u.get("token").getAsString().equals(token)) return u;
        return null;
    }

    /** A new six-digit code for the phone, replacing the one before. */
    String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** "true" when the code is the one sent (it is used up), "false" when not, "no" when none was sent. */
    String checkCode(String phone, String code) {
        String sent = codes.get(phone);
        if (sent == null) return "no";
        if (!sent.equals(code)) return "false";
        codes.remove(phone);
        verified.add(phone);
        return "true";
    }

    JsonObject newUser(String phone) {
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(users.size() + 1));
        u.addProperty("name", "");
        u.addProperty("phone", phone);
        for (String key : new String[]{"age", "mahfoozat", "citycode", "jensiat", "mb_score", "avatarid", "QuizCount",
                "CorrectCount", "Count1Rank", "Count2Rank", "Count3Rank", "hamihefz", "khademolqoran", "cash"}) {
            u.addProperty(key, 0);
        }
        u.addProperty("type", 1);
        u.addProperty("completed", 1);
        u.addProperty("chphone", "");
        u.addProperty("token", "");
        users.add(u);
        return u;
    }

    /** Gives the user a new token, so the one from an earlier login stops working. */
    void newToken(JsonObject user) {
        user.addProperty("token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
    }

    /** The user object the app reads, with medals, sath and the level bounds; no cash. */
    JsonObject answer(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("cash");
        int medals = 0;
        for (JsonObject stage : medalStages) {
            if (stage.get("mb_var_count").getAsInt() <= counter(user, stage.get("mb_type").getAsInt())) medals++;
        }
        int sath = 0;
        while (sath + 1 < levels.length && levels[sath + 1] <= medals) sath++;
        out.addProperty("medals", medals);
        out.addProperty("sath", sath);
        out.addProperty("MinMedalOfThisSath", levels[sath]);
        // the last medal count of this level; the top level gives its own threshold
        out.addProperty("MedalToNexLevel", sath + 1 < levels.length ? levels[sath + 1] - 1 : levels[sath]);
        return out;
    }

    int counter(JsonObject user, int medalType) {
        return user.get(MEDAL_COUNTERS[medalType - 1]).getAsInt();
    }

    /** The stages of one medal type, in ascending order of the count they need. */
    JsonArray stages(int medalType) {
        JsonArray list = new JsonArray();
        for (JsonObject stage : medalStages) if (stage.get("mb_type").getAsInt() == medalType) list.add(stage.deepCopy());
        return list;
    }

    /**
     * Per medal type, the stage the user works towards (the last one once all are reached), with
     * the number of stages (maxlevel) and the count of the last stage reached (minscore).
     */
    JsonArray medalState(JsonObject user) {
        JsonArray out = new JsonArray();
        for (int type = 1; type <= MEDAL_COUNTERS.length; type++) {
            JsonArray stages = stages(type);
            int count = counter(user, type), reached = 0;
            JsonObject next = null;
            for (JsonElement e : stages) {
                next = e.getAsJsonObject();
                if (next.get("mb_var_count").getAsInt() > count) break;
                reached = next.get("mb_var_count").getAsInt();
            }
            JsonObject state = new JsonObject();
            state.addProperty("mb_type", type);
            state.addProperty("mb_level", next == null ? 0 : next.get("mb_level").getAsInt());
            state.addProperty("mb_var_count", next == null ? 0 : next.get("mb_var_count").getAsInt());
            state.addProperty("maxlevel", stages.size());
            state.addProperty("minscore", reached);
            out.add(state);
        }
        return out;
    }

    /** Adds (addorreduce 0) or takes the amount from the user's cash and records the entry. */
    JsonObject addTransaction(JsonObject user, String adminId, int price, int jid, String desc, int type, int qid, int addOrReduce) {
        user.addProperty("cash", user.get("cash").getAsInt() + (addOrReduce == 0 ? price : -price));
        String now = ServerState.now();
        int[] j = PersianCalendar.gregorianToJalali(Integer.parseInt(now.substring(0, 4)),
                Integer.parseInt(now.substring(5, 7)), Integer.parseInt(now.substring(8, 10)));
        JsonObject t = new JsonObject();
        t.addProperty("es_id", ServerState.nextId(transactions, "es_id"));
        t.addProperty("es_uid", user.get("id").getAsString());
        t.addProperty("es_adminid", adminId);
        t.addProperty("es_price", price);
        t.addProperty("es_mdate", now);
        t.addProperty("es_shdate", String.format("%d/%02d/%02d %s", j[0], j[1], j[2], now.substring(11, 16)));
        t.addProperty("es_jayezeid", jid);
        t.addProperty("es_desc", desc);
        t.addProperty("es_type", type);
        t.addProperty("es_qid", qid);
        t.addProperty("es_add_reduce", addOrReduce);
        transactions.add(t);
        return t;
    }
}
