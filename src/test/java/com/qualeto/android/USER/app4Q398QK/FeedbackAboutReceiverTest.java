package com.qualeto.android.USER.app4Q398QK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.qualeto.android.*;
import com.qualeto.android.activity.CommentEditorActivity;
import com.qualeto.android.model.helper.FileHelper;

import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.*;

/** Jobs 12-14: feedback and about from the launcher's menu; the receiver list from the comment editor's "@". */
public class FeedbackAboutReceiverTest extends AppTestBase {
    static ArrayList<View> find(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        var feedback = start(FeedbackActivity.class, fromHome(R.id.menu_feedback));
        View send = feedback.findViewById(R.id.top_bar_button);
        assertFalse(send.isEnabled());
        ((EditText) feedback.findViewById(R.id.edit_box)).setText("很好用");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(feedback::isFinishing);
        assertEquals(Arrays.asList("很好用"), server.feedback());
        assertEquals(feedback.getString(R.string.toast_feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        var about = start(AboutActivity.class, fromHome(R.id.menu_about));
        for (int s : new int[] { R.string.title_about, R.string.app_name, R.string.about_version }) {
            assertEquals(1, find(about, about.getString(s)).size());
        }
    }

    @Test
    public void receiversFilterAndReturnTapped() throws Exception {
        logIn("lin");
        var editor = start(CommentEditorActivity.class, new Intent(app(), CommentEditorActivity.class).putExtra("itemId", "a1"));
        find(editor, "@").get(0).performClick();
        var receivers = start(ReceiverListActivity.class, shadowOf(editor).getNextStartedActivity());
        ListView list = receivers.findViewById(R.id.receiver_list);
        waitFor(() -> list.getCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(inject(FileHelper.class).readAsString("lin/all_followings_info").contains("陈一鸣"));
        EditText search = receivers.findViewById(R.id.search_receiver);
        String[] queries = { "_zh", "ZHOU", "一鸣", "" };
        int[] counts = { 1, 0, 1, 2 };
        for (int i = 0; i < 4; i++) {
            search.setText(queries[i]);
            assertEquals(counts[i], list.getCount());
        }
        shadowOf(list).performItemClick(0);
        assertTrue(receivers.isFinishing());
        receive(editor, receivers);
        assertEquals("@_zhou2012 ", ((TextView) editor.findViewById(R.id.comment_editor_content)).getText().toString());
    }
}
