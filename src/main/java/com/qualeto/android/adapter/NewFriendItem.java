/*
 * Binds a user row: avatar, screen name, an optional description line, and a follow button whose
 * background and tags reflect whether the user is followed. The four-argument display does the
 * shared work. The other overloads call it first, then replace the shown name, hide the follow
 * button for the user themself, or build the description from follow and fan counts followed by a
 * heart icon and a like count.
 */
package com.qualeto.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileUser;
import com.qualeto.model.domain.mobile.MobileUserDetail;

public class NewFriendItem {
    private ImageView avatar;
    private TextView screenName;
    /**
     * Protected so that subclasses can reach the description line.
     */
    protected TextView description;
    private Button follow;
    private LinearLayout container;

    public NewFriendItem(View view) {
        avatar = (ImageView) view.findViewById(R.id.avatar);
        screenName = (TextView) view.findViewById(R.id.screen_name);
        description = (TextView) view.findViewById(R.id.description);
        follow = (Button) view.findViewById(R.id.follow);
        container = (LinearLayout) view.findViewById(R.id.container);
    }
    public void display(ImageLoader imageLoader, MobileUser user, boolean isFollowing,
            String descriptionText) {
        String screenname = user.getScreenName();
        // The screen name is set as the tag on both the avatar and the container.
        avatar.setTag(screenname);
        screenName.setText(screenname);
        container.setTag(screenname);
        imageLoader.displayRoundAvatar(user.getImageName(), avatar); 
       
        // A null description hides the line instead of showing empty text.
        if (descriptionText != null) {
            description.setVisibility(View.VISIBLE);
            description.setText(descriptionText);
        } else {
            description.setVisibility(View.GONE);
        }

        follow.setBackgroundResource(
                isFollowing ? R.drawable.btn_follow_cancel : R.drawable.btn_follow);
        // The button carries the user under its default tag and the following flag under
        // R.id.user_info_tag, so a click on it can tell follow from unfollow.
        follow.setTag(user);
        follow.setTag(R.id.user_info_tag, isFollowing);
    }

    public void display(ImageLoader imageLoader, MobileUser user, boolean isFollowing,
            String descriptionText, String contactName) {

        display(imageLoader, user, isFollowing, descriptionText);
        // Only the shown text changes to the contact name; the tags set by the base display still
        // hold the screen name.
        screenName.setText(contactName);
    }
    public void display(ImageLoader imageLoader, MobileUser user, boolean isFollowing,
            String descriptionText,boolean isSelf) {

        display(imageLoader, user, isFollowing, descriptionText);
        // The base display never sets the follow button's visibility, so a reused item keeps
        // whatever visibility was set last.
        follow.setVisibility(isSelf?View.GONE:View.VISIBLE);
    }

    public void display(final Context context, ImageLoader imageLoader, MobileUser user, MobileUserDetail mobileUserDetail,
            boolean isFollowing, boolean isSelf) {
        description.setText("");
        // The description starts as the formatted following and fan counts, filled into the
        // resource string in that order.
        display(imageLoader,user, isFollowing,
                String.format(context.getString(R.string.user_list_item_description),
                        mobileUserDetail.getNumFollowings(), mobileUserDetail.getNumFans()));


                // Html.fromHtml passes the img tag to the ImageGetter, which supplies the heart
                // drawable. Its bounds are set to its intrinsic size because a drawable without
                // bounds draws nothing.
                description.append(Html.fromHtml("<img/>",
                        new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                Drawable d = context.getResources().getDrawable(R.drawable.heart);
                                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                                return d;
                            }
                 }, null));


        // The likes-by-others count follows the icon, so the line reads: counts text, heart,
        // number.
        description.append(String.valueOf(mobileUserDetail.getNumCommentLikesByOthers()));
        follow.setVisibility(isSelf?View.GONE:View.VISIBLE);
    }

}
