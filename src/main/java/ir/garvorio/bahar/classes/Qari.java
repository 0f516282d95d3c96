/*
 * Describes one reciter, filled field by field through setters as ContentsDb.ReadQari does, with
 * downloaded set afterwards when a project has fetched its files.
 */
package ir.garvorio.bahar.classes;

/**
 * Reciter. path is the reciter's short code: its picture's drawable name, its bismillah raw
 * resource "b_"+path and its folder under HifzQuran. link is the base address its files are
 * downloaded from. Two qaris are equal when their ids match.
 */
public class Qari {
    private int id;
    private String name;
    private String path;
    private String link;
    /**
     * Starts false and stays so unless set; ContentsDb.GetQarilist sets it from a project's stored
     * list of downloaded reciters.
     */
    private boolean downloaded = false;

    public Qari() {
    }

    /**
     * Only id is compared, so two reciters with the same id but a different name, link or download
     * flag are equal. hashCode returns that same id, which keeps hash sets and maps consistent
     * with this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != this.getClass()) return false;
        return ((Qari) obj).id == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
