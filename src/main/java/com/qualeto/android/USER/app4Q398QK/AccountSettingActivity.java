package com.qualeto.android.USER.app4Q398QK;

import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.activity.BaseAccountSettingActivity;

/**
 * The account settings screen.
 */
public class AccountSettingActivity extends BaseAccountSettingActivity {
    @Override
    protected void initTopBar() {
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.title_account_setting);
    }
}
