// Stands in for the app's own server (quranapp.example and its download host): a small HTTP server on 127.0.0.1.
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Routes by path, with the app's host name as the first segment, since URLS builds every URL as
 * the "bahar.urlprefix" property plus host and path. Exact paths go to {@link #route}; a path
 * under a folder registered with {@link #folder} goes to that folder's handler. Requests are
 * handled one at a time, each holding the state's lock. Each area adds its endpoints in a
 * register method (see {@link HomeRoutes}).
 */
public class ReplacementServer {
    public static final String ROOT = "/quranapp.example/bahaardar/";
    public static final String DLROOT = "/dl.quranapp.example/hifz/audio/";
    private static ReplacementServer shared;

    private final ServerState state;
    private final Map<String, HttpHandler> routes = new HashMap<>();
    private final Map<String, HttpHandler> folders = new HashMap<>();
    private HttpServer http;
    private volatile Path downloadRoot;

    public ReplacementServer(ServerState state) {
        this.state = state;
        route("/", ex -> send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8)));
        folder(DLROOT, this::download);
        HomeRoutes.register(this);
        TafsirRoutes.register(this);
        AccountRoutes.register(this);
        CourseRoutes.register(this);
        AwardRoutes.register(this);
        QuizRoutes.register(this);
    }

    /**
     * The one server of this JVM, seeded from stubs/server/seed.json, started on first use. It
     * sets "bahar.urlprefix", so it must be called before any app code touches URLS.
     */
    public static synchronized ReplacementServer shared() {
        if (shared == null) {
            Path seed = Paths.get(System.getProperty("basedir", "."), "stubs", "server", "seed.json");
            shared = new ReplacementServer(ServerState.fromSeed(seed));
            shared.start();
            System.setProperty("bahar.urlprefix", shared.urlPrefix());
        }
        return shared;
    }

    /** Starts on a port the OS picks; the dispatcher thread is a daemon, so it never holds the JVM. */
    public void start() {
        Thread starter = new Thread(() -> {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            http.createContext("/", this::dispatch);
            http.start();
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (http == null) throw new IllegalStateException("replacement server did not start");
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:&lt;port&gt;/", the value for "bahar.urlprefix". */
    public String urlPrefix() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public ServerState state() {
        return state;
    }

    /** The folder served under the download host's path; none (404) until set. */
    public void setDownloadRoot(Path folder) {
        downloadRoot = folder;
    }

    public void route(String path, HttpHandler handler) {
        routes.put(path, handler);
    }

    /** A JSON POST endpoint under ROOT: the body as an object in, the answer object out. */
    public void api(String path, Function<JsonObject, JsonObject> answer) {
        api(path, (ex, in) -> answer.apply(in));
    }

    /** As above, with the request at hand too, e.g. for its Authorization header. */
    public void api(String path, BiFunction<HttpExchange, JsonObject, JsonObject> answer) {
        route(ROOT + path, ex -> send(ex, 200, "application/json; charset=utf-8",
                answer.apply(ex, body(ex)).toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The request's JSON body as an object; an empty body gives an empty object. */
    public static JsonObject body(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /** A handler for every path under the folder path (which ends in "/"). */
    public void folder(String path, HttpHandler handler) {
        folders.put(path, handler);
    }

    /** The path after the folder it was routed by, e.g. "banners/1.png" for ROOT. */
    public static String rest(HttpExchange ex, String folder) {
        return ex.getRequestURI().getPath().substring(folder.length());
    }

    /** Answers with the bytes; a HEAD request gets the status and headers only. */
    public static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) ex.getResponseBody().write(bytes);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            HttpHandler handler = routes.get(path);
            String best = "";
            for (String folder : folders.keySet()) {
                if (path.startsWith(folder) && folder.length() > best.length()) best = folder;
            }
            if (handler == null) handler = folders.get(best);
            if (handler == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (state) {
                handler.handle(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void download(HttpExchange ex) throws IOException {
        Path root = downloadRoot;
        Path file = root == null ? null : root.resolve(rest(ex, DLROOT)).normalize();
        if (file == null || !file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, file.toString().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream", Files.readAllBytes(file));
    }
}
