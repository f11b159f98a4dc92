package com.qualeto.android.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.activity.ArticleActivity;

/**
 * The share targets of the article screen. Each view is tagged with its label's string id, which
 * ArticleActivity.clickOnShareItem switches on.
 */
public class ShareItemsAdapter extends BaseAdapter {
    /**
     * This array sets the display order, and each string id serves as both the label and the tag.
     */
    private static final int[] SHARE_ITEMS = { R.string.share_email, R.string.share_sms, R.string.share_more,
            R.string.sina_weibo, R.string.qq_weibo };

    private LayoutInflater inflater;

    public ShareItemsAdapter(ArticleActivity activity) {
        // Inflated with the activity so the layout's onClick reaches clickOnShareItem.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return SHARE_ITEMS.length;
    }

    @Override
    public Integer getItem(int position) {
        return SHARE_ITEMS[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the array order rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, because every row has the same layout and both its
        // text and tag are reset below.
        TextView view = (TextView) (convertView == null ? inflater.inflate(R.layout.share_item, parent, false)
                : convertView);
        view.setText(getItem(position));
        // The tag is the Integer string id, so a click handler has to compare it against these
        // same ids.
        view.setTag(getItem(position));
        return view;
    }
}
