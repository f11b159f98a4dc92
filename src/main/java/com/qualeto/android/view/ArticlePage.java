/*
 * Displays one article in a web view and keeps the loaded page current afterwards. load reads the
 * cached body, and if that read fails it fetches the body from the server in a progress task that
 * writes it to the cache before display runs. display wraps the body in an html page with the
 * escaped title, the comment count and the saved text size, then hands the body's unprocessed
 * image links to ImageDownloadService together with this page. Download threads then call
 * replaceImageSrc, and updateFontSize and updateCommentsCount patch the shown page by script.
 * Tapping a body image link opens the gallery activity at that image.
 */
package com.qualeto.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qualeto.android.R;
import com.qualeto.android.activity.domain.ArticleInfo;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.model.service.ImageDownloadService;
import com.qualeto.android.util.Constants;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

import roboguice.RoboGuice;

/**
 * One article shown in a web view: title, comment count and body. The body comes from the cache
 * file when there is one, else from the server; its images are swapped in as they are downloaded.
 */
public class ArticlePage extends FrameLayout {
    private static final Logger logger = new Logger(ArticlePage.class);
    private static final String COMMENTS_COUNT_ELEMENT_ID = "comments_count";
    // Relative image sources such as images/default.png resolve against the app's assets.
    private static final String BASE_URL = "file:///android_asset/";
    /**
     * Looser than the unprocessed-image pattern in Utils: it takes the first href after any
     * wumii-image paragraph, whatever its img shows, so images already pointed at local files
     * still reach the gallery; without DOTALL the match stays within one line.
     */
    private static final Pattern IMAGE_LINK_PATTERN = Pattern
            .compile("<p.+?class=\"wumii-image\">.*?<a.+?href=\"(.+?)\"");

    private PageWebView webView;
    private FileHelper fileHelper;
    private HttpHelper httpHelper;
    private ImageDownloadService imageDownloadService;
    private PreferencesHelper prefHelper;
    /**
     * Directory part of the cache path; Utils.filePath appends the itemId to it, so article 42 is
     * read from this name plus "/42".
     */
    private String articleCacheFilename;
    /**
     * Must be set through setActivity before an image link is tapped, because the gallery is
     * started from it.
     */
    private Activity activity;
    private String itemId;
    private String title;
    /**
     * The body last passed to display; getImageUrls reads it whenever a link is tapped.
     */
    private String content;

    public ArticlePage(Context context) {
        super(context);
        fileHelper = RoboGuice.getInjector(context).getInstance(FileHelper.class);
        httpHelper = RoboGuice.getInjector(context).getInstance(HttpHelper.class);
        imageDownloadService = RoboGuice.getInjector(context).getInstance(ImageDownloadService.class);
        prefHelper = RoboGuice.getInjector(context).getInstance(PreferencesHelper.class);
        articleCacheFilename = context.getString(R.string.path_article_filename);

        webView = new PageWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Rebuilt on each tap from the body shown now; hrefs are unescaped so they compare
                // with the url the web view reports, e.g. an href written a?x=1&amp;y=2 matches
                // a?x=1&y=2.
                ArrayList<String> imageUrls = getImageUrls();
                int index = imageUrls.indexOf(url);
                // Returning false leaves links that are not body images to the web view's own
                // handling.
                if (index < 0) {
                    return false;
                }
                // The gallery gets every image url plus the tapped one's position; returning true
                // keeps the web view from loading the link itself.
                Bundle extras = new Bundle();
                extras.putStringArrayList("imageUrls", imageUrls);
                extras.putInt("index", index);
                Utils.startActivityForResult(activity, R.string.uri_image_gallery_component, extras,
                        R.id.request_code_image_gallery_activity);
                return true;
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * itemId and title are set first because display and the server task read them. Any
     * IOException from the cache read, a missing file included, falls back to the server.
     */
    public void load(ArticleInfo articleInfo) {
        itemId = articleInfo.getItemId();
        title = articleInfo.getTitle();
        final long numComments = articleInfo.getNumComments();
        final String cacheFile = Utils.filePath(articleCacheFilename, itemId);
        try {
            display(fileHelper.readAsString(cacheFile), numComments);
        } catch (IOException e) {
            logger.i("No cached content for itemId: " + itemId + ", loading it from server.");
            new ProgressAsyncTask<String>(getContext(), true) {
                @Override
                public String call() throws Exception {
                    // Takes the content field of the article/content answer for this itemId and
                    // writes it to the cache file, so the next load for this article is served
                    // from the file.
                    String body = httpHelper.get("article/content", Collections.singletonMap("itemId", itemId),
                            String.class, "content");
                    fileHelper.write(body, cacheFile, false);
                    return body;
                }

                @Override
                protected void onSuccess(String body) {
                    display(body, numComments);
                }
            }.execute();
        }
    }

    /**
     * Keeps body as content for getImageUrls. The text size is the saved sp value or the default
     * integer resource, turned into pixels for the display, e.g. 16 sp at a scaled density of 2.0
     * gives 32.0px.
     */
    private void display(String body, long numComments) {
        content = body;
        float textSize = prefHelper.get(Float.class, R.id.article_text_size,
                (float) getResources().getInteger(R.integer.default_text_size));
        float textSizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics());
        // Only the title is escaped, since it is plain text; the body goes in as html. The ids on
        // the count span and the content div are what updateCommentsCount and updateFontSize look
        // up later.
        String html = "<html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, target-densitydpi=device-dpi\"/></head><body>"
                + "<h2>" + StringEscapeUtils.escapeHtml(title) + "</h2>"
                + "<div>" + getContext().getString(R.string.article_page_comments) + " <span id=\""
                + COMMENTS_COUNT_ELEMENT_ID + "\">" + numComments + "</span></div>"
                + "<div id=\"" + Constants.ARTICLE_CONTENT_ELEMENT_ID + "\" style=\"font-size:" + textSizeInPx + "px\">"
                + body + "</div></body></html>";
        webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);

