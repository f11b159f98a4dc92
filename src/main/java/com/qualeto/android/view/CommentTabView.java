/*
 * A tab whose inflated layout holds a title, a count badge and an underline image. setSelected
 * restyles all three together: the selected state gets a blue title, the selected badge background
 * and a visible line. The count text is set separately through setCommentCount.
 */
package com.qualeto.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.R;

public class CommentTabView extends TabView {
    private TextView commentTitle;
    private TextView commentCount;
    private ImageView blueLine;

    public CommentTabView(Context context, int index, int maxTabWidth, CharSequence title) {
        super(context, index, maxTabWidth);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The layout is inflated without a parent, so its size comes from lp: it wraps its width
        // and fills the tab's height.
        addView(LayoutInflater.from(context).inflate(R.layout.comment_tab_view, null), lp);
        commentTitle = (TextView) findViewById(R.id.commnet_type);
        commentTitle.setText(title);
        commentCount = (TextView) findViewById(R.id.comment_count);
        blueLine = (ImageView) findViewById(R.id.blue_line);
    }

    public void setCommentCount(String commentCountString) {
        commentCount.setText(commentCountString);
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass call comes first, so TabView's own selection handling runs before the
        // children are restyled.
        super.setSelected(selected);
        if (selected) {
            commentTitle.setTextColor(getResources().getColor(R.color.dim_blue));
            commentCount.setBackgroundResource(R.drawable.comment_num_bg_selected);
            blueLine.setVisibility(View.VISIBLE);
        } else {
            commentTitle.setTextColor(getResources().getColor(R.color.dark_brown));
            commentCount.setBackgroundResource(R.drawable.comment_num_bg_normal);
            // INVISIBLE rather than GONE keeps the line's space, so the tab's height does not
            // change when selection moves.
            blueLine.setVisibility(View.INVISIBLE);
        }
    }
}
