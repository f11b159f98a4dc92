package com.qualeto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.task.LoadUserDetailInfoTask;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The menu shown for a tapped comment: reply, like or unlike, and delete for the login user's own
 * comment. Subclasses refresh their list after a like or a delete.
 */
public abstract class CommentHandler {
    private Activity activity;
    private BaseUserService userService;
    private boolean hideUserInformation;

    public CommentHandler(Activity activity, BaseUserService userService,
            LoadUserDetailInfoTask loadUserDetailInfoTask, boolean hideUserInformation) {
        this.activity = activity;
        this.userService = userService;
        this.hideUserInformation = hideUserInformation;
    }

    public void clickOnComment(final MobileCommentDetail commentDetail) {
        final MobileComment comment = commentDetail.getComment();
        MobileUser loginUser = userService.isLoggedIn() ? userService.getLoginUserInfo().getUser() : null;
        // The entries' positions are the actions' indexes below; delete comes last and only for
        // the author.
        List<String> items = new ArrayList<String>();
        items.add(activity.getString(R.string.comment_reply));
        items.add(activity.getString(commentDetail.isLikedByLogin() ? R.string.comment_unlike
                : R.string.comment_like));
        if (comment.getUser().equals(loginUser)) {
            items.add(activity.getString(R.string.comment_delete));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!hideUserInformation) {
            builder.setTitle(comment.getUser().getScreenName());
        }
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    Bundle extras = new Bundle();
                    extras.putString("itemId", comment.getItemId());
                    extras.putString("replyToCommentId", comment.getId());
                    Utils.startActivityForResult(activity, R.string.uri_comment_editor_component, extras,
                            R.id.request_code_comment_editor_activity);
                    break;
                case 1:
                    new LikeCommentTask(commentDetail).execute();
                    break;
                case 2:
                    new DeleteCommentTask(comment.getId()).execute();
                    break;
                }
            }
        });
        builder.show();
    }

    protected abstract void onCommentLiked(MobileCommentDetail commentDetail);

    protected abstract void onCommentDeleted(String commentId);

    private class LikeCommentTask extends ProgressAsyncTask<Boolean> {
        @Inject
        private HttpHelper httpHelper;
        private MobileCommentDetail commentDetail;

        LikeCommentTask(MobileCommentDetail commentDetail) {
            super(activity);
            this.commentDetail = commentDetail;
        }

        @Override
        public Boolean call() throws Exception {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("commentId", commentDetail.getComment().getId());
            params.put("like", !commentDetail.isLikedByLogin());
            return httpHelper.post("comment/like", params, Boolean.class, "success");
        }

        @Override
        protected void onSuccess(Boolean success) throws Exception {
            onCommentLiked(commentDetail);
        }
    }

    private class DeleteCommentTask extends ProgressAsyncTask<Boolean> {
        @Inject
        private HttpHelper httpHelper;
        private String commentId;

        DeleteCommentTask(String commentId) {
            super(activity);
            this.commentId = commentId;
        }

        @Override
        public Boolean call() throws Exception {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("commentId", commentId);
            return httpHelper.post("comment/delete", params, Boolean.class, "success");
        }

        @Override
        protected void onSuccess(Boolean success) throws Exception {
            onCommentDeleted(commentId);
        }
    }
}
