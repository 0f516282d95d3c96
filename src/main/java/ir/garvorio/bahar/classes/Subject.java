/*
 * Holds one subject node with its parent id, name and counts. Equality and hashing use only Name
 * and id, so instances that differ in parentid, counts or type compare equal and collapse to one
 * entry in a hash set.
 */
package ir.garvorio.bahar.classes;

import java.util.Objects;

public class Subject {

    private String id;
    private String parentid;
    private String Name;
    private int ayecount;
    private int childcount;
    private int subjecttype;

    public Subject(String id, String parentid, String name, int ayecount, int childcount, int subjecttype) {
        this.id = id;
        this.parentid = parentid;
        Name = name;
        this.ayecount = ayecount;
        this.childcount = childcount;
        this.subjecttype = subjecttype;
    }
    /**
     * Leaves the three strings null and the counts 0.
     */
    public Subject() {}

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != this.getClass()) return false;
        Subject e = (Subject) obj;
        // Name must be non-null on the argument, while id may be null on either side.
        return (e.Name.equals(this.Name) && Objects.equals(e.id, this.id));
    }

    @Override
    public int hashCode() {
        return Objects.hash(Name, id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getAyecount() {
        return ayecount;
    }

    public void setAyecount(int ayecount) {
        this.ayecount = ayecount;
    }

    public int getChildcount() {
        return childcount;
    }

    public void setChildcount(int childcount) {
        this.childcount = childcount;
    }

    public int getSubjecttype() {
        return subjecttype;
    }

    public void setSubjecttype(int subjecttype) {
        this.subjecttype = subjecttype;
    }
}
