/*
 * Sends one like or unlike for an article in the background, without a progress dialog. When the
 * server answers, it pushes the returned like state and counts into the activity and refreshes the
 * page's comment count. A refused session is handled by ProgressAsyncTask, and every other failure
 * is logged and shown as a like-failure toast.
 */
package com.qualeto.android.activity.task;

import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.ArticleActivity;
import com.qualeto.android.activity.domain.ArticleInfo;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.view.ArticlePage;

import java.util.HashMap;
import java.util.Map;

/**
 * Likes the article, or unlikes it when the login user already likes it, and shows the state and
 * counts the server answers with.
 */
public class LikeItemTask extends ProgressAsyncTask<ArticleInfo> {
    private static final Logger logger = new Logger(LikeItemTask.class);

    @Inject
    private HttpHelper httpHelper;
    private ArticleActivity activity;
    private ArticlePage articlePage;
    private ArticleInfo articleInfo;

    public LikeItemTask(ArticleActivity activity, ArticlePage articlePage, ArticleInfo articleInfo) {
        // False means no progress dialog is shown while the request runs.
        super(activity, false);
        this.activity = activity;
        this.articlePage = articlePage;
        this.articleInfo = articleInfo;
    }

    @Override
    public ArticleInfo call() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("itemId", articleInfo.getItemId());
        // The flag sent is the opposite of the current state: an article the user already likes
        // sends false, which unlikes it.
        params.put("like", !articleInfo.isLikedByLoginUser());
        // Only the answer's "articleInfo" member is parsed. A 401 answer throws
        // SessionRefusedException, which ProgressAsyncTask handles instead of processOwnException.
        return httpHelper.post("article/like", params, ArticleInfo.class, "articleInfo");
    }

    @Override
    protected void onSuccess(ArticleInfo info) throws Exception {
        activity.updateArticleInfoAndDisplay(info.isLikedByLoginUser(), info.getNumUsersLikeIt(),
                info.getNumUsersCommentIt(), info.getNumWeiboCommentIt());
        articlePage.updateCommentsCount(articleInfo.getItemId(), String.valueOf(articleInfo.getNumComments()));
    }

    @Override
    protected void processOwnException(Exception e) throws RuntimeException {
        // Reached only for failures other than a refused session.
        logger.e("Fail to like item: " + articleInfo.getItemId(), e);
        ToastUtil.show(context, R.string.toast_like_fail, Toast.LENGTH_SHORT);
    }
}
