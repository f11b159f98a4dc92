package com.qualeto.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.qualeto.android.R;
import com.qualeto.android.adapter.ArticleImageAdapter;

import java.util.ArrayList;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Pages through an article's images, starting at the tapped one.
 */
public class ImageGalleryActivity extends TrackedRoboActivity {
    @InjectExtra("imageUrls")
    private ArrayList<String> imageUrls;
    @InjectExtra(value = "index", optional = true)
    private int index;
    @InjectView(R.id.gallery_pager)
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        pager.setAdapter(new ArticleImageAdapter(this, imageUrls));
        pager.setCurrentItem(index);
    }
}
