/*
 * Shows a list of image URLs as swipeable pages, one gallery page per URL. When the pager needs a
 * page, instantiateItem inflates it, hands its image view and progress bar to the injected image
 * loader, and records the image view in a sparse map keyed by position. When the pager drops a
 * page, destroyItem removes that entry, so the map only holds views for pages still in the
 * container.
 */
package com.qualeto.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.qualeto.android.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.view.ArticleImageView;

import java.util.List;

import roboguice.RoboGuice;

public class ArticleImageAdapter extends PagerAdapter {
    private static class GalleryItem {
        ProgressBar bar;
        ArticleImageView img;
    }

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private List<String> imgUrls;
    /**
     * Maps each attached page position to its image view. It is filled in instantiateItem, emptied
     * in destroyItem, and returned as-is by getImgsMap.
     */
    private SparseArray<ArticleImageView> imgsMap;

    public SparseArray<ArticleImageView> getImgsMap() {
        return imgsMap;
    }

    public ArticleImageAdapter(Context context, List<String> imgUrls) {
        inflater = LayoutInflater.from(context);
        imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
        this.imgUrls = imgUrls;
        imgsMap = new SparseArray<ArticleImageView>();
    }

    @Override
    public int getCount() {
        return imgUrls.size();
    }

    public String getItem(int position) {
        return imgUrls.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Passing the container supplies layout params, but attachToRoot is false because the view
        // is added to the container explicitly below.
        View view = inflater.inflate(R.layout.gallery_image_item, container, false);
        GalleryItem item = new GalleryItem();
        item.bar = (ProgressBar) view.findViewById(R.id.progress);
        item.img = (ArticleImageView) view.findViewById(R.id.img);
        // The view is registered before loading starts, so it can be looked up while its image is
        // still loading.
        imgsMap.put(position, item.img);
        imageLoader.displayImage(getItem(position), item.img, item.bar,
                R.drawable.default_item_picture);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // SparseArray.remove does nothing for a position with no mapping, so this is harmless if
        // the page was never registered.
        imgsMap.remove(position);
        container.removeView((View) object);
    }
}
