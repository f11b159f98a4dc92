/*
 * Binds one article row. The constructor looks up the row's child views once, and each display
 * call refills them from a MobileItemInfo, so one instance serves a recycled row for many items.
 * The thumbnail goes through the given ImageDisplayPolicy via displayImage, which subclasses can
 * override. A reason section is created the first time an item with a reason is shown on this row,
 * then reused for every later item, including items without a reason.
 */
package com.qualeto.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.activity.domain.ImageDisplayPolicy;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileItem;
import com.qualeto.model.domain.mobile.MobileItemInfo;

public class ArticleItem {
    private TextView title;
    private TextView webSiteName;
    private TextView displayTime;

    private TextView itemNumLikes;
    private TextView numComments;

    private ImageView contentThumbnail;
    private LinearLayout contentLayout;

    private ArticleItemReason articleItemReason;

    public ArticleItem(View view) {
        title = (TextView) view.findViewById(R.id.title);
        webSiteName = (TextView) view.findViewById(R.id.web_site_name);
        displayTime = (TextView) view.findViewById(R.id.display_time);

        itemNumLikes = (TextView) view.findViewById(R.id.item_num_likes);
        numComments = (TextView) view.findViewById(R.id.num_comments);

        contentThumbnail = (ImageView) view.findViewById(R.id.content_thumbnail);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
    }

    public void display(ImageLoader imageLoader, MobileItemInfo itemInfo, int position,
            ImageDisplayPolicy imageDisplayPolicy, boolean hideWebSiteName) {
        MobileItem item = itemInfo.getItem();

        title.setText(item.getMetadata());
        webSiteName.setVisibility(hideWebSiteName ? View.GONE : View.VISIBLE);
        webSiteName.setText(itemInfo.getWebsiteName());
        displayTime.setText(Utils.calcDisplayTime(itemInfo.getDisplayTime()));

        // The shown like count adds named and unnamed likers; for example, 3 named and 2 unnamed
        // shows 5.
        Utils.setViewNum(itemNumLikes, itemInfo.getNumUsersLikeIt()
                + itemInfo.getNumUsersWithoutNameLikeIt());
        // The comment count likewise sums two separate counters from the item info.
        Utils.setViewNum(numComments, itemInfo.getNumUsersCommentIt()
                + itemInfo.getNumWeiboCommentIt());

        displayImage(imageLoader, itemInfo, imageDisplayPolicy);

        // ArticleItemReason inflates a ViewStub in its constructor, and a stub can be inflated
        // only once. So it is built lazily, and at most once per row view.
        if (itemInfo.getReason() != null && articleItemReason == null) {
            articleItemReason = new ArticleItemReason(contentLayout);
        }

        // Once it exists, it is called even when the reason is null, which hides a reason left on
        // a recycled row by an earlier item.
        if (articleItemReason != null) {
            articleItemReason.display(imageLoader, itemInfo.getReason());
        }

        // The row position goes on the content layout's tag, so code reading that view can map it
        // back to an adapter index.
        contentLayout.setTag(position);
    }

    /**
     * Draws the thumbnail through the policy. The policy must be non-null here, because
     * updateImage is called on it unconditionally.
     */
    protected void displayImage(ImageLoader imageLoader, MobileItemInfo itemInfo,
            ImageDisplayPolicy imageDisplayPolicy) {
        imageDisplayPolicy.updateImage(imageLoader, contentThumbnail, itemInfo.getItem()
                .getThumbnailUrl());
    }
}
