/*
 * Posts the feedback text as the "content" form field and reads the answer's "success" member as a
 * Boolean. Only TRUE shows the sent toast and finishes the calling activity. Any other result, or
 * any failure, shows the feedback-failure toast.
 */
package com.qualeto.android.activity.task;

import android.app.Activity;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.ToastUtil;

import java.io.IOException;
import java.util.Collections;

/**
 * Sends the user's feedback and closes the feedback screen once it arrived.
 */
public class SendFeedbackTask extends ProgressAsyncTask<Boolean> {
    private static final Logger logger = new Logger(SendFeedbackTask.class);

    @Inject
    private HttpHelper httpHelper;
    private Activity activity;
    private String content;

    public SendFeedbackTask(Activity activity) {
        // The one-argument super constructor shows a progress dialog over this activity.
        super(activity);
        this.activity = activity;
    }

    /**
     * content must be stored before super.execute(), because call() reads it on the background
     * thread.
     */
    public void execute(String content) {
        this.content = content;
        super.execute();
    }

    @Override
    public Boolean call() throws Exception {
        return httpHelper.post("feedback", Collections.singletonMap("content", content), Boolean.class, "success");
    }

    @Override
    protected void onSuccess(Boolean result) throws Exception {
        // Anything but an explicit TRUE throws, so the failure toast shows.
        if (!Boolean.TRUE.equals(result)) {
            // A missing "success" member parses to null, which also fails this check.
            throw new IOException("Send feedback fail.");
        }
        ToastUtil.show(context, R.string.toast_feedback_sent, Toast.LENGTH_SHORT);
        activity.finish();
    }

    @Override
    protected void processOwnException(Exception e) throws RuntimeException {
        logger.e(e);
        ToastUtil.show(context, R.string.toast_feedback_fail, Toast.LENGTH_SHORT);
    }
}
