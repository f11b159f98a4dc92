package com.qualeto.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.qualeto.android.model.service.BaseUserService;
import com.qualeto.stub.StubServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * Runs each test against the stub server on this machine (the app's server_url), reset to its
 * seed state, with the app's own RoboGuice injector.
 */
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

    /** The sign-in stand-in: what the missing login screen would hand to the user service. */
    protected static BaseUserService logIn(String name) throws Exception {
        StubServer.Session session = server.login(name);
        BaseUserService userService = inject(BaseUserService.class);
        userService.updateUserInfo(new BaseUserService.LoginUserInfo(session.user, session.email, session.cookie));
        return userService;
    }

    /** Runs the main looper until the condition holds, while background tasks talk to the server. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
