/*
 * Keeps app settings, playback state, notification times and the signed-in user's profile in
 * Android SharedPreferences, spread over five private preference files named by the string
 * constants. Every method follows one pattern: it opens the file for its key group through the
 * held Context, then either reads one key with a fixed default or writes keys through an editor
 * and finishes with apply. Store and load methods pair up by key name, and several profile keys
 * are shared by the single-value methods, SaveUserData, getUser and logout. Each call reopens its
 * file, so no call order is needed.
 */
package ir.garvorio.bahar.helpers;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.garvorio.bahar.classes.Audio;
import ir.garvorio.bahar.classes.Storage;
import ir.garvorio.bahar.classes.User;
import ir.garvorio.bahar.classes.UserLevel;

import java.util.ArrayList;

public class SharedStorageUtils {
    /**
     * These constants are used as file names exactly as written, leading space included, so
     * editing one points its methods at a different file that starts empty, and every value in it
     * reads back as its default. STORAGE holds the playlist, A-B loop, track index, qari path and
     * full-screen flag; STORAGE2 holds display settings, login state and the profile; STORAGE3
     * holds auto-next, mute and the lastmoroor values; STORAGE4 holds the two unseen counts;
     * STORAGENotif holds the notification settings.
     */
    private final String STORAGE = " ir.hefz.noor.audioplayer.STORAGE";
    private final String STORAGE2 = " ir.hefz.noor.somedata.STORAGE";
    private final String STORAGE4 = " ir.hefz.noor.otherdata.STORAGE";
    private final String STORAGE3 = " ir.hefz.noor.qs.STORAGE";
    private final String STORAGENotif = " ir.hefz.noor.notif.STORAGE";
    /**
     * Reassigned at the start of every method and read only within that same method, so it carries
     * no state from one call to the next.
     */
    private SharedPreferences preferences;
    /**
     * All file access goes through this Context; a null one makes every method throw a
     * NullPointerException on its first line.
     */
    private Context context;

    public SharedStorageUtils(Context context) {
        this.context = context;
    }

