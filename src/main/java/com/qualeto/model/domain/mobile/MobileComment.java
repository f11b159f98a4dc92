/*
 * One comment on an item: its author, the item's id, the text, when it was written and the id of
 * the comment it answers. There are no setters, so values come only from the full constructor.
 */
package com.qualeto.model.domain.mobile;

public class MobileComment {
    private String id;
    private MobileUser user;
    private String itemId;
    private String content;
    /**
     * Milliseconds since the epoch.
     */
    private long commentTime;
    private String replyToCommentId;

    /**
     * Leaves every field null or zero, and nothing in this class fills them afterwards.
     */
    public MobileComment() {
    }

    public MobileComment(String id, MobileUser user, String itemId, String content, long commentTime,
            String replyToCommentId) {
        this.id = id;
        this.user = user;
        this.itemId = itemId;
        this.content = content;
        this.commentTime = commentTime;
        this.replyToCommentId = replyToCommentId;
    }

    public String getId() {
        return id;
    }

    public MobileUser getUser() {
        return user;
    }

    public String getItemId() {
        return itemId;
    }

    public String getContent() {
        return content;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public String getReplyToCommentId() {
        return replyToCommentId;
    }
}
