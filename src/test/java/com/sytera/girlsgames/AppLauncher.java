/*
 * Drives AVUnityActivity under Robolectric the way a host would: an optional adurl system property
 * becomes the intent extra, the slot property picks the ad, then it walks the view tree to print
 * sizes and can dispatch a real touch. The main looper is idled after showing and after tapping so
 * posted view work runs before anything is read.
 */
package com.sytera.girlsgames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: runs the app as its host would (mvn -B test -Dtest=AppLauncher -Dadurl=... -Dslot=...
 * [-Dtap=ad|close]), shows the slot's big ad and prints what shows and what a tap does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (System.getProperty("adurl") != null) intent.putExtra("adurl", System.getProperty("adurl"));
		AVUnityActivity activity = Robolectric.buildActivity(AVUnityActivity.class, intent).setup().get();
		activity.ShowBigAd(System.getProperty("slot", "store"));
		shadowOf(Looper.getMainLooper()).idle();

		// Expected tree: the content frame, then the activity's layout, then the overlay, whose
		// first child wraps the ad view and whose second is the close button.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup bigAd = (ViewGroup) layout.getChildAt(0);
		// getChildAt returns null on an empty layout, meaning nothing was shown.
		if (bigAd == null) { System.out.println("no big ad shows"); return; }
		View ad = ((ViewGroup) bigAd.getChildAt(0)).getChildAt(0);
		View close = bigAd.getChildAt(1);
		System.out.println("overlay: " + bigAd.getWidth() + " x " + bigAd.getHeight());
		System.out.println("ad view: " + ad.getWidth() + " x " + ad.getHeight() + ", image: " + (ad.getBackground() instanceof BitmapDrawable));
		System.out.println("close button: " + (close == null ? "none" : close.getWidth() + " x " + close.getHeight() + " at top right: " + (close.getRight() + " of " + bigAd.getWidth())));

		String tap = System.getProperty("tap");
		if (tap == null) return;
		View target = tap.equals("close") ? close : ad;
		int[] at = new int[2];
		target.getLocationInWindow(at);
		// Aims at the target's centre in window coordinates, e.g. a 68-wide view at x 300 gets x
		// 334.
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		// A down and an up at one point, 50 ms apart, make a tap that goes through normal touch
		// dispatch rather than performClick.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The next started activity's data is the link the tap opened; when none started, nothing
		// is printed.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("tapped " + tap + ": opens " + (started == null ? "nothing" : started.getData()) + "; overlay gone: " + (layout.getChildCount() == 0));
	}

}
