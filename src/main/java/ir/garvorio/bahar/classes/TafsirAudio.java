/*
 * Describes one recorded tafsir through five values that the full constructor fixes and the
 * getters read.
 */
package ir.garvorio.bahar.classes;

/**
 * A recorded tafsir. url is the base address of its mp3 files, tableName its table in the
 * translates database, pic the drawable name of its speaker's picture.
 */
public class TafsirAudio {
    private int id;
    private String name;
    private String url;
    private String tableName;
    private String pic;

    /**
     * Leaves every field at its default, the id 0 and the strings null, and no setter exists to
     * fill them later.
     */
    public TafsirAudio() {
    }

    public TafsirAudio(int id, String name, String url, String tableName, String pic) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.tableName = tableName;
        this.pic = pic;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTableName() {
        return tableName;
    }

    public String getPic() {
        return pic;
    }
}
