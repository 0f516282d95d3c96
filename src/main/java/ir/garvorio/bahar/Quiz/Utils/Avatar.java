/*
 * Immutable avatar record holding an id, an asset file name, the score needed to choose the avatar
 * and an optional description, read through getters only.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * A profile avatar. Its picture is the asset Profiles/<fileName>.png; a user needs at least
 * minscore points to take it. desc may be null.
 */
public class Avatar {
    private int id;
    private String fileName;
    private int minscore;
    private String desc;

    public Avatar(int id, String fileName, int minscore, String desc) {
        this.id = id;
        this.fileName = fileName;
        this.minscore = minscore;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public int getMinscore() {
        return minscore;
    }

    public String getDesc() {
        return desc;
    }
}
