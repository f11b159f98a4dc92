package com.qualeto.android.USER.app4Q398QK;

import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.activity.BaseCommentDialogActivity;

/**
 * A comment thread.
 */
public class CommentDialogActivity extends BaseCommentDialogActivity {
    @Override
    protected void initTopBar() {
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.title_comment_dialog);
    }
}
