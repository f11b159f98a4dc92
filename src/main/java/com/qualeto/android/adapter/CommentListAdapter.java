/*
 * Base list adapter for comment rows, where T is whatever comment detail type a subclass uses. It
 * owns the item list, inflates and recycles one row layout through a holder, and passes each item
 * plus its holder to the abstract displayComment. setCommentList either appends a page of comments
 * or replaces the list, then notifies the list view.
 */
package com.qualeto.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualeto.android.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.view.SectionClickableTextView;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public abstract class CommentListAdapter<T> extends BaseAdapter {
    /**
     * Holds the child views of one comment row. The constructor is private, so only this adapter
     * creates holders; subclasses just read the fields.
     */
    protected static final class CommentItemHolder {
        protected ImageView avatar;
        protected TextView screenName;
        protected TextView creationTime;
        protected SectionClickableTextView comment;
        protected TextView numLikes;
        protected RelativeLayout container;

        private CommentItemHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            screenName = (TextView) view.findViewById(R.id.screen_name);
            creationTime = (TextView) view.findViewById(R.id.creation_time);
            comment = (SectionClickableTextView) view.findViewById(R.id.comment_content);
            numLikes = (TextView) view.findViewById(R.id.num_comment_likes);
            container = (RelativeLayout) view.findViewById(R.id.container);
        }
    }

    protected Context context;
    protected ImageLoader imageLoader;
    /**
     * Starts empty, so the count is 0 until setCommentList is called.
     */
    protected List<T> commentDetails;
    private LayoutInflater inflater;

    public CommentListAdapter(Context context) {
        this.context = context;
        imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
        commentDetails = new ArrayList<T>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return commentDetails.size();
    }

    @Override
    public T getItem(int position) {
        return commentDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItemHolder vHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
            vHolder = new CommentItemHolder(convertView);
            convertView.setTag(vHolder);
        } else {
            vHolder = (CommentItemHolder) convertView.getTag();
        }

        displayComment(getItem(position), vHolder);
        return convertView;
    }

    /**
     * The holder may still show a previous row's content, so implementations must set every field
     * they use on each call.
     */
    protected abstract void displayComment(T commentDetail, CommentItemHolder holder);

    /**
     * Appending copies the new elements into the current list. Replacing adopts the caller's list
     * object itself, so a later append adds to that same list.
     */
    public void setCommentList(List<T> commentDetails, boolean append) {
        if (append) {
            this.commentDetails.addAll(commentDetails);
        } else {
            this.commentDetails = commentDetails;
        }
        notifyDataSetChanged();
    }
}
