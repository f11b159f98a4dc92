package com.qualeto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.USER.app4Q398QK.HomeActivity;
import com.qualeto.android.activity.ArticleActivity;
import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.android.view.ArticlePage;
import com.qualeto.stub.StubServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import roboguice.RoboGuice;

/**
 * The app's start on this machine (Robolectric is the host): serves the stub server, opens the
 * launcher, prints what the screen shows and saves a screenshot. -Dstart.user=NAME signs in a
 * seed user first (the sign-in stand-in); -Dstart.open=N then taps row N and shows the article.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication()
                .getString(com.qualeto.android.R.string.server_url)).getPort());
        try {
            String user = System.getProperty("start.user");
            if (user != null && !user.isEmpty()) {
                StubServer.Session session = server.login(user);
                RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BaseUserService.class)
                        .updateUserInfo(new BaseUserService.LoginUserInfo(session.user, session.email, session.cookie));
            }
            // AQuery decodes its images on its own threads through BitmapFactory.decodeFileDescriptor. The native
            // renderer looks up its JNI classes on the first such call, which aborts or hangs the JVM off the main
            // thread, so the first call is made here.
            try (FileInputStream in = new FileInputStream("src/main/assets/images/default.png")) {
                BitmapFactory.decodeFileDescriptor(in.getFD());
            }
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
            ListView list = (ListView) home.findViewById(com.qualeto.android.R.id.article_list);
            for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
                idle();
            }
            show(home, "target/start-home.png");

            String open = System.getProperty("start.open");
            if (open != null && !open.isEmpty()) {
                list.getChildAt(Integer.parseInt(open)).findViewById(com.qualeto.android.R.id.content_layout).performClick();
                Intent intent = shadowOf(home).getNextStartedActivity();
                ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().visible().get();
                ViewGroup container = (ViewGroup) article.findViewById(com.qualeto.android.R.id.container);
                ShadowWebView webView = shadowOf(((ArticlePage) container.getChildAt(0)).getWebView());
                for (int i = 0; i < 500 && webView.getLastLoadDataWithBaseURL() == null; i++) {
                    idle();
                }
                show(article, "target/start-article.png");
                System.out.println("Article page:\n" + org.apache.commons.lang.StringEscapeUtils.unescapeHtml(webView.getLastLoadDataWithBaseURL().data)
                        .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            }
        } finally {
            server.stop();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static void show(Activity activity, String png) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
