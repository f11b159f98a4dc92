/*
 * Displays one article page with a bottom menu for like, comment, share and reading options, and
 * records that the article was viewed. onCreate takes a page from ArticlePageFactory and loads it
 * only if that page has no item yet. It then either sends the view record at once or, when
 * offline, keeps the item id so saveViewRecords can merge it into a file when the user leaves by
 * back. Every touch first passes through two gesture detectors: one shows or hides the bottom
 * menu, whose shown state lives in its view tag, and one turns flings into comment or back. Counts
 * shown in the menu are redrawn by updateArticleInfoAndDisplay, which onActivityResult uses when
 * the comment screen returns.
 */
package com.qualeto.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.activity.adapter.ShareItemsAdapter;
import com.qualeto.android.activity.detector.ActivitySwitchListener;
import com.qualeto.android.activity.detector.BarsDisplayListener;
import com.qualeto.android.activity.domain.ArticleInfo;
import com.qualeto.android.activity.domain.UserDetailInfo;
import com.qualeto.android.activity.task.AddPromptTask;
import com.qualeto.android.activity.task.LikeItemTask;
import com.qualeto.android.activity.task.LoadUserDetailInfoTask;
import com.qualeto.android.activity.task.RecordArticleViewTask;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.NetworkStatusHelper;
import com.qualeto.android.model.service.ActivityService;
import com.qualeto.android.model.service.ArticlePageFactory;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.android.model.service.ImageDownloadService;
import com.qualeto.android.util.Constants;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.ArticlePage;
import com.qualeto.android.view.FadeDialog;
import com.qualeto.android.view.MoreDialog;
import com.qualeto.android.view.PageWebView;
import com.qualeto.android.view.UserPromptDialogBuilder;
import com.qualeto.model.domain.mobile.MobilePrompt;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_article)
public class ArticleActivity extends TrackedRoboActivity {
    private static final Logger logger = new Logger(ArticleActivity.class);
    @InjectView(R.id.container)
    private RelativeLayout container;
    @InjectView(R.id.bottom_menu_layout)
    private LinearLayout bottomMenu;
    @Inject
    private ArticlePageFactory articlePageFactory;
    /**
     * Taken from articlePageFactory in onCreate. In onDestroy it is removed from container before
     * the factory is destroyed.
     */
    private ArticlePage articlePage;
    @InjectExtra(value = "articleInfo")
    private ArticleInfo articleInfo;
    @Inject
    private DisplayMetrics displayMetrics;
    /**
     * Both dialogs are built on the first tap and reused afterwards, so their anchor positions
     * come from where the tapped view was on that first tap.
     */
    private MoreDialog moreDialog;
    private FadeDialog shareDialog;

    @InjectView(R.id.like)
    private TextView like;
    @InjectView(R.id.comment)
    private TextView comment;
    @InjectExtra(optional = true, value = "viewFromOwnCollection")
    private boolean viewFromOwnCollection;
    @Inject
    private BaseUserService userService;
    @InjectExtra(optional = true, value = "index")
    private int index;
    @InjectResource(R.anim.slide_from_bottom)
    private Animation slideFromBottom;
    @InjectResource(R.anim.slide_out_to_bottom)
    private Animation slideOutToBottom;

    @Inject
    private ImageDownloadService imageDownloadService;

    @Inject
    private RecordArticleViewTask recordArticleViewTask;
    @InjectResource(R.string.path_missed_record_items_filename)
    private String missedRecordItemsFilename;
    /**
     * Item ids whose view could not be sent because the network was down when onCreate ran.
     * saveViewRecords merges them into the file named by missedRecordItemsFilename.
     */
    private Set<String> missedRecordItemIds;
    @Inject
    private FileHelper fileHelper;
    @Inject
    private NetworkStatusHelper networkHelper;

