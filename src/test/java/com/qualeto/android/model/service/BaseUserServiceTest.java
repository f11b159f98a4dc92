/*
 * Checks that a login survives a fresh injector, is restored with its cookie when the home screen
 * starts, and that logout clears the cookie and stored preferences. It also checks that user info
 * with no cookie is not kept, and that a session the server has forgotten ends in a toast and a
 * logged-out state.
 */
package com.qualeto.android.model.service;

import static org.junit.Assert.*;

import com.qualeto.android.*;
import com.qualeto.android.USER.app4Q398QK.HomeActivity;
import com.qualeto.android.activity.ProfileSettingActivity;
import com.qualeto.android.model.helper.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** Job 16: the login kept, restored on a new start, refused (no cookie, server refusal) and cleared. */
public class BaseUserServiceTest extends AppTestBase {
    @Test
    public void session() throws Exception {
        var info = logIn("lin").getAppUserInfo();
        // A stored brightness value lets the test check that logout clears preferences as well.
        inject(PreferencesHelper.class).save(1f, R.id.screen_brightness);
        // Resetting RoboGuice drops injected singletons, so the home start must rebuild the
        // session from stored data.
        RoboGuice.util.reset();
        start(HomeActivity.class, null);
        var s = inject(BaseUserService.class);
        assertEquals("lin", s.getLoginUserInfo().getUser().getName());
        assertEquals(info.getCookie(), inject(HttpHelper.class).getCookie());
        s.logoutAndClean();
        assertNull(inject(HttpHelper.class).getCookie());
        assertNull(inject(PreferencesHelper.class).get(Float.class, R.id.screen_brightness, null));
        assertFalse(s.checkAuthentication() || s.isLoggedIn());
    }

    @Test
    public void noCookieAndRefusedSession() throws Exception {
        var s = inject(BaseUserService.class);
        // User info with a null cookie is refused: nothing is stored and authentication fails.
        s.updateUserInfo(new BaseUserService.AppUserInfo(null, "x"));
        assertNull(s.getAppUserInfo());
        assertFalse(s.checkAuthentication());
        logIn("lin");
        // The server forgets its sessions, so the next authenticated request is refused.
        server.reset();
        // Saving the profile sends a request that now fails with the refusal.
        start(ProfileSettingActivity.class, null).save(null);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app().getString(R.string.toast_session_refused), ShadowToast.getTextOfLatestToast());
        assertFalse(s.checkAuthentication() || s.isLoggedIn());
    }
}
