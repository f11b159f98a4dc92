package com.qualeto.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.qualeto.android.R;
import com.qualeto.android.activity.domain.ArticleInfo;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.PreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Maps one element to another for transformList.
     */
    public interface Transformer<F, T> {
        T transform(F from);
    }

    private static final long MINUTE_IN_MS = 60 * 1000L;
    private static final long HOUR_IN_MS = 60 * MINUTE_IN_MS;
    private static final long DAY_IN_MS = 24 * HOUR_IN_MS;

    /**
     * Progress is summed from float units, so a finished download may add up to 99.99994; anything
     * this close to 100 counts as complete.
     */
    private static final float COMPLETE_TOLERANCE = 0.01f;

    /**
     * An image paragraph whose img still shows the placeholder or a remote image, the markup the
     * rewrite in ImageDownloadService and BaseOfflineDownloadService expects: an attribute after
     * the anchor's href, and a span after the img. Group 1 is the href as it stands in the html.
     */
    private static final Pattern UNPROCESSED_IMAGE_PATTERN = Pattern.compile(
            "<p[^>]+?class=\"wumii-image\">[ \\t]*<a[^>]*?\\shref=\"([^\"]+)\"[^>]+>[ \\t]*"
                    + "<img[^>]*?\\ssrc=\"(?:images/default\\.png|http[^\"]*)\"[^>]*>[ \\t]*<span");

    private static final Pattern IMAGE_PARAGRAPH_PATTERN = Pattern.compile(
            "<p[^>]+?class=\"wumii-image\">.*?</p>", Pattern.DOTALL);

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Relative text for a time in the past: under a minute "刚刚", then minutes, hours and up to six
     * days; older times show the date.
     */
    public static String calcDisplayTime(long time) {
        // A time in the future gives a negative diff and so shows "刚刚".
        long diff = now() - time;
        if (diff < MINUTE_IN_MS) {
            return "刚刚";
        } else if (diff < HOUR_IN_MS) {
            // Units are whole and truncated: 119 seconds shows 1 minute and 47 hours shows 1 day.
            return diff / MINUTE_IN_MS + "分钟前";
        } else if (diff < DAY_IN_MS) {
            return diff / HOUR_IN_MS + "小时前";
        } else if (diff < 7 * DAY_IN_MS) {
            return diff / DAY_IN_MS + "天前";
        }
        // Seven days or more show the date in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * Shows a positive count; zero hides the view.
     */
    public static void setViewNum(TextView view, long num) {
        // Negative counts are hidden as well as zero.
        if (num > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(String.valueOf(num));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * With the tolerance, 99.99f counts as complete and 99.98f does not.
     */
    public static boolean isComplete(float percentage) {
        return percentage >= 100f - COMPLETE_TOLERANCE;
    }

    /**
     * Below completion the fraction is dropped, so 99.5 shows 99 and never rounds up to 100 early.
     */
    public static int getPercentage(float percentage) {
        return isComplete(percentage) ? 100 : (int) percentage;
    }

    /**
     * Returns a new list in the same order; from is left unchanged.
     */
    public static <F, T> List<T> transformList(List<F> from, Transformer<F, T> transformer) {
        List<T> to = new ArrayList<T>(from.size());
        for (F f : from) {
            to.add(transformer.transform(f));
        }
        return to;
    }

    /**
     * Relative cache path, for example "articles/42" for cacheName "articles" and itemId "42".
     */
    public static String filePath(String cacheName, String itemId) {
        return cacheName + "/" + itemId;
    }

    /**
     * The hrefs (still html-escaped) of the image paragraphs not yet pointed at a local file, in
     * document order without duplicates.
     */
    public static Set<String> extractUnprocessedImageLink(String html) {
        Set<String> links = new LinkedHashSet<String>();
        Matcher matcher = UNPROCESSED_IMAGE_PATTERN.matcher(html);
        while (matcher.find()) {
            links.add(matcher.group(1));
        }
        return links;
    }

    /**
     * Images are cached where AQuery's file cache keeps them, so ImageLoader shows a saved copy.
     */
    public static File getImageCacheFile(Context context, String url) {
        return AQUtility.getCacheFile(AQUtility.getCacheDir(context), url);
    }

    /**
     * Downloads into a temporary file beside the target and renames it, so an interrupted download
     * never leaves a half file that would count as cached.
     */
    public static void copyURLToFile(URL source, File destination, int connectTimeout, int readTimeout)
            throws IOException {
        File dir = destination.getParentFile();
        // The destination must have a parent directory, which is created when it is missing.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can not create directory: " + dir);
        }
        // The temp file sits in the same directory so the rename stays on one file system.
        File temp = File.createTempFile(destination.getName(), ".tmp", dir);
        try {
            URLConnection connection = source.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            OutputStream out = new FileOutputStream(temp);
            try {
                copy(connection.getInputStream(), out);
            } finally {
                // Closed before the rename so every byte is on disk when the file takes its final
                // name.
                out.close();
            }
            // The destination only appears once the whole body has been written.
            if (!temp.renameTo(destination)) {
                throw new IOException("Can not rename " + temp + " to " + destination);
            }
        } finally {
            // Nothing is left behind once the rename has happened or failed.
            temp.delete();
        }
    }

    /**
     * Copies the stream to its end and closes it.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Only the input is closed; the caller owns out and must close it.
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /**
     * The title, then the plain text of the cached article body, cut so the whole has at most
     * limit characters. Null when the body is not cached.
     */
    public static String createShareContent(Context context, int limit, FileHelper fileHelper,
            ArticleInfo articleInfo) {
        String body;
        try {
            body = fileHelper.readAsString(filePath(context.getString(R.string.path_article_filename),
                    articleInfo.getItemId()));
        } catch (IOException e) {
            return null;
        }
        // Image paragraphs carry no text worth sharing, only the loading hint.
        String html = IMAGE_PARAGRAPH_PATTERN.matcher(body).replaceAll("");
        // Html.fromHtml leaves U+FFFC where img tags were; those and runs of whitespace become
        // single spaces.
        String text = Html.fromHtml(html).toString().replace('\uFFFC', ' ').replaceAll("\\s+", " ").trim();
        String content = articleInfo.getTitle() + "\n" + text;
        // Limit must be at least 1. For example, limit 140 and 150 characters keep the first 139
        // plus the ellipsis, 140 in all.
        if (content.length() > limit) {
            content = content.substring(0, limit - 1) + "…";
        }
        return content;
    }

    public static void startActionSend(Context context, String itemId, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // Lets a receiver within this app tell which article is shared.
        intent.putExtra("itemId", itemId);
        // The chooser is shown each time, even when the user has a default app for sharing.
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * A view with a running animation is drawn even when hidden, so the slide out still shows.
     */
    public static void startAnimation(View view, Animation animation, int visibility) {
        view.startAnimation(animation);
        view.setVisibility(visibility);
    }

    /**
     * The string resource holds the fully qualified class name of the component to start.
     */
    public static Intent createIntent(Context context, int componentStringId, Bundle extras) {
        Intent intent = new Intent();
        intent.setClassName(context, context.getString(componentStringId));
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public static void startActivityForResult(Activity activity, int componentStringId, Bundle extras,
            int requestCode) {
        activity.startActivityForResult(createIntent(activity, componentStringId, extras), requestCode);
    }

    /**
     * Brightness runs from 0 to 1; a negative value follows the system setting.
     */
    public static void changeScreenBrightness(Window window, float brightness) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    /**
     * The saved brightness, or the window's own while none has been chosen.
     */
    public static float getScreenBrightness(Window window, PreferencesHelper prefHelper) {
        float brightness = prefHelper.get(Float.class, R.id.screen_brightness,
                Constants.BRIGHTNESS_DEFAULT_VALUE_IN_PREFS);
        // The default doubles as the "never chosen" marker, so it must lie outside the values a
        // user can pick.
        if (brightness == Constants.BRIGHTNESS_DEFAULT_VALUE_IN_PREFS) {
            return window.getAttributes().screenBrightness;
        }
        return brightness;
    }
}
