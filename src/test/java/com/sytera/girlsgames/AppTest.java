/*
 * Runs AVUnityActivity end to end against a local AdServer that serves a three-ad XML list and a
 * 400 x 200 image, with AsyncTasks inline. Helpers launch with the list URL, show a slot and idle
 * the main looper, reach the ad view and close button by child index, and tap clicks the ad and
 * returns the opened link. Tests cover scaling, link forms, closing, and when the list is fetched.
 */
package com.sytera.girlsgames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sytera.dynamicads.AdServer;
import com.sytera.dynamicads.BigAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private AdServer server;

	@Before
	public void serve() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		server = new AdServer();
		server.putImage("/img.png", 400, 200);
		// Slot off has active 0, and later it must show without an image.
		server.files.put("/list", ("<ads>" + ad("store", "com.example.game", 1) + ad("web", "http://games.example/play", 1)
				+ ad("off", "com.example.off", 0) + "</ads>").getBytes());
	}

	@After
	public void stop() {
		server.http.stop(0);
		// UsingAmazonLink is static and would leak into later tests if not reset.
		BigAd.UsingAmazonLink = false;
	}

	private String ad(String slot, String adurl, int active) {
		return "<ad slotid='" + slot + "' updatetime='1' adurl='" + adurl + "' imgurl='" + server.url("/img.png")
				+ "' hd='false' x='0' y='0' active='" + active + "'/>";
	}

	private AVUnityActivity launch() {
		Intent intent = new Intent().putExtra("adurl", server.url("/list"));
		return Robolectric.buildActivity(AVUnityActivity.class, intent).setup().get();
	}

	/** Shows the slot's big ad and returns the content layout that holds it. */
	private ViewGroup show(AVUnityActivity activity, String slot) {
		activity.ShowBigAd(slot);
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private View adView(ViewGroup layout) {
		// Layout, then overlay, then wrapper, then the ad view as the wrapper's first child.
		return ((ViewGroup) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).getChildAt(0);
	}

	/** Taps the ad and returns the link it opens. */
	private String tap(AVUnityActivity activity, ViewGroup layout) {
		adView(layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the ad must also remove the overlay from the layout.
		assertEquals(0, layout.getChildCount());
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void showsTapsAndClosesTheBigAd() {
		AVUnityActivity activity = launch();
		ViewGroup layout = show(activity, "store");
		// Showing the same slot again must not stack a second overlay.
		show(activity, "store");
		assertEquals(1, layout.getChildCount());
		// Sizes scale by screen height over 800: at 1600 pixels the ratio is 2, so the ad is 800 x
		// 400 and the close button 136 wide.
		float ratio = activity.getResources().getDisplayMetrics().heightPixels / 800f;
		View ad = adView(layout);
		assertTrue(ad.getBackground() instanceof BitmapDrawable);
		assertEquals((int) (400 * ratio), ad.getLayoutParams().width);
		assertEquals((int) (200 * ratio), ad.getLayoutParams().height);
		View close = ((ViewGroup) layout.getChildAt(0)).getChildAt(1);
		assertEquals((int) (68 * ratio), close.getLayoutParams().width);
		// A package name opens as a market details link.
		assertEquals("market://details?id=com.example.game", tap(activity, layout));

		show(activity, "store");
		((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, layout.getChildCount());
		// Closing removes the overlay but starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertNull(adView(show(activity, "off")).getBackground());
	}

	@Test
	public void closesABigAdShownBeforeTheListIsRead() {
		// An executor that drops every task, so the ad list is never fetched, yet the close button
		// must still work.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		AVUnityActivity activity = launch();
		ViewGroup layout = show(activity, "store");
		((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void linksOpenAsTheAdurlSays() {
		AVUnityActivity activity = launch();
		assertEquals("http://games.example/play", tap(activity, show(activity, "web")));
		// With the flag set, the same package opens as an amzn link instead.
		BigAd.UsingAmazonLink = true;
		assertEquals("amzn://apps/android?p=com.example.game", tap(activity, show(activity, "store")));
	}

	@Test
	public void refreshesOnlyOnlineAndAtMostOnceADay() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, launching must not contact the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		assertEquals(0, server.requests.get());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		launch();
		int asked = server.requests.get();
		assertTrue(asked > 0);
		// A relaunch right after a refresh makes no new request, and the stored ad still shows its
		// image.
		AVUnityActivity again = launch();
		assertEquals(asked, server.requests.get());
		assertTrue(adView(show(again, "store")).getBackground() instanceof BitmapDrawable);
	}

}
