package com.qualeto.android.activity;

import com.google.inject.Inject;
import com.qualeto.android.R;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.util.Constants;
import com.qualeto.android.util.Utils;

import roboguice.activity.RoboActivity;

/**
 * Base of every screen: applies the brightness chosen in the more dialog each time it resumes.
 */
public class TrackedRoboActivity extends RoboActivity {
    @Inject
    protected PreferencesHelper prefHelper;

    @Override
    protected void onResume() {
        // This runs on every resume, so a brightness chosen elsewhere takes effect when the user
        // returns to this screen.
        super.onResume();
        // Nothing is applied until the user has picked a brightness, so the system setting stays.
        float brightness = prefHelper.get(Float.class, R.id.screen_brightness,
                Constants.BRIGHTNESS_DEFAULT_VALUE_IN_PREFS);
        // The default is compared exactly as a marker value, so it must never be a brightness the
        // user can pick.
        if (brightness != Constants.BRIGHTNESS_DEFAULT_VALUE_IN_PREFS) {
            Utils.changeScreenBrightness(getWindow(), brightness);
        }
    }
}
