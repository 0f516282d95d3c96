// Stands in for the app's own server: the data it keeps, held in memory.
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows are kept as JSON objects with the keys the app reads, so answers are copies of them.
 * What an operator would enter comes from the seed file; the rest starts empty and grows from
 * the app's requests. A test changes it through the add and set methods.
 */
public class ServerState {
    /** Course flags of the notice reply: enddate, dorestate, doreenabled, resEnabled. */
    final JsonObject course;
    final List<JsonObject> notices = new ArrayList<>();
    final List<JsonObject> banners = new ArrayList<>();
    final List<JsonObject> supporters = new ArrayList<>();
    /** Designed quizzes (keys of the app's QuizSetting: id, issubmited, dateStart, dateExpire). */
    final List<JsonObject> quizzes = new ArrayList<>();
    /** Sent results (keys qid, uid). */
    final List<JsonObject> results = new ArrayList<>();
    String examTitle, examMsg;
    /** The audio tafsir files on the download host: folder name to the names of its recordings. */
    final JsonObject tafsirAudio;
    /** Users, login codes, photos, medals, levels and transactions (the account area). */
    public final Accounts accounts;
    /** Course registrations, companies and their photos (the course area). */
    public final Courses courses;
    /** Awards, their winners and the users' pay requests (the awards-and-money area). */
    public final Awards awards = new Awards(this);

    ServerState(JsonObject seed) {
        course = seed.getAsJsonObject("course");
        addAll(notices, seed.getAsJsonArray("notices"));
        addAll(banners, seed.getAsJsonArray("banners"));
        addAll(supporters, seed.getAsJsonArray("supporters"));
        tafsirAudio = seed.getAsJsonObject("tafsirAudio");
        accounts = new Accounts(seed, this);
        courses = new Courses(seed.getAsJsonObject("courseRegistration"), this);
    }

    public static ServerState fromSeed(Path seed) {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new ServerState(JsonParser.parseReader(in).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addAll(List<JsonObject> list, JsonArray rows) {
        for (JsonElement row : rows) list.add(row.getAsJsonObject());
    }

    /** Now as the app's date strings, "yyyy-MM-dd HH:mm:ss", which sort as text. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static int nextId(List<JsonObject> rows, String key) {
        int max = 0;
        for (JsonObject row : rows) max = Math.max(max, row.get(key).getAsInt());
        return max + 1;
    }

    /** A text notice, active from now on; the newest active notice is the one home shows. */
    public synchronized JsonObject addNotice(String title, String text, String link, String button) {
        JsonObject n = new JsonObject();
        n.addProperty("smsz_id", nextId(notices, "smsz_id"));
        n.addProperty("smsz_type", 1);
        n.addProperty("smsz_onvan", title);
        n.addProperty("smsz_text", text);
        n.addProperty("smsz_link", link);
        n.addProperty("smsz_button", button);
        n.addProperty("smsz_image", "");
        n.addProperty("smsz_fromdate", now());
        n.addProperty("smsz_todate", "2099-12-29 23:59:59");
        n.addProperty("smsz_createdate", now());
        n.addProperty("smsz_isauto", 0);
        n.addProperty("smsz_isactive", 1);
        notices.add(n);
        return n;
    }

    public synchronized JsonObject addSupporter(String name, int amount, String description, String mobile) {
        JsonObject s = new JsonObject();
        int id = nextId(supporters, "id");
        s.addProperty("id", id);
        s.addProperty("payid", 100000 + id);
        s.addProperty("amount", amount);
        s.addProperty("name", name);
        s.addProperty("description", description);
        s.addProperty("mobile", mobile);
        s.addProperty("created_at", now());
        supporters.add(s);
        return s;
    }

    /** Sets the flags that show (1) or hide (0) the courses and resources tiles. */
    public synchronized void setCourseFlags(int doreenabled, int resEnabled) {
        course.addProperty("doreenabled", doreenabled);
        course.addProperty("resEnabled", resEnabled);
    }

    /** A pending exam announcement for the reminder alarm; a null title withdraws it. */
    public synchronized void setExamNotice(String title, String msg) {
        examTitle = title;
        examMsg = msg;
    }

    /** Online quizzes: their design and approval, ready-made questions, results, scores and ranks. */
    public final Quizzes onlineQuizzes = new Quizzes(this);
}
