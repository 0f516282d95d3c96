// Stands in for the app's own server: the course registrations (by phone and national code), the companies, province and field names an operator entered, and the uploaded photos.
package ir.garvorio.bahar.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A registration is kept with the keys the app's lists read (id, doreid, phone, mellicode, uid,
 * name, family, father, type, birth, birthmiladi, pers, parentname, ostan, ostanName, sherkat,
 * sherkatName, reshte, reshteName, pic, card, group, editEnabled, mainSherkat). Those of earlier
 * courses (doreid below the current one) are the "old data" a new registration starts from.
 */
public class Courses {
    /** The course now open for registration. */
    final int doreid;
    /** The companies (id, parent, title, sort, editEnabled, registerEnabled), as the app lists them. */
    final List<JsonObject> companies = new ArrayList<>();
    /** Names by id, for the ids the app sends: provinces and fields of study. */
    final JsonObject provinces, fields;
    final List<JsonObject> registrations = new ArrayList<>();
    /** Uploaded photos by file name, served under mfiles/. */
    final Map<String, byte[]> files = new HashMap<>();
    private final Object lock;

    Courses(JsonObject seed, Object lock) {
        this.lock = lock;
        doreid = seed.get("doreid").getAsInt();
        for (JsonElement c : seed.getAsJsonArray("companies")) companies.add(c.getAsJsonObject());
        provinces = seed.getAsJsonObject("provinces");
        fields = seed.getAsJsonObject("fields");
        for (JsonElement r : seed.getAsJsonArray("registrations")) registrations.add(r.getAsJsonObject());
    }

    /** A copy of the current course's registration under the national code, or null. */
    public JsonObject registration(String mcode) {
        synchronized (lock) {
            JsonObject r = current(mcode);
            return r == null ? null : r.deepCopy();
        }
    }

    /** The photo uploaded under the file name, or null. */
    public byte[] file(String name) {
        synchronized (lock) {
            return files.get(name);
        }
    }

    JsonObject current(String mcode) {
        for (JsonObject r : registrations) {
            if (r.get("doreid").getAsInt() == doreid && r.get("mellicode").getAsString().equals(mcode)) return r;
        }
        return null;
    }

    /** The newest registration of an earlier course under the national code, or null. */
    JsonObject last(String mcode) {
        JsonObject last = null;
        for (JsonObject r : registrations) {
            if (r.get("doreid").getAsInt() < doreid && r.get("mellicode").getAsString().equals(mcode)) last = r;
        }
        return last;
    }

    JsonObject byId(int id) {
        for (JsonObject r : registrations) if (r.get("id").getAsInt() == id) return r;
        return null;
    }

    JsonObject company(int id) {
        for (JsonObject c : companies) if (c.get("id").getAsInt() == id) return c;
        return null;
    }
}
