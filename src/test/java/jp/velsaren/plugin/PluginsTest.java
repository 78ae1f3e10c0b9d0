/*
 * Tests the non-billing plug-ins through their static calls on a plain activity: the offer wall
 * launcher, the banner, the exit ad, the loading spinner, and the alert and text dialogs. Results
 * sent to the game are read back from the Unity log tag by method name. click() presses a button
 * on the latest dialog and idles the main looper, so the click's effects have run before the
 * assertions.
 */
package jp.velsaren.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import jp.co.CAReward_Media.CARMIntent;
import jp.co.cyberagent.AMoAdView;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** What the game object "Game" received on its method. */
	private static List<String> received(String method) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Keeps only messages for the given method and strips the Game.method prefix, so
			// messages to other methods logged in the same test are left out.
			if (item.msg.startsWith("Game." + method + ": ")) {
				messages.add(item.msg.substring(("Game." + method + ": ").length()));
			}
		}
		return messages;
	}

	private static AlertDialog click(int button) {
		// The dialog is returned after the click, so callers can still check whether it is
		// showing.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void openWallStartsTheWallWithTheUserIdAndFinishes() {
		OpenWall.SetUserID("player-7");
		OpenWall wall = Robolectric.buildActivity(OpenWall.class).setup().get();

		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(CARMIntent.class.getName(), intent.getComponent().getClassName());
		assertEquals("player-7", intent.getStringExtra("user_id"));
		assertEquals("YOUR_M_ID", intent.getStringExtra("m_id"));
		assertTrue(wall.isFinishing());
	}

	@Test
	public void bannerIsCreatedOnceAndDispHidesAndShowsIt() {
		AMoAd.Create(activity, 24, "sid-1");
		// The second Create changes nothing. There is still one content child, with the first
		// call's sid and its padding of 24.
		AMoAd.Create(activity, 99, "sid-2");

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		AMoAdView banner = activity.findViewById(AMoAd.m_iUniqueID);
		assertEquals("AMoAd sid-1", banner.getText().toString());
		assertEquals(24, banner.getPaddingBottom());
		AMoAd.Disp(0);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		AMoAd.Disp(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void exitAdFinishSendsOneCancelSendsTwoAndDispZeroEndsIt() {
		BeadPlugin.Create(activity, "exit-key", "Game", "OnExit");
		BeadPlugin.Disp(1);
		// Positive sends 1, and negative sends 2 and dismisses the ad.
		click(AlertDialog.BUTTON_POSITIVE);
		BeadPlugin.Disp(1);
		assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertEquals(List.of("1", "2"), received("OnExit"));

		BeadPlugin.Disp(1);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// Disp(0) must dismiss an ad that is showing.
		BeadPlugin.Disp(0);
		assertFalse(ad.isShowing());
	}

	@Test
	public void loadingShowsAnUncancellableSpinnerUntilEndLoading() throws InterruptedException {
		AlertDialogPlugin.StartLoading(activity, "title", "loading");
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertFalse(shadowOf(loading).isCancelable());

		AlertDialogPlugin.EndLoading();
		assertFalse(loading.isShowing());
		// EndLoading also clears the static field, so a later EndLoading has no dialog to dismiss.
		assertNull(AlertDialogPlugin.m_pPrgressDialog);

		// From the game thread, EndLoading may come before the UI thread has shown the dialog.
		Thread game = new Thread(() -> {
			AlertDialogPlugin.StartLoading(activity, "title", "loading");
			AlertDialogPlugin.EndLoading();
		});
		// join() followed by idle() runs the calls posted from the game thread in order. The
		// dialog must end up hidden and the field null even though EndLoading was called before
		// any dialog was shown.
		game.start();
		game.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(AlertDialogPlugin.m_pPrgressDialog);
	}

	@Test
	public void alertShowsButtonsByWhichLabelsAreEmptyAndOnlyTheFirstPressSends() {
		String[][] labels = { { "Yes", "Later", "No" }, { "Yes", "Later", "" }, { "OK", "", "No" } };
		// The expected count of visible buttons for each row of labels. The third row expects one,
		// though its third label is set, so a blank middle label leaves only the first button
		// showing.
		int[] shown = { 3, 2, 1 };
		for (int i = 0; i < labels.length; i++) {
			AlertDialogPlugin.ShowAlertDialog(activity, "title", "message", "Game", "OnAlert",
					labels[i][0], labels[i][1], labels[i][2]);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			int visible = 0;
			for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
				visible += dialog.getButton(button).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			assertEquals(shown[i], visible);
		}

		AlertDialogPlugin.ShowAlertDialog(activity, "title", "message", "Game", "OnAlert", "Yes", "Later", "No");
		click(AlertDialog.BUTTON_NEGATIVE);
		// Negative sends 3. The positive press after it sends nothing, so the assertion expects a
		// single message.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("3"), received("OnAlert"));
	}

	@Test
	public void textDialogSendsTheNumberANewlineAndTheTextCappedAtILen() {
		AlertDialogPlugin.ShowTextDialog(activity, "title", "name?", "Game", "OnText", "OK", "Back", "",
				"default", 5);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText text = (EditText) shadowOf(dialog).getView();
		text.setText("abcdefgh");
		// Neutral sends 2, and the positive press after it sends nothing.
		click(AlertDialog.BUTTON_NEUTRAL);
		click(AlertDialog.BUTTON_POSITIVE);
		// The message is the button number, a newline, then the text cut to iLen: with iLen 5,
		// abcdefgh becomes abcde.
		assertEquals(List.of("2\nabcde"), received("OnText"));
	}
}
