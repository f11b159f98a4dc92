package com.qualeto.android.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that tells a listener when it has been scrolled to the bottom of its content.
 */
public class PageWebView extends WebView {
    public interface OnReachBottomListener {
        void onReach();
    }

    private OnReachBottomListener reachBottomListener;

    public PageWebView(Context context) {
        super(context);
    }

    public void setReachBottomListener(OnReachBottomListener reachBottomListener) {
        this.reachBottomListener = reachBottomListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The content height is in CSS pixels, so it is scaled before being compared with the
        // scroll offset.
        if (reachBottomListener != null && t + getHeight() >= (int) (getContentHeight() * getScale())) {
            // This fires on every scroll event while the view is at the bottom, not once, so
            // listeners must tolerate repeats.
            reachBottomListener.onReach();
        }
    }
}
