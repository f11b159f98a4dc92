package com.qualeto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of one gallery page (gallery_image_item).
 */
public class ArticleImageView extends ImageView {

    /**
     * The only constructor, the one layout inflation calls.
     */
    public ArticleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
