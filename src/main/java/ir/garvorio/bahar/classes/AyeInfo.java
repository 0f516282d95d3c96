/*
 * Holds what is known about one glyph on a page image: its rectangle, whether it is a mark, its
 * word number, and the word data attached later. All fields start unset, with references null and
 * numbers zero, and each is filled through its setter.
 */
package ir.garvorio.bahar.classes;

import android.graphics.RectF;

/**
 * One glyph (word, pause mark or aye-end mark) of an aye on the page image, with its rectangle.
 * Pause and aye-end marks carry no word; for a word, realWordNo is its number in the aye, and its
 * meaning and recitation segment are attached when it is looked up.
 */
public class AyeInfo {
    /**
     * Null until setGlyphrects is called.
     */
    private RectF glyphrects;
    private boolean ispause;
    private boolean islast;
    private int realWordNo;
    /**
     * Starts false, so every glyph shows until it is hidden.
     */
    private boolean hideGlyph = false;
    /**
     * meaning and segment stay null for marks and for words not yet looked up.
     */
    private Meaning meaning;
    private WordSegment segment;

    public RectF getGlyphrects() {
        return glyphrects;
    }

    public void setGlyphrects(RectF glyphrects) {
        this.glyphrects = glyphrects;
    }

    public boolean getIspause() {
        return ispause;
    }

    public void setIspause(boolean ispause) {
        this.ispause = ispause;
    }

    public boolean getIslast() {
        return islast;
    }

    public void setIslast(boolean islast) {
        this.islast = islast;
    }

    public int getRealWordNo() {
        return realWordNo;
    }

    public void setRealWordNo(int realWordNo) {
        this.realWordNo = realWordNo;
    }

    public boolean isHideGlyph() {
        return hideGlyph;
    }

    public void setHideGlyph(boolean hideGlyph) {
        this.hideGlyph = hideGlyph;
    }

    public Meaning getMeaning() {
        return meaning;
    }

    public void setMeaning(Meaning meaning) {
        this.meaning = meaning;
    }

    public WordSegment getSegment() {
        return segment;
    }

    public void setSegment(WordSegment segment) {
        this.segment = segment;
    }
}
