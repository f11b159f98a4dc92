/*
 * Fills one comment row from a MobileCommentDetail. The nested comment supplies the avatar, name,
 * relative time and text, and the detail itself supplies the like count and whether the login user
 * liked it. imageLoader comes from CommentListAdapter.
 */
package com.qualeto.android.adapter;

import android.content.Context;

import com.qualeto.android.util.TextUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;

/**
 * The rows of an article's comment list: avatar, name, time, content and likes.
 */
public class CommentDetailListAdapter extends CommentListAdapter<MobileCommentDetail> {

    public CommentDetailListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void displayComment(MobileCommentDetail commentDetail, CommentItemHolder holder) {
        MobileComment comment = commentDetail.getComment();
        imageLoader.displayAvatar(comment.getUser().getImageName(), holder.avatar);
        holder.screenName.setText(comment.getUser().getScreenName());
        holder.creationTime.setText(Utils.calcDisplayTime(comment.getCommentTime()));
        TextUtil.setCommentContent(holder.comment, comment.getContent(), null);
        // The liked flag is passed along with the count.
        TextUtil.setNum(holder.numLikes, commentDetail.getLikeCount(), commentDetail.isLikedByLogin());
    }
}
