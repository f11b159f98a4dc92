/*
 * Binds one inflated new-friend row through each display overload of NewFriendItem in turn,
 * reusing the same row and item, and reads tags, text and visibility after each call. The
 * overloads differ by arguments: a description, a display name, a flag that hides the follow
 * button, and a MobileUserDetail that builds a counts line with an image.
 */
package com.qualeto.android.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.qualeto.android.*;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.*;

import org.junit.Test;

/** Job 18: each display variant of a new-friend row. */
public class NewFriendItemTest extends AppTestBase {
    @Test
    public void displayVariantsBindTheRow() {
        View row = View.inflate(app(), R.layout.new_friend_item, null), follow = row.findViewById(R.id.follow);
        TextView name = row.findViewById(R.id.screen_name), text = row.findViewById(R.id.description);
        NewFriendItem item = new NewFriendItem(row);
        ImageLoader loader = inject(ImageLoader.class);
        MobileUser user = new MobileUser("zhou", "_zhou2012", "zhou", null);
        item.display(loader, user, true, "读者");
        // The avatar and the row are tagged with the screen name; the follow button holds the user
        // plus the boolean under user_info_tag.
        assertEquals(asList("_zhou2012", "_zhou2012", user, true, "读者"), asList(row.findViewById(R.id.avatar).getTag(),
                row.getTag(), follow.getTag(), follow.getTag(R.id.user_info_tag), text.getText().toString()));
        item.display(loader, user, false, null, "周先生");
        assertEquals("周先生", name.getText().toString());
        // A null description hides the description view.
        assertEquals(View.GONE, text.getVisibility());
        item.display(loader, user, false, null, true);
        // The trailing true hides the follow button.
        assertEquals(View.GONE, follow.getVisibility());
        MobileUserDetail detail = new MobileUserDetail();
        detail.setNumFollowings(3);
        detail.setNumFans(5);
        detail.setNumCommentLikesByOthers(12);
        item.display(app(), loader, user, detail, false, false);
        Spanned line = (Spanned) text.getText();
        assertEquals(app().getString(R.string.user_list_item_description, 3, 5) + "\uFFFC12", line.toString());
        assertEquals(1, line.getSpans(0, line.length(), ImageSpan.class).length);
        // Follow is visible again, so each display call resets the visibility left by the previous
        // one on the reused row.
        assertEquals(View.VISIBLE, follow.getVisibility());
    }
}
