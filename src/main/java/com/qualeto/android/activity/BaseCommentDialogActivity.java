/*
 * Shows the thread of comments identified by the commentId extra, which LoadDialogTask fetches
 * from comment/dialog/<commentId> into a CommentDialogAdapter list. When shouldBlock() is true the
 * screen returns before setting a layout, so nothing loads. A reply returned with RESULT_OK is
 * appended locally. Taps on a comment go to a CommentHandler created on first use: likes are
 * toggled in place, and a deletion reloads the whole thread.
 */
package com.qualeto.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.task.LoadUserDetailInfoTask;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.adapter.CommentDialogAdapter;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang.BooleanUtils;
import org.codehaus.jackson.type.TypeReference;

import roboguice.inject.InjectExtra;

public abstract class BaseCommentDialogActivity extends LoginAccessActivity {
	protected CommentDialogAdapter adapter;
	@Inject protected BaseUserService userService;
	@Inject protected LoadUserDetailInfoTask loadUserDetailInfoTask;
	private ListView messageDetailList;
	private CommentHandler commentHandler;
	private boolean hideUserInformation;
	/**
	 * Taken from the launching intent; it forms the request path of every load.
	 */
	@InjectExtra("commentId") private String commentId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(shouldBlock()) return;
		setContentView(R.layout.activity_comment_dialog);
		messageDetailList = (ListView) findViewById(R.id.comment_list);
		
		initTopBar();
		
		new LoadDialogTask(this).execute();
	}
	
	abstract protected void initTopBar();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Appends the reply the user just posted as a local entry with zero likes and scrolls to
		// it, instead of reloading the list. Before LoadDialogTask has set the adapter there is no
		// list to append to; the load brings the reply with the rest.
		if (resultCode == RESULT_OK && adapter != null) {
			adapter.add(new MobileCommentDetail(new MobileComment(data.getStringExtra("commentId"), 
					userService.getLoginUserInfo().getUser(), null, data.getStringExtra("comment"), 
					Utils.now(), null), 0L, false));
			messageDetailList.setSelection(adapter.getCount()-1);
		}
	}
	
	public class LoadDialogTask extends ProgressAsyncTask<ArrayList<MobileCommentDetail>> {
		@Inject private HttpHelper httpHelper;

		public LoadDialogTask(Context context) {
			super(context);
		}

		@Override
		public ArrayList<MobileCommentDetail> call() throws Exception {
			// Sends no query parameters and reads the list from the response's commentDetails
			// field.
			return httpHelper.get("comment/dialog/" + commentId, Collections.emptyMap(),
					new TypeReference<ArrayList<MobileCommentDetail>>() {
					}, "commentDetails");
		}

		@Override
		protected void onSuccess(ArrayList<MobileCommentDetail> commentDetails) throws Exception {
			// Each load builds a new adapter, so a reload after a deletion replaces the whole
			// list.
			adapter = new CommentDialogAdapter(context, commentDetails, userService.getLoginUserInfo().getUser());
			messageDetailList.setAdapter(adapter);
		}

		@Override
		protected void processOwnException(Exception e) throws RuntimeException {
			ToastUtil.show(context, R.string.toast_load_comment_dialog_list_fail, Toast.LENGTH_SHORT);
		}
	}
	
	public void clickOnUser(View view) {
	}
	
	public void clickOnComment(View view) {
		if(commentHandler == null) {
			// The handler captures hideUserInformation when it is first created, so
			// setHideUserInformation must be called before the first comment tap to take effect.
			commentHandler = new CommentHandler(this, userService, loadUserDetailInfoTask, hideUserInformation) {
				@Override
				protected void onCommentLiked(MobileCommentDetail commentDetail) {
					commentDetail.setLikedByLogin(!commentDetail.isLikedByLogin());
					// Flips the like flag first, then adds 1 if it is now liked or subtracts 1 if
					// not; for example, a liked comment with 5 likes becomes unliked with 4.
					commentDetail.setLikeCount(commentDetail.getLikeCount() + BooleanUtils.toInteger(commentDetail.isLikedByLogin(), 1, -1));

					adapter.notifyDataSetChanged();
				}

				@Override
				protected void onCommentDeleted(String commentId) {
					new LoadDialogTask(BaseCommentDialogActivity.this).execute();
				}
				
			};
		}
		// Each comment row must carry its MobileCommentDetail as the view tag.
		commentHandler.clickOnComment((MobileCommentDetail)view.getTag());
	}
	
	public void setHideUserInformation(boolean hideUserInformation) {
		this.hideUserInformation = hideUserInformation;
	}
}
