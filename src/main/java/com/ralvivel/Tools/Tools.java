/*
 * Static helpers: one reports whether the device has a usable network, the other takes the last
 * path segment of a URL.
 */
package com.ralvivel.Tools;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	/**
	 * Returns true when an active network exists and is available. For Wi-Fi or mobile, that
	 * type's own state must also be CONNECTED. Any exception, such as from a null manager, returns
	 * false.
	 */
	public static boolean getConnectNetState(ConnectivityManager connManager) {
		boolean connected = false;
		try {
			NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
					NetworkInfo.State wifiState = connManager.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();
					if (NetworkInfo.State.CONNECTED == wifiState) {
						connected = true;
					}
				} else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					NetworkInfo.State mobileState = connManager.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE).getState();
					if (NetworkInfo.State.CONNECTED == mobileState) {
						connected = true;
					}
				} else {
					// any other available network type counts as connected
					connected = true;
				}
			}

		} catch (Exception e) {
			e.getStackTrace();
		}
		return connected;
	}

	public static String getFileNameFromUrl(String strUrl) {
		String[] segments = strUrl.split("/");
		return segments[segments.length - 1];
	}

}
