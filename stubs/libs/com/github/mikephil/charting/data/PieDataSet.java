// Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The slices of a pie and how they are drawn; colours are used in entry order, repeating if fewer. */
public class PieDataSet {

    private final List<PieEntry> entries;
    private String label;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private boolean drawValues = true;
    private float sliceSpace;
    /**
     * The value text size starts at 13 here, while MPAndroidChart's data sets start at 17.
     */
    private float valueTextSize = 13;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public float getTotal() {
        float total = 0;
        for (PieEntry e : entries) total += e.getValue();
        return total;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setColors(List<Integer> colors) {
        // A null or empty list is ignored here and the old colours stay; MPAndroidChart's data set
        // stores the list as given.
        if (colors != null && !colors.isEmpty()) this.colors = colors;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    /** The gap between slices, in dp. */
    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSliceSpace(float sliceSpace) {
        // The gap is stored unchecked here, while MPAndroidChart's PieDataSet clamps it to 0–20
        // dp.
        this.sliceSpace = sliceSpace;
    }

    /** In sp. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }
}
