/*
 * Holds one record's progress data as mutable fields with getters and setters and no logic of its
 * own. Identity and range come from ID, name, firstayeid and lastayeid. Averages and counters such
 * as jabeavg, TempAvg, MinJabe and CanMoroorCount are stored as given, and no field is computed
 * from another. toString returns the name, so the object shows as its name wherever it is turned
 * into text.
 */
package ir.garvorio.bahar.classes;

public class Hefzhaclass {
    private int ID;
    private String name;
    private int type;
    /**
     * Int flag stored as given; nothing here changes it when jabeavg changes, so the two can
     * disagree unless callers update both.
     */
    private int isAvgCalced;
    private double jabeavg;
    private int ayecount;
    /**
     * StartDate, LastDate and ShamsiDate are plain strings; nothing here parses or checks their
     * format, and setting one does not change the others.
     */
    private String StartDate;
    private String LastDate;
    private int imagestate;
    private int audiostate;
    private String ShamsiDate;
    /**
     * MoroorComplete, MinJabe and TempAvg start at an explicit 0, the same value Java would give
     * them, so a fresh instance reports zero until set.
     */
    private int MoroorComplete = 0;
    private int MinJabe = 0;
    private double TempAvg = 0;
    /**
     * Stored as a single string; any list structure inside it is up to the code that builds and
     * reads it.
     */
    private String QariDownloadedList;
    private int CanMoroorCount;

    private int lastayeid;
    private int firstayeid;

    @Override
    public String toString() {
        return this.name;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        ID = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsAvgCalced() {
        return isAvgCalced;
    }

    public void setIsAvgCalced(int isAvgCalced) {
        this.isAvgCalced = isAvgCalced;
    }

    public double getJabeavg() {
        return jabeavg;
    }

    public void setJabeavg(double jabeavg) {
        this.jabeavg = jabeavg;
    }

    public int getAyecount() {
        return ayecount;
    }

    public void setAyecount(int ayecount) {
        this.ayecount = ayecount;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getLastDate() {
        return LastDate;
    }

    public void setLastDate(String lastDate) {
        LastDate = lastDate;
    }

    public int getImagestate() {
        return imagestate;
    }

    public void setImagestate(int imagestate) {
        this.imagestate = imagestate;
    }

    public int getAudiostate() {
        return audiostate;
    }

    public void setAudiostate(int audiostate) {
        this.audiostate = audiostate;
    }

    public String getShamsiDate() {
        return ShamsiDate;
    }

    public void setShamsiDate(String shamsiDate) {
        ShamsiDate = shamsiDate;
    }

    public int getMoroorComplete() {
        return MoroorComplete;
    }

    public void setMoroorComplete(int moroorComplete) {
        MoroorComplete = moroorComplete;
    }

    public int getMinJabe() {
        return MinJabe;
    }

    public void setMinJabe(int minJabe) {
        MinJabe = minJabe;
    }

    public double getTempAvg() {
        return TempAvg;
    }

    public void setTempAvg(double tempAvg) {
        TempAvg = tempAvg;
    }

    public String getQariDownloadedList() {
        return QariDownloadedList;
    }

    public void setQariDownloadedList(String qariDownloadedList) {
        QariDownloadedList = qariDownloadedList;
    }

    public int getLastayeid() {
        return lastayeid;
    }

    public void setLastayeid(int lastayeid) {
        this.lastayeid = lastayeid;
    }

    public int getFirstayeid() {
        return firstayeid;
    }

    public void setFirstayeid(int firstayeid) {
        this.firstayeid = firstayeid;
    }

    public int getCanMoroorCount() {
        return CanMoroorCount;
    }

    public void setCanMoroorCount(int canMoroorCount) {
        CanMoroorCount = canMoroorCount;
    }
}
