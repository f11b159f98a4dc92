package com.qualeto.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.domain.CommentListType;
import com.qualeto.android.activity.task.ProgressAsyncTask;
import com.qualeto.android.adapter.CommentDetailListAdapter;
import com.qualeto.android.adapter.CommentTabAdapter;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * An article's comments, one tab and list per CommentListType, with a button to write one. The
 * counts go back to the caller when the screen closes.
 */
public class CommentFragmentActivity extends TrackedRoboActivity {
    @InjectExtra("itemId")
    private String itemId;
    @InjectExtra("numUsersCommentIt")
    private long numUsersCommentIt;
    @InjectExtra("numWeiboCommentIt")
    private long numWeiboCommentIt;
    @InjectView(R.id.comment_tabs)
    private TabPageIndicator indicator;
    @InjectView(R.id.comment_pager)
    private ViewPager pager;

    /** Indexed by CommentListType ordinal, like the tabs and the lists. */
    private List<Long> commentCounts;
    private CommentTabAdapter tabAdapter;
    private CommentDetailListAdapter[] listAdapters;

    public static void startFrom(Activity activity, String itemId, long numUsersCommentIt,
            long numWeiboCommentIt) {
        Intent intent = new Intent(activity, CommentFragmentActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("numUsersCommentIt", numUsersCommentIt);
        intent.putExtra("numWeiboCommentIt", numWeiboCommentIt);
        activity.startActivityForResult(intent, R.id.request_code_comment_fragment_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_fragment);
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.title_comments);

        CommentListType[] types = CommentListType.values();
        final ListView[] lists = new ListView[types.length];
        listAdapters = new CommentDetailListAdapter[types.length];
        for (CommentListType type : types) {
            final CommentDetailListAdapter adapter = new CommentDetailListAdapter(this);
            ListView list = new ListView(this);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle extras = new Bundle();
                    extras.putString("commentId", adapter.getItem(position).getComment().getId());
                    startActivity(Utils.createIntent(CommentFragmentActivity.this,
                            R.string.uri_comment_dialog_component, extras));
                }
            });
            lists[type.ordinal()] = list;
            listAdapters[type.ordinal()] = adapter;
            new LoadCommentsTask(this, type).execute();
        }

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return lists.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(lists[position]);
                return lists[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(CommentListType.values()[position].getTitleId());
            }
        });

        commentCounts = new ArrayList<Long>(Arrays.asList(numUsersCommentIt, numWeiboCommentIt));
        tabAdapter = new CommentTabAdapter(this, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1), commentCounts);
        indicator.setTabAdapter(tabAdapter);
        indicator.setViewPager(pager);
    }

    public void writeComment(View view) {
        Bundle extras = new Bundle();
        extras.putString("itemId", itemId);
        Utils.startActivityForResult(this, R.string.uri_comment_editor_component, extras,
                R.id.request_code_comment_editor_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == R.id.request_code_comment_editor_activity) {
            CommentListType users = CommentListType.USERS;
            tabAdapter.setCommentCount(users, commentCounts.get(users.ordinal()) + 1);
            // The tabs are rebuilt, since built tabs keep their old count.
            indicator.notifyDataSetChanged();
            indicator.setCurrentItem(users.ordinal());
            new LoadCommentsTask(this, users).execute();
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("numUsersCommentIt", commentCounts.get(CommentListType.USERS.ordinal()));
        data.putExtra("numWeiboCommentIt", commentCounts.get(CommentListType.WEIBO.ordinal()));
        setResult(RESULT_OK, data);
        super.finish();
    }

    private class LoadCommentsTask extends ProgressAsyncTask<List<MobileCommentDetail>> {
        @Inject
        private HttpHelper httpHelper;
        private CommentListType type;

        LoadCommentsTask(Context context, CommentListType type) {
            super(context);
            this.type = type;
        }

        @Override
        public List<MobileCommentDetail> call() throws Exception {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("itemId", itemId);
            params.put("type", type.name());
            return httpHelper.get("comment/list", params, new TypeReference<List<MobileCommentDetail>>() {
            }, "commentDetails");
        }

        @Override
        protected void onSuccess(List<MobileCommentDetail> commentDetails) throws Exception {
            listAdapters[type.ordinal()].setCommentList(commentDetails, false);
        }
    }
}
