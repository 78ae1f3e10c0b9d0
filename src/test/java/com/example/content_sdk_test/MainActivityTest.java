/*
 * Drives the test app's main screen under Robolectric. start() builds it, then waits for its log
 * text. One test checks the set-up log line, the form defaults and the sections of the screen log.
 * The other checks that the Content button opens the wall activity with the form's values, and
 * that the wall's back button finishes it.
 */
package com.example.content_sdk_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import jp.co.CAReward_Media.CARMIntent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** Starts the screen; onCreate returns before the network calls, then the log arrives. */
	static MainActivity start() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// Checked right after create, before the lifecycle goes on, to show that the log is filled
		// only later.
		assertEquals("", controller.get().textLog.getText().toString());
		MainActivity activity = controller.start().postCreate(null).resume().visible().get();
		// Waits up to 3000 rounds of 10 ms, about 30 seconds, idling the main looper each round so
		// that posted log updates run. It returns once the log is non-empty, or after the last
		// round.
		for (int i = 0; i < 3000 && activity.textLog.length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void startSetsUpTheSdkFillsTheFormAndLogsEachSection() throws InterruptedException {
		MainActivity activity = start();

		// Takes the first log entry under the CARController tag, which must carry the set-up keys.
		assertTrue(ShadowLog.getLogsForTag("CARController").get(0).msg.contains("appkey=ack_appkey cid=cid pid=1 cpi=1"));
		assertEquals("51", activity.edtOwnerId.getText().toString());
		assertEquals("http://content-test.example:8001/spg/sp/ad/_test/beeline_smurf/index.php", activity.edtUrl.getText().toString());
		assertEquals("30000", activity.edtTimeout.getText().toString());
		String log = activity.textLog.getText().toString();
		// Each string is only required to appear somewhere in the log, so sections may grow around
		// it. The first message of each assertion names the line that is missing.
		for (String line : new String[] { "Root化:false", "GMT\n--- ajmpテスト接続 -----\njava.net.UnknownHostException",
				"new_uuid_date:", "http_uuid_uuid:", "spf_uuid:null", "インストール済パッケージ -----\njp.velsaren.apps.misopon\n" }) {
			assertTrue(line, log.contains(line));
		}
	}

	@Test
	public void contentButtonOpensTheWallWithTheFormsCurrentValues() throws InterruptedException {
		MainActivity activity = start();
		// Editing the field before the click shows the intent carries the form's current value,
		// not its default.
		activity.edtUserId.setText("edited");
		activity.btnContent.performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CARMIntent.class.getName(), intent.getComponent().getClassName());
		assertEquals("edited", intent.getStringExtra("user_id"));
		assertEquals("199", intent.getStringExtra("m_id"));
		assertEquals("30000", intent.getStringExtra("timeout"));

		CARMIntent wall = Robolectric.buildActivity(CARMIntent.class, intent).setup().get();
		// Walks the wall's first content view to its first child bar and that bar's first button,
		// so any change to this layout order breaks the test.
		ViewGroup root = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout bar = (LinearLayout) root.getChildAt(0);
		Button back = (Button) bar.getChildAt(0);
		assertEquals("もどるボタン", back.getText().toString());
		assertEquals(Gravity.RIGHT, bar.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		back.performClick();
		assertTrue(wall.isFinishing());
	}
}
