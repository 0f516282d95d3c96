/*
 * Holds one award winner with the award id, user id, name and description. All values are fixed by
 * the constructor and only read back through getters.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * A user who won an award.
 */
public class Winner {
    private int awardid;
    private String uid;
    private String name;
    private String desc;

    public Winner(int awardid, String uid, String name, String desc) {
        this.awardid = awardid;
        this.uid = uid;
        this.name = name;
        this.desc = desc;
    }

    public int getAwardid() {
        return awardid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
