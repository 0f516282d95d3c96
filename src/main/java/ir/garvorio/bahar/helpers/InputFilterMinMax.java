/*
 * Refuses any edit whose resulting text would not be a whole number from min to max, by rebuilding
 * that text and parsing it.
 */
package ir.garvorio.bahar.helpers;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an EditText hold only whole numbers between min and max, both included. An edit that
 * would leave another value, or text that is not a number, is refused; emptying the field is
 * allowed.
 */
public class InputFilterMinMax implements InputFilter {
    private final int min, max;

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit: dest up to dstart, the new part of source, then
        // dest from dend on; e.g. dest "3", typing "5" with max 30 gives "35", which is refused.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) return null;
        try {
            int input = Integer.parseInt(result);
            if (input >= min && input <= max) return null;
        } catch (NumberFormatException ignored) {
        }
        return "";
    }
}
