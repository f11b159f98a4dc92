/*
 * Tests the offline download screen together with OfflineDownloadService, plus the service's
 * paging and channel handling without the screen. startService() waits for the three channel rows,
 * builds the service with Robolectric, binds it under the base service's component name so the
 * screen's bind reaches this instance, clicks start and hands the started intent to onStartCommand
 * itself. EndlessService records each request's page mark and blocks on a latch, letting a test
 * cancel or resend while a page is in flight. The first test downloads every channel and then
 * reads the home list and an article with the server stopped and the network gone. The others
 * cover cancelling a running channel and the page cap, unknown channel, duplicate start and
 * self-stop rules.
 */
package com.qualeto.android.activity;

import static com.qualeto.android.activity.domain.OfflineDownloadMode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.qualeto.android.*;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.qualeto.android.USER.app4Q398QK.*;
import com.qualeto.android.activity.domain.*;
import com.qualeto.android.model.helper.*;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileReaderModule;

import java.io.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Job 15: the offline download screen with its service; the service's paging and unknown channels. */
public class OfflineDownloadActivityTest extends AppTestBase {
    /**
     * marks is a Vector because httpGet runs on the download thread while the test reads it from
     * the main thread; gate opens once, releasing every waiting and later request.
     */
    static class EndlessService extends OfflineDownloadService {
        final List<Object> marks = new Vector<>();
        final CountDownLatch gate = new CountDownLatch(1);

        @Override
        protected MobileReaderModule httpGet(Map<String, Object> params, ProcessItem item) throws IOException {
            marks.add(params.get("nextPageMark"));
            try {
                gate.await();
            } catch (InterruptedException e) {
                // The interrupt is turned into an InterruptedIOException so it fits httpGet's
                // IOException signature.
                throw new InterruptedIOException();
            }
            MobileReaderModule module = super.httpGet(params, item);
            // Gives a page without a next mark the mark "0", so the service may keep asking past
            // the server's last page and its own limit is what stops it.
            if (!module.hasNext()) {
                module.setNextPageMark("0");
            }
            return module;
        }
    }

    /**
     * Set by each test before startService() reads views from it.
     */
    OfflineDownloadActivity a;
    ListView list;

    <T extends OfflineDownloadService> T startService(Class<T> type) throws Exception {
        // Three channel rows must be listed before start is clicked, or the service gets fewer
        // channels.
        list = a.findViewById(R.id.channel_list);
        waitFor(() -> list.getCount() == 3);
        T service = Robolectric.buildService(type).create().get();
        // Any bindService for OfflineDownloadService now gets this instance's binder, including a
        // subclass such as EndlessService.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), OfflineDownloadService.class), service.onBind(null));
        a.findViewById(R.id.start_download).performClick();
        // Robolectric only records startService intents, so the recorded intent is delivered here
        // with start id 1.
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
        return service;
    }

    /**
     * Waits until the total progress label reads the finished text and returns that text for later
     * comparisons.
     */
    String finished() throws Exception {
        String finished = a.getString(R.string.offline_download_finished);
        waitFor(() -> ((TextView) a.findViewById(R.id.total_progress)).getText().toString().equals(finished));
        return finished;
    }

    /**
     * Builds a fresh row from the adapter, so it reflects current channel state rather than
     * whatever row is on screen.
     */
    View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    String status(int i) {
        return ((TextView) row(i).findViewById(R.id.channel_status)).getText().toString();
    }

    @Test
    public void downloadsEveryChannelFromLauncherMenuThenReadsOffline() throws Exception {
        // Clears AQuery's disk and memory caches so every image must be fetched in this run.
        AQUtility.cleanCache(AQUtility.getCacheDir(app()), 0, 0);
        BitmapAjaxCallback.clearCache();
        var screen = Robolectric.buildActivity(OfflineDownloadActivity.class, fromHome(R.id.menu_offline_download)).setup();
        a = screen.get();
        OfflineDownloadService service = startService(OfflineDownloadService.class);
        String finished = finished();
        ((Thread) ReflectionHelpers.getField(service, "downloadThread")).join(15000);
        assertEquals("100%100%100%", status(0) + status(1) + status(2));
        FileHelper files = inject(FileHelper.class);
        assertEquals(6, files.read("channel_home", MobileReaderModule.class).getItemInfos().size());
        String url = app().getString(R.string.server_url) + "images/";
        assertTrue(Utils.getImageCacheFile(app(), url + "a2-t3.png").exists());
        String body = files.readAsString("articles/a5");
        assertTrue(body.contains(Utils.getImageCacheFile(app(), url + "a5-2.png").getAbsolutePath()));
        assertFalse(body.contains("images/default.png"));
        // The notification's remote view is applied to a throwaway frame to read its status text.
        Notification n = shadowOf(service).getLastForegroundNotification();
        View content = n.contentView.apply(app(), new FrameLayout(app()));
        assertEquals(finished, ((TextView) content.findViewById(R.id.status_text)).getText().toString());
        assertEquals(OfflineDownloadActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Toggling the box stores WITHOUT_IMAGES; DOWNLOAD_ALL is only the default passed to get()
        // when nothing is stored.
        a.findViewById(R.id.setting_check_box).performClick();
        assertEquals(WITHOUT_IMAGES, inject(PreferencesHelper.class).get(
                OfflineDownloadMode.class, "offline_download_mode", DOWNLOAD_ALL));
        // Destroying the screen unbinds it, after which the finished service stops itself.
        screen.destroy();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // With the server stopped and no network, the home list and article below can come only
        // from what the download stored.
        server.stop();
        server = null;
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ListView rows = start(HomeActivity.class, null).findViewById(R.id.article_list);
        waitFor(() -> rows.getCount() == 6);
        ImageView thumbnail = rows.getAdapter().getView(4, null, rows).findViewById(R.id.content_thumbnail);
        // The fifth row's thumbnail leaves the default picture, so it was loaded from the cached
        // file.
        waitFor(() -> shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.default_item_picture);
        String html = shadowOf(web(openArticle(4))).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("三月的江南") && html.contains(Utils.getImageCacheFile(app(), url + "a5-2.png").getPath()));
    }