        // Only images still showing the placeholder or a remote src are submitted; the service
        // gets this page, whose replaceImageSrc download threads call, and the body.
        Set<String> imageLinks = Utils.extractUnprocessedImageLink(body);
        if (!imageLinks.isEmpty()) {
            imageDownloadService.submit(itemId, imageLinks, this, body);
        }
    }

    /**
     * The hrefs of all the body's image links, unescaped, in page order.
     */
    private ArrayList<String> getImageUrls() {
        ArrayList<String> imageUrls = new ArrayList<String>();
        Matcher matcher = IMAGE_LINK_PATTERN.matcher(content);
        while (matcher.find()) {
            imageUrls.add(StringEscapeUtils.unescapeHtml(matcher.group(1)));
        }
        return imageUrls;
    }

    /**
     * Expects pixels, not the sp value display reads from preferences; only the content div
     * changes, the title keeps its size.
     */
    public void updateFontSize(float textSizeInPx) {
        runJavaScript("document.getElementById('" + Constants.ARTICLE_CONTENT_ELEMENT_ID + "').style.fontSize='"
                + textSizeInPx + "px';");
    }

    /**
     * A count for any other itemId is ignored, so it cannot land on this page. It is escaped
     * because it sits inside a single-quoted script string.
     */
    public void updateCommentsCount(String itemId, String count) {
        if (itemId.equals(this.itemId)) {
            runJavaScript("document.getElementById('" + COMMENTS_COUNT_ELEMENT_ID + "').innerHTML='"
                    + StringEscapeUtils.escapeJavaScript(count) + "';");
        }
    }

    /**
     * Called from download threads, so the script is posted to the UI thread.
     */
    public void replaceImageSrc(String url, String path) {
        final String src = path.length() == 0 ? "" : "file://" + path;
        // Matches anchors by their href attribute and sets the src of the first img inside each
        // one; both values are escaped for the single-quoted script strings.
        final String script = "var links=document.getElementsByTagName('a');"
                + "for(var i=0;i<links.length;i++){if(links[i].getAttribute('href')=='"
                + StringEscapeUtils.escapeJavaScript(url) + "'){links[i].getElementsByTagName('img')[0].src='"
                + StringEscapeUtils.escapeJavaScript(src) + "';}}";
        webView.post(new Runnable() {
            @Override
            public void run() {
                runJavaScript(script);
            }
        });
    }

    private void runJavaScript(String script) {
        // Wrapped in a function so the value of the last statement does not replace the page.
        webView.loadUrl("javascript:(function(){" + script + "})()");
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public PageWebView getWebView() {
        return webView;
    }

    /**
     * Null until load has been called; the same holds for getTitle.
     */
    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }
}
