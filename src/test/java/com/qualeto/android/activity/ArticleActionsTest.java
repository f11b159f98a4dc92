package com.qualeto.android.activity;

import static android.content.Intent.*;
import static android.view.View.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.qualeto.android.*;
import com.qualeto.android.activity.detector.*;
import com.qualeto.android.adapter.ArticleImageAdapter;
import com.qualeto.android.model.helper.FileHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Jobs 4-7 and 10: the article actions, from a row tap on the launcher, and the limits they rest on. */
public class ArticleActionsTest extends AppTestBase {
    static String html(Activity a) {
        return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
    }

    static int menu(Activity a) {
        return a.findViewById(R.id.bottom_menu_layout).getVisibility();
    }

    static int drag(Activity a, int x0, int y0, int x1, int y1) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, x0, y0, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, 2, x1, y1, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 20, 1, x1, y1, 0));
        return menu(a);
    }

    static int menuKey(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        return menu(a);
    }

    static String share(Activity a, int item) {
        tapMenu(a, R.id.share);
        GridView grid = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        TextView view = (TextView) grid.getAdapter().getView(item, null, grid);
        view.performClick();
        return view.getText().toString();
    }

    static void handles(Activity a, String uri) {
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_SENDTO, Uri.parse(uri)), new ResolveInfo());
    }

    static void like(TextView like, String count) throws Exception {
        like.performClick();
        waitFor(() -> like.getText().toString().equals(count));
    }

    @Test
    public void scrollsAndMenuKeyMoveMenuFlingsSwitch() throws Exception {
        ArticleActivity a = openArticle(0);
        web(a).setBottom(470);
        assertEquals(asList(INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE),
                asList(drag(a, 9, 300, 9, 100), drag(a, 9, 100, 9, 300), drag(a, 9, 300, 9, 100), menuKey(a), menuKey(a)));
        web(a).scrollTo(0, 40);
        assertEquals(VISIBLE, menu(a));
        drag(a, 250, 200, 50, 200);
        assertEquals(CommentFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        drag(a, 50, 200, 250, 200);
        assertTrue(a.isFinishing());
    }

    @Test
    public void likesAtOnceOrAfterFirstHint() throws Exception {
        TextView like = openArticle(0).getLike();
        like(like, "5");
        like(like, "4");
        logIn("lin");
        like.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> like.getText().toString().equals("5") && server.prompts("lin").contains("FIRST_ITEM_LIKE"));
        like(like, "4");
        like(like, "5");
    }

    @Test
    public void startsFromRowsLikeState() throws Exception {
        ArticleActivity a = openArticle(0);
        a.findViewById(R.id.comment).performClick();
        Activity comments = start(CommentFragmentActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        comments.finish();
        receive(a, comments);
        assertEquals("4", a.getLike().getText().toString());
        logIn("lin");
        like(openArticle(1).getLike(), "1");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void moreDialogSetsRoundedBrightnessAndFontKept() throws Exception {
        ArticleActivity a = openArticle(0);
        for (int p : new int[] { 99, 59, 0, 25 }) {
            tapMenu(a, R.id.more);
            Dialog d = ShadowDialog.getLatestDialog();
            SeekBar brightness = d.findViewById(R.id.seek_screen_brightness), textSize = d.findViewById(R.id.seek_text_size);
            brightness.setProgress(p);
            textSize.setProgress(p);
            assertEquals(p / 100f + 0.01f, d.getWindow().getAttributes().screenBrightness, 0);
            d.dismiss();
            assertEquals(p / 100f + 0.01f, a.getWindow().getAttributes().screenBrightness, 0);
            tapMenu(a, R.id.more);
            assertEquals(asList(p, p), asList(brightness.getProgress(), textSize.getProgress()));
            d.dismiss();
        }
        assertTrue(shadowOf(web(a)).getLastLoadedUrl().contains("fontSize='35.0px'"));
        a = openArticle(0);
        assertEquals(0.26f, a.getWindow().getAttributes().screenBrightness, 0);
        assertTrue(html(a).contains("font-size:35.0px"));
    }

    @Test
    public void sharesByMailSmsAppsAndWeibo() throws Exception {
        logIn("lin");
        ArticleActivity a = openArticle(0);
        handles(a, "mailto:");
        String labels = share(a, 0);
        assertEquals("手机续航的三个新办法\n新一代电池管理让手机多撑半天。 关掉不用的后台刷新，效果最明显。",
                shadowOf(a).getNextStartedActivity().getStringExtra(EXTRA_TEXT));
        labels += share(a, 1);
        assertEquals(a.getString(R.string.no_app_found, "短信"), ShadowToast.getTextOfLatestToast());
        labels += share(a, 2);
        assertEquals(ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        labels += share(a, 3) + share(a, 4);
        assertEquals("邮件短信更多新浪微博腾讯微博", labels);
        ShareActivity s = start(ShareActivity.class, shadowOf(a).getNextStartedActivity());
        ((EditText) s.findViewById(R.id.share_content)).setText("好文");
        s.send(null);
        waitFor(s::isFinishing);
        var posted = server.shares().get(0);
        assertEquals(asList("lin", "QQ", "a1", "好文"), asList(posted.userName, posted.app, posted.itemId, posted.content));
        receive(a, s);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void imageTapOpensGallery() throws Exception {
        ArticleActivity a = openArticle(1);
        String href = a.getString(R.string.server_url) + "images/a2-2.png";
        assertTrue(html(a).contains(href) && shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), href));
        ViewPager pager = start(ImageGalleryActivity.class, shadowOf(a).getNextStartedActivity()).findViewById(R.id.gallery_pager);
        ArticleImageAdapter adapter = (ArticleImageAdapter) pager.getAdapter();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(asList(href.replace("2.png", "1.png"), href), asList(adapter.getItem(0), adapter.getItem(1)));
        assertNotNull(adapter.getImgsMap().get(1));
    }

    @Test
    public void shareTextIsCutToEachLimitOrSkipped() throws Exception {
        FileHelper files = inject(FileHelper.class);
        files.write("<p>" + "长".repeat(400) + "</p>", "articles/a1", false);
        ArticleActivity a = openArticle(0);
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
}