    /**
     * Gson turns the whole list into one JSON string under audioArrayList, replacing any list
     * stored before. apply updates the in-memory copy at once and writes to disk in the
     * background, so a loadAudio straight after already sees the new list.
     */
    public void storeAudio(ArrayList<Audio> arrayList) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("audioArrayList", json);
        editor.apply();
    }

    public ArrayList<Audio> loadAudio() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        Gson gson = new Gson();
        // When nothing is stored the default is null and Gson returns null for it, so callers get
        // null rather than an empty list, also after clearCachedAudioPlaylist.
        String json = preferences.getString("audioArrayList", null);
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds Audio objects instead of generic maps.
        return gson.fromJson(json, new TypeToken<ArrayList<Audio>>() {
        }.getType());
    }

    /**
     * Defaults to true, so auto-next stays on until false is stored; the mute flag below defaults
     * to false.
     */
    public boolean loadIsAutoNext() {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        return preferences.getBoolean("isautonext", true);
    }

    public void storeIsAutoNext(boolean autoNext) {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isautonext", autoNext);
        editor.apply();
    }

    public boolean loadIsMuted() {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        return preferences.getBoolean("ismuted", false);
    }

    public void storeIsMuted(boolean ismuted) {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ismuted", ismuted);
        editor.apply();
    }

    /**
     * The A-B state, start and end all live in STORAGE, so clearCachedAudioPlaylist resets them to
     * false, 0 and 0.
     */
    public void storeABState(boolean state) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("abstate", state);
        editor.apply();
    }

    public boolean loadABState() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("abstate", false);
    }

    public void storeABEnd(int aend) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("abend", aend);
        editor.apply();
    }

    public int loadABEnd() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("abend", 0);
    }

    public void storeABStart(int astart) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("abstart", astart);
        editor.apply();
    }

    public int loadABStart() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("abstart", 0);
    }

    public void storeAudioIndex(int index) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioIndex", index);
        editor.apply();
    }

    /**
     * The default of -1 lets callers tell a missing index from index 0; the same -1 comes back
     * after clearCachedAudioPlaylist.
     */
    public int loadAudioIndex() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getInt("audioIndex", -1);
    }

    public void storePlaySpeed(float speed) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("playspeed", speed);
        editor.apply();
    }

    /**
     * Stored as a float with a default of 1. Nothing here ties it to the play-speed spinner index,
     * which is a separate key.
     */
    public float loadPlaySpeed() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getFloat("playspeed", 1);
    }

    public void storeShowAyeSpeed(int show) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("showayespeed", show);
        editor.apply();
    }

    public int loadShowAyeSpeed() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("showayespeed", 0);
    }

    public void storeShowAyeSpeeSpinnerindex(int index) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("showayespeedspindex", index);
        editor.apply();
    }

    public int loadShowAyeSpeeSpinnerindex() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("showayespeedspindex", 0);
    }

    /**
     * The lastmoroor values share STORAGE3 and all default to 0, so a 0 from any of these loads
     * cannot be told apart from a 0 that was stored.
     */
    public void storeCardOrPageLastmoroor(int cardOrPage) {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cardorpagelastmoroor", cardOrPage);
        editor.apply();
    }

    public int loadCardOrPageLastmoroor() {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        return preferences.getInt("cardorpagelastmoroor", 0);
    }

    public void storeJabeOrKol(int jabeId) {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("jabeorkollastmoroor", jabeId);
        editor.apply();
    }

    public int loadJabeOrKol() {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        return preferences.getInt("jabeorkollastmoroor", 0);
    }

    public void storeSabzJabeOrSefidLastMoroor(int sabzOrSefid) {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sabzsefidlastmoroor", sabzOrSefid);
        editor.apply();
    }

    public int loadSabzJabeOrSefidLastMoroor() {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        return preferences.getInt("sabzsefidlastmoroor", 0);
    }

    public void storePIDLastmoroor(int pid) {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("pidlastmoroor", pid);
        editor.apply();
    }

    public int loadPIDLastmoroor() {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        return preferences.getInt("pidlastmoroor", 0);
    }

    public void storeAYEIDLastmoroor(int ayeId) {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ayeidlastmoroor", ayeId);
        editor.apply();
    }

    public int loadAYEIDLastmoroor() {
        preferences = context.getSharedPreferences(STORAGE3, MODE_PRIVATE);
        return preferences.getInt("ayeidlastmoroor", 0);
    }

    public void storeCardfontsize(int size) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cardfontsize", size);
        editor.apply();
    }

    /**
     * Default card font size is 27; the tafsir and meaning sizes below default to 16.
     */
    public int loadCardfontsize() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("cardfontsize", 27);
    }

    public void storeTafsirfontsize(int size) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tafsirfontsize", size);
        editor.apply();
    }

    public int loadTafsirfontsize() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("tafsirfontsize", 16);
    }

    public void storeMeaningfontsize(int size) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("meaningfontsize", size);
        editor.apply();
    }

    public int loadMeaningfontsize() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("meaningfontsize", 16);
    }

    public void storeTafsirBackColorId(int color) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tafsirbackcolorid", color);
        editor.apply();
    }

    /**
     * Each of the four color methods stores an int id, not a color value, and each defaults to 2.
     */
    public int loadTafsirBackColorId() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("tafsirbackcolorid", 2);
    }

    public void storeHighlighColor(int color) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("highlighcolorid", color);
        editor.apply();
    }

    public int loadHighlighColor() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("highlighcolorid", 2);
    }

    public void storePageBackColorId(int color) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("pagebackcolorid", color);
        editor.apply();
    }

    public int loadPageBackColorId() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("pagebackcolorid", 2);
    }

    public void storeCardBackColorId(int color) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cardbackcolorid", color);
        editor.apply();
    }

    public int loadCardBackColorId() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("cardbackcolorid", 2);
    }

    /**
     * Spinner positions are stored apart from the values they select; the defaults are 2 for play
     * speed, 1 for audio tafsir and 0 for tafsir and the show-aye-speed index.
     */
    public void storePlaySpeedSpinnerindex(int index) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("playspeedspindex", index);
        editor.apply();
    }

    public int loadPlaySpeedSpinnerindex() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("playspeedspindex", 2);
    }

    public void storeAudioTafsirSpinnerindex(int index) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tafaudiosirspinindex", index);
        editor.apply();
    }

    public int loadAudioTafsirSpinnerindex() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("tafaudiosirspinindex", 1);
    }

    public void storeTafsirSpinnerindex(int index) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tafsirspinindex", index);
        editor.apply();
    }

    public int loadTafsirSpinnerindex() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("tafsirspinindex", 0);
    }

    public void storeQari(String qaripath) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("qaripath", qaripath);
        editor.apply();
    }

    /**
     * The default is an empty string rather than null, so a missing qari path reads as "".
     * clearCachedAudioPlaylist brings it back to "".
     */
    public String loadQari() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getString("qaripath", "");
    }

    public void storeQuranPage(int page) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("quranpage", page);
        editor.apply();
    }

    public int loadQuranPage() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        // Page numbering starts at 1 here: the default is 1, not 0.
        return preferences.getInt("quranpage", 1);
    }

    public void storeResState(int state) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("resEnabled", state);
        editor.apply();
    }

    public int loadResState() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        // Both the res and dore states are ints that default to 1.
        return preferences.getInt("resEnabled", 1);
    }

    public void storeDoreState(int state) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("doreState", state);
        editor.apply();
    }

    public int loadDoreState() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("doreState", 1);
    }

    public void storeIS11(boolean IS11) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("update_to_11", IS11);
        editor.apply();
    }

    /**
     * Defaults to false until storeIS11 writes true.
     */
    public boolean loadIS11() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getBoolean("update_to_11", false);
    }

    public void storeNightCheck(boolean NightCheck) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isnight", NightCheck);
        editor.apply();
    }

    public boolean loadNightCheck() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getBoolean("isnight", false);
    }

    public void storeHasFrame(boolean HasFrame) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasframe", HasFrame);
        editor.apply();
    }

    public boolean loadHasFrame() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getBoolean("hasframe", false);
    }

    /**
     * Only ever writes true; no method in this class sets the flag back to false, so
     * HasFirstNotifSet returns false until this first runs and true from then on.
     */
    public void storeFirstTimeNotifSet() {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstnotifset", true);
        editor.apply();
    }

    public boolean HasFirstNotifSet() {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        return preferences.getBoolean("firstnotifset", false);
    }

    public void storeNotifHour(int hour) {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notifHour", hour);
        editor.apply();
    }

    public int loadNotifHour() {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        // Defaults to hour 21 and minute 0; the exam pair below defaults to 18 and 0.
        return preferences.getInt("notifHour", 21);
    }

    public void storeNotifMin(int min) {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notifMin", min);
        editor.apply();
    }

    public int loadNotifMin() {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        return preferences.getInt("notifMin", 0);
    }

    public void storeHasNotif(boolean hasNotif) {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasnotif", hasNotif);
        editor.apply();
    }

    public boolean loadHasNOTIF() {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        // Defaults to true, so notifications count as on until false is stored; the exam flag
        // defaults to false.
        return preferences.getBoolean("hasnotif", true);
    }

    public void storeEXAMNotifHour(int hour) {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("examnotifHour", hour);
        editor.apply();
    }

    public int loadEXAMNotifHour() {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        return preferences.getInt("examnotifHour", 18);
    }

    public void storeEXAMNotifMin(int min) {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("examnotifMin", min);
        editor.apply();
    }

    public int loadEXAMNotifMin() {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        return preferences.getInt("examnotifMin", 0);
    }

    public void storeHasEXAMNotif(boolean hasexamnotif) {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasexamnotif", hasexamnotif);
        editor.apply();
    }

    public boolean loadHasEXAMNOTIF() {
        preferences = context.getSharedPreferences(STORAGENotif, MODE_PRIVATE);
        return preferences.getBoolean("hasexamnotif", false);
    }

    public void storeIsFullScreen(boolean isfullscreen) {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isfullscreen", isfullscreen);
        editor.apply();
    }

    /**
     * Kept in STORAGE, so clearCachedAudioPlaylist resets it to false.
     */
    public boolean loadIsFullScreen() {
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        return preferences.getBoolean("isfullscreen", false);
    }

    public void storebaharPhone(String baharPhone) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_BAHARPHONE", baharPhone);
        editor.apply();
    }

    /**
     * The default is null. logout writes null for this key, which removes it, so after logout this
     * returns null again.
     */
    public String loadbaharPhone() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getString("KEY_BAHARPHONE", null);
    }

    public void storemb_qstoken(String qstoken) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_QSTOKEN", qstoken);
        editor.apply();
    }

    /**
     * Uses the same KEY_QSTOKEN that SaveUserData writes and getUser reads. logout writes "" to
     * it, so after logout this returns "" instead of the null default.
     */
    public String loadmb_qstoken() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getString("KEY_QSTOKEN", null);
    }

    public void storemb_score(int score) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_MBSCORE", score);
        editor.apply();
    }

    /**
     * KEY_MBSCORE is also the mbscore field that SaveUserData writes and getUser reads, so storing
     * a score here changes the score in the next getUser result.
     */
    public int loadmb_score() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("KEY_MBSCORE", 0);
    }

    /**
     * STORAGE4 holds only the two unseen counts, and logout leaves both untouched.
     */
    public void store_userunseenpr(int count) {
        preferences = context.getSharedPreferences(STORAGE4, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_UNSEENPR", count);
        editor.apply();
    }

    public int load_userunseenpr() {
        preferences = context.getSharedPreferences(STORAGE4, MODE_PRIVATE);
        return preferences.getInt("KEY_UNSEENPR", 0);
    }

    public void store_userunseenpradmin(int count) {
        preferences = context.getSharedPreferences(STORAGE4, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_UNSEENPRADMIN", count);
        editor.apply();
    }

    public int load_userunseenpradmin() {
        preferences = context.getSharedPreferences(STORAGE4, MODE_PRIVATE);
        return preferences.getInt("KEY_UNSEENPRADMIN", 0);
    }

    public void store_usermojoudi(int mojoudi) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_UMOJOUD", mojoudi);
        editor.apply();
    }

    /**
     * KEY_UMOJOUD is in STORAGE2 but logout does not reset it, so the value outlasts a logout.
     */
    public int load_usermojoudi() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getInt("KEY_UMOJOUD", 0);
    }

    /**
     * Reads only the islogedin flag, which Login sets and logout clears; it does not check whether
     * any profile data was saved.
     */
    public boolean isLoggedIn() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return preferences.getBoolean("islogedin", false);
    }

    /**
     * All resets go into one editor with one apply, so they reach the in-memory store together.
     * String keys get "" and ints get 0 instead of being removed, so a later getUser returns id ""
     * rather than null and age 0, mahfoozat 0 and type 0 rather than the -1 defaults. Display
     * settings, the storage path, KEY_UMOJOUD, the STORAGE4 counts and all notification and audio
     * values are kept.
     */
    public void logout() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("islogedin", false);
        editor.putString("KEY_ID", "");
        editor.putString("KEY_PHONE", "");
        editor.putString("KEY_NAME", "");
        editor.putInt("KEY_CITYCODED", 0);
        editor.putInt("KEY_MAHFOOZAT", 0);
        editor.putInt("KEY_AGE", 0);
        editor.putInt("KEY_MBSCORE", 0);
        editor.putInt("KEY_JENSIAT", 0);
        editor.putInt("KEY_AVATARID", 0);
        editor.putInt("KEY_COMPLETED", 0);
        editor.putInt("KEY_TYPE", 0);
        editor.putString("KEY_CHMOBILE", "");
        editor.putInt("KEY_MEDALS", 0);
        editor.putInt("KEY_SATH", 0);
        editor.putInt("KEY_QUIZCOUNT", 0);
        editor.putInt("KEY_CORRECTCOUNT", 0);
        editor.putInt("KEY_RANK1", 0);
        editor.putInt("KEY_RANK2", 0);
        editor.putInt("KEY_RANK3", 0);
        editor.putInt("KEY_HAMI", 0);
        editor.putInt("KEY_KHADEM", 0);
        editor.putString("KEY_QSTOKEN", "");
        // In SharedPreferences a null string value removes the key, so loadbaharPhone goes back to
        // its null default.
        editor.putString("KEY_BAHARPHONE", null);
        editor.apply();
    }

    // Wipes the whole audio player storage, not only the playlist
    public void clearCachedAudioPlaylist() {
        // Removes every key in STORAGE: the playlist, audioIndex (which reads -1 again), the A-B
        // state and points, qaripath (which reads "" again) and isfullscreen.
        preferences = context.getSharedPreferences(STORAGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Always returns a new User, even when no profile was ever saved; in that case the strings are
     * null and age, mahfoozat and type are -1. The last two UserLevel arguments are always 0
     * because no key is stored for them.
     */
    public User getUser() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        UserLevel userLevel = new UserLevel(
                preferences.getInt("KEY_MEDALS", 0),
                preferences.getInt("KEY_SATH", 0),
                preferences.getInt("KEY_QUIZCOUNT", 0),
                preferences.getInt("KEY_CORRECTCOUNT", 0),
                preferences.getInt("KEY_RANK1", 0),
                preferences.getInt("KEY_RANK2", 0),
                preferences.getInt("KEY_RANK3", 0),
                0, 0
        );
        // Uses the same keys that SaveUserData writes, so a save followed by this load returns the
        // same field values. The argument order must match the User constructor exactly, since
        // many neighbouring arguments are plain ints.
        return new User(
                preferences.getString("KEY_ID", null),
                preferences.getString("KEY_NAME", null),
                preferences.getString("KEY_PHONE", null),
                preferences.getInt("KEY_AGE", -1),
                preferences.getInt("KEY_MAHFOOZAT", -1),
                preferences.getInt("KEY_CITYCODED", 0),
                preferences.getInt("KEY_JENSIAT", 0),
                preferences.getInt("KEY_TYPE", -1),
                preferences.getInt("KEY_MBSCORE", 0),
                preferences.getInt("KEY_AVATARID", 0),
                preferences.getInt("KEY_COMPLETED", 0),
                preferences.getString("KEY_CHMOBILE", null),
                userLevel,
                preferences.getInt("KEY_HAMI", 0),
                preferences.getInt("KEY_KHADEM", 0),
                preferences.getString("KEY_QSTOKEN", null)
        );
    }

    /**
     * Writes every key that getUser reads, but not islogedin, so isLoggedIn stays false until
     * Login is called. The chained getUserLevel calls throw a NullPointerException if the user has
     * no level. A null string field removes its key, so getUser then returns null for it.
     */
    public void SaveUserData(User user) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_ID", user.getId());
        editor.putString("KEY_PHONE", user.getPhone());
        editor.putString("KEY_NAME", user.getName());
        editor.putInt("KEY_CITYCODED", user.getCitycode());
        editor.putInt("KEY_MAHFOOZAT", user.getMahfoozat());
        editor.putInt("KEY_AGE", user.getAge());
        editor.putInt("KEY_TYPE", user.getType());
        editor.putInt("KEY_MBSCORE", user.getMbscore());
        editor.putInt("KEY_JENSIAT", user.getJensiat());
        editor.putInt("KEY_AVATARID", user.getAvatarid());
        editor.putInt("KEY_COMPLETED", user.getIsComplted());
        editor.putString("KEY_CHMOBILE", user.getChPhone());
        editor.putInt("KEY_MEDALS", user.getUserLevel().getMedal());
        editor.putInt("KEY_SATH", user.getUserLevel().getSath());
        editor.putInt("KEY_QUIZCOUNT", user.getUserLevel().getCountQuiz());
        editor.putInt("KEY_CORRECTCOUNT", user.getUserLevel().getCountCorrect());
        editor.putInt("KEY_RANK1", user.getUserLevel().getCount1Rank());
        editor.putInt("KEY_RANK2", user.getUserLevel().getCount2Rank());
        editor.putInt("KEY_RANK3", user.getUserLevel().getCount3Rank());
        editor.putInt("KEY_HAMI", user.getHamiHefz());
        editor.putInt("KEY_KHADEM", user.getKhadem());
        editor.putString("KEY_QSTOKEN", user.getUserTokens());
        editor.apply();
    }

    /**
     * Sets only the login flag; the profile data comes from SaveUserData, which is a separate
     * call.
     */
    public void Login() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("islogedin", true);
        editor.apply();
    }

    /**
     * When nothing is saved, label and path are null and the internal flag defaults to true.
     */
    public Storage getStorage() {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        return new Storage(
                preferences.getString("KEY_STORELABEL", null),
                preferences.getString("KEY_PATH", null),
                preferences.getBoolean("KEYST_INTEROREXTER", true)
        );
    }

    /**
     * Stores the label, mount point and internal flag that getStorage reads back. A null label or
     * mount point removes that key, so it reads back as null.
     */
    public void SaveStoragePath(Storage storage) {
        preferences = context.getSharedPreferences(STORAGE2, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_STORELABEL", storage.getLabel());
        editor.putString("KEY_PATH", storage.getMountPoint());
        editor.putBoolean("KEYST_INTEROREXTER", storage.isInternal());
        editor.apply();
    }
}
