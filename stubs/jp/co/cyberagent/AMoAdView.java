package jp.co.cyberagent;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the AMoAd banner view (the ad service is not available here): once an ad is
 * requested it shows a plain dark banner naming its sid in white.
 */
public class AMoAdView extends TextView {
	private String mSid;

	public AMoAdView(Context context) {
		super(context);
	}

	public void setSid(String sid) {
		mSid = sid;
	}

	public void requestFreshAd() {
		setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
		setTextColor(Color.WHITE);
		setText("AMoAd " + mSid);
	}
}
