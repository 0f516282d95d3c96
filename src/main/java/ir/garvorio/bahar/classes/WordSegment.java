/*
 * Holds one word's timing span, fixed at construction. The word lasts tomill minus frommill, so
 * 1200 to 1850 is 650 ms.
 */
package ir.garvorio.bahar.classes;

/**
 * Where one word lies in its aye's recitation: start and end, in milliseconds from the start of
 * the aye's file.
 */
public class WordSegment {
    private int frommill;
    private int tomill;

    public WordSegment(int frommill, int tomill) {
        this.frommill = frommill;
        this.tomill = tomill;
    }

    public int getFrommill() {
        return frommill;
    }

    public int getTomill() {
        return tomill;
    }
}
