/*
 * Holds an article's id, its title, whether the login user likes it, and its like and comment
 * counts, as a serializable bean that can travel in an intent. Getters and setters expose the
 * stored fields. getNumComments derives a total, and @JsonIgnore keeps that derived value out of
 * Jackson's JSON.
 */
package com.qualeto.android.activity.domain;

import org.codehaus.jackson.annotate.JsonIgnore;

import java.io.Serializable;

/**
 * What the article screen shows besides the body; passed to it as the "articleInfo" extra.
 */
public class ArticleInfo implements Serializable {
    /**
     * The explicit serialVersionUID means compatibility of serialized instances does not depend on
     * a computed default.
     */
    private static final long serialVersionUID = 1L;

    private String itemId;
    private String title;
    /**
     * True when the login user has liked this article.
     */
    private boolean likedByLoginUser;
    private long numUsersLikeIt;
    private long numUsersCommentIt;
    private long numWeiboCommentIt;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLikedByLoginUser() {
        return likedByLoginUser;
    }

    public void setLikedByLoginUser(boolean likedByLoginUser) {
        this.likedByLoginUser = likedByLoginUser;
    }

    public long getNumUsersLikeIt() {
        return numUsersLikeIt;
    }

    public void setNumUsersLikeIt(long numUsersLikeIt) {
        this.numUsersLikeIt = numUsersLikeIt;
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

    /**
     * Users' comments plus weibo comments.
     */
    @JsonIgnore
    public long getNumComments() {
        // Recomputed on each call, so it follows both setters. For example, 3 user comments and 5
        // weibo comments give 8.
        return numUsersCommentIt + numWeiboCommentIt;
    }
}
