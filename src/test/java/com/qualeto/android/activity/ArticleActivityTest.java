package com.qualeto.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.R;
import com.qualeto.android.USER.app4Q398QK.HomeActivity;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.ArticlePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** Job 2: an article opened from the launcher shows its body, swaps in its images and records the view. */
public class ArticleActivityTest extends AppTestBase {
    @Test
    public void readsBodyFromServerThenCacheWithImages() throws Exception {
        ShadowWebView page = shadowOf(page(open()));
        waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("新一代电池管理让手机多撑半天。"));
        String image = Utils.getImageCacheFile(app(), app().getString(R.string.server_url) + "images/a1-1.png").getPath();
        FileHelper fileHelper = inject(FileHelper.class);
        waitFor(() -> fileHelper.readAsString("articles/a1").contains("src=\"" + image + "\""));
        waitFor(() -> String.valueOf(page.getLastLoadedUrl()).contains(image.substring(image.lastIndexOf('/'))));
        waitFor(() -> server.views("a1") == 1);

        String again = shadowOf(page(open())).getLastLoadDataWithBaseURL().data;
        assertTrue(again.contains(image) && !again.contains("images/default.png"));
    }

    @Test
    public void keepsOfflineViewForBack() throws Exception {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED));
        ArticleActivity article = open();
        FileHelper fileHelper = inject(FileHelper.class);
        article.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[\"a1\"]", fileHelper.readAsString("missed_record_items"));
        assertEquals(0, server.views("a1"));
    }

    private static ArticleActivity open() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ListView list = (ListView) home.findViewById(R.id.article_list);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.content_layout).performClick();
        return Robolectric.buildActivity(ArticleActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
    }

    private static android.webkit.WebView page(ArticleActivity article) {
        return ((ArticlePage) ((ViewGroup) article.findViewById(R.id.container)).getChildAt(0)).getWebView();
    }
}
