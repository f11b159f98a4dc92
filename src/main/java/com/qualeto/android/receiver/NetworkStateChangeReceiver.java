/*
 * Reacts to a connectivity broadcast by reading the NetworkInfo extra, asking the injected
 * NetworkStatusHelper whether it counts as connected, and only then starting a
 * FlushViewRecordsTask. RoboGuice injects networkHelper before handleReceive runs.
 */
package com.qualeto.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;
import com.qualeto.android.activity.task.FlushViewRecordsTask;
import com.qualeto.android.model.helper.NetworkStatusHelper;

import roboguice.receiver.RoboBroadcastReceiver;

public class NetworkStateChangeReceiver extends RoboBroadcastReceiver {

    @Inject private NetworkStatusHelper networkHelper;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        if (networkHelper.isConnected((NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO))) {
            new FlushViewRecordsTask(context).execute();
        }
    }
}
