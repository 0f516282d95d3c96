/*
 * Holds one company or branch exactly as the constructor received it; with no setters, a row never
 * changes.
 */
package ir.garvorio.bahar.classes;

/**
 * A company or one of its branches (parent is the id of the company above it), as the server
 * lists them for registration.
 */
public class Company {
    private int id;
    /**
     * Linking a branch to its company relies on this id matching another row's id.
     */
    private int parent;
    private String title;
    private int sort;
    /**
     * Both flags are kept as ints, and nothing in this class reads them as booleans.
     */
    private int editEnabled;
    private int registerEnabled;

    public Company(int id, int parent, String title, int sort, int editEnabled, int registerEnabled) {
        this.id = id;
        this.parent = parent;
        this.title = title;
        this.sort = sort;
        this.editEnabled = editEnabled;
        this.registerEnabled = registerEnabled;
    }

    public int getId() {
        return id;
    }

    public int getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public int getSort() {
        return sort;
    }

    public int getEditEnabled() {
        return editEnabled;
    }

    public int getRegisterEnabled() {
        return registerEnabled;
    }
}
