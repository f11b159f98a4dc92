package com.qualeto.android.activity.detector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Hides the bars while the content is scrolled down and shows them when it is scrolled up or
 * has reached its boundary.
 */
public abstract class BarsDisplayListener extends GestureDetector.SimpleOnGestureListener {
    private int touchSlop;

    public BarsDisplayListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY is positive when the finger moves up, i.e. the content scrolls down.
        if (isViewReachBoundary()) {
            // At the boundary the bars always show, even while the content is still moving down.
            showBars();
        } else if (distanceY > touchSlop) {
            hideBars();
        } else if (distanceY < -touchSlop) {
            showBars();
        }
        // The scroll is never claimed, whatever happens to the bars.
        return false;
    }

    public abstract void showBars();

    public abstract void hideBars();

    public abstract boolean isViewReachBoundary();
}
