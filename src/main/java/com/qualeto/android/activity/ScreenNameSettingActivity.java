package com.qualeto.android.activity;

import com.qualeto.android.R;

/**
 * Sets the login user's screen name (offered while it is still a generated "_" name).
 */
public class ScreenNameSettingActivity extends ProfileSettingActivity {
    public ScreenNameSettingActivity() {
        // Posts the field as "screenName" to "setting/screenname", and the field starts empty.
        super(R.layout.activity_screen_name_setting, R.string.login_name, R.id.setting_screen_name,
                "screenName", "setting/screenname");
    }
}
