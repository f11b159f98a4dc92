package com.qualeto.android.adapter;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.TextView;

import com.qualeto.android.AppTestBase;
import com.qualeto.android.R;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.model.domain.mobile.*;

import org.junit.Test;

/** Each display variant of a new-friend row. */
public class NewFriendItemTest extends AppTestBase {
    @Test
    public void displayVariantsBindTheRow() {
        View row = LayoutInflater.from(app()).inflate(R.layout.new_friend_item, null);
        NewFriendItem item = new NewFriendItem(row);
        ImageLoader loader = inject(ImageLoader.class);
        MobileUser user = new MobileUser("zhou", "_zhou2012", "zhou", null);
        TextView name = row.findViewById(R.id.screen_name), text = row.findViewById(R.id.description);
        View follow = row.findViewById(R.id.follow);
        item.display(loader, user, true, "读者");
        assertEquals("_zhou2012", row.findViewById(R.id.avatar).getTag());
        assertEquals("_zhou2012", row.getTag());
        assertEquals(user, follow.getTag());
        assertEquals(true, follow.getTag(R.id.user_info_tag));
        assertEquals("读者", text.getText().toString());
        item.display(loader, user, false, null, "周先生");
        assertEquals("周先生", name.getText().toString());
        assertEquals(View.GONE, text.getVisibility());
        item.display(loader, user, false, null, true);
        assertEquals(View.GONE, follow.getVisibility());
        MobileUserDetail detail = new MobileUserDetail();
        detail.setNumFollowings(3);
        detail.setNumFans(5);
        detail.setNumCommentLikesByOthers(12);
        item.display(app(), loader, user, detail, false, false);
        Spanned line = (Spanned) text.getText();
        assertEquals(app().getString(R.string.user_list_item_description, 3, 5) + "\uFFFC12", line.toString());
        assertEquals(1, line.getSpans(0, line.length(), ImageSpan.class).length);
        assertEquals(View.VISIBLE, follow.getVisibility());
    }
}
