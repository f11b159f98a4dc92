package com.qualeto.model.domain.mobile;

public class MobileUserDetail {
    private long numFollowings;
    private long numFans;
    private long numCommentLikesByOthers;

    public long getNumFollowings() {
        return numFollowings;
    }

    public void setNumFollowings(long numFollowings) {
        this.numFollowings = numFollowings;
    }

    public long getNumFans() {
        return numFans;
    }

    public void setNumFans(long numFans) {
        this.numFans = numFans;
    }

    public long getNumCommentLikesByOthers() {
        return numCommentLikesByOthers;
    }

    public void setNumCommentLikesByOthers(long numCommentLikesByOthers) {
        this.numCommentLikesByOthers = numCommentLikesByOthers;
    }
}
