/*
 * Mutable holder for a title phrase's id, text and translation, exposed through plain getters and
 * setters that check nothing.
 */
package ir.garvorio.bahar.nahj.classes;

/**
 * One phrase of a title, with its translation. Plain holder: the fields stay at 0 and null until
 * set.
 */
public class PartsOfTitle {

    private int id;
    private String text;
    private String translate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }
}
