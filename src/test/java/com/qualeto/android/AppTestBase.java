package com.qualeto.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.ListView;

import com.qualeto.android.USER.app4Q398QK.HomeActivity;
import com.qualeto.android.activity.ArticleActivity;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.android.view.*;
import com.qualeto.stub.StubServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;

import roboguice.RoboGuice;

/** Tests against the stub server in its seed state, with the app's injector, and shared steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void resetServer() {
        if (server == null) {
            server = StubServer.start(Uri.parse(app().getString(R.string.server_url)).getPort());
        }
        server.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(app()).getInstance(type);
    }

    protected static BaseUserService logIn(String name) throws Exception {
        StubServer.Session s = server.login(name);
        BaseUserService users = inject(BaseUserService.class);
        users.updateUserInfo(new BaseUserService.LoginUserInfo(s.user, s.email, s.cookie));
        return users;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent fromHome(int menuItem) {
        Activity home = start(HomeActivity.class, null);
        shadowOf(home).clickMenuItem(menuItem);
        return shadowOf(home).getNextStartedActivity();
    }

    protected static ArticleActivity openArticle(int row) throws Exception {
        Activity home = start(HomeActivity.class, null);
        ListView list = home.findViewById(R.id.article_list);
        waitFor(() -> list.getAdapter().getCount() > row);
        list.getAdapter().getView(row, null, list).findViewById(R.id.content_layout).performClick();
        ArticleActivity a = start(ArticleActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != null);
        return a;
    }

    protected static PageWebView web(Activity a) {
        return ((ArticlePage) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0)).getWebView();
    }

    protected static void tapMenu(Activity a, int id) {
        ((View) a.findViewById(id).getParent()).performClick();
    }

    protected static void receive(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("Timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
