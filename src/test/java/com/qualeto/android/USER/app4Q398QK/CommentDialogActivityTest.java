package com.qualeto.android.USER.app4Q398QK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.R;
import com.qualeto.android.activity.CommentFragmentActivity;
import com.qualeto.android.activity.CommentFragmentActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A comment thread, opened by a tap on the comments list (the oldest comment, c1). */
public class CommentDialogActivityTest extends AppTestBase {
    private CommentDialogActivity open(String user) throws Exception {
        if (user != null) {
            logIn(user);
        }
        CommentFragmentActivity comments = Robolectric.buildActivity(CommentFragmentActivity.class,
                new Intent(app(), CommentFragmentActivity.class).putExtra("itemId", "a1")
                        .putExtra("numUsersCommentIt", 3L).putExtra("numWeiboCommentIt", 1L)).setup().get();
        ListView list = CommentFragmentActivityTest.list(comments, 0);
        waitFor(() -> list.getChildCount() == 3);
        CommentFragmentActivityTest.tap(list, list.getChildAt(2).getTop() + 5);
        return Robolectric.buildActivity(CommentDialogActivity.class, shadowOf(comments).getNextStartedActivity())
                .setup().get();
    }

    private static ListView thread(CommentDialogActivity activity, int rows) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.comment_list);
        waitFor(() -> list.getCount() == rows && list.getLastVisiblePosition() == rows - 1);
        return list;
    }

    private static AlertDialog menu(ListView list, int row, String items) {
        list.getChildAt(row).findViewById(R.id.container).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(items, String.join(",", shadowOf(menu).getItems()));
        return menu;
    }

    private static Object part(ListView list, int row, int id) {
        View view = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id);
        return id == R.id.container ? shadowOf(view.getBackground()).getCreatedFromResId()
                : view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /** The thread on alternating sides, the user's own bubbles marked; a reply is appended. */
    @Test
    public void replyInThread() throws Exception {
        CommentDialogActivity activity = open("lin");
        ListView list = thread(activity, 3);
        assertEquals(R.drawable.comment_dialog_mine_item_bg_left, part(list, 0, R.id.container));
        assertEquals(R.drawable.dialog_list_bg_right, part(list, 1, R.id.container));
        shadowOf(menu(list, 1, "回复,赞")).clickOnItem(0);
        CommentFragmentActivityTest.write(activity, "同意");
        assertEquals("同意", part(thread(activity, 4), 3, R.id.comment));
        assertEquals("c2", server.comments("a1").get(4).getComment().getReplyToCommentId());
    }

    /** Logged out, the thread leaves at once. */
    @Test
    public void blockedWhenLoggedOut() throws Exception {
        CommentDialogActivity activity = open(null);
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.comment_list));
    }

    /** A like toggles the count by one; delete is offered on one's own comment only and reloads. */
    @Test
    public void likeAndDelete() throws Exception {
        CommentDialogActivity activity = open("lin");
        ListView list = thread(activity, 3);
        shadowOf(menu(list, 1, "回复,赞")).clickOnItem(1);
        waitFor(() -> "1".equals(part(list, 1, R.id.num_likes)));
        assertEquals(1, server.comments("a1").get(1).getLikeCount());
        shadowOf(menu(list, 1, "回复,取消赞")).clickOnItem(1);
        waitFor(() -> "".equals(part(list, 1, R.id.num_likes)));
        assertEquals(0, server.comments("a1").get(1).getLikeCount());
        shadowOf(menu(list, 2, "回复,赞,删除")).clickOnItem(2);
        assertEquals("这几个办法挺实用。", part(thread(activity, 2), 0, R.id.comment));
        assertEquals(3, server.comments("a1").size());
    }
}
