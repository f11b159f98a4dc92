package com.qualeto.android.adapter;

import android.view.View;
import android.widget.ImageView;

import com.qualeto.android.R;
import com.qualeto.android.activity.domain.ImageDisplayPolicy;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileItemInfo;

import java.util.List;

/**
 * Row holder for an article with several thumbnails; shows the first three of them.
 */
public class ArticleImagesItem extends ArticleItem {
    /**
     * Three views; urls beyond the third are not shown.
     */
    private ImageView[] thumbnails;

    public ArticleImagesItem(View view) {
        super(view);
        // View order follows url order: thumbnail_1 shows the first url.
        thumbnails = new ImageView[] { (ImageView) view.findViewById(R.id.thumbnail_1),
                (ImageView) view.findViewById(R.id.thumbnail_2), (ImageView) view.findViewById(R.id.thumbnail_3) };
    }

    @Override
    protected void displayImage(ImageLoader imageLoader, MobileItemInfo itemInfo,
            ImageDisplayPolicy imageDisplayPolicy) {
        List<String> urls = itemInfo.getThumbnailUrls();
        // A missing url hides its view, so a recycled row shows no stale thumbnail.
        for (int i = 0; i < thumbnails.length; i++) {
            // With two urls, thumbnail_3 gets null.
            imageDisplayPolicy.updateImage(imageLoader, thumbnails[i], i < urls.size() ? urls.get(i) : null);
        }
    }
}
