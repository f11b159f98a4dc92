/*
 * Classifies a fling from its start and end events and its velocity, and hands a qualifying
 * horizontal one to the subclass's left or right handler. The thresholds come from the device's
 * scaled view configuration, so they follow screen density.
 */
package com.qualeto.android.activity.detector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns a quick, mostly horizontal fling into onFlingLeft or onFlingRight.
 */
public abstract class ActivitySwitchListener extends GestureDetector.SimpleOnGestureListener {
    private int minDistance;
    private int minVelocity;

    public ActivitySwitchListener(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minDistance = configuration.getScaledPagingTouchSlop();
        minVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A negative distanceX means the finger moved left, which selects onFlingLeft below.
        float distanceX = e2.getX() - e1.getX();
        float distanceY = e2.getY() - e1.getY();
        // Mostly horizontal: the horizontal distance is more than twice the vertical one.
        if (Math.abs(distanceX) > minDistance && Math.abs(distanceX) > 2 * Math.abs(distanceY)
                && Math.abs(velocityX) > minVelocity) {
            // The handler's return value becomes the consumed flag. For example, a move of -200 by
            // 30 passes the two-to-one test and calls onFlingLeft, if the distance and speed
            // thresholds are also met.
            return distanceX < 0 ? onFlingLeft() : onFlingRight();
        }
        // Flings that fail any test are reported as not consumed.
        return false;
    }

    protected abstract boolean onFlingLeft();

    protected abstract boolean onFlingRight();
}
