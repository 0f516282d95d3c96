// Stands in for the app's own server: the course registration endpoints (my registrations, national code check, last data, photo upload, register or edit, photos served back).
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static ir.garvorio.bahar.stubs.server.AccountRoutes.number;
import static ir.garvorio.bahar.stubs.server.AccountRoutes.reply;
import static ir.garvorio.bahar.stubs.server.AccountRoutes.text;
import static ir.garvorio.bahar.stubs.server.ReplacementServer.ROOT;

/** These need no login: the phone the app sends (its "bahar phone") tells whose registrations they are. */
final class CourseRoutes {
    private CourseRoutes() {
    }

    static void register(ReplacementServer server) {
        Courses co = server.state().courses;
        server.api("v3/trytoget_registerlist.php", in -> list(co, text(in, "phone")));
        server.api("v3/trytocehck_Mcode.php", in -> checkCode(co, text(in, "mcode"), text(in, "phone")));
        server.api("v3/trytoget_lastRegiterData.php", in -> {
            JsonObject last = co.last(text(in, "mcode"));
            return last == null ? reply(true, "اطلاعات قبلی با این کد ملی یافت نشد.") : reply(false, last.toString());
        });
        server.route(ROOT + "tryto_upimg.php", ex -> ReplacementServer.send(ex, 200, "application/json; charset=utf-8",
                upload(co, ex).toString().getBytes(StandardCharsets.UTF_8)));
        server.api("v3/tryto_registerdore.php", (ex, in) -> save(co, server.state().accounts.bearer(ex), in));
        server.folder(ROOT + "mfiles/", ex -> {
            byte[] photo = co.files.get(ReplacementServer.rest(ex, ROOT + "mfiles/"));
            if (photo == null) ReplacementServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else ReplacementServer.send(ex, 200, "image/jpeg", photo);
        });
    }

    /** The phone's registrations in the current course. */
    static JsonObject list(Courses co, String phone) {
        JsonArray rows = new JsonArray();
        for (JsonObject r : co.registrations) {
            if (r.get("doreid").getAsInt() == co.doreid && r.get("phone").getAsString().equals(phone)) rows.add(r);
        }
        return reply(false, rows.toString());
    }

    /**
     * "repeat" for a code already registered in this course, "ok" with the companies (olddata when
     * an earlier course has the code), "no" without a phone or a ten-digit code. The edit screen
     * sends "444" in place of a code: "ok" when the phone has a registration it may edit.
     */
    static JsonObject checkCode(Courses co, String mcode, String phone) {
        String resp = "no";
        if (!phone.isEmpty() && mcode.equals("444")) {
            for (JsonObject r : co.registrations) {
                if (r.get("doreid").getAsInt() == co.doreid && r.get("phone").getAsString().equals(phone)
                        && r.get("editEnabled").getAsInt() == 1) resp = "ok";
            }
        } else if (!phone.isEmpty() && mcode.matches("[0-9]{10}")) {
            resp = co.current(mcode) != null ? "repeat" : "ok";
        }
        JsonObject out = new JsonObject();
        out.addProperty("olddata", resp.equals("ok") && !mcode.equals("444") && co.last(mcode) != null);
        out.addProperty("resp", resp);
        JsonArray companies = new JsonArray();
        for (JsonObject c : co.companies) companies.add(c);
        out.addProperty("complist", companies.toString());
        return out;
    }

    /** Keeps the part "picture_file" under its name, p_ or c_, the phone and five digits. */
    static JsonObject upload(Courses co, HttpExchange ex) throws IOException {
        Map.Entry<String, byte[]> picture = AccountRoutes.pictureFile(ex);
        if (picture == null || !picture.getKey().matches("[pc]_[0-9]+_[0-9]{5}\\.jpg")) return reply(true, "فایلی ارسال نشده است.");
        co.files.put(picture.getKey(), picture.getValue());
        return reply(false, "mfiles/" + picture.getKey());
    }

    /**
     * Registers the app's DoreRegister in this course: with id 0 or the id of an earlier course's
     * registration as a new one, with the id of one of this course's as its edit, which its
     * company must allow. Names are filled from the ids, editEnabled from the company.
     */
    static JsonObject save(Courses co, JsonObject user, JsonObject in) {
        int id = number(in, "id");
        JsonObject old = co.byId(id);
        JsonObject r;
        String mcode = text(in, "melliCode");
        if (old != null && old.get("doreid").getAsInt() == co.doreid) {
            if (old.get("editEnabled").getAsInt() != 1) return reply(true, "ویرایش این ثبت نام ممکن نیست.");
            r = old;
        } else if (id != 0 && old == null) {
            return reply(true, "ثبت نام یافت نشد.");
        } else if (co.current(mcode) != null) {
            return reply(true, "قبلا با این کد ملی ثبت نام شده است.");
        } else {
            r = new JsonObject();
            r.addProperty("id", ServerState.nextId(co.registrations, "id"));
            r.addProperty("doreid", co.doreid);
            r.addProperty("uid", user == null ? "" : user.get("id").getAsString());
        }
        JsonObject main = co.company(number(in, "mainSherkat")), sub = co.company(number(in, "sherkat"));
        if (main == null || sub == null || !co.fields.has(text(in, "reshte")) || !co.provinces.has(text(in, "ostan"))) {
            return reply(true, "اطلاعات وارد شده کامل نیست.");
        }
        if (!co.files.containsKey(text(in, "picUrl")) || !co.files.containsKey(text(in, "cardUrl"))) {
            return reply(true, "تصاویر ارسال نشده است.");
        }
        String[][] keys = {{"phone", "phone"}, {"mellicode", "melliCode"}, {"name", "name"}, {"family", "family"},
                {"father", "father"}, {"birth", "birth"}, {"birthmiladi", "birthmiladi"}, {"pers", "personaly"},
                {"parentname", "parentName"}, {"pic", "picUrl"}, {"card", "cardUrl"}};
        for (String[] k : keys) r.addProperty(k[0], text(in, k[1]));
        for (String k : new String[]{"type", "ostan", "sherkat", "mainSherkat", "reshte", "group"}) r.addProperty(k, number(in, k));
        r.addProperty("ostanName", co.provinces.get(text(in, "ostan")).getAsString());
        r.addProperty("sherkatName", sub.get("title").getAsString());
        r.addProperty("reshteName", co.fields.get(text(in, "reshte")).getAsString());
        r.addProperty("editEnabled", main.get("editEnabled").getAsInt());
        if (r != old) co.registrations.add(r);
        return reply(false, "ثبت نام با موفقیت انجام شد.");
    }
}
