package com.qualeto.android.activity;

import android.os.Bundle;

import com.google.inject.Inject;
import com.qualeto.android.model.service.BaseUserService;

/**
 * A screen that needs a logged-in user; without one it finishes at once. Subclasses check
 * shouldBlock() after super.onCreate and stop their own setup when it is true.
 */
public abstract class LoginAccessActivity extends TrackedRoboActivity {
    @Inject
    private BaseUserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldBlock();
    }

    protected boolean shouldBlock() {
        if (!userService.isLoggedIn()) {
            finish();
            return true;
        }
        return false;
    }
}
