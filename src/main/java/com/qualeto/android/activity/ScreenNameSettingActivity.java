package com.qualeto.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.model.domain.mobile.MobileUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the login user's screen name (offered while it is still a generated "_" name).
 */
public class ScreenNameSettingActivity extends LoginAccessActivity {
    @Inject
    private BaseUserService userService;
    private EditText screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldBlock()) return;
        setContentView(R.layout.activity_screen_name_setting);
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.login_name);
        screenName = (EditText) findViewById(R.id.setting_screen_name);
    }

    public void save(View view) {
        new UpdateScreenNameTask(this).execute();
    }

    private class UpdateScreenNameTask extends ProgressAsyncTask<MobileUser> {
        @Inject
        private HttpHelper httpHelper;

        UpdateScreenNameTask(Context context) {
            super(context);
        }

        @Override
        public MobileUser call() throws Exception {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("screenName", screenName.getText().toString());
            return httpHelper.post("setting/screenname", params, MobileUser.class, "user");
        }

        @Override
        protected void onSuccess(MobileUser user) throws Exception {
            userService.updateUser(user);
            setResult(RESULT_OK);
            finish();
        }
    }
}
