/*
 * A BaseAdapter over a caller-supplied list. Each row is Android's built-in simple_list_item_1
 * layout, whose root is a single TextView, and it shows the entry's toString(). Recycled rows are
 * reused instead of inflated again.
 */
package com.qualeto.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The entries of a PopupMenu, each shown by its toString().
 */
public class PopupMenuAdapter<T> extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The list passed in is kept as is, and positions index straight into it.
     */
    private List<T> items;

    public PopupMenuAdapter(Context context, List<T> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView has none to recycle.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).toString());
        // Entries must be non-null, because toString() is called on each one.
        return convertView;
    }
}
