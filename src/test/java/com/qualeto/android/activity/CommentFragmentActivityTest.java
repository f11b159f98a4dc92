/*
 * Drives the comment screen opened from an article and checks the counts, the new comment and the
 * count shown back on the article. list() reaches a pager page by child index, tap() sends a touch
 * down and up then advances the main looper a second, and write() starts the editor from the
 * intent the screen just started for a result, types, sends and returns the result. Each step
 * needs the previous one: write() consumes the pending started intent, so it must follow the click
 * that opened the editor.
 */
package com.qualeto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;

import com.qualeto.android.*;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 8: the comments screen, opened from an article. */
public class CommentFragmentActivityTest extends AppTestBase {
    /**
     * Page index is the pager's child index, so this depends on the pages already being attached
     * as children in order.
     */
    public static ListView list(Activity a, int page) {
        return (ListView) ((ViewGroup) a.findViewById(R.id.comment_pager)).getChildAt(page);
    }

    /**
     * The x offset is fixed at 5 pixels; idling one second lets click and other delayed callbacks
     * posted by the touch run.
     */
    public static void tap(View view, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * getNextStartedActivityForResult consumes the intent, so call this once per editor launch.
     */
    public static void write(Activity a, String text) throws Exception {
        var editor = start(CommentEditorActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        EditText content = editor.findViewById(R.id.comment_editor_content);
        content.setText(text);
        ((ViewGroup) ((ViewGroup) content.getParent()).getChildAt(2)).getChildAt(1).performClick();
        // Wait for the editor to finish so its result is set before receive() hands it back to the
        // comment screen.
        waitFor(editor::isFinishing);
        receive(a, editor);
    }

    /**
     * Returns "title count selected", for example "评论 3 true" for the first tab.
     */
    static String tab(Activity a, int index) {
        View tab = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.comment_tabs)).getChildAt(0)).getChildAt(index);
        return ((TextView) tab.findViewById(R.id.commnet_type)).getText() + " "
                + ((TextView) tab.findViewById(R.id.comment_count)).getText() + " " + tab.isSelected();
    }

    @Test
    public void writeCommentFromArticle() throws Exception {
        logIn("lin");
        ArticleActivity article = openArticle(0);
        article.findViewById(R.id.comment).performClick();
        Activity comments = start(CommentFragmentActivity.class, shadowOf(article).getNextStartedActivityForResult().intent);
        // The first page loads three comments and the second one; both loads are asynchronous.
        waitFor(() -> list(comments, 0).getCount() == 3 && list(comments, 1).getCount() == 1);
        assertEquals("评论 3 true", tab(comments, 0));
        assertEquals("微博评论 1 false", tab(comments, 1));
        ((ViewGroup) list(comments, 0).getParent().getParent()).getChildAt(3).performClick();
        write(comments, "@_zhou2012 说得对");
        Callable<TextView> first = () -> list(comments, 0).getChildAt(0).findViewById(R.id.comment_content);
        waitFor(() -> first.call().getText().toString().equals("@_zhou2012 说得对"));
        assertEquals(4, list(comments, 0).getCount());
        assertEquals("评论 4 true", tab(comments, 0));
        // "@_zhou2012" is the first 10 characters, and exactly one color span covers that mention.
        assertEquals(1, ((Spanned) first.call().getText()).getSpans(0, 10, ForegroundColorSpan.class).length);
        comments.finish();
        receive(article, comments);
        // 5 equals the two tabs' counts, 4 and 1, added together.
        assertEquals("5", ((TextView) article.findViewById(R.id.comment)).getText().toString());
    }
}
