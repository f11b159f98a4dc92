package com.qualeto.android.activity.task;

import android.content.Context;

import com.google.inject.Inject;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Logger;

import java.util.Collections;

/**
 * Tells the server that an article has been viewed.
 */
public class RecordArticleViewTask extends ProgressAsyncTask<Boolean> {
    private static final Logger logger = new Logger(RecordArticleViewTask.class);

    @Inject
    private HttpHelper httpHelper;
    private String itemId;

    /**
     * Injectable with its context; no progress dialog, since the reader didn't start this.
     */
    @Inject
    public RecordArticleViewTask(Context context) {
        super(context, false);
    }

    /**
     * itemId is stored before execute, so call on the background thread sees it.
     */
    public void execute(String itemId) {
        this.itemId = itemId;
        super.execute();
    }

    @Override
    public Boolean call() throws Exception {
        // The answer's "success" member; a missing member gives null.
        return httpHelper.post("article/view", Collections.singletonMap("itemId", itemId), Boolean.class, "success");
    }

    @Override
    protected void processOwnException(Exception e) throws RuntimeException {
        // The reader didn't ask for this request, so a failure is only logged.
        logger.e("Fail to record view of item: " + itemId, e);
    }
}
