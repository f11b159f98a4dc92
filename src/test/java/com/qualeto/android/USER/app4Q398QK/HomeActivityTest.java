package com.qualeto.android.USER.app4Q398QK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.R;
import com.qualeto.android.activity.ArticleActivity;
import com.qualeto.android.activity.domain.ArticleInfo;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 1: the launcher lists the server's articles, preloads them on wifi and opens a tapped one. */
@Config(qualifiers = "h800dp")
public class HomeActivityTest extends AppTestBase {
    @Test
    public void listsPreloadsAndOpensArticle() throws Exception {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ListView list = (ListView) home.findViewById(R.id.article_list);
        waitFor(() -> list.getChildCount() >= 3);
        View a1 = list.getChildAt(0), a2 = list.getChildAt(1), a3 = list.getChildAt(2);
        assertEquals("手机续航的三个新办法", text(a1, R.id.title));
        assertEquals("科技日报", text(a1, R.id.web_site_name));
        assertEquals("35分钟前", text(a1, R.id.display_time));
        assertEquals("4", text(a1, R.id.item_num_likes));
        assertEquals("4", text(a1, R.id.num_comments));
        assertEquals(View.VISIBLE, a1.findViewById(R.id.content_thumbnail).getVisibility());
        assertEquals("今日热门", text(a1, R.id.reason_desc));
        assertNull(a2.findViewById(R.id.content_thumbnail));
        assertEquals(View.VISIBLE, a2.findViewById(R.id.thumbnail_3).getVisibility());
        assertEquals("陈一鸣", text(a2, R.id.reason_desc));
        assertEquals(View.GONE, a3.findViewById(R.id.content_thumbnail).getVisibility());
        assertEquals(View.GONE, a3.findViewById(R.id.num_comments).getVisibility());
        assertNull(a3.findViewById(R.id.reason_desc));
        waitFor(() -> new File(app().getCacheDir(), "articles/a4").exists());

        a2.findViewById(R.id.content_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a2", ((ArticleInfo) intent.getSerializableExtra("articleInfo")).getItemId());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
