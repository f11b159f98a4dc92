package com.qualeto.android.model.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;

import com.qualeto.android.*;

import org.junit.Test;

/** Images through AQuery from the stub server, with defaults. */
public class ImageLoaderTest extends AppTestBase {
    ImageLoader loader = inject(ImageLoader.class);
    String images = app().getString(R.string.server_url) + "images/";

    static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** A gallery page: default and progress until the image or, failing, the default. */
    @Test
    public void galleryImage() throws Exception {
        for (String name : new String[] {"a.png", "none"}) {
            View page = View.inflate(app(), R.layout.gallery_image_item, null);
            ImageView img = page.findViewById(R.id.img);
            ProgressBar bar = page.findViewById(R.id.progress);
            int def = R.drawable.default_item_picture;
            loader.displayImage(images + name, img, bar, def);
            assertEquals(def, res(img));
            assertEquals(View.VISIBLE, bar.getVisibility());
            waitFor(() -> bar.getVisibility() == View.GONE);
            assertEquals(name.equals("none"), res(img) == def);
        }
    }

    /** Round images: a square of the shorter side; no name or url: the default at once. */
    @Test
    public void roundAndDefaults() throws Exception {
        ImageView r = new ImageView(app());
        loader.displayRoundImage(images + "r.png", r);
        assertEquals(R.drawable.default_round_avatar, res(r));
        waitFor(() -> ((BitmapDrawable) r.getDrawable()).getBitmap().getHeight() == 120);
        loader.displayRoundAvatar(null, r);
        assertEquals(R.drawable.default_round_avatar, res(r));
        loader.displayImage(null, r, null, R.drawable.default_item_picture);
        assertEquals(R.drawable.default_item_picture, res(r));
        loader.displayAvatar(null, r);
        assertEquals(R.drawable.default_user_avatar, res(r));
    }
}
