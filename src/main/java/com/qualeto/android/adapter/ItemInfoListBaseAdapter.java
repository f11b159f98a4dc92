/*
 * Article feed adapter backed by a MobileReaderModule that it creates itself. Item count, items
 * and each position's view type all come from that module; the type chooses between a plain
 * article row and a row with images. notifyDataSetChanged calls updateModule before notifying the
 * list, so counts and types are rebuilt first. The image policy and the hide-website flag are set
 * through setters and applied on every bind.
 */
package com.qualeto.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualeto.android.R;
import com.qualeto.android.activity.domain.ImageDisplayPolicy;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileReaderModule;

public class ItemInfoListBaseAdapter extends BaseAdapter {
    private Context context;
    private MobileReaderModule readerModule;
    private ImageLoader imageLoader;
    /**
     * Null until setImageDisplayPolicy is called. ArticleItem calls updateImage on it, so it must
     * be set before the first row is shown.
     */
    private ImageDisplayPolicy imageDisplayPolicy;
    private boolean hideWebSiteName;

    public ItemInfoListBaseAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        readerModule = new MobileReaderModule();
        this.imageLoader = imageLoader;
    }

    public MobileReaderModule getReaderModule() {
        return readerModule;
    }

    @Override
    public int getCount() {
        return readerModule.getItemInfos().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MobileItemInfo getItem(int position) {
        return readerModule.getItemInfos().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleItem articleItem = null;

        if (convertView == null) {
            // The type is needed only when inflating. A recycled view already carries a holder of
            // the matching kind, because the list view reuses views only within the same type.
            int viewType = getItemViewType(position);
            switch (viewType) {
            // Type 0 is a plain article row.
            case 0:
                // plain article row
                convertView = View.inflate(context, R.layout.article_item, null);
                articleItem = new ArticleItem(convertView);
                break;
            // Type 1 is an article row with images, bound by the ArticleImagesItem subclass.
            case 1:
                // article row with images
                convertView = View.inflate(context, R.layout.article_images_item, null);
                articleItem = new ArticleImagesItem(convertView);
                break;
            }
            convertView.setTag(articleItem);
            convertView.setOnClickListener(null);
        } else {
            // The tag holds an ArticleItem or its subclass, set when the row was first inflated.
            articleItem = (ArticleItem) convertView.getTag();
        }

        articleItem.display(imageLoader, getItem(position), position, imageDisplayPolicy,
                hideWebSiteName);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The module's map must hold an entry for every position from 0 to getCount minus 1.
        return readerModule.getViewPositionToType().get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two types handled in getView.
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // The module is updated before super, so the list re-reads count and types from the
        // refreshed module.
        readerModule.updateModule();
        super.notifyDataSetChanged();
    }

    public void setImageDisplayPolicy(ImageDisplayPolicy imageDisplayPolicy) {
        this.imageDisplayPolicy = imageDisplayPolicy;
    }

    public void setHideWebSiteName(boolean hideWebSiteName) {
        this.hideWebSiteName = hideWebSiteName;
    }

}
