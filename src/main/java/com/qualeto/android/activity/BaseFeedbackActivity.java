/*
 * Feedback screen with one text box whose send control is enabled only while the box holds text,
 * and send() passes the current text to SendFeedbackTask. Subclasses provide the top bar and
 * decide how the button state is shown.
 */
package com.qualeto.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.qualeto.android.R;
import com.qualeto.android.activity.task.SendFeedbackTask;

abstract public class BaseFeedbackActivity extends TrackedRoboActivity {
    private EditText editBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        editBox = ((EditText) findViewById(R.id.edit_box));
        editBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so deleting the last character disables the button again.
                updateBtnState(editBox.getText().length() > 0);
            }

        });
        // The watcher fires only on changes, so the empty starting state is set explicitly.
        updateBtnState(false);
        initTopBar();
    }

    /**
     * 由子类实现自己的TopBar
     */
    protected abstract void initTopBar();

    protected abstract void updateBtnState(boolean isEnable);

    protected void send() {
        // The text is passed as entered, without trimming.
        new SendFeedbackTask(this).execute(editBox.getText().toString());
    }
}
