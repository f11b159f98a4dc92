/*
 * Shows the about layout and leaves the top bar setup, run once the layout is set, to each
 * subclass.
 */
package com.qualeto.android.activity;

import android.os.Bundle;

import com.qualeto.android.R;

public abstract class BaseAboutActivity extends TrackedRoboActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTopBar();
    }

    protected abstract void initTopBar();
}
