/*
 * Lets the user type a message and shares an item to a social app; the app and item id arrive as
 * intent extras set by startFrom. The title names the chosen app: SINA gets the Sina label and any
 * other value the QQ label. send runs ShareTask, which posts the app name, item id and text to
 * share. On success it toasts, returns RESULT_OK and finishes, and on a failure it only toasts.
 */
package com.qualeto.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectExtra;

/**
 * Shares an article to a weibo with the user's own words.
 */
public class ShareActivity extends LoginAccessActivity {
    @InjectExtra("app")
    private MobileSocialConnectApp app;
    @InjectExtra("itemId")
    private String itemId;
    private EditText content;

    public static void startFrom(Activity activity, MobileSocialConnectApp app, String itemId) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("app", app);
        intent.putExtra("itemId", itemId);
        activity.startActivityForResult(intent, R.id.request_code_share_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When shouldBlock() is true, nothing is inflated and content stays null.
        if (shouldBlock()) return;
        setContentView(R.layout.activity_share);
        ((TextView) findViewById(R.id.top_bar_title)).setText(getString(R.string.title_share,
                getString(app == MobileSocialConnectApp.SINA ? R.string.sina_weibo : R.string.qq_weibo)));
        content = (EditText) findViewById(R.id.share_content);
    }

    public void send(View view) {
        new ShareTask(this).execute();
    }

    private class ShareTask extends ProgressAsyncTask<Boolean> {
        @Inject
        private HttpHelper httpHelper;

        ShareTask(Context context) {
            super(context);
        }

        @Override
        public Boolean call() throws Exception {
            Map<String, Object> params = new HashMap<String, Object>();
            // The enum constant's name, for example SINA, is the value the server receives.
            params.put("app", app.name());
            params.put("itemId", itemId);
            params.put("content", content.getText().toString());
            return httpHelper.post("share", params, Boolean.class, "success");
        }

        @Override
        protected void onSuccess(Boolean success) throws Exception {
            ToastUtil.show(context, R.string.toast_share_success, Toast.LENGTH_SHORT);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void processOwnException(Exception e) throws RuntimeException {
            // On a failure the failure toast is shown. Unlike onSuccess, this neither sets a
            // result nor finishes, so the user stays on the screen with the typed text.
            ToastUtil.show(context, R.string.toast_share_fail, Toast.LENGTH_SHORT);
        }
    }
}