    @Inject
    private LoadUserDetailInfoTask loadUserDetailInfoTask;
    @Inject
    private ActivityService activityService;
    private GestureDetector barsDisplayDetector;
    private GestureDetector activitySwitchDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance so onDestroy can count the open article screens before removing
        // it.
        activityService.add(this, false);
        articlePage = articlePageFactory.get();
        // A page from the factory that already carries an item id is shown as is; only a page
        // without one is loaded with articleInfo.
        if (articlePage.getItemId() == null) {
            articlePage.load(articleInfo);
        }
        articlePage.setActivity(this);
        // Index 0 puts the page first in draw order, below any other children of container.
        container.addView(articlePage, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Scrolling the article to its end brings the bottom menu back.
        articlePage.getWebView().setReachBottomListener(new PageWebView.OnReachBottomListener() {
            @Override
            public void onReach() {
                showMenu();
            }
        });
        missedRecordItemIds = new HashSet<String>();
        // When offline the view is not sent now; the id waits in missedRecordItemIds until
        // saveViewRecords writes it out.
        if (networkHelper.isConnected()) {
            recordArticleViewTask.execute(articleInfo.getItemId());
        } else {
            missedRecordItemIds.add(articleInfo.getItemId());
        }

        // The tag holds the menu's logical visibility. The menu starts out as shown, and showMenu
        // and hideMenu compare against this tag instead of the view's own state.
        bottomMenu.setTag(View.VISIBLE);

        // The listener's showBars and hideBars map to showMenu and hideMenu, which ignore calls
        // that would not change the tagged state.
        barsDisplayDetector = new GestureDetector(getApplicationContext(), new BarsDisplayListener(
                getApplicationContext()) {
            @Override
            public void showBars() {
                showMenu();
            }

            @Override
            public void hideBars() {
                hideMenu();
            }

            @Override
            public boolean isViewReachBoundary() {
                // For example, a content height of 1000 at density 2.0 gives 2000. That matches
                // when scrollY is 1200 and the bottom edge is 800; one pixel short returns false.
                WebView webView = articlePage.getWebView();
                // The page counts as at its boundary only when the content height, scaled from CSS
                // to device pixels, exactly matches the scroll offset plus the bottom edge.
                return (int) (webView.getContentHeight() * displayMetrics.density) == webView.getScrollY()
                        + webView.getBottom();
            }
        });
        // A left fling opens the comments and a right fling acts like the back button, each
        // reporting the fling as handled.
        activitySwitchDetector = new GestureDetector(getApplicationContext(),
                new ActivitySwitchListener(getApplicationContext()) {
                    @Override
                    protected boolean onFlingLeft() {
                        comment(null);
                        return true;
                    }

                    @Override
                    protected boolean onFlingRight() {
                        back(null);
                        return true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        barsDisplayDetector = null;
        // Removes the page that onCreate added at index 0.
        container.removeViewAt(0);
        articlePageFactory.destroy();
        // The count still includes this instance because remove runs afterwards. So 1 means the
        // last article screen is closing, and only then is the image download service cleaned.
        if (activityService.getCount(ArticleActivity.class) == 1) {
            imageDownloadService.clean();
        }
        activityService.remove(this);
        super.onDestroy();
    }

    /**
     * Used by the back button and by a right fling. It saves missed view records before finishing,
     * as the hardware back key does in onKeyDown.
     */
    public void back(View view) {
        saveViewRecords();
        finish();
    }

    /**
     * Opens the comment screen for this item with its current user and weibo comment counts.
     */
    public void comment(View view) {
        CommentFragmentActivity.startFrom(this, articleInfo.getItemId(), articleInfo.getNumUsersCommentIt(),
                articleInfo.getNumWeiboCommentIt());
    }

    public void like(View view) {
        // Not logged in, or already liked, goes straight to the like task. Otherwise the user's
        // details are loaded first to see whether the first-like prompt has been shown.
        if (!userService.isLoggedIn() || articleInfo.isLikedByLoginUser()) {
            new LikeItemTask(this, articlePage, articleInfo).execute();
        } else {
            loadUserDetailInfoTask.execute(this, false, new LoadUserDetailInfoTask.LoadCallback() {
                @Override
                protected void onSuccess(Context context, UserDetailInfo userDetailInfo) {
                    // A user who has never seen the first-like prompt gets the hint dialog, and
                    // the like runs from its first button. A user who has seen it likes directly.
                    if (!userDetailInfo.getPrompts().contains(MobilePrompt.FIRST_ITEM_LIKE)) {
                        new UserPromptDialogBuilder(context, R.string.first_action_hint_like_article) {
                            @Override
                            public void onClickButton1() {
                                new LikeItemTask(ArticleActivity.this, articlePage, articleInfo).execute();
                                // Records the prompt so that later likes skip the dialog.
                                new AddPromptTask(getApplicationContext()).execute(MobilePrompt.FIRST_ITEM_LIKE);
                            }
                        }.show();
                    } else {
                        new LikeItemTask(ArticleActivity.this, articlePage, articleInfo).execute();
                    }
                }
            });
        }


    }

    public void more(View view) {
        if (moreDialog == null) {
            // Anchors the dialog at the icon's horizontal centre and at the distance from the
            // screen bottom up to the tapped view's top edge. For example, a view at y=1100 on a
            // 1280-pixel-high screen gives 180.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            ImageView moreIcon = (ImageView) view.findViewById(R.id.more);
            moreDialog = new MoreDialog(this, location[0] + moreIcon.getWidth() / 2, displayMetrics.heightPixels
                    - location[1], displayMetrics.widthPixels, prefHelper) {
                @Override
                protected View getView() {
                    return getLayoutInflater().inflate(R.layout.more_dialog, null);
                }

                @Override
                protected void updateBrightness() {
                    onResume();
                }

                @Override
                protected void updateTextSize(float textSize) {
                    // Converts the chosen size from scaled pixels to device pixels before the page
                    // applies it. For example, 16sp at a scaled density of 2.0 becomes 32px.
                    float textSizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics);
                    articlePage.updateFontSize(textSizeInPx);
                }
            };
        }
        moreDialog.show();
    }

    public void share(View view) {
        if (shareDialog == null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            ImageView shareIcon = (ImageView) view.findViewById(R.id.share);
            // Uses the same anchor rule as the more dialog, centred on the share icon.
            shareDialog = new FadeDialog(this, location[0] + shareIcon.getWidth() / 2, displayMetrics.heightPixels
                    - location[1]) {
                @Override
                protected View getView() {
                    GridView shareItems = new GridView(ArticleActivity.this);
                    ShareItemsAdapter shareItemsAdapter = new ShareItemsAdapter(ArticleActivity.this);
                    shareItems.setAdapter(shareItemsAdapter);
                    int padding = getResources()
                            .getDimensionPixelSize(R.dimen.round_corner_layout_item_padding);
                    int itemWidth = getResources().getDimensionPixelSize(
                            R.dimen.share_item_column_width);

                    int dialogWidth = (int) (displayMetrics.widthPixels * Constants.DIALOG_WIDTH_RATIO);

                    // Fits as many padded items as the dialog width allows, rounding down, then
                    // spreads the width evenly. For example, a 600px dialog with 10px padding and
                    // 100px items gives 600/120 = 5 columns of 120px. dialogWidth must be at least
                    // one padded item wide so columnCount is not zero for the next division.
                    int columnCount = dialogWidth / (padding * 2 + itemWidth);

                    int columnWidth = dialogWidth / columnCount;

                    shareItems.setColumnWidth(columnWidth);
                    shareItems.setNumColumns(columnCount);
                    shareItems.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    return shareItems;
                }
            };
        }
        shareDialog.show();
    }

    public void clickOnShareItem(View view) {
        // Each share item carries the string resource id of its label as its tag, and that id
        // selects the channel below.
        int id = (Integer) view.getTag();
        switch (id) {
            case R.string.share_email:
                // Each text channel builds its content with its own numeric argument, and does
                // nothing when the helper returns null.
                String mailShareContent = Utils.createShareContent(this, 300, fileHelper, articleInfo);
                if (mailShareContent != null) {
                    Uri emailToUri = Uri.parse("mailto:");
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, emailToUri);
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, articleInfo.getTitle());
                    mailIntent.putExtra(Intent.EXTRA_TEXT, mailShareContent);

                    // Checks that some app handles the intent before starting it, since
                    // startActivity would otherwise throw. If none does, a toast names the missing
                    // kind of app.
                    if (getPackageManager().resolveActivity(mailIntent, 0) != null) {
                        startActivity(mailIntent);
                    } else {
                        ToastUtil.show(getApplicationContext(), getString(R.string.no_app_found, "邮件"), Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.string.share_sms:
                String smsShareContent = Utils.createShareContent(this, 134, fileHelper, articleInfo);
                if (smsShareContent != null) {
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    smsIntent.putExtra("sms_body", smsShareContent);
                    if (getPackageManager().resolveActivity(smsIntent, 0) != null) {
                        startActivity(smsIntent);
                    } else {
                        ToastUtil.show(getApplicationContext(), getString(R.string.no_app_found, "短信"), Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.string.share_more:
                String moreShareContent = Utils.createShareContent(this, 280, fileHelper, articleInfo);
                if (moreShareContent != null) {
                    // Hands the text to a generic send through Utils, together with the item id
                    // and title.
                    Utils.startActionSend(this, articleInfo.getItemId(), articleInfo.getTitle(), moreShareContent);
                }
                break;
            case R.string.sina_weibo:
                // Weibo entries open ShareActivity for the chosen app with this item's id.
                ShareActivity.startFrom(ArticleActivity.this, MobileSocialConnectApp.SINA, articleInfo.getItemId());
                break;
            case R.string.qq_weibo:
                ShareActivity.startFrom(ArticleActivity.this, MobileSocialConnectApp.QQ, articleInfo.getItemId());
                break;
        }
        // Dismisses the dialog after every tap, including ids that match no case.
        shareDialog.dismiss();
    }

    private void showMenu() {
        // Acts only when the tag says hidden, and flips the tag before animating, so repeated
        // calls start the slide only once.
        if ((Integer) bottomMenu.getTag() == View.INVISIBLE) {
            bottomMenu.setTag(View.VISIBLE);
            Utils.startAnimation(bottomMenu, slideFromBottom, View.VISIBLE);
        }
    }

    private void hideMenu() {
        // Mirror of showMenu: acts only when the tag says shown.
        if ((Integer) bottomMenu.getTag() == View.VISIBLE) {
            bottomMenu.setTag(View.INVISIBLE);
            Utils.startAnimation(bottomMenu, slideOutToBottom, View.INVISIBLE);
        }
    }

    public TextView getLike() {
        return like;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both detectors see every touch before normal dispatch, and their results are ignored, so
        // the page still receives the event.
        barsDisplayDetector.onTouchEvent(ev);
        activitySwitchDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Writes the four values into articleInfo and then redraws from it. The like icon follows the
     * liked flag, a zero like count shows as blank text, and the comment label shows
     * getNumComments rather than either passed count.
     */
    public void updateArticleInfoAndDisplay(boolean liked, long numUsersLikeIt, long numUsersCommentIt, long numWeiboCommentIt) {
        articleInfo.setLikedByLoginUser(liked);
        articleInfo.setNumUsersLikeIt(numUsersLikeIt);
        articleInfo.setNumUsersCommentIt(numUsersCommentIt);
        articleInfo.setNumWeiboCommentIt(numWeiboCommentIt);
        like.setBackgroundResource(articleInfo.isLikedByLoginUser() ? R.drawable.article_like
                : R.drawable.article_dislike);
        like.setText(articleInfo.getNumUsersLikeIt() == 0 ? "" : String.valueOf(articleInfo
                .getNumUsersLikeIt()));
        comment.setText(String.valueOf(articleInfo.getNumComments()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. The comment case expects a non-null data intent and
        // replaces both comment counts while keeping the liked state and like count, then pushes
        // the new total into the page. Gallery and share results are passed on to this activity's
        // own caller as RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case R.id.request_code_comment_fragment_activity:
                    long numUsersCommentIt = data.getLongExtra("numUsersCommentIt", 0);
                    long numWeiboCommentIt = data.getLongExtra("numWeiboCommentIt", 0);
                    updateArticleInfoAndDisplay(articleInfo.isLikedByLoginUser(), articleInfo.getNumUsersLikeIt(), numUsersCommentIt, numWeiboCommentIt);
                    articlePage.updateCommentsCount(articleInfo.getItemId(), String.valueOf(articleInfo.getNumComments()));
                    break;
                case R.id.request_code_image_gallery_activity:
                case R.id.request_code_share_activity:
                    setResult(RESULT_OK);
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key saves records the same way the back button does, and super still
        // performs the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveViewRecords();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key is consumed on both press and release, but only the release toggles the
        // menu. All other keys go to the default dispatch.
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                if ((Integer) bottomMenu.getTag() == View.INVISIBLE) {
                showMenu();
            } else
                hideMenu();

        } else
            handled = super.dispatchKeyEvent(event);
        return handled;
    }

    private void saveViewRecords() {
        // Runs only when something was missed. It reads the saved id list, merges it into the set
        // so duplicates collapse, and writes the whole set back. If reading or writing throws
        // IOException, the error is logged and nothing further is done.
        if (!missedRecordItemIds.isEmpty()) {
            try {
                List<String> records = fileHelper.read(missedRecordItemsFilename,
                        new TypeReference<ArrayList<String>>() {
                        });
                missedRecordItemIds.addAll(records);
                fileHelper.write(missedRecordItemIds, missedRecordItemsFilename);
            } catch (IOException e) {
                logger.e(e);
            }
        }
    }

    public static Intent createDefaultIntent(Context context, ArticleInfo articleInfo) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("articleInfo", articleInfo);
        return intent;
    }
}
