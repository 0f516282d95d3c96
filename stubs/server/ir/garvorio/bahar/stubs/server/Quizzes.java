// Stands in for the app's own server: its online quizzes (as the design screen sends them), their approval and ready-made questions, the results sent, the scores they give and the ranks by period.
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import static ir.garvorio.bahar.stubs.server.AccountRoutes.number;
import static ir.garvorio.bahar.stubs.server.AccountRoutes.reply;
import static ir.garvorio.bahar.stubs.server.AccountRoutes.text;

/**
 * A quiz is kept as the Gson form of the app's QuizSetting with the id, uniqde_id, designer and
 * issubmited (0 pending, 1 approved, 2 rejected) the server gives it, its ready-made questions
 * under "readyQuestions" and "settled" once its ranks were rewarded; a quiz without scoring scores
 * a point a right answer. A result keeps the keys the results list reads (Counttrue, score, ...)
 * and the rank bonus it got. When a quiz has expired, its ranks 1-3 get rotbeA and 4-10 rotbeB,
 * and the users' rank counters (first, top three, top ten) grow.
 */
public class Quizzes {
    private final ServerState st;

    Quizzes(ServerState st) {
        this.st = st;
    }

    /** Designs the quiz for the phone's user as the design route does; the reply carries lastqid and lastuniqqid. */
    public JsonObject design(String phone, JsonObject setting) {
        synchronized (st) {
            return design(st.accounts.byPhone(phone), setting);
        }
    }

    /** Approves (1), rejects (2) or sets back to pending (0) the quiz, as an approver does. */
    public void setState(int qid, int state) {
        synchronized (st) {
            quiz(qid).addProperty("issubmited", state);
        }
    }

    /** Sends the phone's result (the body the quiz screens send) as the result route does. */
    public JsonObject sendResult(String phone, JsonObject result) {
        synchronized (st) {
            return sendResult(st.accounts.byPhone(phone), result);
        }
    }

    /** A copy of the last quiz kept under the title, or null. */
    public JsonObject quizNamed(String title) {
        synchronized (st) {
            JsonObject found = null;
            for (JsonObject q : st.quizzes) if (title.equals(text(q, "qOnvan"))) found = q.deepCopy();
            return found;
        }
    }

