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
import com.qualeto.android.USER.app4Q398QK.HomeActivity;
import com.qualeto.android.adapter.ArticleImageAdapter;
import com.qualeto.android.view.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The article actions, from a row tap on the launcher. */
public class ArticleActionsTest extends AppTestBase {
    public static ArticleActivity open(int row) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.article_list);
        waitFor(() -> list.getAdapter().getCount() > row);
        list.getAdapter().getView(row, null, list).findViewById(R.id.content_layout).performClick();
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != null);
        return a;
    }

    static PageWebView web(Activity a) {
        return ((ArticlePage) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0)).getWebView();
    }

    static String html(Activity a) {
        return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
    }

    static int menu(Activity a) {
        return a.findViewById(R.id.bottom_menu_layout).getVisibility();
    }

    static int drag(Activity a, int x0, int y0, int x1, int y1) {
        for (int i = 0; i < 3; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, new int[] { 0, 2, 1 }[i], i == 0 ? x0 : x1, i == 0 ? y0 : y1, 0));
        }
        return menu(a);
    }

    static int menuKey(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        return menu(a);
    }

    static void tap(Activity a, int id) {
        ((View) a.findViewById(id).getParent()).performClick();
    }

    static String share(Activity a, int item) {
        tap(a, R.id.share);
        GridView grid = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        TextView view = (TextView) grid.getAdapter().getView(item, null, grid);
        view.performClick();
        return view.getText().toString();
    }

    static void handles(Activity a, String uri) {
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_SENDTO, Uri.parse(uri)), new ResolveInfo());
    }

    static void likeShows(TextView like, String count) throws Exception {
        like.performClick();
        waitFor(() -> like.getText().toString().equals(count));
    }

    @Test
    public void scrollsAndMenuKeyMoveMenuFlingsSwitch() throws Exception {
        ArticleActivity a = open(0);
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
        TextView like = open(0).getLike();
        likeShows(like, "5");
        likeShows(like, "4");
        logIn("lin");
        like.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> like.getText().toString().equals("5") && server.prompts("lin").contains("FIRST_ITEM_LIKE"));
        likeShows(like, "4");
        likeShows(like, "5");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void moreDialogSetsBrightnessAndFontKept() throws Exception {
        ArticleActivity a = open(0);
        tap(a, R.id.more);
        Dialog d = ShadowDialog.getLatestDialog();
        SeekBar brightness = d.findViewById(R.id.seek_screen_brightness), textSize = d.findViewById(R.id.seek_text_size);
        brightness.setProgress(49);
        textSize.setProgress(25);
        assertEquals(0.5f, d.getWindow().getAttributes().screenBrightness, 1e-6);
        assertTrue(shadowOf(web(a)).getLastLoadedUrl().contains("fontSize='35.0px'"));
        d.dismiss();
        tap(a, R.id.more);
        assertEquals(asList(49, 25), asList(brightness.getProgress(), textSize.getProgress()));
        a = open(0);
        assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 1e-6);
        assertTrue(html(a).contains("font-size:35.0px"));
    }

    @Test
    public void sharesByMailSmsAppsAndWeibo() throws Exception {
        logIn("lin");
        ArticleActivity a = open(0);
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
        Intent weibo = shadowOf(a).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, weibo).setup().get();
        ((EditText) share.findViewById(R.id.share_content)).setText("好文");
        share.send(null);
        waitFor(share::isFinishing);
        var posted = server.shares().get(0);
        assertEquals(asList("lin", "QQ", "a1", "好文"), asList(posted.userName, posted.app, posted.itemId, posted.content));
        shadowOf(a).receiveResult(weibo, shadowOf(share).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void imageTapOpensGallery() throws Exception {
        ArticleActivity a = open(1);
        String href = a.getString(R.string.server_url) + "images/a2-2.png";
        assertTrue(html(a).contains(href) && shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), href));
        ViewPager pager = Robolectric.buildActivity(ImageGalleryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get()
                .findViewById(R.id.gallery_pager);
        ArticleImageAdapter adapter = (ArticleImageAdapter) pager.getAdapter();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(asList(href.replace("2.png", "1.png"), href), asList(adapter.getItem(0), adapter.getItem(1)));
        assertNotNull(adapter.getImgsMap().get(1));
    }
}
