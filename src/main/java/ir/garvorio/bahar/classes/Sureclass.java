/*
 * Holds a selectable entry with name, ID, ayecount, joz and page number; toString shows its name.
 */
package ir.garvorio.bahar.classes;

public class Sureclass {
    private int ID;
    private String name;
    private int ayecount;
    private int joz;
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean IsSelected = false;

    /**
     * Stays 0 until setPageNumber is called.
     */
    private int pageNumber;

    /**
     * Despite its name, this is an ordinary instance method, not a program entry point; it sets
     * name and ID together on an existing object.
     */
    public void main(String name, int id) {
        this.name = name;
        this.ID = id;
    }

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

    public boolean isSelected() {
        return IsSelected;
    }

    public void setSelected(boolean selected) {
        IsSelected = selected;
    }

    public int getAyecount() {
        return ayecount;
    }

    public void setAyecount(int ayecount) {
        this.ayecount = ayecount;
    }

    public int getJoz() {
        return joz;
    }

    public void setJoz(int joz) {
        this.joz = joz;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
