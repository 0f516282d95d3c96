/*
 * Records one change to a user's award balance: the admin who made it, two date strings, the award
 * id, a description, the type and qid codes, and the users it applies to. The constructor sets
 * every value, and afterwards they are only read through getters.
 */
package ir.garvorio.bahar.classes;

import java.util.List;

/**
 * One transaction of a user's award balance. add_reduce tells whether the price was added or
 * taken off; uids are the users the entry was made for.
 */
public class Tarakonesh {
    private int id;
    private String adminid;
    /**
     * price is an amount alone; whether it raises or lowers the balance is carried separately in
     * add_reduce.
     */
    private int price;
    private String mdate;
    private String shdate;
    private int jayezeid;
    private String desc;
    private int type;
    private int qid;
    private int add_reduce;
    /**
     * The list is stored as passed and getUids returns that same object. Later changes made
     * through either reference therefore show up in both the caller's list and this transaction.
     */
    private List<String> uids;

    public Tarakonesh(int id, String adminid, int price, String mdate, String shdate, int jayezeid,
                      String desc, int type, int qid, int add_reduce, List<String> uids) {
        this.id = id;
        this.adminid = adminid;
        this.price = price;
        this.mdate = mdate;
        this.shdate = shdate;
        this.jayezeid = jayezeid;
        this.desc = desc;
        this.type = type;
        this.qid = qid;
        this.add_reduce = add_reduce;
        this.uids = uids;
    }

    public int getId() {
        return id;
    }

    public String getAdminid() {
        return adminid;
    }

    public int getPrice() {
        return price;
    }

    public String getMdate() {
        return mdate;
    }

    public String getShdate() {
        return shdate;
    }

    public int getJayezeid() {
        return jayezeid;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    public int getQid() {
        return qid;
    }

    public int getAdd_reduce() {
        return add_reduce;
    }

    public List<String> getUids() {
        return uids;
    }
}
