package com.qualeto.android.receiver;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.activity.ArticleActionsTest;
import com.qualeto.android.model.helper.FileHelper;

import java.util.*;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NetworkStateChangeReceiverTest extends AppTestBase {
    static List<String> saved() {
        return inject(FileHelper.class).read("missed_record_items", new TypeReference<ArrayList<String>>() {
        });
    }

    static void connect() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
    }

    @Test
    public void offlineViewsAreSentOnConnection() throws Exception {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        var online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ArticleActionsTest.open(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(asList("a1"), saved());
        shadowOf(cm).setActiveNetworkInfo(online);
        connect();
        waitFor(() -> server.views("a1") == 1 && saved().isEmpty());
    }

    @Test
    public void failedSendKeepsViews() throws Exception {
        inject(FileHelper.class).write(asList("gone"), "missed_record_items");
        connect();
        waitFor(() -> !ShadowLog.getLogsForTag("FlushViewRecordsTask").isEmpty());
        assertEquals(asList("gone"), saved());
    }
}
