/*
 * Grid layout manager for RecyclerView that always lays items out right to left, whatever the
 * view's own layout direction is. Every constructor passes straight through to GridLayoutManager.
 */
package ir.garvorio.bahar.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class RtlGridLayoutManager extends GridLayoutManager {
    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    protected boolean isLayoutRTL() {
        // Returning true unconditionally makes GridLayoutManager place the first span at the right
        // edge.
        return true;
    }
}
