// Stand-in for the FancyToast library (not served by any registry here): only the members this app calls.
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/** A toast whose text sits on a rounded background coloured by its type. LENGTH_SHORT/LONG come from Toast. */
public class FancyToast extends Toast {

    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;
    public static final int DEFAULT = 5;
    public static final int CONFUSING = 6;

    public FancyToast(Context context) {
        super(context);
    }

    /** androidIcon (the app icon beside the text) is not drawn by this stand-in. */
    public static Toast makeText(Context context, CharSequence message, int duration, int type, boolean androidIcon) {
        float dp = context.getResources().getDisplayMetrics().density;
        GradientDrawable back = new GradientDrawable();
        back.setColor(colorOf(type));
        back.setCornerRadius(8 * dp);
        // Only the message text is shown on the coloured background; FancyToast's own layout also
        // puts an icon for the type beside the text.
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(15);
        text.setBackground(back);
        int pad = (int) (12 * dp);
        text.setPadding(pad, pad, pad, pad);
        FancyToast toast = new FancyToast(context);
        toast.setDuration(duration);
        toast.setView(text);
        return toast;
    }

    private static int colorOf(int type) {
        switch (type) {
            case SUCCESS: return Color.parseColor("#388E3C");
            case WARNING: return Color.parseColor("#E65100");
            case ERROR: return Color.parseColor("#C62828");
            case INFO: return Color.parseColor("#1565C0");
            case CONFUSING: return Color.parseColor("#6D4C41");
            default: return Color.parseColor("#37474F");
        }
    }
}
