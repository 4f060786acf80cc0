/*
 * Builds a LinearLayout as the whole content view at creation and hands it to AVAdManager each
 * time a big ad is shown, so onCreate must run before ShowBigAd or RemoveBigAd. The manager gets
 * the intent's adurl extra when present; isOnline is separate and asks the system for live
 * connectivity.
 */
package com.sytera.girlsgames;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.sytera.utility.AVAdManager;

/**
 * The game's activity: its content layout holds the big ad, and its AVAdManager keeps the ads.
 */
public class AVUnityActivity extends Activity {

	private LinearLayout layout;
	private AVAdManager adManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new LinearLayout(this);
		setContentView(layout);
		String adUrl = getIntent().getStringExtra("adurl");
		// The extra is passed only when non-null; otherwise the one-argument constructor is used.
		adManager = adUrl != null ? new AVAdManager(this, adUrl) : new AVAdManager(this);
	}

	public void ShowBigAd(String adSlot) {
		adManager.showBigAdvert(adSlot, layout);
	}

	public void RemoveBigAd() {
		adManager.RemoveBigAd();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

}
