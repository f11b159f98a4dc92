package com.qualeto.android.USER.app4Q398QK;

import static com.qualeto.android.activity.CommentFragmentActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.qualeto.android.*;
import com.qualeto.android.activity.CommentFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.*;

/** Job 9: a comment thread, opened by a tap on the comments list (the oldest comment, c1). */
public class CommentDialogActivityTest extends AppTestBase {
    static CommentDialogActivity open(String user) throws Exception {
        if (user != null) {
            logIn(user);
        }
        var comments = start(CommentFragmentActivity.class, new Intent(app(), CommentFragmentActivity.class)
                .putExtra("itemId", "a1").putExtra("numUsersCommentIt", 3L).putExtra("numWeiboCommentIt", 1L));
        ListView list = list(comments, 0);
        waitFor(() -> list.getChildCount() == 3);
        tap(list, list.getChildAt(2).getTop() + 5);
        return start(CommentDialogActivity.class, shadowOf(comments).getNextStartedActivity());
    }

    static ListView thread(CommentDialogActivity a, int rows) throws Exception {
        ListView list = a.findViewById(R.id.comment_list);
        waitFor(() -> list.getCount() == rows && list.getLastVisiblePosition() == rows - 1);
        return list;
    }

    static void menu(ListView list, int row, String items, int item) {
        list.getChildAt(row).findViewById(R.id.container).performClick();
        var menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(items, String.join(",", menu.getItems()));
        menu.clickOnItem(item);
    }

    static Object part(ListView list, int row, int id) {
        View view = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id);
        return id == R.id.container ? shadowOf(view.getBackground()).getCreatedFromResId()
                : view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void replyInThread() throws Exception {
        CommentDialogActivity a = open("lin");
        ListView list = thread(a, 3);
        assertEquals(R.drawable.comment_dialog_mine_item_bg_left, part(list, 0, R.id.container));
        assertEquals(R.drawable.dialog_list_bg_right, part(list, 1, R.id.container));
        menu(list, 1, "回复,赞", 0);
        write(a, "同意");
        assertEquals("同意", part(thread(a, 4), 3, R.id.comment));
        assertEquals("c2", server.comments("a1").get(4).getComment().getReplyToCommentId());
        var failed = start(CommentDialogActivity.class, a.getIntent().putExtra("commentId", "c9"));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        shadowOf(failed).callOnActivityResult(0, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void loggedOutBlockedLikeAndDelete() throws Exception {
        CommentDialogActivity a = open(null);
        assertTrue(a.isFinishing());
        assertNull(a.findViewById(R.id.comment_list));
        a = open("lin");
        ListView list = thread(a, 3);
        menu(list, 1, "回复,赞", 1);
        waitFor(() -> "1".equals(part(list, 1, R.id.num_likes)));
        assertEquals(1, server.comments("a1").get(1).getLikeCount());
        menu(list, 1, "回复,取消赞", 1);
        waitFor(() -> "".equals(part(list, 1, R.id.num_likes)));
        assertEquals(0, server.comments("a1").get(1).getLikeCount());
        menu(list, 2, "回复,赞,删除", 2);
        assertEquals("这几个办法挺实用。", part(thread(a, 2), 0, R.id.comment));
        assertEquals(3, server.comments("a1").size());
    }
}
