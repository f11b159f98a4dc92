/*
 * A comment together with its like count and whether the logged-in user liked it. Only those two
 * values have setters, so a like or an unlike changes them in place.
 */
package com.qualeto.model.domain.mobile;

public class MobileCommentDetail {
    private MobileComment comment;
    private long likeCount;
    private boolean likedByLogin;

    public MobileCommentDetail() {
    }

    public MobileCommentDetail(MobileComment comment, long likeCount, boolean likedByLogin) {
        this.comment = comment;
        this.likeCount = likeCount;
        this.likedByLogin = likedByLogin;
    }

    public MobileComment getComment() {
        return comment;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLikedByLogin() {
        return likedByLogin;
    }

    public void setLikedByLogin(boolean likedByLogin) {
        this.likedByLogin = likedByLogin;
    }
}
