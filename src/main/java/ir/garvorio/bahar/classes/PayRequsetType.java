/*
 * Pairs a payment request kind's id with its display name, both fixed at construction and read
 * only through the getters.
 */
package ir.garvorio.bahar.classes;

/**
 * Kind of a payment request; PayRequest.GetRequsetTypes holds the fixed list, where the id is the
 * list index.
 */
public class PayRequsetType {
    private int id;
    private String name;

    public PayRequsetType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
