package com.qualeto.android.USER.app4Q398QK;

import android.content.Intent;
import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.activity.AbstractReceiverListActivity;

/**
 * Picks a receiver among the followings and returns the screen name.
 */
public class ReceiverListActivity extends AbstractReceiverListActivity {
    @Override
    protected void onReceiverItemClick(String screenName) {
        setResult(RESULT_OK, new Intent().putExtra("screenName", screenName));
        finish();
    }

    @Override
    protected void initTopBar() {
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.title_receiver_list);
    }
}
