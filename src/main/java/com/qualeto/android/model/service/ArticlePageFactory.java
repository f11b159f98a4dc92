/*
 * Keeps one ArticlePage per context, because it is a ContextSingleton. get() creates the page
 * lazily, and destroy() destroys its WebView and drops it, so the next get() builds a fresh page.
 */
package com.qualeto.android.model.service;

import android.content.Context;

import com.google.inject.Inject;
import com.qualeto.android.view.ArticlePage;

import roboguice.inject.ContextSingleton;

/**
 * Hands out the article page of one activity; the page lives until destroy().
 */
@ContextSingleton
public class ArticlePageFactory {
    private Context context;
    private ArticlePage page;

    @Inject
    public ArticlePageFactory(Context context) {
        this.context = context;
    }

    public ArticlePage get() {
        if (page == null) {
            page = new ArticlePage(context);
        }
        return page;
    }

    public void destroy() {
        // get() must have been called since the last destroy(), otherwise page is null here.
        page.getWebView().destroy();
        page = null;
    }
}
