package jp.co.CAReward_Ack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the reward-ad SDK's controller (the real SDK is not available here): it holds the
 * settings that the app assigns and logs the launch notice that the SDK would send with them.
 */
public class CARController {
	public static String appkey;
	public static String cid;
	public static String pid;
	public static String cpi;
	public static boolean mcwait;
	public static boolean analytics;
	public static int nor;

	public static void notifyAppLaunch(Context context, Intent intent) {
		Log.i("CARController", "notifyAppLaunch " + context.getPackageName() + " appkey=" + appkey
				+ " cid=" + cid + " pid=" + pid + " cpi=" + cpi + " mcwait=" + mcwait
				+ " nor=" + nor + " analytics=" + analytics + " intent=" + intent);
	}
}
