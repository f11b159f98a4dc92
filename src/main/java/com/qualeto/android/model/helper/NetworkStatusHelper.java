/*
 * Answers connectivity and Wi-Fi questions from the injected ConnectivityManager. It reuses the
 * last active-network snapshot for up to two seconds instead of querying the system on every call.
 */
package com.qualeto.android.model.helper;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class NetworkStatusHelper {
	@Inject
	private ConnectivityManager connectivityManager;
	private long lastRecordTime;
	private NetworkInfo cacheInfo;

	public boolean isConnected() {
		return isConnected(getNetworkInfo());
	}

	public boolean isWifiConnected() {
		NetworkInfo networkInfo = getNetworkInfo();
		return isConnected(networkInfo) &&
				(ConnectivityManager.TYPE_WIFI == networkInfo.getType());
	}

	public boolean isConnected(NetworkInfo networkInfo) {
		return networkInfo != null && networkInfo.isConnected();
	}

	private NetworkInfo getNetworkInfo() {
		long now = System.currentTimeMillis();
		// lastRecordTime starts at 0, so the first call always queries. A call 1500 ms after a
		// refresh returns the cached value, even if that value is null.
		if (now - lastRecordTime > 2000) {
			cacheInfo = connectivityManager.getActiveNetworkInfo();
			lastRecordTime = now;
		}
		return cacheInfo;
	}
}
