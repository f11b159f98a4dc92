package com.qualeto.android.USER.app4Q398QK;

import com.qualeto.android.activity.domain.ProcessItem;
import com.qualeto.android.service.BaseOfflineDownloadService;
import com.qualeto.model.domain.mobile.MobileReaderModule;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads channels: each channel's article pages, kept under "channel_" + its id.
 */
public class OfflineDownloadService extends BaseOfflineDownloadService {
    static final String CHANNEL_FILE_PREFIX = "channel_";

    @Override
    protected Map<String, Object> createReqParams(ProcessItem processItem) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", processItem.getChannelId());
        return params;
    }

    @Override
    protected String nextPageMarkParam(ProcessItem processItem) {
        return "nextPageMark";
    }

    @Override
    protected MobileReaderModule httpGet(Map<String, Object> reqParams, ProcessItem processItem)
            throws IOException {
        return httpHelper.get("article/list", reqParams, MobileReaderModule.class, "readerModule");
    }

    @Override
    protected void save(MobileReaderModule readerModule, ProcessItem processItem) throws IOException {
        fileHelper.write(readerModule, CHANNEL_FILE_PREFIX + processItem.getChannelId());
    }
}
