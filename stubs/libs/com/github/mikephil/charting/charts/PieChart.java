// Stand-in for the MPAndroidChart library (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;
import java.util.Locale;

/**
 * A pie (donut) chart: slices clockwise from the top, each in its data set colour, a white hole of
 * holeRadius percent of the radius with the centre text in it, entry labels and values on the
 * slices, and a legend row under the pie.
 */
public class PieChart extends View {

    /**
     * No touch handling exists here, so tapping a slice does not highlight it and dragging does
     * not rotate the pie, both of which MPAndroidChart's PieChart does by default.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final float density;
    private PieData data;
    private CharSequence centerText = "";
    private float holeRadius = 50;
    private boolean drawEntryLabels = true;
    private float entryLabelTextSize = 13;
    private boolean usePercentValues;
    private float phase = 1;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    /** In sp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    /** Grows the slices from nothing over the longer of the two durations (ms). */
    public void animateXY(int durationX, int durationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, nothing is drawn here; MPAndroidChart's charts draw a "No chart data
        // available." message in that case.
        if (data == null || data.getDataSet() == null) return;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = set.getTotal();
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        float legendHeight = legend.isEnabled() && !entries.isEmpty() ? 13 * sp * 2 : 0;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float radius = Math.min(width, height) / 2 * 0.9f;
        if (radius <= 0) return;
        float cx = getPaddingLeft() + width / 2, cy = getPaddingTop() + height / 2;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float hole = radius * holeRadius / 100;
        float gap = (float) Math.toDegrees(set.getSliceSpace() * density / radius);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        float start = 270;
        for (int i = 0; total > 0 && i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360 * phase;
            paint.setColor(set.getColor(i));
            float drawn = entries.size() > 1 ? Math.max(0, sweep - gap) : sweep;
            canvas.drawArc(oval, start + (sweep - drawn) / 2, drawn, true, paint);
            start += sweep;
        }
        paint.setColor(Color.WHITE);
        // Only an opaque white hole is drawn; MPAndroidChart's PieChart also draws a translucent
        // ring just outside the hole by default.
        if (hole > 0) canvas.drawCircle(cx, cy, hole, paint);

        // labels and values in the middle of each slice's ring
        start = 270;
        float mid = (radius + hole) / 2;
        for (int i = 0; total > 0 && i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getValue() / total * 360 * phase;
            double angle = Math.toRadians(start + sweep / 2);
            float x = cx + (float) (mid * Math.cos(angle)), y = cy + (float) (mid * Math.sin(angle));
            start += sweep;
            String value = usePercentValues ? String.format(Locale.US, "%.1f %%", e.getValue() / total * 100)
                    : String.format(Locale.US, "%.1f", e.getValue());
            boolean label = drawEntryLabels && e.getLabel() != null && !e.getLabel().isEmpty();
            if (label) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(entryLabelTextSize * sp);
                canvas.drawText(e.getLabel(), x, y, paint);
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(set.getValueTextSize() * sp);
                canvas.drawText(value, x, label ? y + paint.getTextSize() : y, paint);
            }
        }

        if (centerText.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * sp);
            canvas.drawText(centerText.toString(), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }

        if (legendHeight > 0) {
            paint.setTextSize(13 * sp);
            paint.setTextAlign(Paint.Align.LEFT);
            float box = 10 * density, x = getPaddingLeft() + box, y = getHeight() - getPaddingBottom() - legendHeight / 2;
            for (int i = 0; i < entries.size(); i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - box / 2, x + box, y + box / 2, paint);
                x += box * 1.5f;
                String label = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
                paint.setColor(Color.DKGRAY);
                canvas.drawText(label, x, y - (paint.descent() + paint.ascent()) / 2, paint);
                x += paint.measureText(label) + box * 2;
            }
        }
    }
}
