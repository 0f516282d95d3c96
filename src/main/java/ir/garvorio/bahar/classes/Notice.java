/*
 * Carries one home-screen notice to the screen that draws it. All twelve values are fixed by the
 * constructor, and the getters expose the ones the display reads: type, title (onvan), text, link,
 * button label and image.
 */
package ir.garvorio.bahar.classes;

/**
 * A notice for the home screen. type 1 is a text notice, with a button when link is not empty;
 * type 2 an image notice.
 */
public class Notice {
    private int id;
    private int type;
    private String onvan;
    private String text;
    private String link;
    private String button;
    private String image;
    private String fromdate;
    private String todate;
    private String createdate;
    private int isauto;
    private int isactive;

    /**
     * Nine of the parameters are Strings in a fixed order. A caller that swaps two of them, say
     * link and button, still compiles but shows the wrong notice.
     */
    public Notice(int id, int type, String onvan, String text, String link, String button, String image,
                  String fromdate, String todate, String createdate, int isauto, int isactive) {
        this.id = id;
        this.type = type;
        this.onvan = onvan;
        this.text = text;
        this.link = link;
        this.button = button;
        this.image = image;
        this.fromdate = fromdate;
        this.todate = todate;
        this.createdate = createdate;
        this.isauto = isauto;
        this.isactive = isactive;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getOnvan() {
        return onvan;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getButton() {
        return button;
    }

    public String getImage() {
        return image;
    }
}
