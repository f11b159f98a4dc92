package com.qualeto.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.R;
import com.qualeto.android.activity.domain.ArticleInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The comments screen, opened from an article. */
public class CommentFragmentActivityTest extends AppTestBase {
    public static ListView list(Activity activity, int page) {
        return (ListView) ((ViewGroup) activity.findViewById(R.id.comment_pager)).getChildAt(page);
    }

    public static void tap(View view, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Writes the text in the comment editor that the activity opened, and hands back its result. */
    public static void write(Activity activity, String text) throws Exception {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CommentEditorActivity editor = Robolectric.buildActivity(CommentEditorActivity.class, started.intent)
                .setup().get();
        EditText content = (EditText) editor.findViewById(R.id.comment_editor_content);
        content.setText(text);
        ((ViewGroup) ((ViewGroup) content.getParent()).getChildAt(2)).getChildAt(1).performClick();
        waitFor(editor::isFinishing);
        shadowOf(activity).receiveResult(started.intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
    }

    private static String tab(Activity activity, int index) {
        View tab = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.comment_tabs)).getChildAt(0)).getChildAt(index);
        return ((TextView) tab.findViewById(R.id.commnet_type)).getText() + " "
                + ((TextView) tab.findViewById(R.id.comment_count)).getText() + " " + tab.isSelected();
    }

    /** Tabs with counts and lists; a written comment raises the count, which goes back to the article. */
    @Test
    public void writeCommentFromArticle() throws Exception {
        logIn("lin");
        ArticleInfo info = new ArticleInfo();
        info.setItemId("a1");
        info.setNumUsersCommentIt(3);
        info.setNumWeiboCommentIt(1);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                ArticleActivity.createDefaultIntent(app(), info)).setup().get();
        article.findViewById(R.id.comment).performClick();
        IntentForResult started = shadowOf(article).getNextStartedActivityForResult();
        Activity comments = Robolectric.buildActivity(CommentFragmentActivity.class, started.intent).setup().get();
        waitFor(() -> list(comments, 0).getCount() == 3 && list(comments, 1).getCount() == 1);
        assertEquals("评论 3 true", tab(comments, 0));
        assertEquals("微博评论 1 false", tab(comments, 1));

        ((ViewGroup) list(comments, 0).getParent().getParent()).getChildAt(3).performClick();
        write(comments, "@_zhou2012 说得对");
        Callable<CharSequence> first = () -> ((TextView) list(comments, 0).getChildAt(0)
                .findViewById(R.id.comment_content)).getText();
        waitFor(() -> first.call().toString().equals("@_zhou2012 说得对"));
        assertEquals(4, list(comments, 0).getCount());
        assertEquals("评论 4 true", tab(comments, 0));
        Spanned content = (Spanned) first.call();
        assertEquals(1, content.getSpans(0, 10, ForegroundColorSpan.class).length);

        comments.finish();
        shadowOf(article).receiveResult(started.intent, shadowOf(comments).getResultCode(),
                shadowOf(comments).getResultIntent());
        assertEquals("5", ((TextView) article.findViewById(R.id.comment)).getText().toString());
    }
}
