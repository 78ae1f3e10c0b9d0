package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player (Unity is not available here): the receiving end of the
 * plug-ins' messages, which it logs under the tag "Unity" as "object.method: message".
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs; Unity delivers it.
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
