/*
 * Holds one item of a two-level list, fixed at construction with no setters.
 */
package ir.garvorio.bahar.classes;

/**
 * A province, city or similar item of a two-level list. parent is the id of the item above it;
 * sort 1 marks an item that has items under it.
 */
public class City {
    private int id;
    private String name;
    /**
     * A top-level item's parent is whatever id the data gives it; nothing here checks that the
     * parent exists.
     */
    private int parent;
    private int sort;

    public City(int id, String name, int parent, int sort) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.sort = sort;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParent() {
        return parent;
    }

    public int getSort() {
        return sort;
    }
}
