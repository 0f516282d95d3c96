// Stands in for the app's own server: the home screen's endpoints (notices, banners, supporters, exam reminder).
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static ir.garvorio.bahar.stubs.server.ReplacementServer.ROOT;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(ReplacementServer server) {
        ServerState st = server.state();
        server.api("v2/trytoget_noticelist.php", in -> notices(st));
        server.api("v3/get_banners_list.php", in -> banners(st, server.urlPrefix()));
        server.api("v3/trytoget_hamilist.php", in -> supporters(st, in));
        server.api("v2/trytoget_quizcountfornotice.php", in -> quizCount(st, in));
        server.folder(ROOT + "banners/", ex -> {
            byte[] png = bannerImage(st, ReplacementServer.rest(ex, ROOT + "banners/"));
            if (png == null) ReplacementServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else ReplacementServer.send(ex, 200, "image/png", png);
        });
    }

    /**
     * The active notices within their dates, newest first, after the course flags. With none the
     * reply is an error with an empty resp, since the home screen reads element [0].
     */
    static JsonObject notices(ServerState st) {
        String now = ServerState.now();
        JsonArray list = new JsonArray();
        for (JsonObject n : newestFirst(st.notices, "smsz_id")) {
            if (n.get("smsz_isactive").getAsInt() == 1 && n.get("smsz_fromdate").getAsString().compareTo(now) <= 0
                    && n.get("smsz_todate").getAsString().compareTo(now) >= 0) list.add(n);
        }
        JsonObject out = st.course.deepCopy();
        out.addProperty("error", list.size() == 0);
        out.addProperty("resp", list.size() == 0 ? "" : list.toString());
        return out;
    }

    /** Each banner's b_image is turned into the URL this server serves its picture under. */
    static JsonObject banners(ServerState st, String urlPrefix) {
        JsonArray data = new JsonArray();
        for (JsonObject b : st.banners) {
            JsonObject row = b.deepCopy();
            row.remove("color");
            row.addProperty("b_image", urlPrefix + ROOT.substring(1) + "banners/" + b.get("b_image").getAsString());
            data.add(row);
        }
        JsonObject out = new JsonObject();
        out.addProperty("resp", "ok");
        out.add("data", data);
        return out;
    }

    /** A solid picture in the banner's seed colour, or null when no banner has that file name. */
    static byte[] bannerImage(ServerState st, String name) throws IOException {
        for (JsonObject b : st.banners) {
            if (!b.get("b_image").getAsString().equals(name)) continue;
            BufferedImage img = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(b.get("color").getAsString()).getRGB();
            for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
        return null;
    }

    /** The page [start, start+count) of the supporters, newest first; past the end an empty array. */
    static JsonObject supporters(ServerState st, JsonObject in) {
        List<JsonObject> all = newestFirst(st.supporters, "id");
        int start = Math.max(0, in.has("start") ? in.get("start").getAsInt() : 0);
        int count = Math.max(0, in.has("count") ? in.get("count").getAsInt() : 50);
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + count); i++) page.add(all.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("error", false);
        out.addProperty("resp", page.toString());
        return out;
    }

    /**
     * 2000 with the title and text while an exam announcement is pending; otherwise the number of
     * approved quizzes open now that the user has sent no result for.
     */
    static JsonObject quizCount(ServerState st, JsonObject in) {
        JsonObject out = new JsonObject();
        out.addProperty("error", false);
        if (st.examTitle != null) {
            out.addProperty("count", 2000);
            out.addProperty("title", st.examTitle);
            out.addProperty("msg", st.examMsg);
            return out;
        }
        String uid = in.has("uid") && !in.get("uid").isJsonNull() ? in.get("uid").getAsString() : null;
        out.addProperty("count", openNotTaken(st, uid));
        return out;
    }

    /** The approved quizzes open now that the user has sent no result for. */
    static int openNotTaken(ServerState st, String uid) {
        String now = ServerState.now();
        int count = 0;
        for (JsonObject q : st.quizzes) {
            boolean open = q.get("issubmited").getAsInt() == 1 && q.get("dateStart").getAsString().compareTo(now) <= 0
                    && q.get("dateExpire").getAsString().compareTo(now) >= 0;
            boolean taken = false;
            for (JsonObject r : st.results) {
                taken |= r.get("qid").getAsInt() == q.get("id").getAsInt() && r.get("uid").getAsString().equals(uid);
            }
            if (open && !taken) count++;
        }
        return count;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, String idKey) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingInt((JsonObject r) -> r.get(idKey).getAsInt()).reversed());
        return sorted;
    }
}
