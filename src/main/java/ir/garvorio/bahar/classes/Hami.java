/*
 * Holds one row of the supporters list. The constructor takes all seven values at once, and the
 * getters only read them back because no setter exists. Amount and both ids are ints, while
 * created_at stays the text it was given, with no parsing or formatting here.
 */
package ir.garvorio.bahar.classes;

/**
 * One supporter's payment, as the supporters list shows it.
 */
public class Hami {
    private int id;
    private int payid;
    private int amount;
    private String name;
    private String description;
    private String mobile;
    private String created_at;

    public Hami(int id, int payid, int amount, String name, String description, String mobile, String created_at) {
        this.id = id;
        this.payid = payid;
        this.amount = amount;
        this.name = name;
        this.description = description;
        this.mobile = mobile;
        this.created_at = created_at;
    }

    public int getId() {
        return id;
    }

    public int getPayid() {
        return payid;
    }

    public int getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCreated_at() {
        return created_at;
    }
}
