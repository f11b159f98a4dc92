/*
 * Lists message receivers, each row showing the user's round avatar and screen name. The adapter
 * starts empty. setReceivers swaps in the caller's list and refreshes, and getReceivers returns
 * that same list object, so changes made through it appear after the next notify.
 */
package com.qualeto.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.MobileUserInfo;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class ReceiverListAdapter extends BaseAdapter {
    private ImageLoader loader;
    private List<MobileUserInfo> infos;
    private LayoutInflater factory;

    public ReceiverListAdapter(Context context) {
        factory = LayoutInflater.from(context);
        // Starting with an empty list keeps getCount at 0 before setReceivers is called.
        infos=new ArrayList<MobileUserInfo>();
        loader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
    }
    public void setReceivers(List<MobileUserInfo> infos) {
        // The caller's list is used directly, not copied.
        this.infos=infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return infos.size();
    }
    
    public List<MobileUserInfo> getReceivers(){
        return infos;
    }

    @Override
    public MobileUserInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceiverListItem item;
        // The first time, the row is inflated and its two child views are cached in a holder on
        // the tag; later calls reuse the holder.
        if (convertView == null) {
            convertView = factory.inflate(R.layout.receiver_list_item, parent, false);
            item = new ReceiverListItem();
            item.receiverAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            item.receiverName = (TextView) convertView.findViewById(R.id.receiver_name);
            convertView.setTag(item);
        } else {
            item = (ReceiverListItem) convertView.getTag();
        }
        MobileUserInfo info = getItem(position);
        loader.displayRoundAvatar(info.getUser().getImageName(), item.receiverAvatar);
        item.receiverName.setText(info.getUser().getScreenName());
        return convertView;
    }
    /**
     * Holder for one receiver row's avatar and name views.
     */
    private static class ReceiverListItem {
        ImageView receiverAvatar;
        TextView receiverName;
    }

}