    @Test
    public void cancelOfRunningChannel() throws Exception {
        a = start(OfflineDownloadActivity.class, null);
        EndlessService service = startService(EndlessService.class);
        // One recorded mark means the service is blocked inside its first page request.
        waitFor(() -> service.marks.size() == 1);
        View cancel = row(0).findViewById(R.id.channel_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Idle so the cancel reaches the service before the gate opens and the request returns.
        shadowOf(Looper.getMainLooper()).idle();
        service.gate.countDown();
        finished();
        // The cancelled channel shows the cancelled text with its progress reset to 0, while the
        // last channel still completes.
        assertEquals(a.getString(R.string.offline_download_canceled), status(0));
        assertEquals(0, ((ProgressBar) row(0).findViewById(R.id.channel_progress)).getProgress());
        assertEquals("100%", status(2));
    }

    @Test
    public void threePagesAtMostUnknownChannelUnfinishedAndStopsAlone() throws Exception {
        // Talks to the service through its Messenger only, with no screen bound.
        EndlessService service = Robolectric.buildService(EndlessService.class).create().get();
        List<Message> got = new ArrayList<>();
        Message register = Message.obtain(null, R.id.offline_download_msg_register_client);
        // Replies are copied with Message.obtain(m) because the handled message is recycled after
        // the callback.
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m))));
        Messenger binder = new Messenger(service.onBind(null));
        binder.send(register);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle extras = new Bundle();
        // "none" is a channel the server does not know; "home" is known.
        extras.putParcelableArrayList("processItems", new ArrayList<>(List.of(new ProcessItem("none", "无"), new ProcessItem("home", "首页"))));
        service.onStartCommand(new Intent().putExtras(extras), 0, 1);
        waitFor(() -> service.marks.size() == 1);
        Thread thread = ReflectionHelpers.getField(service, "downloadThread");
        Message again = Message.obtain(null, R.id.offline_download_msg_start_to_download);
        again.setData(extras);
        binder.send(again);
        shadowOf(Looper.getMainLooper()).idle();
        // A second start request while the thread runs must leave the same thread in place.
        assertSame(thread, ReflectionHelpers.getField(service, "downloadThread"));
        service.gate.countDown();
        // Done when the last reply's "totle" progress counts as complete under Utils.isComplete.
        waitFor(() -> !got.isEmpty() && Utils.isComplete(got.get(got.size() - 1).getData().getFloat("totle")));
        // The recorded marks fix how many requests were made across both channels and with which
        // page marks, in order.
        assertEquals(Arrays.asList(null, null, null, null, "4", "0"), service.marks);
        // The home channel's stored module holds 10 items gathered over its pages.
        assertEquals(10, inject(FileHelper.class).read("channel_home", MobileReaderModule.class).getItemInfos().size());
        // The unknown channel is reported to the client as unfinished.
        assertTrue(got.stream().anyMatch(m -> m.what == R.id.offline_download_msg_unfinished
                && "none".equals(m.getData().<ProcessItem>getParcelable("processItem").getChannelId())));
        thread.join(15000);
        Message cancel = Message.obtain(null, R.id.offline_download_msg_cancel_subscription);
        cancel.getData().putParcelable("processItem", new ProcessItem("home", "首页"));
        binder.send(cancel);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancel arriving after the download has ended must not make the service stop itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
        // A plain service with no registered client stops itself once its single channel is done.
        OfflineDownloadService alone = Robolectric.buildService(OfflineDownloadService.class).create().get();
        extras.putParcelableArrayList("processItems", new ArrayList<>(List.of(new ProcessItem("home", "首页"))));
        alone.onStartCommand(new Intent().putExtras(extras), 0, 1);
        waitFor(() -> shadowOf(alone).isStoppedBySelf());
    }
}
