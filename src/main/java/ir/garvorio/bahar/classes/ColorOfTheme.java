/*
 * Holds one settings colour choice as three ints, set after an empty construction.
 */
package ir.garvorio.bahar.classes;

/**
 * A background colour chosen in the settings, with the highlight colour used over it. Ids up to
 * 17 are light backgrounds, higher ids dark ones.
 */
public class ColorOfTheme {
    private int id;
    /**
     * colorCode and highlightColor are plain ints and stay 0 until set.
     */
    private int colorCode;
    private int highlightColor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }
}
