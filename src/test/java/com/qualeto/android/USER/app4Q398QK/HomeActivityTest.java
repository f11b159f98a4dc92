package com.qualeto.android.USER.app4Q398QK;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.qualeto.android.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.*;
import android.net.NetworkInfo.*;
import android.view.View;
import android.widget.*;

import com.qualeto.android.*;
import com.qualeto.android.activity.ArticleActivity;
import com.qualeto.android.activity.domain.ArticleInfo;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 1: the launcher lists the server's articles, preloads them on wifi and opens a tapped one. */
@Config(qualifiers = "h800dp")
public class HomeActivityTest extends AppTestBase {
    static String show(View row, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            View v = row.findViewById(id);
            s.append(v == null ? "none" : v.getVisibility() != View.VISIBLE ? "gone"
                    : v instanceof TextView ? ((TextView) v).getText() : "shown").append('|');
        }
        return s.toString();
    }

    @Test
    public void listsPreloadsAndOpensArticle() throws Exception {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, State.CONNECTED));
        HomeActivity home = start(HomeActivity.class, null);
        ListView list = home.findViewById(article_list);
        waitFor(() -> list.getChildCount() >= 3);
        assertEquals("手机续航的三个新办法|科技日报|35分钟前|4|4|今日热门|shown|", show(list.getChildAt(0),
                title, web_site_name, display_time, item_num_likes, num_comments, reason_desc, content_thumbnail));
        assertEquals("none|shown|陈一鸣|", show(list.getChildAt(1), content_thumbnail, thumbnail_3, reason_desc));
        assertEquals("gone|gone|none|", show(list.getChildAt(2), content_thumbnail, num_comments, reason_desc));
        waitFor(() -> new File(app().getCacheDir(), "articles/a4").exists());
        list.getChildAt(1).findViewById(content_layout).performClick();
        ArticleActivity a = start(ArticleActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("a2", ((ArticleInfo) a.getIntent().getSerializableExtra("articleInfo")).getItemId());
    }
}
