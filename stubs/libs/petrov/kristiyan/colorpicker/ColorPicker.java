// Stand-in for the ColorPicker library (not served by any registry here): only the members this app calls.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A dialog showing the given colours as a grid of solid swatches. Tapping one closes the dialog and
 * tells the listener its position and colour; the cancel button or back calls onCancel. The swatch
 * of the default colour has a dark ring.
 */
public class ColorPicker {

    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private OnFastChooseColorListener listener;
    /**
     * The list starts empty, so without setColors the grid has no swatches; the ColorPicker
     * library uses its own built-in palette in that case.
     */
    private final ArrayList<Integer> colors = new ArrayList<>();
    private boolean round;
    private Integer defaultColor;
    private int columns = 5;
    private String title;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    /** Colours as "#rrggbb" (or "#aarrggbb") strings, in the order their positions are reported. */
    public ColorPicker setColors(ArrayList<String> colors) {
        this.colors.clear();
        for (String c : colors) this.colors.add(Color.parseColor(c));
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        this.round = round;
        return this;
    }

    public ColorPicker setDefaultColorButton(int color) {
        defaultColor = color;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = Math.max(1, columns);
        return this;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public void show() {
        float dp = activity.getResources().getDisplayMetrics().density;
        int size = (int) (44 * dp), margin = (int) (6 * dp);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        AlertDialog[] dialog = new AlertDialog[1];
        for (int i = 0; i < colors.size(); i++) {
            int position = i, color = colors.get(i);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            swatch.setStroke((int) (defaultColor != null && defaultColor == color ? 3 * dp : dp), Color.DKGRAY);
            View view = new View(activity);
            view.setBackground(swatch);
            view.setOnClickListener(v -> {
                dialog[0].dismiss();
                if (listener != null) listener.setOnFastChooseColorListener(position, color);
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(view, params);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(grid);
        dialog[0] = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scroll)
                .setNegativeButton("انصراف", (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    if (listener != null) listener.onCancel();
                })
                .create();
        dialog[0].show();
    }
}
