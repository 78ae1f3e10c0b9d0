/*
 * Wraps the bound billing service behind callback-style calls. startSetup binds and, once
 * connected, stores the service object that every later call uses, so the other calls belong after
 * its listener has reported success and before dispose. A purchase flow keeps its request code and
 * listener in fields until handleActivityResult claims them, once. Inventory queries and
 * consumption run on their own threads and post their result back through a main-looper handler.
 * Every result passes through result(), which logs it when debug logging is on.
 */
package jp.velsaren.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks Google Play's in-app billing API, version 3, to the device's billing service.
 * Every purchase, bought or owned, is verified against the app's base64 RSA public key
 * (SHA1withRSA over the purchase data); one that fails is refused with -1003.
 * A purchase flow's answer reaches its listener when the host activity's onActivityResult
 * hands it to handleActivityResult. Listeners are called on the main thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes run from -1001 downward, so they never meet the service's codes,
	 * which are zero or positive.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final String TAG = "IabHelper";
	/**
	 * Passed to every service call, including the setup check, so setup succeeds only if the
	 * service supports this version for in-app items.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so results built on worker threads reach their listeners on the
	 * main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Written by the connection callbacks and read by worker threads, hence volatile. It stays
	 * null until onServiceConnected runs, so every call that uses it needs setup to have connected
	 * first.
	 */
	private volatile IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Together with mPurchaseListener, this marks the one pending purchase flow. A new flow
	 * overwrites both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// The application context is kept so the helper holds no activity, and bindService and
		// unbindService then go through the same context.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service and asks whether it supports in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When nothing answers the bind intent, setup reports 3 at once, before this method
		// returns, and never binds. mServiceConn then stays null, so dispose unbinds nothing.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				try {
					// The service's answer becomes the setup result as it stands: 0 means success,
					// and any other code reaches the listener unchanged.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(result(response, "In-app billing v3 support checked."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(result(IABHELPER_REMOTE_EXCEPTION, e.toString()));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// The listener is called later, from onServiceConnected, not from this call.
		mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/** Starts the billing service's buy screen for the sku; its answer comes to handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			// The empty string is the developer payload, so nothing extra rides with the purchase.
			Bundle buyIntent = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = responseCode(buyIntent);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// For example, a bundle with RESPONSE_CODE 1 gives the listener result 1 and a
				// null purchase. No screen starts, and the pending-flow fields are left as they
				// were.
				listener.onIabPurchaseFinished(result(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
			// Both fields are stored before the screen starts, so handleActivityResult can
			// recognise the answer however soon it comes.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Cleared so that a later activity result with the same request code is not claimed by
			// a flow that never started.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(result(IABHELPER_SEND_INTENT_FAILED, e.toString()), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(result(IABHELPER_REMOTE_EXCEPTION, e.toString()), null);
		}
	}

	/** Hands the buy screen's answer to the purchase listener; false when it is not that answer. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is cleared on the first match, so a repeated result for the same flow
		// returns false and reaches nobody.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		Purchase purchase = null;
		IabResult result;
		// Without data the code counts as 0, but such a result never gets past the next two
		// checks.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : responseCode(data.getExtras());
		// Cancellation is checked first, so a cancelled screen reports -1005 whatever code its
		// data carries.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = result(IABHELPER_USER_CANCELLED, "User cancelled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = result(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = result(response, "Problem purchasing item.");
		} else {
			try {
				// A missing extra makes verifiedPurchase return null, which is reported as -1003
				// rather than as a bad response.
				purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = purchase == null ? result(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.")
						: result(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
			} catch (JSONException e) {
				// Reached when the signature verifies but the data is not JSON with both productId
				// and purchaseToken.
				result = result(IABHELPER_BAD_RESPONSE, e.toString());
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Reads the owned in-app items on a worker thread. The inventory holds their purchases only:
	 * nothing reads sku details, so neither they nor moreSkus are asked for.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// Each call starts a fresh thread. The listener receives the inventory only after
		// queryPurchases has finished filling it.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/** Consumes the purchase on a worker thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult consumed;
				try {
					// The service's code is passed through unchanged, so any non-zero answer
					// becomes a failed result.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					consumed = result(response, "Consumed " + purchase.getSku());
				} catch (RemoteException e) {
					consumed = result(IABHELPER_REMOTE_EXCEPTION, e.toString());
				}
				// Copied into a final local so the posted Runnable can capture it.
				final IabResult result = consumed;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/** Unbinds the billing service. */
	public void dispose() {
		// Only a connection made by startSetup is unbound. The fields are cleared in every case,
		// so a second dispose does nothing.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private IabResult queryPurchases(Inventory inventory) {
		// A null token asks for the first page. Each later page is requested with the token the
		// previous page returned.
		String continuationToken = null;
		try {
			do {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
				int response = responseCode(owned);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return result(response, "Querying owned items failed.");
				}
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Both lists must be present, and their entries are paired by index.
				if (data == null || signatures == null) {
					return result(IABHELPER_BAD_RESPONSE, "Owned items came without their data.");
				}
				// One purchase that fails verification ends the whole query with -1003. Purchases
				// added before it stay in the inventory that the listener still receives.
				for (int i = 0; i < data.size(); i++) {
					Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
					if (purchase == null) {
						return result(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
					}
					inventory.addPurchase(purchase);
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuationToken));
		} catch (RemoteException e) {
			return result(IABHELPER_REMOTE_EXCEPTION, e.toString());
		} catch (JSONException e) {
			return result(IABHELPER_BAD_RESPONSE, e.toString());
		}
		return result(BILLING_RESPONSE_RESULT_OK, "Inventory read.");
	}

	/** The purchase, or null when its signature does not verify against the public key. */
	private Purchase verifiedPurchase(String purchaseData, String signature) throws JSONException {
		if (purchaseData == null || signature == null) {
			return null;
		}
		try {
			// The key is decoded and parsed again on each call, so nothing from an earlier check
			// is reused.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			verifier.update(purchaseData.getBytes());
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return null;
			}
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logDebug("Signature check failed: " + e);
			return null;
		}
		// The Purchase is built only after verification succeeds. Its JSONException goes to the
		// caller.
		return new Purchase(purchaseData);
	}

	private static int responseCode(Bundle bundle) {
		// A null bundle or an absent code both fall through as 0.
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// The value is read as a Number, so an Integer or a Long in the bundle both convert.
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}

	private IabResult result(int response, String message) {
		IabResult result = new IabResult(response, message);
		logDebug(result.toString());
		return result;
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
