package com.qualeto.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.R;
import com.qualeto.android.USER.app4Q398QK.HomeActivity;
import com.qualeto.android.USER.app4Q398QK.OfflineDownloadService;
import com.qualeto.android.activity.domain.OfflineDownloadMode;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.service.BaseOfflineDownloadService;
import com.qualeto.android.service.BaseOfflineDownloadServiceTest.EndlessService;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileReaderModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Job 15: the offline download screen with its service. */
public class OfflineDownloadActivityTest extends AppTestBase {
    /** From the launcher's menu: every channel with its images, the notification, the mode, leaving. */
    @Test
    public void downloadsEveryChannelFromLauncherMenu() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_offline_download);
        ActivityController<OfflineDownloadActivity> screen = Robolectric.buildActivity(
                OfflineDownloadActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        OfflineDownloadActivity activity = screen.get();
        ListView list = channels(activity);
        OfflineDownloadService service = start(activity, OfflineDownloadService.class);
        String finished = waitFinished(activity);
        ((Thread) ReflectionHelpers.getField(service, "downloadThread")).join(15000);
        for (int i = 0; i < 3; i++) {
            assertEquals("100%", status(list, i));
        }
        FileHelper files = inject(FileHelper.class);
        assertEquals(6, files.read("channel_home", MobileReaderModule.class).getItemInfos().size());
        String url = app().getString(R.string.server_url) + "images/";
        assertTrue(Utils.getImageCacheFile(app(), url + "a2-t3.png").exists());
        String body = files.readAsString("articles/a5");
        assertTrue(body.contains(Utils.getImageCacheFile(app(), url + "a5-2.png").getAbsolutePath()));
        assertFalse(body.contains("images/default.png"));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        View content = notification.contentView.apply(app(), new FrameLayout(app()));
        assertEquals(finished, ((TextView) content.findViewById(R.id.status_text)).getText().toString());
        assertEquals(OfflineDownloadActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        activity.findViewById(R.id.setting_check_box).performClick();
        assertEquals(OfflineDownloadMode.WITHOUT_IMAGES, inject(PreferencesHelper.class).get(
                OfflineDownloadMode.class, "offline_download_mode", OfflineDownloadMode.DOWNLOAD_ALL));
        screen.destroy();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** A cancel of the running channel; the others' float sums of units end just under 100: complete. */
    @Test
    public void cancelOfRunningChannel() throws Exception {
        OfflineDownloadActivity activity = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        ListView list = channels(activity);
        EndlessService service = start(activity, EndlessService.class);
        waitFor(() -> service.marks.size() == 1);
        View cancel = row(list, 0).findViewById(R.id.channel_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        service.gate.countDown();
        waitFinished(activity);
        assertEquals(activity.getString(R.string.offline_download_canceled), status(list, 0));
        assertEquals(0, ((ProgressBar) row(list, 0).findViewById(R.id.channel_progress)).getProgress());
        assertEquals("100%", status(list, 2));
    }

    private static ListView channels(OfflineDownloadActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.channel_list);
        waitFor(() -> list.getCount() == 3);
        return list;
    }

    private static <T extends BaseOfflineDownloadService> T start(OfflineDownloadActivity activity, Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), OfflineDownloadService.class), service.onBind(null));
        activity.findViewById(R.id.start_download).performClick();
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
        return service;
    }

    private static String waitFinished(OfflineDownloadActivity activity) throws Exception {
        String finished = activity.getString(R.string.offline_download_finished);
        TextView total = activity.findViewById(R.id.total_progress);
        waitFor(() -> total.getText().toString().equals(finished));
        return finished;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String status(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.channel_status)).getText().toString();
    }
}
