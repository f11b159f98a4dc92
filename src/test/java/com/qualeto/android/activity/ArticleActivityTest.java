/*
 * Checks that opening an article shows its body from the stub server, stores it under
 * "articles/a1" with image links pointing at local cache files, and counts one view on the server.
 * It also checks that a view made offline waits in the "missed_record_items" file until a
 * connectivity broadcast flushes it, and that a failed flush keeps the list. saved() reads that
 * pending list and connect() sends the broadcast; the tests share the stub server and files that
 * AppTestBase provides.
 */
package com.qualeto.android.activity;

import static android.net.ConnectivityManager.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.qualeto.android.*;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.util.Utils;

import java.util.*;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;
import org.robolectric.shadows.*;

/** Jobs 2-3: an article from the launcher shows its body and images; its view is recorded, or kept offline and flushed on a connection. */
public class ArticleActivityTest extends AppTestBase {
    /**
     * Reads the pending view list back through FileHelper as article ids; the file name must match
     * the one the app writes.
     */
    static List<String> saved() {
        return inject(FileHelper.class).read("missed_record_items", new TypeReference<ArrayList<String>>() {
        });
    }

    /**
     * The extra carries whatever active network the shadow ConnectivityManager holds when this is
     * called, so set the network before calling it.
     */
    static void connect() {
        app().sendBroadcast(new Intent(CONNECTIVITY_ACTION).putExtra(EXTRA_NETWORK_INFO,
                app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
    }

    @Test
    public void readsBodyFromServerThenCacheWithImages() throws Exception {
        ShadowWebView page = shadowOf(web(openArticle(0)));
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("新一代电池管理让手机多撑半天。"));
        // Opening the asset throws if the placeholder is absent, so the later check that the
        // cached page no longer contains it is meaningful.
        app().getAssets().open("images/default.png").close();
        String image = Utils.getImageCacheFile(app(), app().getString(R.string.server_url) + "images/a1-1.png").getPath();
        // The download is asynchronous: wait until the stored body's img src is the local cache
        // path.
        waitFor(() -> inject(FileHelper.class).readAsString("articles/a1").contains("src=\"" + image + "\""));
        // Only the file name part of the cache path is matched against the URL the page loaded
        // last.
        waitFor(() -> String.valueOf(page.getLastLoadedUrl()).contains(image.substring(image.lastIndexOf('/'))));
        waitFor(() -> server.views("a1") == 1);
        // The second open is served from the stored body, so it must carry the local image and not
        // the placeholder.
        String again = shadowOf(web(openArticle(0))).getLastLoadDataWithBaseURL().data;
        assertTrue(again.contains(image) && !again.contains("images/default.png"));
    }

    @Test
    public void offlineViewsAreSentOnConnection() throws Exception {
        var cm = app().getSystemService(ConnectivityManager.class);
        var online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat itself as offline when the view is recorded.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The back key closes the article, which is when its view gets recorded; offline, it lands
        // in the pending file.
        openArticle(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(asList("a1"), saved());
        assertEquals(0, server.views("a1"));
        // Restore the network before connect(), because the broadcast carries the current info.
        shadowOf(cm).setActiveNetworkInfo(online);
        connect();
        waitFor(() -> server.views("a1") == 1 && saved().isEmpty());
    }

    @Test
    public void failedSendKeepsViews() throws Exception {
        // Seeds an id the server does not accept; the flush task logs under its tag, and the id
        // must remain pending afterwards.
        inject(FileHelper.class).write(asList("gone"), "missed_record_items");
        connect();
        waitFor(() -> !ShadowLog.getLogsForTag("FlushViewRecordsTask").isEmpty());
        assertEquals(asList("gone"), saved());
    }
}
