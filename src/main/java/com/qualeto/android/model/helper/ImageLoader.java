/*
 * Loads remote images into ImageView widgets through a shared AQuery instance. When a URL or user
 * name is missing, or a download fails, it falls back to bundled drawables. Avatar calls build
 * their URL from a configured base string. The round variants turn the downloaded bitmap into a
 * circle inside a custom callback. Default drawables are decoded once and cached by resource id,
 * so they can be shown as preset images while a request is pending.
 */
package com.qualeto.android.model.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.R;

@Singleton
public class ImageLoader {

	private AQuery aq;
	private SparseArray<Bitmap> defaultImages;

	@Inject
	public ImageLoader(AQuery aq) {
		this.aq = aq;

		// These AjaxCallback and BitmapAjaxCallback settings are static, so they apply to every
		// AQuery request in the process: at most two concurrent network fetches, a 2000 ms
		// timeout, and up to 200 bitmaps in the memory cache.
		AjaxCallback.setNetworkLimit(2);
		AjaxCallback.setTimeout(2000);
		BitmapAjaxCallback.setCacheLimit(200);
		defaultImages = new SparseArray<Bitmap>();
	}

	public void displayAvatar(String userName, final ImageView iv,
			boolean bigThumb) {
		if (userName == null) {
			iv.setImageResource(R.drawable.default_user_avatar);
		} else
			load(getAvatarPath(userName, bigThumb), iv, null,
					R.drawable.default_user_avatar);
	}

	public void displayAvatar(String userName, final ImageView iv) {
		displayAvatar(userName, iv, false);
	}

	public void displayImage(String url, final ImageView iv,
			final ProgressBar pb, int defaultImageId) {
		if (url == null) {
			iv.setImageResource(defaultImageId);
		} else {
			load(url, iv, pb, defaultImageId);
		}
	}

	public void displayItemImage(String url, final ImageView iv) {
		displayImage(url, iv, null, R.drawable.default_item_picture);
	}

	public void displayRoundAvatar(String userName, ImageView iv) {
		if (userName == null) {
			iv.setImageResource(R.drawable.default_round_avatar);
		} else {
			String url = getAvatarPath(userName, false);
			createRoundImage(url, iv);
		}
	}

	public void displayRoundImage(String url, ImageView iv) {
		if (url == null) {
			iv.setImageResource(R.drawable.default_round_avatar);
		} else {
			createRoundImage(url, iv);
		}
	}

	private void createRoundImage(String url, ImageView iv) {
		BitmapAjaxCallback cb = new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				// keep the preset image when loading failed
				if (bm == null) {
					return;
				}
				// Crops to a square of the shorter side, taken from the top-left corner. For a
				// 120x80 bitmap, size is 80, the circle has radius 40 centred at (40, 40), and the
				// source rect keeps pixels 0 to 80 on both axes.
				int size = Math.min(bm.getWidth(), bm.getHeight());

				Bitmap dest = Bitmap.createBitmap(size, size,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(dest);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(0xff424242);
				canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
				// With SRC_IN the bitmap's pixels survive only where the opaque circle was drawn,
				// so everything outside it stays transparent and the circle colour itself never
				// shows.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				Rect rect = new Rect(0, 0, size, size);
				canvas.drawBitmap(bm, rect, rect, paint);
				iv.setImageBitmap(dest);
			}

		};
		int defId = R.drawable.default_round_avatar;
		// The preset appears at once. Because the callback returns early on a null bitmap, the
		// preset also stays as the image when loading fails.
		cb.preset(getDefaultImage(defId));
		aq.id(iv).image(url, true, true, 0, defId, cb);
	}

	/**
	 * The result is the avatar_url string, then "b" for big thumbnails or "m" otherwise, then the
	 * user name. For user "u1" with bigThumb false, that is the base plus "mu1".
	 */
	private String getAvatarPath(String userName, boolean bigThumb) {
		String sizePrefix = bigThumb ? "b" : "m";
		return aq.getContext().getString(R.string.avatar_url) + sizePrefix + userName;
	}

	/**
	 * The progress bar is bound after id() (which resets it) and before image() so that AQuery
	 * ties it to this request.
	 */
	private void load(String url, final ImageView iv, final ProgressBar pb,
			int defaultImageId) {
		// The progress bar must be bound between id() and image(), so this call order cannot be
		// swapped.
		aq.id(iv);
		if (pb != null) {
			aq.progress(pb);
		}

		aq.image(url, true, true, 0, defaultImageId,
				getDefaultImage(defaultImageId), 0);
	}

	/**
	 * Resource id 0 means no default and yields null. Any other id is decoded on its first request
	 * and reused from defaultImages afterwards.
	 */
	private Bitmap getDefaultImage(int id) {
		Bitmap bm = null;
		if (id == 0) {
			return bm;
		} else {
			bm = defaultImages.get(id);
			if (bm == null) {
				bm = BitmapFactory.decodeResource(aq.getContext()
						.getResources(), id);
				defaultImages.put(id, bm);
			}
			return bm;
		}
	}

}
