/*
 * Award record built from a server row. Every field is fixed except state, which setState changes
 * so a list row can show a toggled state without a reload.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * An award (prize) offered for a quiz, as the server lists it. state tells whether it is still
 * active.
 */
public class Award {
    private int id;
    private String title;
    private String desc;
    private String registeddate;
    private String datetime;
    private int qid;
    /**
     * 1 is shown as active; AdaptROnlineAwardList shows any other value as finished.
     */
    private int state;

    public Award(int id, String title, String desc, String registeddate, String datetime, int qid, int state) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.registeddate = registeddate;
        this.datetime = datetime;
        this.qid = qid;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getRegisteddate() {
        return registeddate;
    }

    public String getDatetime() {
        return datetime;
    }

    public int getQid() {
        return qid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
