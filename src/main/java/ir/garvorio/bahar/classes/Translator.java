/*
 * Plain data holder for a translator record with an integer id, a table name, a display name and a
 * language, filled either through the four-argument constructor or the setters.
 */
package ir.garvorio.bahar.classes;

public class Translator {
    private int id;
    private String TableName;
    private String Name;
    private String Language;

    public Translator(int id, String tableName, String name, String language) {
        this.id = id;
        TableName = tableName;
        Name = name;
        Language = language;
    }

    public Translator() {
    }

    /**
     * Two translators are equal only when they share the same runtime class, the same id and equal
     * names; this requires the compared object's Name to be non-null, because its equals method is
     * called.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        Translator s = (Translator) o;
        return s.Name.equals(this.Name) && (s.id == this.id);
    }

    /**
     * Returning the id alone stays consistent with equals, since equal objects always carry the
     * same id.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTableName() {
        return TableName;
    }

    public void setTableName(String tableName) {
        TableName = tableName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
