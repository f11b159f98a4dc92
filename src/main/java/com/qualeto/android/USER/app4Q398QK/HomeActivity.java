package com.qualeto.android.USER.app4Q398QK;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.ArticleActivity;
import com.qualeto.android.activity.TrackedRoboActivity;
import com.qualeto.android.activity.domain.ArticleInfo;
import com.qualeto.android.activity.domain.ImageDisplayPolicy;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.adapter.ItemInfoListBaseAdapter;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.model.service.ArticleBatchDownloadService;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.android.model.service.ExecutorManager;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileReaderModule;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * The launcher: the server's articles, a page more each time the list is scrolled to its end.
 */
public class HomeActivity extends TrackedRoboActivity {
    @Inject
    private BaseUserService userService;
    @Inject
    private ImageLoader imageLoader;
    @Inject
    private ArticleBatchDownloadService articleBatchDownloadService;
    @Inject
    private ExecutorManager executorManager;
    @InjectView(R.id.article_list)
    private ListView articleList;
    private ItemInfoListBaseAdapter adapter;
    private LoadArticlesTask loadingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        userService.checkAuthentication();

        adapter = new ItemInfoListBaseAdapter(this, imageLoader);
        adapter.setImageDisplayPolicy(new ImageDisplayPolicy());
        articleList.setAdapter(adapter);
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openArticle(position);
            }
        });
        articleList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && adapter.getReaderModule().hasNext()) {
                    loadArticles(adapter.getReaderModule().getNextPageMark());
                }
            }
        });
        loadArticles(null);
    }

    /**
     * The rows' content layout carries its position as tag.
     */
    public void clickOnItem(View view) {
        openArticle((Integer) view.getTag());
    }

    private void openArticle(int position) {
        MobileItemInfo itemInfo = adapter.getItem(position);
        ArticleInfo articleInfo = new ArticleInfo();
        articleInfo.setItemId(itemInfo.getItem().getId());
        articleInfo.setTitle(itemInfo.getItem().getMetadata());
        articleInfo.setLikedByLoginUser(itemInfo.isLikedByLoginUser());
        articleInfo.setNumUsersLikeIt(itemInfo.getNumUsersLikeIt() + itemInfo.getNumUsersWithoutNameLikeIt());
        articleInfo.setNumUsersCommentIt(itemInfo.getNumUsersCommentIt());
        articleInfo.setNumWeiboCommentIt(itemInfo.getNumWeiboCommentIt());
        startActivity(ArticleActivity.createDefaultIntent(this, articleInfo));
    }

    private void loadArticles(String nextPageMark) {
        // One page at a time: scrolling keeps asking while the last row is on screen.
        if (loadingTask == null) {
            loadingTask = new LoadArticlesTask(this, nextPageMark);
            loadingTask.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_account_setting).setVisible(userService.isLoggedIn());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_offline_download:
            startActivity(Utils.createIntent(this, R.string.uri_offline_download_component, null));
            return true;
        case R.id.menu_account_setting:
            startActivity(new Intent(this, AccountSettingActivity.class));
            return true;
        case R.id.menu_feedback:
            startActivity(new Intent(this, FeedbackActivity.class));
            return true;
        case R.id.menu_about:
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Stops every pool and ends the process.
        executorManager.closeAll();
    }

    private class LoadArticlesTask extends ProgressAsyncTask<MobileReaderModule> {
        @Inject
        private HttpHelper httpHelper;
        @Inject
        private FileHelper fileHelper;
        private String nextPageMark;

        LoadArticlesTask(Context context, String nextPageMark) {
            super(context, nextPageMark == null);
            this.nextPageMark = nextPageMark;
        }

        @Override
        public MobileReaderModule call() throws Exception {
            Map<String, Object> params = new HashMap<String, Object>();
            if (nextPageMark != null) {
                params.put("nextPageMark", nextPageMark);
            }
            return httpHelper.get("article/list", params, MobileReaderModule.class, "readerModule");
        }

        @Override
        protected void onSuccess(MobileReaderModule readerModule) throws Exception {
            adapter.getReaderModule().append(readerModule);
            adapter.notifyDataSetChanged();
            articleBatchDownloadService.preload(Utils.transformList(readerModule.getItemInfos(),
                    new Utils.Transformer<MobileItemInfo, String>() {
                        @Override
                        public String transform(MobileItemInfo itemInfo) {
                            return itemInfo.getItem().getId();
                        }
                    }));
        }

        /**
         * Without an answer for the first page, the home channel that offline download saved is shown.
         */
        @Override
        protected void processOwnException(Exception e) throws RuntimeException {
            MobileReaderModule saved = fileHelper.read(OfflineDownloadService.CHANNEL_FILE_PREFIX + "home",
                    MobileReaderModule.class);
            if (nextPageMark != null || saved.getItemInfos().isEmpty()) {
                super.processOwnException(e);
            } else {
                adapter.getReaderModule().append(saved);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            loadingTask = null;
        }
    }
}
