/*
 * Carries one aye through the app: its mushaf coordinates and text, per-screen selection and
 * hiding flags, and the recitation url and local path built for a chosen qari. MakeUrl and
 * MakeFilePath both compute and store their result, so the stored values belong to whichever qari
 * was passed last. Because equals, hashCode and compareTo all use ayeid, a TreeSet and a HashSet
 * agree on which ayat are duplicates.
 */
package ir.garvorio.bahar.classes;

import android.content.Context;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * One aye with its place in the mushaf (sure, page, joz, position in page), its text and the
 * state the hifz and review screens keep on it. Two ayat are the same when their ayeid matches,
 * and they sort in mushaf order by ayeid.
 */
public class Ayeclass implements Comparable<Ayeclass> {
    private int ayeid;
    private int snumber;
    private String sname;
    private int ayeNumber;
    private String aye;
    private int ayecount;
    private int page;
    private int joz;
    private int positionInPage;
    private int indexinlist;
    private int jid;
    private int newJnumber;
    private int newState;
    private String ponvan;
    private String subjectName;
    /**
     * Both flags start false, and screens set them per aye.
     */
    private boolean IsSelected = false;
    private boolean hiddenInPage = false;
    /**
     * Starts as an empty list, so getRealBound returns a list until setRealBound replaces it.
     */
    private ArrayList<RectF> realBound = new ArrayList<>();
    /**
     * filePath and url stay null until MakeFilePath and MakeUrl run.
     */
    private String filePath;
    private String url;

    /**
     * Builds and keeps the local path of this aye's recitation:
     * storeUri/HifzQuran/<qari path>/<sure number>/<aye number>.mp3, the layout MyFileManager
     * checks. getFilePath returns it afterwards.
     */
    public String MakeFilePath(String qariPath, Context context, String storeUri) {
        // Root "/s", qari path "q", sure 2 and aye 255 give "/s/HifzQuran/q/2/255.mp3".
        filePath = storeUri + "/HifzQuran/" + qariPath + "/" + snumber + "/" + ayeNumber + ".mp3";
        return filePath;
    }

    /**
     * Builds and keeps the download address of this aye's recitation under the qari's link, in the
     * same sure/aye layout as the local files: <link>/<sure number>/<aye number>.mp3. getUrl
     * returns it afterwards.
     */
    public String MakeUrl(String qariLink) {
        // Link "L", sure 2 and aye 255 give "L/2/255.mp3"; the link is joined with a slash, so a
        // link ending in "/" gives "L//2/255.mp3".
        url = qariLink + "/" + snumber + "/" + ayeNumber + ".mp3";
        return url;
    }

    @Override
    public int compareTo(Ayeclass o) {
        // Integer.compare avoids the overflow that subtracting ids could hit, and gives ascending
        // ayeid order.
        return Integer.compare(ayeid, o.ayeid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // getClass is used rather than instanceof, so an object of a subclass never equals a plain
        // Ayeclass, even with the same ayeid.
        if (obj == null || obj.getClass() != this.getClass()) return false;
        return ((Ayeclass) obj).ayeid == this.ayeid;
    }

    @Override
    public int hashCode() {
        // Equal ayeids give equal hashes, which matches equals; the id itself is the hash, so
        // ayeid 7 hashes to 7.
        return ayeid;
    }

    public int getAyeid() {
        return ayeid;
    }

    public void setAyeid(int ayeid) {
        this.ayeid = ayeid;
    }

    public int getSnumber() {
        return snumber;
    }

    public void setSnumber(int snumber) {
        this.snumber = snumber;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public int getAyeNumber() {
        return ayeNumber;
    }

    public void setAyeNumber(int ayeNumber) {
        this.ayeNumber = ayeNumber;
    }

    public String getAye() {
        return aye;
    }

    public void setAye(String aye) {
        this.aye = aye;
    }

    public int getAyecount() {
        return ayecount;
    }

    public void setAyecount(int ayecount) {
        this.ayecount = ayecount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getJoz() {
        return joz;
    }

    public void setJoz(int joz) {
        this.joz = joz;
    }

    public int getPositionInPage() {
        return positionInPage;
    }

    public void setPositionInPage(int positionInPage) {
        this.positionInPage = positionInPage;
    }

    public int getIndexinlist() {
        return indexinlist;
    }

    public void setIndexinlist(int indexinlist) {
        this.indexinlist = indexinlist;
    }

    public int getJid() {
        return jid;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }

    public int getNewJnumber() {
        return newJnumber;
    }

    public void setNewJnumber(int newJnumber) {
        this.newJnumber = newJnumber;
    }

    public int getNewState() {
        return newState;
    }

    public void setNewState(int newState) {
        this.newState = newState;
    }

    public String getPonvan() {
        return ponvan;
    }

    public void setPonvan(String ponvan) {
        this.ponvan = ponvan;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public boolean isSelected() {
        return IsSelected;
    }

    public void setSelected(boolean selected) {
        IsSelected = selected;
    }

    public boolean isHiddenInPage() {
        return hiddenInPage;
    }

    public void setHiddenInPage(boolean hiddenInPage) {
        this.hiddenInPage = hiddenInPage;
    }

    public ArrayList<RectF> getRealBound() {
        return realBound;
    }

    public void setRealBound(ArrayList<RectF> realBound) {
        this.realBound = realBound;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }
}
