/*
 * Builds comment tabs for the page indicator, each showing its title and a count looked up by tab
 * index. setCommentCount writes a count at a CommentListType's ordinal, so the count list must
 * follow the enum's order and the tab order.
 */
package com.qualeto.android.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.viewpagerindicator.TabPageIndicator;
import com.qualeto.android.activity.domain.CommentListType;
import com.qualeto.android.view.CommentTabView;
import com.qualeto.android.view.TabView;

import java.util.List;

public class CommentTabAdapter extends TabPageIndicator.TabAdapter {
    private List<Long> commentCounts;

    public CommentTabAdapter(Context context, LinearLayout.LayoutParams tabLayoutParams, List<Long> commentCounts) {
        super(context, tabLayoutParams);
        this.commentCounts = commentCounts;
    }

    @Override
    protected TabView getView(int index, CharSequence title, int maxTabWidth) {
        CommentTabView view = new CommentTabView(context, index, maxTabWidth, title);
        // The tab index must be within the count list.
        view.setCommentCount(String.valueOf(commentCounts.get(index)));
        return view;
    }

    public void setCommentCount(CommentListType type, long count) {
        // Replaces an existing entry, so the list must already hold one per type. Tab views that
        // already exist are not refreshed here.
        commentCounts.set(type.ordinal(), count);
    }
}
