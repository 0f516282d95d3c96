/*
 * Holds one banner's strings and its activity-or-link switch, filled through setters after an
 * empty construction.
 */
package ir.garvorio.bahar.classes;

/**
 * A home screen banner. activityOrLink tells whether a tap opens a screen of the app or the link.
 */
public class Banners {
    /**
     * All fields start null or 0 until set, and the id is a string, not a number.
     */
    private String id;
    private String label;
    private String image;
    private String link;
    /**
     * An int switch; this class gives no meaning to its values and leaves that to the code that
     * handles the tap.
     */
    private int activityOrLink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getActivityOrLink() {
        return activityOrLink;
    }

    public void setActivityOrLink(int activityOrLink) {
        this.activityOrLink = activityOrLink;
    }
}
