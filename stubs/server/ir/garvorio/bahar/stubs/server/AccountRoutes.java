// Stands in for the app's own server: the account endpoints (SMS-code login, register, edit, photo, profile, medals, admin prices, transactions).
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Pattern;

import static ir.garvorio.bahar.stubs.server.ReplacementServer.ROOT;

/**
 * Static handlers for the account endpoints; register ties each path to one of them, and each JSON
 * answer is built by reply, so the app always gets an error flag and a resp text.
 */
final class AccountRoutes {
    private AccountRoutes() {
    }

    /**
     * Every handler reaches users, codes, photos and transactions through this one Accounts
     * object, taken once from the server state. Handlers given to api return a JsonObject, while
     * those given to route and folder write the response themselves.
     */
    static void register(ReplacementServer server) {
        Accounts ac = server.state().accounts;
        server.api("v3/trytoget_acode.php", in -> sendCode(ac, in));
        server.route(ROOT + "v2/trytoget_arespofcode.php", ex -> {
            JsonObject in = ReplacementServer.body(ex);
            // checkCode gives "true", "false" or "no", and that word is sent as bare text, not
            // wrapped by reply.
            String answer = ac.checkCode(text(in, "hthpj_phone"), text(in, "hthpj_acode"));
            ReplacementServer.send(ex, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.api("v2/tryto_loginkarbar.php", in -> login(ac, in));
        server.api("v2/tryto_registerkarbar.php", in -> registerUser(ac, in));
        // bearer gives null for a missing or unknown token, which edit turns into the
        // not-logged-in answer.
        server.api("v2/tryto_editkarbar.php", (ex, in) -> edit(ac, ac.bearer(ex), in));
        // The upload body is multipart, so this handler reads the raw exchange through pictureFile
        // instead of a parsed body.
        server.route(ROOT + "tryto_uploadImage.php", ex -> ReplacementServer.send(ex, 200, "application/json; charset=utf-8",
                upload(ac, ex).toString().getBytes(StandardCharsets.UTF_8)));
        server.folder(ROOT + "uploads/", ex -> {
            String name = ReplacementServer.rest(ex, ROOT + "uploads/");
            // A request for "7.jpg" looks up photo "7"; a name without ".jpg" or an id with no
            // photo gets 404.
            byte[] photo = name.endsWith(".jpg") ? ac.photos.get(name.substring(0, name.length() - 4)) : null;
            if (photo == null) ReplacementServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else ReplacementServer.send(ex, 200, "image/jpeg", photo);
        });
        server.api("v2/trytoget_userforprofile.php", (ex, in) -> profile(ac, ac.bearer(ex), in));
        // medaltype must parse as an integer; a type with no seeded stages gives an empty array.
        server.api("v2/trytoget_medallisttypes.php", (ex, in) -> ac.bearer(ex) == null ? notLoggedIn()
                : reply(false, ac.stages(Integer.parseInt(text(in, "medaltype"))).toString()));
        server.api("v2/tryto_addpriceforusers.php", (ex, in) -> addPrice(ac, ac.bearer(ex), in));
        server.api("v2/trytoget_tarako.php", (ex, in) -> transactions(ac, ac.bearer(ex), in));
    }

    /**
     * resp holds either a message or another JSON value already turned into text, e.g. the user
     * object, so the app parses it a second time.
     */
    static JsonObject reply(boolean error, String resp) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("resp", resp);
        return out;
    }

    static JsonObject notLoggedIn() {
        return reply(true, "ابتدا وارد حساب کاربری خود شوید.");
    }

    static String text(JsonObject in, String key) {
        // A missing key or a JSON null reads as ""; a JSON number comes back as its text.
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    /** A number the app sends as a string; an empty one counts as 0. */
    static int number(JsonObject in, String key) {
        String value = text(in, key).trim();
        // Non-numeric text throws NumberFormatException; " 12 " gives 12 after trimming.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    static JsonObject sendCode(Accounts ac, JsonObject in) {
        String phone = text(in, "hthpj_phone");
        // The phone must be 09 followed by nine digits, eleven in all.
        if (!phone.matches("09[0-9]{9}")) return reply(true, "شماره همراه وارد شده معتبر نیست.");
        ac.sendCode(phone);
        return reply(false, "کد تایید به شماره " + phone + " ارسال شد.");
    }

    /** For a confirmed phone: "no user" while it has none, else the user with a new token. */
    static JsonObject login(Accounts ac, JsonObject in) {
        String phone = text(in, "hthpj_phone");
        // verified is filled only by checkCode, so a phone must confirm its code before it can log
        // in.
        if (!ac.verified.contains(phone)) return reply(true, "ابتدا کد تایید را وارد نمایید.");
        JsonObject user = ac.byPhone(phone);
        // The phone stays verified here, so registerUser can still use it for the following
        // register call.
        if (user == null) return reply(false, "no user");
        // Removing the phone makes one confirmation good for one login only.
        ac.verified.remove(phone);
        ac.newToken(user);
        return reply(false, ac.answer(user).toString());
    }

    static JsonObject registerUser(Accounts ac, JsonObject in) {
        String phone = text(in, "phone");
        // The duplicate check runs before the verification is removed, so a phone that already has
        // a user keeps its confirmation for login.
        if (ac.byPhone(phone) != null) return reply(true, "این شماره قبلا ثبت نام شده است.");
        if (!ac.verified.remove(phone)) return reply(true, "ابتدا شماره همراه خود را تایید نمایید.");
        JsonObject user = ac.newUser(phone);
        ac.newToken(user);
        // Registration answers through edit, so the new user's profile comes from the same form
        // and the answer carries the fresh token.
        return edit(ac, user, in);
    }

    /** Writes the form into the user, whose profile is complete from then on. */
    static JsonObject edit(Accounts ac, JsonObject user, JsonObject in) {
        if (user == null) return notLoggedIn();
        user.addProperty("name", text(in, "name").trim());
        // Missing fields become 0 through number; the form's "avid" is stored as avatarid.
        for (String key : new String[]{"age", "mahfoozat", "jensiat", "citycode"}) user.addProperty(key, number(in, key));
        user.addProperty("avatarid", number(in, "avid"));
        user.addProperty("completed", 1);
        return reply(false, ac.answer(user).toString());
    }

    /** Keeps the multipart part "picture_file", named "<user id>.jpg", as that user's photo. */
    static JsonObject upload(Accounts ac, HttpExchange ex) throws IOException {
        Map.Entry<String, byte[]> picture = pictureFile(ex);
        if (picture == null) return reply(true, "فایلی ارسال نشده است.");
        String file = picture.getKey();
        // "12.jpg" gives id "12"; any other name gives "", which matches no user because ids are
        // counts starting at "1".
        String id = file.endsWith(".jpg") ? file.substring(0, file.length() - 4) : "";
        if (ac.byId(id) == null) return reply(true, "کاربر یافت نشد.");
        ac.photos.put(id, picture.getValue());
        // This path is the one the uploads folder route serves the photo back from.
        return reply(false, "uploads/" + file);
    }

    /** The multipart part "picture_file" as its file name and bytes, or null when none was sent. */
    static Map.Entry<String, byte[]> pictureFile(HttpExchange ex) throws IOException {
        // With no Content-Type header, getFirst gives null, which becomes the text "null", so no
        // boundary is found and null is returned.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        // ISO-8859-1 keeps one char a byte, so offsets in the text are offsets in the bytes
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + "boundary=".length());
        // Each part begins after "--" plus the boundary; the preamble and the closing "--" piece
        // have no blank line and are skipped below.
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"picture_file\"")) continue;
            String head = part.substring(0, end);
            int f = head.indexOf("filename=\"") + "filename=\"".length();
            // The content runs from after the blank line (4 chars) to before the CRLF that ends
            // the part (2 chars).
            return Map.entry(head.substring(f, head.indexOf('"', f)),
                    part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return null;
    }

    /** Any logged-in user sees a profile, without its token. */
    static JsonObject profile(Accounts ac, JsonObject viewer, JsonObject in) {
        if (viewer == null) return notLoggedIn();
        JsonObject user = ac.byId(text(in, "hthpj_uid"));
        if (user == null) return reply(true, "کاربر یافت نشد.");
        JsonObject resp = ac.answer(user);
        // The token is dropped so one user cannot read another's login token.
        resp.remove("token");
        JsonObject out = reply(false, resp.toString());
        // The medal state is a separate top-level field, again as JSON text, next to resp.
        out.addProperty("usermedalstate", ac.medalState(user).toString());
        return out;
    }

    /** An admin (type 6 and up) adds to or takes from the cash of each user in "uild". */
    static JsonObject addPrice(Accounts ac, JsonObject admin, JsonObject in) {
        if (admin == null) return notLoggedIn();
        if (admin.get("type").getAsInt() < 6) return reply(true, "شما اجازه این کار را ندارید.");
        // uild is JSON text of an array of objects with an "id", e.g. [{"id":"3"},{"id":"9"}]; ids
        // with no user are skipped and not counted.
        JsonArray uids = JsonParser.parseString(text(in, "uild")).getAsJsonArray();
        int done = 0;
        for (JsonElement u : uids) {
            JsonObject user = ac.byId(u.getAsJsonObject().get("id").getAsString());
            if (user == null) continue;
            // Each found user gets the same amount and fields, recorded with the admin's id.
            ac.addTransaction(user, admin.get("id").getAsString(), number(in, "jprice"), number(in, "jid"), text(in, "desc"),
                    number(in, "type"), number(in, "qid"), number(in, "addorreduce"));
            done++;
        }
        // The error flag is set only when no listed user was found.
        return reply(done == 0, done == 0 ? "کاربری یافت نشد." : "مبلغ برای " + done + " کاربر ثبت شد.");
    }

    /** A user's own transactions, or anyone's for an admin; newest first. */
    static JsonObject transactions(Accounts ac, JsonObject viewer, JsonObject in) {
        if (viewer == null) return notLoggedIn();
        String uid = text(in, "uid");
        // A user may read their own list; anyone else's needs type 6 or above.
        if (!viewer.get("id").getAsString().equals(uid) && viewer.get("type").getAsInt() < 6) {
            return reply(true, "شما اجازه این کار را ندارید.");
        }
        JsonArray list = new JsonArray();
        // addTransaction appends, so walking from the end gives newest first.
        for (int i = ac.transactions.size() - 1; i >= 0; i--) {
            if (ac.transactions.get(i).get("es_uid").getAsString().equals(uid)) list.add(ac.transactions.get(i));
        }
        return reply(false, list.toString());
    }
}
