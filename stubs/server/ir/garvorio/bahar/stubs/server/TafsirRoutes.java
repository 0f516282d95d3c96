// Stands in for the app's download host: the audio tafsir files (placeholder audio) and the address the tafsir screen probes before playing.
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static ir.garvorio.bahar.stubs.server.ReplacementServer.DLROOT;

/**
 * Each folder of the seed's "tafsirAudio" (gharaati_tafsir/, nasimrahmat_tafsir/) holds the
 * recordings listed under it, as NAME.mp3; the probe address answers while the server is up.
 */
final class TafsirRoutes {
    /** Two seconds of silence: MPEG-2 Layer III frames, 16 kHz mono at 8 kbit/s, 36 ms and 36 bytes each. */
    static final byte[] PLACEHOLDER_MP3 = new byte[56 * 36];

    static {
        for (int i = 0; i < PLACEHOLDER_MP3.length; i += 36) {
            PLACEHOLDER_MP3[i] = (byte) 0xFF;
            PLACEHOLDER_MP3[i + 1] = (byte) 0xF3;
            PLACEHOLDER_MP3[i + 2] = (byte) 0x18;
            PLACEHOLDER_MP3[i + 3] = (byte) 0xC0;
        }
    }

    private TafsirRoutes() {
    }

    static void register(ReplacementServer server) {
        server.route("/dl.tafsir-app.example", ex -> ReplacementServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8)));
        for (Map.Entry<String, JsonElement> folder : server.state().tafsirAudio.entrySet()) {
            String path = DLROOT + folder.getKey() + "/";
            server.folder(path, ex -> {
                String name = ReplacementServer.rest(ex, path);
                boolean held = name.endsWith(".mp3") && folder.getValue().getAsJsonArray()
                        .contains(new JsonPrimitive(name.substring(0, name.length() - 4)));
                if (held) ReplacementServer.send(ex, 200, "audio/mpeg", PLACEHOLDER_MP3);
                else ReplacementServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            });
        }
    }
}
