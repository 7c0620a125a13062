/*
 * Stand-in for Unity's UnityPlayer: the host engine that loads this plug-in can't be had here.
 * It holds the activity that Unity sets and writes each message sent to Unity to the Android log
 * (tag "Unity": game object, method and message, tab-separated), where a run or a test reads it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + "\t" + methodName + "\t" + message);
	}
}
