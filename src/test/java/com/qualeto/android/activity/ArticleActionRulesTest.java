package com.qualeto.android.activity;

import static android.content.Intent.*;
import static com.qualeto.android.activity.ArticleActionsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.*;
import android.widget.SeekBar;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.R;
import com.qualeto.android.activity.detector.*;
import com.qualeto.android.model.helper.FileHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ArticleActionRulesTest extends AppTestBase {
    @Test
    public void shareTextIsCutToEachLimitOrSkipped() throws Exception {
        FileHelper files = inject(FileHelper.class);
        files.write("<p>" + "长".repeat(400) + "</p>", "articles/a1", false);
        ArticleActivity a = open(0);
        handles(a, "mailto:");
        handles(a, "smsto:");
        share(a, 0);
        String mail = shadowOf(a).getNextStartedActivity().getStringExtra(EXTRA_TEXT);
        share(a, 1);
        String sms = shadowOf(a).getNextStartedActivity().getStringExtra("sms_body");
        share(a, 2);
        Intent more = shadowOf(a).getNextStartedActivity().getParcelableExtra(EXTRA_INTENT);
        assertEquals(asList(300, 134, 280), asList(mail.length(), sms.length(), more.getStringExtra(EXTRA_TEXT).length()));
        files.delete("articles/a1", false);
        share(a, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void scrollsAndFlingsCountBeyondThresholds() {
        StringBuilder log = new StringBuilder();
        BarsDisplayListener bars = new BarsDisplayListener(app()) {
            public void showBars() { log.append('S'); }
            public void hideBars() { log.append('H'); }
            public boolean isViewReachBoundary() { return log.length() == 2; }
        };
        ActivitySwitchListener flings = new ActivitySwitchListener(app()) {
            protected boolean onFlingLeft() { return log.append('L') != null; }
            protected boolean onFlingRight() { return log.append('R') != null; }
        };
        ViewConfiguration c = ViewConfiguration.get(app());
        int s = c.getScaledTouchSlop(), d = c.getScaledPagingTouchSlop() + 1, v = c.getScaledMinimumFlingVelocity() + 1;
        for (int dy : new int[] { s, -s, s + 1, -s - 1, s + 1 }) {
            bars.onScroll(null, null, 0, dy);
        }
        for (int[] f : new int[][] { { d - 1, 0, v }, { d, 0, v - 1 }, { 2 * d, d, v }, { -d, 0, -v }, { 2 * d + 1, d, v } }) {
            flings.onFling(MotionEvent.obtain(0, 0, 0, 0, 0, 0), MotionEvent.obtain(0, 9, 1, f[0], f[1], 0), f[2], 0);
        }
        assertEquals("HSSLR", log.toString());
    }

    @Test
    public void everySliderPositionReadsBack() throws Exception {
        ArticleActivity a = open(0);
        for (int p = 99; p >= 0; p--) {
            tap(a, R.id.more);
            Dialog d = ShadowDialog.getLatestDialog();
            SeekBar brightness = d.findViewById(R.id.seek_screen_brightness), textSize = d.findViewById(R.id.seek_text_size);
            brightness.setProgress(p);
            textSize.setProgress(p);
            d.dismiss();
            assertEquals(p / 100f + 0.01f, a.getWindow().getAttributes().screenBrightness, 0);
            tap(a, R.id.more);
            assertEquals(asList(p, p), asList(brightness.getProgress(), textSize.getProgress()));
            d.dismiss();
        }
    }
}
