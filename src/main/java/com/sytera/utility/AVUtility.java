/*
 * Logs through Log.d only when BuildConfig.DEBUG is true, so release builds print nothing.
 */
package com.sytera.utility;

import android.util.Log;

import com.sytera.armyrider.BuildConfig;

public class AVUtility {

	public static void DebugOut(String tag, String message) {
		if(BuildConfig.DEBUG) {
			Log.d(tag, message);
		}
	}

}
