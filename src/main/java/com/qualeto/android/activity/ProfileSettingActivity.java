/*
 * Shows one editable text field of the login user, posts its text to a server path under a single
 * parameter name, and on success stores the returned user, sets RESULT_OK and finishes. The public
 * constructor fixes the layout, title, field, parameter and path for the description, and the
 * protected one lets subclasses run the same flow on another field. onCreate must have found the
 * field before save runs, because the task's call reads its text.
 */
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
 * Edits the login user's personal profile (the description); subclasses edit another field the
 * same way.
 */
public class ProfileSettingActivity extends LoginAccessActivity {
    @Inject
    private BaseUserService userService;
    private final int layoutId;
    private final int titleId;
    private final int editTextId;
    private final String param;
    private final String path;
    private EditText value;

    public ProfileSettingActivity() {
        this(R.layout.activity_profile_setting, R.string.personal_profile, R.id.profile_description,
                "description", "setting/profile");
    }

    /**
     * layoutId, titleId and editTextId are resource ids. param is the request key for the typed
     * text, and path is the server path it is posted to.
     */
    protected ProfileSettingActivity(int layoutId, int titleId, int editTextId, String param, String path) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.editTextId = editTextId;
        this.param = param;
        this.path = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When shouldBlock() is true, onCreate returns before setContentView, so value stays null.
        if (shouldBlock()) return;
        setContentView(layoutId);
        ((TextView) findViewById(R.id.top_bar_title)).setText(titleId);
        value = (EditText) findViewById(editTextId);
        // Only the description field is prefilled from the cached login user. A subclass with
        // another editTextId starts with whatever its layout holds.
        if (editTextId == R.id.profile_description) {
            value.setText(userService.getLoginUserInfo().getUser().getDescription());
        }
    }

    public void save(View view) {
        new UpdateUserTask(this).execute();
    }

    private class UpdateUserTask extends ProgressAsyncTask<MobileUser> {
        @Inject
        private HttpHelper httpHelper;

        UpdateUserTask(Context context) {
            super(context);
        }

        @Override
        public MobileUser call() throws Exception {
            Map<String, Object> params = new HashMap<String, Object>();
            // With the default constructor this sends one entry, description mapped to the typed
            // text, to setting/profile.
            params.put(param, value.getText().toString());
            return httpHelper.post(path, params, MobileUser.class, "user");
        }

        @Override
        protected void onSuccess(MobileUser user) throws Exception {
            // The local user is replaced before setResult and finish, so the new value is already
            // stored when the activity closes.
            userService.updateUser(user);
            setResult(RESULT_OK);
            finish();
        }
    }
}
