/*
 * An AppCompatImageView subclass whose onDraw paints three layers of rectangles. It draws the
 * linerects in backcolor first, then the thisayeREc rectangles, then the glyph rectangles of the
 * AyeInfo list, both of these in highlightcolor. Each public setter stores its list and colour and
 * calls invalidate, and the stored state is read on the next onDraw. Later layers paint over
 * earlier ones where they overlap.
 */
package ir.garvorio.bahar.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ir.garvorio.bahar.classes.AyeInfo;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends AppCompatImageView {
    /**
     * One colour serves both highlight layers, so whichever of Highlighthisaye or
     * HighlighthisayeRect ran last sets it for both.
     */
    private int highlightcolor;
    ArrayList<RectF> linerects = new ArrayList<>();
    List<RectF> thisayeREc = new ArrayList<>();
    float widthratio = 0, heightratio = 0;
    List<AyeInfo> thisayerect = new ArrayList<>();
    List<AyeInfo> oneAyeInfoList = new ArrayList<>();
    private int backcolor;
    private boolean cleanGlyph = false;

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Background rectangles are drawn first so the highlight layers below land on top of them.
        if (linerects.size() > 0) {
            Paint background = new Paint();
            canvas.drawColor(Color.argb(0, 120, 0, 128));
            background.setColor(backcolor);
            for (int n = 0; n < linerects.size(); n++) {
                canvas.drawRect(linerects.get(n), background);
            }
        }

        // Passing a null list to HighlighthisayeRect skips this layer instead of failing.
        if (thisayeREc != null) {
            Paint haighlight = new Paint();
            haighlight.setColor(highlightcolor);
            for (RectF rectF : thisayeREc) {
                canvas.drawRect(rectF, haighlight);
            }
        }
        if (thisayerect != null) {
            Paint haighlight = new Paint();
            for (AyeInfo ayeInfo : thisayerect) {
                haighlight.setColor(highlightcolor);
                // Glyphs flagged by isHideGlyph get no rectangle and stay unhighlighted while the
                // rest of the verse is coloured.
                if (!ayeInfo.isHideGlyph()) {
                    canvas.drawRect(ayeInfo.getGlyphrects(), haighlight);
                }
            }
        }
    }

    public void setRealHeightOfThisDrawView(float widthratio, float heightratio) {
        this.widthratio = widthratio;
        this.heightratio = heightratio;
        this.invalidate();
    }

    /**
     * The caller's list is kept by reference, so later changes to it appear on the next redraw
     * without another call.
     */
    public void HighlightAyeha(ArrayList<RectF> linerects, int backcolor) {
        this.backcolor = backcolor;
        this.linerects = linerects;
        this.invalidate();
    }

    /**
     * invalidate schedules onDraw, and requestLayout also asks the parent to measure and lay out
     * this view again.
     */
    public void Highlighthisaye(List<AyeInfo> thisayerect, boolean selected, int highlightcolor) {
        this.thisayerect = thisayerect;
        this.highlightcolor = highlightcolor;
        this.invalidate();
        this.requestLayout();
    }



    public void HighlighthisayeRect(List<RectF> thisayeREc, boolean selected, int highlightcolor) {
        this.thisayeREc = thisayeREc;
        this.highlightcolor = highlightcolor;
        this.invalidate();
        this.requestLayout();
    }

    public void ClearWord(List<AyeInfo> ayeInfos) {
        this.oneAyeInfoList = ayeInfos;
        this.cleanGlyph = true;
        this.invalidate();
        this.requestLayout();
    }
}
