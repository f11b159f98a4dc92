package com.qualeto.android.USER.app4Q398QK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.R;
import com.qualeto.android.activity.CommentEditorActivity;
import com.qualeto.android.model.helper.FileHelper;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** Feedback and about from the launcher's menu; the receiver list from the comment editor's "@". */
public class FeedbackAboutReceiverTest extends AppTestBase {
    private CommentEditorActivity editor;

    private <T extends Activity> T open(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private <T extends Activity> T fromHome(int menu, Class<T> c) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(menu);
        return open(home, c);
    }

    private static ArrayList<View> find(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        FeedbackActivity feedback = fromHome(R.id.menu_feedback, FeedbackActivity.class);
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
        AboutActivity about = fromHome(R.id.menu_about, AboutActivity.class);
        for (int s : new int[] { R.string.title_about, R.string.app_name, R.string.about_version }) {
            assertEquals(1, find(about, about.getString(s)).size());
        }
    }

    private ListView openReceivers() throws Exception {
        logIn("lin");
        editor = Robolectric.buildActivity(CommentEditorActivity.class,
                new Intent(app(), CommentEditorActivity.class).putExtra("itemId", "a1")).setup().get();
        find(editor, "@").get(0).performClick();
        ListView list = open(editor, ReceiverListActivity.class).findViewById(R.id.receiver_list);
        waitFor(() -> list.getCount() == 2);
        return list;
    }

    @Test
    public void receiverTappedIsReturnedToTheEditor() throws Exception {
        ListView list = openReceivers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(inject(FileHelper.class).readAsString("all_followings_info").contains("陈一鸣"));
        shadowOf(list).performItemClick(0);
        Activity receivers = (Activity) list.getContext();
        assertTrue(receivers.isFinishing());
        shadowOf(editor).receiveResult(receivers.getIntent(),
                shadowOf(receivers).getResultCode(), shadowOf(receivers).getResultIntent());
        assertEquals("@_zhou2012 ", ((TextView) editor.findViewById(R.id.comment_editor_content)).getText().toString());
    }

    /** The filter: a case-sensitive part of the screen name; an empty query keeps every one. */
    @Test
    public void typingFiltersByScreenName() throws Exception {
        ListView list = openReceivers();
        EditText search = ((Activity) list.getContext()).findViewById(R.id.search_receiver);
        String[] queries = { "_zh", "ZHOU", "一鸣", "" };
        int[] counts = { 1, 0, 1, 2 };
        for (int i = 0; i < 4; i++) {
            search.setText(queries[i]);
            assertEquals(counts[i], list.getCount());
        }
    }
}