    /** A designer (type 2 and up) adds a quiz, pending approval; with saveQuestions 1 the body holds the ready-made questions of the designer's own quiz. */
    JsonObject design(JsonObject user, JsonObject in) {
        if (user == null) return AccountRoutes.notLoggedIn();
        if (user.get("type").getAsInt() < 2) return reply(true, "برای طراحی آزمون آنلاین نیاز به تایید توسط تیم پشتیبانی دارید");
        String uid = user.get("id").getAsString();
        if (number(in, "saveQuestions") == 1) {
            JsonObject q = quiz(number(in, "id"));
            if (q == null || !q.get("uid").getAsString().equals(uid)) return reply(true, "آزمون یافت نشد.");
            q.add("readyQuestions", JsonParser.parseString(text(in, "JsonStrinOfObject")));
            return reply(false, "سوالات آزمون ثبت شد.");
        }
        JsonObject q = in.deepCopy();
        int id = ServerState.nextId(st.quizzes, "id");
        q.addProperty("id", id);
        q.addProperty("uid", uid);
        q.addProperty("designer", Integer.parseInt(uid));
        q.addProperty("uniqde_id", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        q.addProperty("issubmited", 0);
        if (!q.has("scores")) q.add("scores", JsonParser.parseString("{\"sherkat\":0,\"correct\":1,\"wrong\":0,\"rotbeA\":0,\"rotbeB\":0}"));
        st.quizzes.add(q);
        JsonObject out = reply(false, "آزمون ثبت شد و پس از تایید فعال می شود.");
        out.addProperty("lastqid", id);
        out.addProperty("lastuniqqid", q.get("uniqde_id").getAsString());
        return out;
    }

    /** An approver (type 4 and up) sets the quiz's state. */
    JsonObject changeState(JsonObject user, JsonObject in) {
        if (user == null) return AccountRoutes.notLoggedIn();
        if (user.get("type").getAsInt() < 4) return reply(true, "شما اجازه این کار را ندارید.");
        JsonObject q = quiz(number(in, "jid"));
        if (q == null) return reply(true, "آزمون یافت نشد.");
        q.addProperty("issubmited", number(in, "state"));
        return reply(false, "وضعیت آزمون تغییر کرد.");
    }

    static final int ACTIVE = 0, DESIGNED = 1, TAKEN = 2;

    /**
     * The public quizzes open now within the user's age (ACTIVE), the user's own designs or, for an
     * approver, every design (DESIGNED), or the quizzes the user sent a result for (TAKEN); newest first.
     */
    JsonObject list(JsonObject user, int which) {
        if (user == null) return AccountRoutes.notLoggedIn();
        settle();
        String uid = user.get("id").getAsString(), now = ServerState.now();
        JsonArray rows = new JsonArray();
        for (int i = st.quizzes.size() - 1; i >= 0; i--) {
            JsonObject q = st.quizzes.get(i);
            int age = number(q, "age");
            boolean show = which == ACTIVE ? open(q, now) && number(q, "ispublic") == 1 && (age == 0 || user.get("age").getAsInt() <= age)
                    : which == DESIGNED ? user.get("type").getAsInt() >= 4 || q.get("uid").getAsString().equals(uid)
                    : result(q.get("id").getAsInt(), uid) != null;
            if (show) rows.add(row(q, uid));
        }
        return reply(false, rows.toString());
    }

    /** The quiz of an exam link: approved ones, and the designer's own. */
    JsonObject one(JsonObject user, JsonObject in) {
        if (user == null) return AccountRoutes.notLoggedIn();
        String uid = user.get("id").getAsString();
        for (JsonObject q : st.quizzes) {
            if (q.get("uniqde_id").getAsString().equals(text(in, "uniqde_id"))
                    && (q.get("issubmited").getAsInt() == 1 || q.get("uid").getAsString().equals(uid))) {
                return reply(false, row(q, uid).toString());
            }
        }
        return reply(true, "آزمون یافت نشد.");
    }

    JsonObject readyQuestions(JsonObject user, JsonObject in) {
        if (user == null) return AccountRoutes.notLoggedIn();
        JsonObject q = quiz(number(in, "qid"));
        if (q == null || !q.has("readyQuestions")) return reply(true, "سوالی برای این آزمون ثبت نشده است.");
        return reply(false, q.get("readyQuestions").toString());
    }

    /** Marks the chosen answers ("answers", a JSON array of indexes, -1 for none) against the ready-made questions' right ones. */
    JsonObject markReadyAnswers(JsonObject user, JsonObject in) {
        if (user == null) return AccountRoutes.notLoggedIn();
        JsonObject q = quiz(number(in, "qid"));
        if (q == null || !q.has("readyQuestions")) return reply(true, "سوالی برای این آزمون ثبت نشده است.");
        JsonArray questions = q.getAsJsonArray("readyQuestions"), answers = JsonParser.parseString(text(in, "answers")).getAsJsonArray();
        int right = 0, wrong = 0;
        for (int i = 0; i < Math.min(questions.size(), answers.size()); i++) {
            int answer = answers.get(i).getAsInt();
            if (answer == questions.get(i).getAsJsonObject().get("trueAnswer").getAsInt()) right++;
            else if (answer >= 0) wrong++;
        }
        JsonObject out = reply(false, "");
        out.addProperty("Counttrue", right);
        out.addProperty("Countfalse", wrong);
        return out;
    }

    /**
     * Keeps the result of an open quiz and adds its score to the user's, with a quiz taken and,
     * when every answer was right, an all-correct quiz; a second result replaces the first where
     * the quiz allows several.
     */
    JsonObject sendResult(JsonObject user, JsonObject in) {
        if (user == null) return AccountRoutes.notLoggedIn();
        settle();
        JsonObject q = quiz(number(in, "qid"));
        if (q == null || !open(q, ServerState.now())) return reply(true, "این آزمون فعال نیست.");
        String uid = user.get("id").getAsString();
        JsonObject r = result(q.get("id").getAsInt(), uid);
        if (r != null && number(q, "multipleresult") == 0) return reply(true, "شما قبلا در این آزمون شرکت کرده اید");
        if (r == null) {
            r = new JsonObject();
            r.addProperty("id", ServerState.nextId(st.results, "id"));
            r.addProperty("qid", q.get("id").getAsInt());
            r.addProperty("uid", uid);
            r.addProperty("bonus", 0);
            st.results.add(r);
            add(user, "QuizCount", 1);
        } else {
            add(user, "mb_score", -r.get("score").getAsInt());
            add(user, "CorrectCount", -allRight(r));
        }
        JsonObject s = q.getAsJsonObject("scores");
        int t = number(in, "Counttrue"), f = number(in, "Countfalse"), b = number(in, "Countblank");
        for (String key : new String[]{"Counttrue", "Countfalse", "Countblank"}) r.addProperty(key, number(in, key));
        for (String key : new String[]{"remainTime", "timeSpent", "finishClock"}) r.addProperty(key, text(in, key));
        r.addProperty("senddatetime", ServerState.now());
        int score = s.get("sherkat").getAsInt() + s.get("correct").getAsInt() * t + s.get("wrong").getAsInt() * f;
        r.addProperty("score", score);
        r.addProperty("grade", t + f + b == 0 ? 0 : t * 100 / (t + f + b));
        add(user, "mb_score", score);
        add(user, "CorrectCount", allRight(r));
        return reply(false, "نتیجه شما با " + score + " امتیاز ثبت شد.");
    }

    /** The quiz's results by rank with each user's name and avatar, and the user's own score and time ("" when none). */
    JsonObject results(JsonObject user, JsonObject in) {
        if (user == null) return AccountRoutes.notLoggedIn();
        JsonObject q = quiz(number(in, "qid"));
        if (q == null) return reply(true, "آزمون یافت نشد.");
        JsonArray rows = new JsonArray();
        for (JsonObject r : ranked(q.get("id").getAsInt())) {
            JsonObject u = st.accounts.byId(r.get("uid").getAsString());
            r.addProperty("name", u.get("name").getAsString());
            r.addProperty("avatarid", u.get("avatarid").getAsInt());
            rows.add(r);
        }
        JsonObject mine = result(q.get("id").getAsInt(), user.get("id").getAsString());
        JsonObject inExam = new JsonObject();
        inExam.addProperty("score", mine == null ? "" : mine.get("score").getAsString());
        inExam.addProperty("timeSpent", mine == null ? "" : mine.get("timeSpent").getAsString());
        JsonObject out = reply(false, rows.toString());
        out.addProperty("isinexam", inExam.toString());
        return out;
    }

    /**
     * The users with points in the period "tyofd" (tw, lw, tm, lm: this and last week from
     * Saturday, this and last Jalali month; allsc: their whole score) by rank, and the user's five
     * period scores.
     */
    JsonObject ranks(JsonObject user, JsonObject in) {
        if (user == null) return AccountRoutes.notLoggedIn();
        settle();
        String period = text(in, "tyofd");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : st.accounts.users) {
            int points = points(u, period);
            if (points == 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("uid", u.get("id").getAsString());
            row.addProperty("wscore", points);
            row.addProperty("name", u.get("name").getAsString());
            row.addProperty("avatarid", u.get("avatarid").getAsInt());
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> r.get("wscore").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            int better = 0;
            for (JsonObject other : rows) if (other.get("wscore").getAsInt() > row.get("wscore").getAsInt()) better++;
            row.addProperty("rank", better + 1);
            list.add(row);
        }
        JsonObject out = reply(false, list.toString());
        String[][] mine = {{"mb_score", "allsc"}, {"weekscore", "tw"}, {"mscore", "tm"}, {"prevweekscore", "lw"}, {"prevmscore", "lm"}};
        for (String[] m : mine) out.addProperty(m[0], points(user, m[1]));
        return out;
    }

    /** The dashboard's counters: score, award cash, unseen answers to the user's pay requests, pending requests (for type 6 and up) and the open public quizzes not taken yet. */
    JsonObject scores(JsonObject user) {
        if (user == null) return AccountRoutes.notLoggedIn();
        settle();
        String now = ServerState.now(), uid = user.get("id").getAsString();
        int fresh = 0;
        for (JsonObject q : st.quizzes) {
            if (open(q, now) && number(q, "ispublic") == 1 && result(q.get("id").getAsInt(), uid) == null) fresh++;
        }
        JsonObject out = reply(false, "");
        out.addProperty("mb_score", user.get("mb_score").getAsInt());
        out.addProperty("usercash", user.get("cash").getAsInt());
        out.addProperty("userunseenpr", st.awards.unseenAnswers(uid));
        out.addProperty("userunseenprad", AwardRoutes.below(user, 6) ? 0 : st.awards.pending());
        out.addProperty("userunseenQuiz", fresh);
        return out;
    }

    /** Rewards the ranks of each approved quiz that has expired, once. */
    void settle() {
        String now = ServerState.now();
        for (JsonObject q : st.quizzes) {
            if (q.has("settled") || q.get("issubmited").getAsInt() != 1 || q.get("dateExpire").getAsString().compareTo(now) >= 0) continue;
            q.addProperty("settled", true);
            JsonObject s = q.getAsJsonObject("scores");
            for (JsonObject r : ranked(q.get("id").getAsInt())) {
                int rank = r.get("rank").getAsInt();
                int bonus = rank <= 3 ? s.get("rotbeA").getAsInt() : rank <= 10 ? s.get("rotbeB").getAsInt() : 0;
                JsonObject u = st.accounts.byId(r.get("uid").getAsString());
                findResult(r.get("id").getAsInt()).addProperty("bonus", bonus);
                add(u, "mb_score", bonus);
                add(u, "Count1Rank", rank == 1 ? 1 : 0);
                add(u, "Count2Rank", rank <= 3 ? 1 : 0);
                add(u, "Count3Rank", rank <= 10 ? 1 : 0);
            }
        }
    }

    /** Copies of the quiz's results with their rank: a higher score first, then a shorter time; equal ones share a rank. */
    List<JsonObject> ranked(int qid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : st.results) if (r.get("qid").getAsInt() == qid) rows.add(r.deepCopy());
        Comparator<JsonObject> order = Comparator.comparingInt((JsonObject r) -> -r.get("score").getAsInt())
                .thenComparingInt(r -> seconds(r.get("timeSpent").getAsString()));
        rows.sort(order);
        for (JsonObject r : rows) {
            int better = 0;
            for (JsonObject other : rows) if (order.compare(other, r) < 0) better++;
            r.addProperty("rank", better + 1);
        }
        return rows;
    }

