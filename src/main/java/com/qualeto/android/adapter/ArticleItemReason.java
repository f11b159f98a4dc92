/*
 * Shows why an article was recommended. The constructor inflates the reason layout from a ViewStub
 * inside the given view, finds its children, and reads two text colors once. display then switches
 * the section between a hot-item form and a similar-user form, or hides it when there is no
 * reason. Because the stub is consumed on inflation, build one instance per row view and reuse it.
 */
package com.qualeto.android.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileHotItemReason;
import com.qualeto.model.domain.mobile.MobileReason;
import com.qualeto.model.domain.mobile.MobileSimilarUserReason;
import com.qualeto.model.domain.mobile.MobileUser;

public class ArticleItemReason {
    private LinearLayout articleReasonLayout;

    private ImageView reasonDescPic;
    private ImageView reasonAvatar;
    private TextView reasonDesc;
    private ImageView reasonLikePic;

    /**
     * Text colors are resolved once here, so display never touches resources.
     */
    private int recReasonHotColor;
    private int lightGray;

    public ArticleItemReason(View view) {
        // Inflating replaces the stub with its layout. A second instance built on the same view
        // would find no stub, which is why ArticleItem creates this only once.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.article_item_resaon_view_stub);
        articleReasonLayout = (LinearLayout) viewStub.inflate();

        // The children are looked up after inflation because they live in the layout the stub just
        // produced.
        reasonDescPic = (ImageView) view.findViewById(R.id.reason_desc_pic);
        reasonAvatar = (ImageView) view.findViewById(R.id.reason_avatar);
        reasonDesc = (TextView) view.findViewById(R.id.reason_desc);
        reasonLikePic = (ImageView) view.findViewById(R.id.reason_like_pic);

        recReasonHotColor = view.getResources().getColor(R.color.orange);
        lightGray = view.getResources().getColor(R.color.light_gray);
    }

    public void display(ImageLoader imageLoader, MobileReason reason) {
        if (reason == null) {
            articleReasonLayout.setVisibility(View.GONE);
        } else {
            articleReasonLayout.setVisibility(View.VISIBLE);
            // Hot item: the description icon is shown, the avatar and like icon are hidden, and
            // fixed text is drawn in the hot color.
            if (reason instanceof MobileHotItemReason) {
                reasonDescPic.setVisibility(View.VISIBLE);
                reasonAvatar.setVisibility(View.GONE);
                reasonDesc.setText(R.string.reason_today_hot);
                reasonDesc.setTextColor(recReasonHotColor);
                reasonLikePic.setVisibility(View.GONE);
            } else if (reason instanceof MobileSimilarUserReason) {
                reasonDescPic.setVisibility(View.GONE);
                reasonAvatar.setVisibility(View.VISIBLE);

                MobileUser similarUser = ((MobileSimilarUserReason) reason).getUser();
                imageLoader.displayRoundAvatar(similarUser.getImageName(), reasonAvatar);
                reasonDesc.setText(similarUser.getScreenName());
                reasonDesc.setTextColor(lightGray);
                reasonLikePic.setVisibility(View.VISIBLE);
            } else {
                // Any other reason subtype throws instead of leaving the previous row's content on
                // screen.
                throw new RuntimeException("Unsupport to display reason type: "
                        + reason.getClass());
            }
        }
    }
}
