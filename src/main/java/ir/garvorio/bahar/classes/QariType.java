/*
 * Pairs a reciter group's id with its display name; ContentsDb.GetQariTypeList builds one per
 * qaritype row.
 */
package ir.garvorio.bahar.classes;

/**
 * A group of reciters (recitation style). Id 0 stands for all of them.
 */
public class QariType {
    private int id;
    private String name;

    public QariType(int id, String name) {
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
