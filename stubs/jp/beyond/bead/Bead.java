package jp.beyond.bead;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Bead exit ad (the ad service is not available here): showAd opens a dialog whose
 * finish and cancel buttons close it and call the listeners that were set; endAd closes it.
 */
public class Bead {
	private final String mKey;
	private View.OnClickListener mFinishListener;
	private View.OnClickListener mCancelListener;
	private AlertDialog mDialog;

	private Bead(String key) {
		mKey = key;
	}

	public static Bead createExitInstance(String key) {
		return new Bead(key);
	}

	public void setOnFinishClickListener(View.OnClickListener listener) {
		mFinishListener = listener;
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	public void requestAd(Activity activity) {
		Log.d("Bead", "requestAd " + mKey);
	}

	public void showAd(Activity activity) {
		mDialog = new AlertDialog.Builder(activity).setTitle("Bead").setMessage("Exit ad " + mKey)
				.setPositiveButton("Finish", null).setNegativeButton("Cancel", null)
				.setCancelable(false).show();
		pass(mDialog, AlertDialog.BUTTON_POSITIVE, mFinishListener);
		pass(mDialog, AlertDialog.BUTTON_NEGATIVE, mCancelListener);
	}

	public void endAd() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private static void pass(final AlertDialog dialog, int button, final View.OnClickListener listener) {
		dialog.getButton(button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
	}
}
