package jp.co.CAReward_Media;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the reward-ad SDK's offer wall (the real SDK and its pages are not available here):
 * it shows the wall it would load, its url and frame ids, under an optional bar whose button
 * closes it.
 */
public class CARMIntent extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (extras.getBoolean("show_button")) {
			LinearLayout bar = new LinearLayout(this);
			bar.setBackgroundColor(extras.getInt("bk_color", Color.BLACK));
			bar.setGravity(extras.getInt("button_gravity", Gravity.LEFT));
			Button back = new Button(this);
			back.setText(extras.getString("button_string"));
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			bar.addView(back);
			root.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		TextView wall = new TextView(this);
		wall.setText(extras.getString("loading_msg") + "\n" + extras.getString("url")
				+ "\nm_id=" + extras.getString("m_id") + " m_owner_id=" + extras.getString("m_owner_id")
				+ " user_id=" + extras.getString("user_id") + " platform_id=" + extras.getString("platform_id")
				+ "\napi_key=" + extras.getString("api_key") + " app_key=" + extras.getString("app_key")
				+ " timeout=" + extras.getString("timeout"));
		root.addView(wall);
		setContentView(root);
	}
}