    /** The user's points from the results sent in the period, or the whole score for allsc. */
    int points(JsonObject user, String period) {
        if (period.equals("allsc")) return user.get("mb_score").getAsInt();
        String[] range = range(period);
        int sum = 0;
        for (JsonObject r : st.results) {
            String sent = r.get("senddatetime").getAsString();
            if (r.get("uid").getAsString().equals(user.get("id").getAsString()) && sent.compareTo(range[0]) >= 0 && sent.compareTo(range[1]) < 0) {
                sum += r.get("score").getAsInt() + r.get("bonus").getAsInt();
            }
        }
        return sum;
    }

    /** The period's first moment and the next period's, as the app's date strings. */
    static String[] range(String period) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
        Calendar c = Calendar.getInstance();
        if (period.endsWith("w")) {
            c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - Calendar.SATURDAY + 7) % 7));
            String thisWeek = day.format(c.getTime());
            c.add(Calendar.DATE, -7);
            return period.equals("tw") ? new String[]{thisWeek, "9999"} : new String[]{day.format(c.getTime()), thisWeek};
        }
        int[] j = PersianCalendar.gregorianToJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        String thisMonth = jalaliMonthStart(j[0], j[1]);
        return period.equals("tm") ? new String[]{thisMonth, "9999"}
                : new String[]{j[1] == 1 ? jalaliMonthStart(j[0] - 1, 12) : jalaliMonthStart(j[0], j[1] - 1), thisMonth};
    }

    static String jalaliMonthStart(int year, int month) {
        int[] g = PersianCalendar.jalaliToGregorian(year, month, 1);
        return String.format(Locale.US, "%04d-%02d-%02d 00:00:00", g[0], g[1], g[2]);
    }

    /** Approved, started and not expired. */
    static boolean open(JsonObject q, String now) {
        return q.get("issubmited").getAsInt() == 1 && q.get("dateStart").getAsString().compareTo(now) <= 0
                && q.get("dateExpire").getAsString().compareTo(now) >= 0;
    }

    /** The quiz as the lists read it: without the server's own keys, with its result count and the user's part in it. */
    JsonObject row(JsonObject q, String uid) {
        JsonObject row = q.deepCopy();
        row.remove("readyQuestions");
        row.remove("settled");
        int count = 0;
        for (JsonObject r : st.results) if (r.get("qid").getAsInt() == q.get("id").getAsInt()) count++;
        JsonObject mine = result(q.get("id").getAsInt(), uid);
        row.addProperty("resultcount", count);
        row.addProperty("isSherkat", mine != null);
        row.addProperty("prevscore", mine == null ? -1000 : mine.get("score").getAsInt());
        row.addProperty("prevgrade", mine == null ? 0 : mine.get("grade").getAsInt());
        return row;
    }

    JsonObject quiz(int id) {
        for (JsonObject q : st.quizzes) if (q.get("id").getAsInt() == id) return q;
        return null;
    }

    JsonObject result(int qid, String uid) {
        for (JsonObject r : st.results) if (r.get("qid").getAsInt() == qid && r.get("uid").getAsString().equals(uid)) return r;
        return null;
    }

    private JsonObject findResult(int id) {
        for (JsonObject r : st.results) if (r.get("id").getAsInt() == id) return r;
        return null;
    }

    private static int allRight(JsonObject r) {
        return r.get("Counttrue").getAsInt() > 0 && r.get("Countfalse").getAsInt() == 0 && r.get("Countblank").getAsInt() == 0 ? 1 : 0;
    }

    private static void add(JsonObject user, String key, int amount) {
        user.addProperty(key, user.get(key).getAsInt() + amount);
    }

    /** "mm:ss" as seconds; anything else as 0. */
    private static int seconds(String clock) {
        String[] p = clock.split(":");
        return p.length == 2 && p[0].matches("[0-9]+") && p[1].matches("[0-9]+") ? Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) : 0;
    }
}
