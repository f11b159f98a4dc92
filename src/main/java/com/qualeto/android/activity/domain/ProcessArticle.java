package com.qualeto.android.activity.domain;

import com.qualeto.android.view.ArticlePage;

import java.util.Set;

/**
 * An article whose images are being downloaded: the page showing it, its body as it is being
 * rewritten, and the image links still pending.
 */
public class ProcessArticle {
    private ArticlePage page;
    private String content;
    /**
     * The set is held as given, so removing a link through getImageUrls changes this article's
     * pending set; the set has no setter.
     */
    private Set<String> imageUrls;

    public ProcessArticle(ArticlePage page, String content, Set<String> imageUrls) {
        this.page = page;
        this.content = content;
        this.imageUrls = imageUrls;
    }

    public ArticlePage getPage() {
        return page;
    }

    public void setPage(ArticlePage page) {
        this.page = page;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Set<String> getImageUrls() {
        return imageUrls;
    }
}
