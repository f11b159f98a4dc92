/*
 * Loads images from the stub server through ImageLoader and checks what each ImageView shows
 * before and after. A gallery load shows the default picture and a visible progress bar at once,
 * hides the bar when the load ends, and keeps the default only when the load fails. Round images
 * and null URLs each get their own default drawable.
 */
package com.qualeto.android.model.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;

import com.qualeto.android.*;

import org.junit.Test;

/** Job 17: images through AQuery from the stub server; defaults and progress until loaded or failed. */
public class ImageLoaderTest extends AppTestBase {
    /**
     * Fields are set as the test instance is built, so AppTestBase's app and injector must be
     * usable by then.
     */
    ImageLoader loader = inject(ImageLoader.class);
    String images = app().getString(R.string.server_url) + "images/";

    /**
     * The resource id the current drawable was created from, used to tell a default picture from a
     * loaded bitmap.
     */
    static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void galleryImage() throws Exception {
        // "a.png" is served and "none" is not, so the same steps cover success and failure.
        for (String name : new String[] {"a.png", "none"}) {
            View page = View.inflate(app(), R.layout.gallery_image_item, null);
            ImageView img = page.findViewById(R.id.img);
            ProgressBar bar = page.findViewById(R.id.progress);
            int def = R.drawable.default_item_picture;
            loader.displayImage(images + name, img, bar, def);
            assertEquals(def, res(img));
            assertEquals(View.VISIBLE, bar.getVisibility());
            waitFor(() -> bar.getVisibility() == View.GONE);
            // Only the failed load leaves the default picture in place.
            assertEquals(name.equals("none"), res(img) == def);
        }
    }

    @Test
    public void roundAndDefaults() throws Exception {
        ImageView r = new ImageView(app());
        loader.displayRoundImage(images + "r.png", r);
        assertEquals(R.drawable.default_round_avatar, res(r));
        // The loaded round bitmap replaces the default; its height of 120 shows the downloaded
        // image arrived.
        waitFor(() -> ((BitmapDrawable) r.getDrawable()).getBitmap().getHeight() == 120);
        // Each null-URL call sets its kind's default drawable at once, with no wait.
        loader.displayRoundAvatar(null, r);
        assertEquals(R.drawable.default_round_avatar, res(r));
        loader.displayImage(null, r, null, R.drawable.default_item_picture);
        assertEquals(R.drawable.default_item_picture, res(r));
        loader.displayAvatar(null, r);
        assertEquals(R.drawable.default_user_avatar, res(r));
    }
}
