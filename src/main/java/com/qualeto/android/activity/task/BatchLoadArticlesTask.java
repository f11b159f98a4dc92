/*
 * Loads article bodies for a list of item ids with one GET to article/contents, sending the ids
 * joined with commas. Each returned body is written to a cache file whose path is built from the
 * cache filename and that body's item id. The id list comes from the longer constructor or from
 * setItemIds, and it must be non-null before call runs. An empty list makes no request.
 */
package com.qualeto.android.activity.task;

import android.util.DisplayMetrics;

import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Utils;
import com.qualeto.model.service.JacksonMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.type.TypeReference;

import roboguice.util.SafeAsyncTask;

/**
 * Fetches the bodies of several articles in one request and writes each to the article cache.
 */
public class BatchLoadArticlesTask extends SafeAsyncTask<Void> {
    private HttpHelper httpHelper;
    private FileHelper fileHelper;
    private String articleCacheFilename;
    private List<String> itemIds;

    public BatchLoadArticlesTask(HttpHelper httpHelper, FileHelper fileHelper, JacksonMapper jacksonMapper,
            DisplayMetrics displayMetrics, String articleCacheFilename) {
        // The shorter constructor leaves itemIds null, so setItemIds must be called before the
        // task executes.
        this(httpHelper, fileHelper, jacksonMapper, displayMetrics, articleCacheFilename, null);
    }

    public BatchLoadArticlesTask(HttpHelper httpHelper, FileHelper fileHelper, JacksonMapper jacksonMapper,
            DisplayMetrics displayMetrics, String articleCacheFilename, List<String> itemIds) {
        this.httpHelper = httpHelper;
        this.fileHelper = fileHelper;
        this.articleCacheFilename = articleCacheFilename;
        this.itemIds = itemIds;
    }

    public void setItemIds(List<String> itemIds) {
        this.itemIds = itemIds;
    }

    @Override
    public Void call() throws Exception {
        // An empty list returns without any network call.
        if (!itemIds.isEmpty()) {
            // For example, the ids a, b and c are sent as itemIds=a,b,c, and the result is typed
            // as a map from item id to article body.
            Map<String, String> contents = httpHelper.get("article/contents",
                    Collections.singletonMap("itemIds", StringUtils.join(itemIds, ",")),
                    new TypeReference<Map<String, String>>() {
                    }, "contents");
            for (Map.Entry<String, String> entry : contents.entrySet()) {
                // Only ids present in the returned map are written. A requested id that the
                // response omits gets no file.
                fileHelper.write(entry.getValue(), Utils.filePath(articleCacheFilename, entry.getKey()), false);
            }
        }
        // There is nothing to return; the task's output is the written cache files.
        return null;
    }
}
