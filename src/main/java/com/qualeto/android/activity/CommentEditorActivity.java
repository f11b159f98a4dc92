package com.qualeto.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileComment;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectExtra;

/**
 * Writes a comment on an article, or a reply when "replyToCommentId" is given; the new comment's
 * id and text go back to the caller.
 */
public class CommentEditorActivity extends LoginAccessActivity {
    @InjectExtra("itemId")
    private String itemId;
    @InjectExtra(value = "replyToCommentId", optional = true)
    private String replyToCommentId;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldBlock()) return;
        setContentView(R.layout.activity_comment_editor);
        ((TextView) findViewById(R.id.top_bar_title)).setText(replyToCommentId == null ? R.string.title_write_comment
                : R.string.title_reply_comment);
        content = (EditText) findViewById(R.id.comment_editor_content);
    }

    public void atReceiver(View view) {
        Utils.startActivityForResult(this, R.string.uri_receiver_list_component, null,
                R.id.request_code_receiver_list_activity);
    }

    public void send(View view) {
        new AddCommentTask(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == R.id.request_code_receiver_list_activity) {
            content.append("@" + data.getStringExtra("screenName") + " ");
        }
    }

    private class AddCommentTask extends ProgressAsyncTask<MobileComment> {
        @Inject
        private HttpHelper httpHelper;

        AddCommentTask(Context context) {
            super(context);
        }

        @Override
        public MobileComment call() throws Exception {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("itemId", itemId);
            params.put("content", content.getText().toString());
            if (replyToCommentId != null) {
                params.put("replyToCommentId", replyToCommentId);
            }
            return httpHelper.post("comment/add", params, MobileComment.class, "comment");
        }

        @Override
        protected void onSuccess(MobileComment comment) throws Exception {
            Intent data = new Intent();
            data.putExtra("commentId", comment.getId());
            data.putExtra("comment", comment.getContent());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
