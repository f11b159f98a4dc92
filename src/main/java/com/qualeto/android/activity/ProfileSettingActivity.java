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
 * Edits the login user's personal profile (the description).
 */
public class ProfileSettingActivity extends LoginAccessActivity {
    @Inject
    private BaseUserService userService;
    private EditText description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldBlock()) return;
        setContentView(R.layout.activity_profile_setting);
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.personal_profile);
        description = (EditText) findViewById(R.id.profile_description);
        description.setText(userService.getLoginUserInfo().getUser().getDescription());
    }

    public void save(View view) {
        new UpdateProfileTask(this).execute();
    }

    private class UpdateProfileTask extends ProgressAsyncTask<MobileUser> {
        @Inject
        private HttpHelper httpHelper;

        UpdateProfileTask(Context context) {
            super(context);
        }

        @Override
        public MobileUser call() throws Exception {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("description", description.getText().toString());
            return httpHelper.post("setting/profile", params, MobileUser.class, "user");
        }

        @Override
        protected void onSuccess(MobileUser user) throws Exception {
            userService.updateUser(user);
            setResult(RESULT_OK);
            finish();
        }
    }
}
