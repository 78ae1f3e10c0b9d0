/*
 * Tests the billing plug-in against a billing service handed to bindService. setUp resets the
 * static helper and calls Init afresh. received() collects what the game object got, as logged
 * under the Unity tag. The tests cover setup with and without a service, a purchase the service
 * answers with code 1, and restores with nothing owned and with an owned item whose signature
 * fails.
 */
package jp.velsaren.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingPluginTest {
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private final BillingServiceStandIn service = new BillingServiceStandIn();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The helper is static, so it is cleared here to keep one test's helper out of the next.
		BillingPlugin.m_pBillingHelper = null;
		BillingPlugin.Init(activity, "Game", "OnBilling", activity.getPackageName(), "YOUR_BASE64_PUBLIC_KEY", false);
	}

	/** Hands the billing service stand-in to bindService, as Google Play would be found on a device. */
	private void bindStandIn() {
		Application application = activity.getApplication();
		ComponentName name = new ComponentName("com.android.vending", "BillingService");
		// The package manager must resolve the bind intent, or IabHelper.startSetup reports
		// billing unavailable without binding.
		shadowOf(application.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(application.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BIND));
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND).setPackage("com.android.vending"), name, service);
	}

	/** What the game received, once the main looper has run what the helper's threads posted. */
	private static List<String> received(int count) throws InterruptedException {
		List<String> messages = new ArrayList<String>();
		// Polls up to 500 times at 10 ms, about 5 seconds. Each pass rebuilds the list from the
		// whole log, so the result holds everything sent since the test began. It is returned even
		// if shorter than count, which lets the assertion show what is missing.
		for (int wait = 0; wait < 500 && messages.size() < count; wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			messages.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				// Assumes every Unity log entry in these tests is sent to Game.OnBilling and
				// strips that prefix.
				messages.add(item.msg.substring("Game.OnBilling: ".length()));
			}
		}
		return messages;
	}

	@Test
	public void setupAnswersByWhetherBillingIsThereOnceAndDeleteDisposes() throws InterruptedException {
		BillingPlugin.Create();
		// With no service found, setup fails and the game receives Init:0.
		assertEquals(List.of("Init:0"), received(1));
		BillingPlugin.Delete();

		bindStandIn();
		// The last argument turns on the Log: messages that the next assertion expects.
		BillingPlugin.Init(activity, "Game", "OnBilling", activity.getPackageName(), "YOUR_BASE64_PUBLIC_KEY", true);
		BillingPlugin.Create();
		BillingPlugin.Create();
		// The earlier Init:0 is still in the log. The second Create logs only runS and runE, so
		// setup runs and Init:1 is sent once.
		assertEquals(List.of("Init:0", "Log:runS", "Log:SetupBilling[start]", "Log:SetupBilling[end]", "Log:runE",
				"Log:runS", "Log:runE", "Log:CreateBilling[成功]", "Init:1"), received(9));

		BillingPlugin.Delete();
		assertNull(BillingPlugin.m_pBillingHelper);
		// Counts the connections unbound for the whole application, and expects exactly one.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void anUnpaidPurchaseEndsInBuyZeroWithItsCode() throws InterruptedException {
		bindStandIn();
		BillingPlugin.Create();
		received(1);
		BillingPlugin.AddItemID("coin");
		BillingPlugin.RequestPurchase("coin", 7);
		// The service answers the buy request with code 1, which comes back as the last field of
		// Buy:0:1, without any purchase screen.
		assertEquals(List.of("Init:1", "Buy:0:1"), received(2));
	}

	@Test
	public void restoreCountsOnlyVerifiedItemsAndConsumesNoOther() throws InterruptedException {
		bindStandIn();
		BillingPlugin.Create();
		received(1);
		BillingPlugin.AddItemID("coin");
		BillingPlugin.RequestRestore();
		assertEquals(List.of("Init:1", "Restore:Max:0:0"), received(2));

		service.own("coin");
		BillingPlugin.RequestRestore();
		// The owned coin fails signature verification, so the restore reports -1003 in its last
		// field.
		assertEquals(List.of("Init:1", "Restore:Max:0:0", "Restore:Max:0:-1003"), received(3));
		// Asking the service directly shows coin is still owned, so the failed restore consumed
		// nothing.
		assertEquals(List.of("coin"), service.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
	}
}
