package com.qualeto.android.activity.task;

import android.content.Context;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.type.TypeReference;

/**
 * Sends the views recorded while offline (saved by ArticleActivity) and clears them once the
 * server has them.
 */
public class FlushViewRecordsTask extends ProgressAsyncTask<Boolean> {
    private static final Logger logger = new Logger(FlushViewRecordsTask.class);

    @Inject
    private HttpHelper httpHelper;
    @Inject
    private FileHelper fileHelper;
    private String missedRecordItemsFilename;

    public FlushViewRecordsTask(Context context) {
        // A receiver's context is no RoboGuice context to inject from; the application is.
        super(context.getApplicationContext(), false);
        // The filename is read from resources here, while the caller's context is still at hand.
        missedRecordItemsFilename = context.getString(R.string.path_missed_record_items_filename);
    }

    @Override
    public Boolean call() throws Exception {
        List<String> itemIds = fileHelper.read(missedRecordItemsFilename, new TypeReference<ArrayList<String>>() {
        });
        // When nothing is recorded, no request is made and the task returns false.
        if (itemIds.isEmpty()) {
            return false;
        }
        // Every recorded view goes in one request, joined with commas.
        Boolean success = httpHelper.post("article/views", Collections.singletonMap("itemIds",
                StringUtils.join(itemIds, ",")), Boolean.class, "success");
        // The file stays when the server doesn't confirm, so the next connection retries it.
        if (Boolean.TRUE.equals(success)) {
            fileHelper.delete(missedRecordItemsFilename, false);
        }
        // The server's value is returned as it is, which may be null.
        return success;
    }

    @Override
    protected void processOwnException(Exception e) throws RuntimeException {
        // Failures are only logged, and the file is left in place for the next attempt.
        logger.e("Fail to flush missed view records.", e);
    }
}
