/*
 * Account settings screen that shows the logged-in user's avatar, screen name, email and profile
 * description. It lets the user replace the avatar or open the profile and screen-name editors. A
 * new avatar comes from the camera or from a picked image. It is cut to a 120x120 centre square in
 * cropAndUploadImage and posted by UploadAvatarTask, and the view changes only once the server
 * reports success. Results from the sub-screens arrive in onActivityResult, which refreshes the
 * matching row from userService, and any accepted change sets updateProfile so finish() reports
 * RESULT_OK to the caller.
 */
package com.qualeto.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.adapter.ArrayPopupMenuAdapter;
import com.qualeto.android.adapter.PopupMenuAdapter;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.android.util.TextUtil;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.PopupMenu;
import com.qualeto.model.domain.mobile.MobileUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * Subclasses must supply initTopBar; the layout, rows and avatar handling are shared here.
 */
public abstract class BaseAccountSettingActivity extends TrackedRoboActivity {
	@Inject
	private BaseUserService userService;
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private ImageLoader imageLoader;

	private ImageView avatar;
	private TextView screenName;
	private TextView description;
	/**
	 * Set once the description, screen name or avatar has changed; finish() reads it to decide
	 * whether to return RESULT_OK.
	 */
	private boolean updateProfile;
	/**
	 * Built in onCreate and shown by changeAvatar; its item positions follow the order of
	 * R.array.choose_avatar_from.
	 */
	private PopupMenu<String> chooseAvatarMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_setting);

		initTopBar();
		initViews();
		chooseAvatarMenu = new PopupMenu<String>(this) {
			@Override
			protected PopupMenuAdapter<String> createAdapter(Context context) {
				return new ArrayPopupMenuAdapter(context, R.array.choose_avatar_from);
			}

			@Override
			protected void onMenuItemClicked(View view, int position) {
				switch (position) {
				// Without an output URI the camera app returns only a small thumbnail bitmap in
				// the "data" extra, which onActivityResult reads.
				case 0:// from camera
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
							R.id.request_code_image_capture_activity);
					break;
				case 1:// from picture list
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(
							Intent.createChooser(intent, getString(R.string.select_picture)),
							R.id.request_code_image_pick_activity);
					break;
				}
			}
		};
	}

	/**
	 * 由子类实现自己的TopBar
	 */
	abstract protected void initTopBar();

	@Override
	public void finish() {
		// When nothing changed the result stays at the default RESULT_CANCELED, so the caller can
		// tell there is nothing to refresh.
		if (updateProfile) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == R.id.request_code_profile_setting_activity) {
				// The new description is read back from userService, not from the returned intent.
				TextUtil.setAccountInfo(description, StringUtils.defaultString(userService
						.getLoginUserInfo().getUser().getDescription()), getString(R.string.personal_profile), true);
				updateProfile = true;
			} else if (requestCode == R.id.request_code_image_capture_activity) {
				final Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				if (bitmap != null) {
					cropAndUploadImage(bitmap);
				} else {
					ToastUtil.show(this, R.string.toast_upload_avatar_fail,
							Toast.LENGTH_SHORT);
				}
			} else if (requestCode == R.id.request_code_image_pick_activity) {
				final Uri selectedImage = data.getData();
				// Resolves the content URI to a file path through the media DATA column so
				// BitmapFactory can decode the file directly.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();

					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass decodes only the dimensions and allocates no pixels, so the
					// sample size can be chosen before the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picturePath, options);
					// Sampling is based on the shorter side, which keeps that side at 120 pixels
					// or more, enough for the square crop.
					options.inSampleSize = sampleSize(
							Math.min(options.outWidth, options.outHeight), 120);
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
					if (bitmap != null) {
						cropAndUploadImage(bitmap);
					} else {
						ToastUtil.show(this, R.string.toast_pick_avatar_fail,
								Toast.LENGTH_SHORT);
					}
				} else {
					// The cursor is also closed on this path, because the success branch closes it
					// only after reading the path.
					if (cursor != null) {
						cursor.close();
					}
					ToastUtil.show(this, R.string.toast_pick_avatar_fail,
							Toast.LENGTH_SHORT);
				}
			} else if (requestCode == R.id.request_code_weibo_bindding_activity || 
					requestCode == R.id.request_code_screen_name_setting_activity) {
				BaseUserService.LoginUserInfo userInfo = userService.getLoginUserInfo();
				// After a binding or screen-name change the row becomes non-clickable; it takes
				// the single background when no email row is shown.
				updateScreenNameBackground(false, userInfo.getEmail() == null, userInfo
						.getUser().getScreenName());
				updateProfile = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the power of two, at most 1024 after ten halvings, that still keeps size/factor at
	 * or above target. Example: size 1000, target 120 goes 1000→500 (2), 500→250 (4), 250→125 (8),
	 * then 125 < 240 stops, so it returns 8 and the decoded shorter side is about 125. Any size
	 * below 240 returns 1.
	 */
	private int sampleSize(int size, int target) {
		int sampleFactor = 1;
		for (int i = 0; i < 10 && size >= 2 * target; i++) {
			size /= 2;
			sampleFactor *= 2;
		}
		return sampleFactor;
	}

	/**
	 * Scales the shorter side to 120 and keeps the aspect ratio, then cuts out the central 120x120
	 * square. Example: a 480x640 bitmap gives height 120*640/480 = 160 and width 120; y =
	 * (160-120)/2 = 20, so rows 20 to 139 are kept.
	 */
	private void cropAndUploadImage(Bitmap bitmap) {
		int height = 120;
		int width = 120;
		if (bitmap.getWidth() < bitmap.getHeight()) {
			height = 120 * bitmap.getHeight() / bitmap.getWidth();
		} else {
			width = 120 * bitmap.getWidth() / bitmap.getHeight();
		}
		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		int x = 0;
		int y = 0;
		if (width < height) {
			y = (height - 120) / 2;
		} else {
			x = (width - 120) / 2;
		}
		bitmap = Bitmap.createBitmap(bitmap, x, y, 120, 120);
		new UploadAvatarTask(this, bitmap).execute();
	}

	private class UploadAvatarTask extends ProgressAsyncTask<Boolean> {
		private Bitmap bmp;

		protected UploadAvatarTask(Context context, Bitmap bitmap) {
			super(context);
			bmp = bitmap;
		}

		@Override
		public Boolean call() throws Exception {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				// PNG is lossless, so the quality argument 0 does not affect the output.
				if (!bmp.compress(CompressFormat.PNG, 0, bos)) {
					throw new IOException("Compress avatar image fail.");
				}
				byte[] data = bos.toByteArray();
				// Posts the bytes as a multipart upload to setting/pic and reads the response's
				// success field as a Boolean.
				return httpHelper.multipartPost("setting/pic", data, "avatar.png",
						"image/png", Boolean.class, "success");
			} finally {
				bos.close();
			}
		}

		@Override
		protected void onSuccess(Boolean result) throws Exception {
			// A false or null result throws instead of updating the view, so the avatar and
			// updateProfile change only on a confirmed upload.
			if (Boolean.TRUE == result) {
				avatar.setImageBitmap(bmp);
				updateProfile = true;
			} else {
				throw new IOException("Update load avatar fail.");
			}
		}

		@Override
		protected void processOwnException(Exception e) throws RuntimeException {
			ToastUtil.show(context, R.string.toast_upload_avatar_fail, Toast.LENGTH_SHORT);
		}
	}

	private void initViews() {
		avatar = (ImageView) findViewById(R.id.avatar);
		screenName = (TextView) findViewById(R.id.screen_name);
		description = (TextView) findViewById(R.id.description);
		final TextView email = (TextView) findViewById(R.id.email);

		BaseUserService.LoginUserInfo userInfo = userService.getLoginUserInfo();
		MobileUser user = userInfo.getUser();
		imageLoader.displayAvatar(user.getImageName(), avatar);
		// With no email the email row is hidden, and the screen-name row then takes the single
		// background.
		if (userInfo.getEmail() == null) {
			email.setVisibility(View.GONE);
		} else {
			TextUtil.setAccountInfo(email, StringUtils.defaultString(userInfo.getEmail()),
					getString(R.string.login_email), false);
		}
		// The screen-name row is clickable, opening the screen-name editor, only while the name
		// starts with an underscore.
		updateScreenNameBackground(user.getScreenName().startsWith("_"),
				userInfo.getEmail() == null, user.getScreenName());
		TextUtil.setAccountInfo(description, StringUtils.defaultString(user
				.getDescription()), getString(R.string.personal_profile), true);
	}

	// set screen name background and clickable
	private void updateScreenNameBackground(boolean clickable, boolean singleStyle,
			String text) {
		// clickable chooses between the arrowed, tappable style and the plain _normal backgrounds;
		// singleStyle picks the single or below variant of each.
		if (clickable) {
			screenName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.triangle_right, 0);
			screenName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startActivityForResult(BaseAccountSettingActivity.this,
							R.string.uri_screenname_setting_component, null,
							R.id.request_code_screen_name_setting_activity);
				}
			});
			screenName
					.setBackgroundResource(singleStyle ? R.drawable.round_corner_item_single_bg
							: R.drawable.round_corner_item_below_bg);
		} else {
			screenName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			screenName.setOnClickListener(null);
			screenName
					.setBackgroundResource(singleStyle ? R.drawable.round_corner_item_single_bg_normal
							: R.drawable.round_corner_item_below_bg_normal);
		}
		int padding = getResources().getDimensionPixelOffset(
				R.dimen.round_corner_bg_item_padding);
		TextUtil.setAccountInfo(screenName, text, getString(R.string.login_name), clickable);
		// Padding is applied after the background because setting a background resource can
		// replace the view's padding with the drawable's own.
		screenName.setPadding(padding, 0, padding, 0);
	}

	public void changeAvatar(View view) {
		// The chosen source reports back through onActivityResult with the request code set in
		// onMenuItemClicked.
		chooseAvatarMenu.show();
	}

	public void changeUserProfile(View view) {
		// A RESULT_OK from the editor triggers the description refresh in onActivityResult.
		Utils.startActivityForResult(this, R.string.uri_profile_setting_component, null,
				R.id.request_code_profile_setting_activity);
	}
}
