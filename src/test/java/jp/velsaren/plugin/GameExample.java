/*
 * Plays the README example in one test. Each plug-in is driven through its static calls on a
 * GameActivity. printReceived runs posted main-thread work and prints only the Unity messages that
 * are new since its previous call. press clicks a button on the latest dialog. The billing part
 * binds a test billing service before Init, so Create can set up.
 */
package jp.velsaren.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The README's example: plays the game's part on a plain activity, calling each plug-in through
 * its static methods as a game would, and prints what comes back through UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/** The game's activity: it hands a purchase flow's answer to the billing helper. */
	public static class GameActivity extends Activity {
		/**
		 * A purchase flow's answer reaches the helper only through this override. The super call
		 * runs when there is no helper or the result is not its flow.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (BillingPlugin.m_pBillingHelper == null
					|| !BillingPlugin.m_pBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Index of the next Unity message to print. It is static, so it carries over between
	 * printReceived calls.
	 */
	private static int printed = 0;

	/** Runs what was posted to the main thread, then prints what the game received since last time. */
	private static void printReceived(String step) throws InterruptedException {
		// The pause gives the helper's worker threads time to post before the looper is idled.
		// Work that takes longer than this shows up only at the next step.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("--- " + step);
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
		for (; printed < messages.size(); printed++) {
			System.out.println("    UnitySendMessage " + messages.get(printed).msg.replace("\n", "\\n"));
		}
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playTheGame() throws InterruptedException {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		AMoAd.Create(game, 20, "BANNER_SID");
		// Disp(0) then Disp(1) leaves the banner shown before its text is printed.
		AMoAd.Disp(0);
		AMoAd.Disp(1);
		System.out.println("--- AMoAd banner: " + ((TextView) game.findViewById(AMoAd.m_iUniqueID)).getText());

		BeadPlugin.Create(game, "EXIT_AD_KEY", "Game", "OnExitAd");
		BeadPlugin.Disp(1);
		// In the plug-in tests, the negative button sends 2 and the positive one sends 1, so this
		// step should print 2 and then 1.
		press(AlertDialog.BUTTON_NEGATIVE);
		BeadPlugin.Disp(1);
		press(AlertDialog.BUTTON_POSITIVE);
		printReceived("BeadPlugin: cancel, then finish");

		AlertDialogPlugin.StartLoading(game, "Loading", "Please wait");
		System.out.println("--- StartLoading shows: " + ShadowDialog.getLatestDialog().isShowing());
		AlertDialogPlugin.EndLoading();
		AlertDialogPlugin.ShowAlertDialog(game, "Save", "Save the game?", "Game", "OnAlert", "Yes", "Later", "No");
		// The neutral button, labelled Later here.
		press(AlertDialog.BUTTON_NEUTRAL);
		// Empty labels for the neutral and negative buttons, a default text of Player and a length
		// cap of 8.
		AlertDialogPlugin.ShowTextDialog(game, "Name", "Your name?", "Game", "OnText", "OK", "", "", "Player", 8);
		press(AlertDialog.BUTTON_POSITIVE);
		printReceived("AlertDialogPlugin: Later, then OK");

		OpenWall.SetUserID("player-1");
		OpenWall wall = Robolectric.buildActivity(OpenWall.class).setup().get();
		// Building the OpenWall activity is enough to start the wall, so the next started intent
		// is read straight away.
		Intent intent = shadowOf(wall).getNextStartedActivity();
		System.out.println("--- OpenWall starts " + intent.getComponent().getClassName() + " for user "
				+ intent.getStringExtra("user_id") + ", finishing: " + wall.isFinishing());

		// Google Play's billing service, as a stand-in that answers unpaid, found by bindService.
		String bind = "com.android.vending.billing.InAppBillingService.BIND";
		ComponentName play = new ComponentName("com.android.vending", "BillingService");
		shadowOf(game.getPackageManager()).addServiceIfNotPresent(play);
		shadowOf(game.getPackageManager()).addIntentFilterForService(play, new IntentFilter(bind));
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(bind).setPackage("com.android.vending"), play, new BillingServiceStandIn());

		// Debug logging is off, so only the plug-in's own messages are printed, not the Log: ones.
		BillingPlugin.Init(game, "Game", "OnBilling", game.getPackageName(), "YOUR_BASE64_PUBLIC_KEY", false);
		BillingPlugin.AddItemID("coin_100");
		BillingPlugin.Create();
		printReceived("BillingPlugin.Create");
		// The service answers with code 1, so the answer comes through the listener, not through
		// onActivityResult.
		BillingPlugin.RequestPurchase("coin_100", 1001);
		printReceived("BillingPlugin.RequestPurchase");
		BillingPlugin.RequestRestore();
		printReceived("BillingPlugin.RequestRestore");
		BillingPlugin.Delete();
		// Delete clears the static helper, so this prints null.
		System.out.println("--- BillingPlugin.Delete: helper " + BillingPlugin.m_pBillingHelper);
	}
}
