package com.qualeto.android.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A tab of a TabPageIndicator; it knows its position and is never wider than maxTabWidth (when
 * that is set).
 */
public class TabView extends LinearLayout {
    private int index;
    private int maxTabWidth;

    public TabView(Context context, int index, int maxTabWidth) {
        super(context);
        this.index = index;
        this.maxTabWidth = maxTabWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured again at exactly maxTabWidth so the children lay out within the cap; zero or
        // less means no cap.
        if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    public int getIndex() {
        return index;
    }
}
