package com.qualeto.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qualeto.android.util.Constants;

/**
 * Untitled dialog that fades in at the bottom of the screen, raised to its anchor.
 */
public abstract class FadeDialog extends Dialog {
    private int positionOnScreenY;

    /**
     * @param positionOnScreenX horizontal centre of the anchor
     * @param positionOnScreenY height of the anchor above the screen bottom
     */
    public FadeDialog(Context context, int positionOnScreenX, int positionOnScreenY) {
        super(context);
        this.positionOnScreenY = positionOnScreenY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getView());
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // With bottom gravity, y is the offset up from the screen bottom.
        params.y = positionOnScreenY;
        // For example, a 720-pixel-wide screen and a ratio of 0.8 give 576 pixels.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * Constants.DIALOG_WIDTH_RATIO);
        // The toast window animation gives the fade in and out.
        params.windowAnimations = android.R.style.Animation_Toast;
        window.setAttributes(params);
    }

    protected abstract View getView();
}
