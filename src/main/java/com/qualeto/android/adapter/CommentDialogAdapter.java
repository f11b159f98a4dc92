/*
 * Shows a comment thread as chat-style bubbles. Even positions put the avatar on the left with a
 * left bubble; odd positions put it on the right with a right bubble. Comments by the logged-in
 * user get a distinct background on either side. Rows are recycled through a holder kept in the
 * view tag, so each branch resets both avatar layouts' visibility and the container margins. Tags
 * carrying the author's screen name and the comment detail are set on several views for later use.
 */
package com.qualeto.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.TextUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileUser;

import java.util.ArrayList;

import roboguice.RoboGuice;

public class CommentDialogAdapter extends ArrayAdapter<MobileCommentDetail> {
    /**
     * Caches the child lookups, so findViewById runs only when a row is first inflated.
     */
    private static final class CommentDialogItemHolder {
        FrameLayout avatarLayoutRight;
        ImageView avatarRight;
        FrameLayout avatarLayoutLeft;
        ImageView avatarLeft;
        TextView screenName;
        TextView createTime;
        TextView comment;
        TextView numLikes;
        RelativeLayout container;

        CommentDialogItemHolder(View view) {
            avatarLayoutRight = (FrameLayout) view.findViewById(R.id.avatar_layout_right);
            avatarRight = (ImageView) view.findViewById(R.id.avatar_right);
            avatarLayoutLeft = (FrameLayout) view.findViewById(R.id.avatar_layout_left);
            avatarLeft = (ImageView) view.findViewById(R.id.avatar_left);
            screenName = (TextView) view.findViewById(R.id.screen_name);
            createTime = (TextView) view.findViewById(R.id.create_time);
            comment = (TextView) view.findViewById(R.id.comment);
            numLikes = (TextView) view.findViewById(R.id.num_likes);
            container = (RelativeLayout) view.findViewById(R.id.container);
        }
    }

    /**
     * Compared with each comment's author using equals to choose the "mine" background. A null
     * login user never matches, because equals(null) is false.
     */
    private MobileUser loginUser;

    private LayoutInflater mInflater;

    private ImageLoader imageLoader;

    /**
     * Pixel margin applied on the bubble side away from the avatar.
     */
    private int itemEndMargin;

    public CommentDialogAdapter(Context context, ArrayList<MobileCommentDetail> dialogs,
            MobileUser loginUser) {
        // Resource id 0 is never used, since getView inflates its own layout. The list passed in
        // becomes the adapter's backing data.
        super(context, 0, dialogs);
        mInflater = LayoutInflater.from(context);
        imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
        itemEndMargin = context.getResources().getDimensionPixelOffset(
                R.dimen.comment_dialog_item_end_margin);

        this.loginUser = loginUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentDialogItemHolder vholder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dialog_list_item, parent, false);
            vholder = new CommentDialogItemHolder(convertView);
            convertView.setTag(vholder);
        } else {
            vholder = (CommentDialogItemHolder) convertView.getTag();
        }

        MobileCommentDetail detail = getItem(position);
        MobileUser user = detail.getComment().getUser();
        // Sides alternate by position parity: 0 goes left, 1 right, 2 left, and so on, regardless
        // of who wrote the comment.
        if (position % 2 == 0) {
            vholder.avatarLayoutLeft.setVisibility(View.VISIBLE);
            vholder.avatarLayoutRight.setVisibility(View.GONE);
            // The avatar's frame is tagged with the author's screen name.
            vholder.avatarLayoutLeft.setTag(user.getScreenName());
            imageLoader.displayAvatar(detail.getComment().getUser().getImageName(), vholder.avatarLeft);
            // A left bubble gets a right margin of itemEndMargin and zero elsewhere, so it stops
            // short of the far edge. Every margin is set again because a recycled row may carry
            // the opposite side's margins.
            vholder.container
                    .setBackgroundResource(detail.getComment().getUser().equals(loginUser) ? R.drawable.comment_dialog_mine_item_bg_left
                            : R.drawable.dialog_list_bg_left);

            ((ViewGroup.MarginLayoutParams) vholder.container.getLayoutParams()).setMargins(0, 0,
                    itemEndMargin, 0);
        } else {
            // Mirrors the even branch: avatar on the right, right-hand backgrounds, and a left
            // margin of itemEndMargin.
            vholder.avatarLayoutRight.setVisibility(View.VISIBLE);
            vholder.avatarLayoutLeft.setVisibility(View.GONE);
            vholder.avatarLayoutRight.setTag(user.getScreenName());
            imageLoader.displayAvatar(detail.getComment().getUser().getImageName(), vholder.avatarRight);
            vholder.container
                    .setBackgroundResource(detail.getComment().getUser().equals(loginUser) ? R.drawable.comment_dialog_mine_item_bg_right
                            : R.drawable.dialog_list_bg_right);
            ((ViewGroup.MarginLayoutParams) vholder.container.getLayoutParams()).setMargins(
                    itemEndMargin, 0, 0, 0);
        }
        vholder.screenName.setText(detail.getComment().getUser().getScreenName());
        // The name view gets the same screen-name tag as the avatar frame.
        vholder.screenName.setTag(user.getScreenName());
        vholder.createTime.setText(Utils.calcDisplayTime(detail.getComment().getCommentTime()));
        TextUtil.setDialogCommentContent(vholder.comment, detail.getComment().getContent());

        // The like count is shown together with whether the logged-in user has liked this comment.
        TextUtil.setNum(vholder.numLikes, detail.getLikeCount(), detail.isLikedByLogin());

        // The whole comment detail goes on the bubble container's tag.
        vholder.container.setTag(detail);

        return convertView;
    }
}
