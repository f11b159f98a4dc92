package com.qualeto.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.R;
import com.qualeto.android.USER.app4Q398QK.OfflineDownloadService;
import com.qualeto.android.activity.domain.ProcessItem;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileReaderModule;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The offline download service's paging and unknown channels. */
public class BaseOfflineDownloadServiceTest extends AppTestBase {
    /** The app's service on a server that always has a next page; requests wait for the gate. */
    public static class EndlessService extends OfflineDownloadService {
        public final List<Object> marks = new Vector<>();
        public final CountDownLatch gate = new CountDownLatch(1);

        @Override
        protected MobileReaderModule httpGet(Map<String, Object> params, ProcessItem item) throws IOException {
            marks.add(params.get("nextPageMark"));
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            MobileReaderModule module = super.httpGet(params, item);
            if (!module.hasNext()) {
                module.setNextPageMark("0");
            }
            return module;
        }
    }

    /** Three pages at most, each asked with the previous page's mark; an unknown channel is unfinished. */
    @Test
    public void threePagesAtMostAndUnknownChannelUnfinished() throws Exception {
        EndlessService service = Robolectric.buildService(EndlessService.class).create().get();
        service.gate.countDown();
        List<Message> got = new ArrayList<>();
        Message register = Message.obtain(null, R.id.offline_download_msg_register_client);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m))));
        new Messenger(service.onBind(null)).send(register);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("processItems", new ArrayList<>(Arrays.asList(
                new ProcessItem("none", "无"), new ProcessItem("home", "首页"))));
        service.onStartCommand(new Intent().putExtras(extras), 0, 1);
        waitFor(() -> !got.isEmpty() && Utils.isComplete(got.get(got.size() - 1).getData().getFloat("totle")));
        assertEquals(Arrays.asList(null, null, null, null, "4", "0"), service.marks);
        assertEquals(10, inject(FileHelper.class).read("channel_home", MobileReaderModule.class).getItemInfos().size());
        assertTrue(got.stream().anyMatch(m -> m.what == R.id.offline_download_msg_unfinished
                && "none".equals(m.getData().<ProcessItem>getParcelable("processItem").getChannelId())));
    }
}
