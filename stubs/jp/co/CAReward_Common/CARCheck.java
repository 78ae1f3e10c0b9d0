package jp.co.CAReward_Common;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the reward-ad SDK's device check (the real SDK is not available here).
 */
public class CARCheck {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sbin/su", "/vendor/bin/su", "/su/bin/su" };

	public CARCheck(Context context) {
	}

	/** Whether the device is rooted: an su binary lies on one of the usual paths. */
	public boolean isSuperUserCustomized() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
