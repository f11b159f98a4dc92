/*
 * A mutable record of an item as listed: the item itself, its source site, display time, like and
 * comment counts, whether the logged-in user liked it, why it is shown and its thumbnail urls.
 * Every field has a plain getter and setter with no checks.
 */
package com.qualeto.model.domain.mobile;

import java.util.ArrayList;
import java.util.List;

public class MobileItemInfo {
    private MobileItem item;
    private String websiteName;
    /**
     * Milliseconds since the epoch.
     */
    private long displayTime;
    private long numUsersLikeIt;
    private long numUsersWithoutNameLikeIt;
    private long numUsersCommentIt;
    private long numWeiboCommentIt;
    private boolean likedByLoginUser;
    /**
     * A MobileReason subclass such as MobileHotItemReason; compare reasons with equals, since all
     * hot reasons are equal.
     */
    private MobileReason reason;
    /**
     * Starts empty, so MobileReaderModule.updateModule can take its size without a null check; an
     * item with three or more urls gets row type 1.
     */
    private List<String> thumbnailUrls = new ArrayList<String>();

    public MobileItem getItem() {
        return item;
    }

    public void setItem(MobileItem item) {
        this.item = item;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    public long getNumUsersLikeIt() {
        return numUsersLikeIt;
    }

    public void setNumUsersLikeIt(long numUsersLikeIt) {
        this.numUsersLikeIt = numUsersLikeIt;
    }

    public long getNumUsersWithoutNameLikeIt() {
        return numUsersWithoutNameLikeIt;
    }

    public void setNumUsersWithoutNameLikeIt(long numUsersWithoutNameLikeIt) {
        this.numUsersWithoutNameLikeIt = numUsersWithoutNameLikeIt;
    }

    public long getNumUsersCommentIt() {
        return numUsersCommentIt;
    }

    public void setNumUsersCommentIt(long numUsersCommentIt) {
        this.numUsersCommentIt = numUsersCommentIt;
    }

    public long getNumWeiboCommentIt() {
        return numWeiboCommentIt;
    }

    public void setNumWeiboCommentIt(long numWeiboCommentIt) {
        this.numWeiboCommentIt = numWeiboCommentIt;
    }

    public boolean isLikedByLoginUser() {
        return likedByLoginUser;
    }

    public void setLikedByLoginUser(boolean likedByLoginUser) {
        this.likedByLoginUser = likedByLoginUser;
    }

    public MobileReason getReason() {
        return reason;
    }

    public void setReason(MobileReason reason) {
        this.reason = reason;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up here.
     */
    public List<String> getThumbnailUrls() {
        return thumbnailUrls;
    }

    /**
     * Stores the given list as it is, without copying it.
     */
    public void setThumbnailUrls(List<String> thumbnailUrls) {
        this.thumbnailUrls = thumbnailUrls;
    }
}
