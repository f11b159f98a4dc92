/*
 * An abstract settings dialog with two seek bars, one for screen brightness and one for article
 * text size. show loads the stored values into the bars. Dragging a bar applies the change at
 * once: brightness goes to this window, and text size goes through updateTextSize. dismiss saves
 * both values with PreferencesHelper and then calls updateBrightness so the subclass can apply the
 * final brightness.
 */
package com.qualeto.android.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.qualeto.android.R;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.util.Constants;
import com.qualeto.android.util.Utils;

public abstract class MoreDialog extends FadeDialog {
    private SeekBar screenBrightnessBar;
    private SeekBar textSizeBar;
    private int screenWidth;
    private float brightness;
    private float textSize;
    private PreferencesHelper prefHelper;

    public MoreDialog(Context context, int positionOnScreenX,
                      int positionOnScreenY, int screenWidth, PreferencesHelper prefHelper) {
        super(context, positionOnScreenX, positionOnScreenY);
        this.screenWidth = screenWidth;
        this.prefHelper = prefHelper;
    }

    /**
     * Dialog calls onCreate during the first show, so the bars exist only after super.show() has
     * returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        screenBrightnessBar = (SeekBar) findViewById(R.id.seek_screen_brightness);

        RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) screenBrightnessBar
                .getLayoutParams();
        // Both bars are 55% of the screen width, for example 396 px on a 720 px screen.
        seekBarParams.width = (int) (screenWidth * 0.55);
        screenBrightnessBar.setLayoutParams(seekBarParams);

        // 进度0对应最小亮度0.01，而不是0
        screenBrightnessBar.setMax(99);

        // Progress runs from 0 to 99, which maps to brightness from 0.01 to 1.00.
        screenBrightnessBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // For example, progress 49 gives 0.49 + 0.01 = 0.50. This also runs when
                        // show calls setProgress.
                        brightness = progress / 100f + Constants.MIN_SCREEN_BRIGHTNESS;
                        Utils.changeScreenBrightness(getWindow(), brightness);
                    }
                });

        textSizeBar = (SeekBar) findViewById(R.id.seek_text_size);

        RelativeLayout.LayoutParams textSizeBarParams = (RelativeLayout.LayoutParams) textSizeBar
                .getLayoutParams();
        textSizeBarParams.width = (int) (screenWidth * 0.55);
        textSizeBar.setLayoutParams(textSizeBarParams);

        // Progress 0 to 100, divided by 10, gives 15 to 25 sp in steps of 0.1.
        textSizeBar.setMax(100);
        textSizeBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // For example, progress 30 gives 3.0 + 15 = 18 sp.
                        textSize = progress / 10f + Constants.ARTICLE_MIN_TEXT_SIZE_IN_SP;
                        updateTextSize(textSize);
                    }
                });
    }


    @Override
    public void show() {
        // This must come before the bars are touched, because it triggers onCreate and so
        // initViews.
        super.show();
        brightness = Utils.getScreenBrightness(getWindow(), prefHelper);
        // This inverts the listener's mapping: 0.50 gives round(49.0) = 49. The rounding absorbs
        // float error such as 48.999.
        screenBrightnessBar.setProgress(Math.round((brightness - Constants.MIN_SCREEN_BRIGHTNESS) * 100));
        // With no stored size, the integer resource default_text_size is used.
        textSize = prefHelper.get(Float.class, R.id.article_text_size, (float)getContext().getResources().getInteger(R.integer.default_text_size));
        // For example, 18 sp gives progress 30. A stored value outside 15 to 25 sp is clamped by
        // SeekBar to 0 or 100.
        textSizeBar.setProgress(Math.round((textSize - Constants.ARTICLE_MIN_TEXT_SIZE_IN_SP) * 10));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The saved values are the ones last set by a listener or by show.
        prefHelper.save(brightness, R.id.screen_brightness);
        prefHelper.save(textSize, R.id.article_text_size);
        // Text size was already applied live, so only brightness is handed back for the final
        // apply.
        updateBrightness();
    }

    protected abstract void updateBrightness();

    protected abstract void updateTextSize(float textSize);
}
