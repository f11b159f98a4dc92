package com.qualeto.android.USER.app4Q398QK;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.activity.BaseFeedbackActivity;

/**
 * The feedback form, sent with the top bar's button.
 */
public class FeedbackActivity extends BaseFeedbackActivity {
    @Override
    protected void initTopBar() {
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.title_feedback);
        Button send = (Button) findViewById(R.id.top_bar_button);
        send.setText(R.string.send);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    // Runs once before initTopBar, so the button is looked up here.
    @Override
    protected void updateBtnState(boolean isEnable) {
        findViewById(R.id.top_bar_button).setEnabled(isEnable);
    }
}
