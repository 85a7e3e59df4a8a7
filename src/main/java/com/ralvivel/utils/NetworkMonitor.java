/*
 * Tracks connectivity through the system ConnectivityManager and forwards connect and disconnect
 * transitions to registered listeners. start records the current state and registers a broadcast
 * receiver on the application context. Each broadcast re-queries the active network, and listeners
 * are notified only when the connected flag actually flips. stop unregisters the receiver and
 * drops all listeners, so listeners must register again after a restart.
 */
package com.ralvivel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** 网络监视器：查询网络状态，监听网络连接与断开。 */
public class NetworkMonitor {
	public interface OnNetworkChangedListener {
		void onNetworkConnected();

		void onNetworkDisconnected();
	}

	private static NetworkMonitor mInstance;
	private final Context mContext;
	private final List<OnNetworkChangedListener> mListeners = new ArrayList<OnNetworkChangedListener>();
	private boolean mStarted;
	/**
	 * The last state reported to listeners; the receiver compares against it to drop broadcasts
	 * that do not change it.
	 */
	private boolean mConnected;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = isNetworkConnected();
			if (connected == mConnected) {
				return;
			}
			mConnected = connected;
			// Iterates over a copy, so a listener that registers another listener from its
			// callback does not break the loop.
			for (OnNetworkChangedListener l : new ArrayList<OnNetworkChangedListener>(mListeners)) {
				if (connected) {
					l.onNetworkConnected();
				} else {
					l.onNetworkDisconnected();
				}
			}
		}
	};

	private NetworkMonitor(Context context) {
		// Keeping the application context lets the singleton outlive any activity that was passed
		// in.
		mContext = context.getApplicationContext();
	}

	public static synchronized NetworkMonitor getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NetworkMonitor(context);
		}
		return mInstance;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			// Seeded before registering, so the first broadcast notifies only if the state differs
			// from now.
			mConnected = isNetworkConnected();
			mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void stop() {
		if (mStarted) {
			mStarted = false;
			mContext.unregisterReceiver(mReceiver);
			mListeners.clear();
		}
	}

	public void register(OnNetworkChangedListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public boolean isWifi() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
