// Plain stand-in for Unity's UnityPlayer, which can't be had here: the members MAdServe looks up.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Logs each message under the tag "Unity", as Unity would hand it to that object's method. */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(\"" + message + "\")");
	}
}
