/*
 * Each constant carries the string resource id of its tab's title, which getTitleId returns.
 */
package com.qualeto.android.activity.domain;

import com.qualeto.android.R;

/**
 * The comment tabs, in tab order.
 */
public enum CommentListType {
    USERS(R.string.comment_type_users), WEIBO(R.string.comment_type_weibo);

    private final int titleId;

    private CommentListType(int titleId) {
        this.titleId = titleId;
    }

    public int getTitleId() {
        return titleId;
    }
}
