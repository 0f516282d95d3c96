/*
 * Supplies the highlight colour list from a single static method that keeps no state.
 */
package ir.garvorio.bahar.classes;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fixed colour lists. The highlight colour id stored in the settings is the index in
 * GetHighLightColors; the default id 2 is the light green the pages start with.
 */
public class DefaultColorsList {

    /**
     * Builds a fresh list on each call, as "#rrggbb" strings, for the colour picker.
     */
    public static ArrayList<String> GetHighLightColors() {
        // A stored highlight id indexes this list, so reordering or removing entries changes which
        // colour saved settings pick.
        return new ArrayList<>(Arrays.asList(
                "#FFF59D", "#FFCC80", "#DAF7A6", "#B3E5FC", "#F8BBD0",
                "#C5E1A5", "#D1C4E9", "#FFAB91", "#80DEEA", "#E6EE9C"));
    }
}
