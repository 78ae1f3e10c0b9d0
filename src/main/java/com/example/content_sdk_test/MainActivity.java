/*
 * Sets up a test screen for the reward and content SDKs. onCreate assigns the ACK controller's
 * static settings, reports the launch, and fills the input fields with defaults. It then starts a
 * worker thread that runs root, server-time, connection and UUID checks, lists installed packages,
 * and writes the collected text into the log view on the UI thread. The content button copies the
 * current field values into an Intent and starts CARMIntent. The fields are bound once in onCreate
 * and read later by both the worker thread and the click handler.
 */
package com.example.content_sdk_test;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jp.co.CAReward_Ack.CARController;
import jp.co.CAReward_Common.CARCheck;
import jp.co.CAReward_Media.CARMCommon;
import jp.co.CAReward_Media.CARMIntent;
import jp.velsaren.apps.misopon.R;

/**
 * コンテンツSDKテストアプリ
 */
public class MainActivity extends Activity {
	/**
	 * Bound by findViewById in onCreate and null before that; the log thread and the click handler
	 * both read their text later.
	 */
	public EditText edtOwnerId;
	public EditText edtMid;
	public EditText edtUserId;
	public EditText edtPlatformId;
	public EditText edtUrl;
	public EditText edtApiKey;
	public EditText edtAppKey;
	public EditText edtLoadingMsg;
	public EditText edtTimeout;
	public Button btnContent;
	public TextView textLog;
	
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens, even though the form is made of text
		// fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must come before the findViewById calls below, which return null until this layout is
		// inflated.
		setContentView(R.layout.main);

		// ACK-SDKの初期化
		CARController.appkey = "ack_appkey";
		CARController.cid = "cid";
		CARController.pid = "1";
		CARController.mcwait = false;
		CARController.nor = 1;
		CARController.cpi = "1";
		CARController.analytics = false;

		// Called after all the static settings above are assigned, with the application context
		// and the Intent that started this activity.
		CARController.notifyAppLaunch(this.getApplicationContext(),
				this.getIntent());

		// API 10 以上では StrictMode を緩和
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// permitAll relaxes StrictMode on the main thread; the HTTP calls below run on the log's
			// own thread.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.permitAll().build());
		}

		// edtPlatformId gets no default below, so it starts empty and is sent as the user types
		// it.
		edtPlatformId = findViewById(R.id.edtPlatformId);
		edtOwnerId = findViewById(R.id.edtOwnerId);
		edtMid = findViewById(R.id.edtMid);
		edtUserId = findViewById(R.id.edtUserId);
		edtUrl = findViewById(R.id.edtUrl);
		edtApiKey = findViewById(R.id.edtApiKey);
		edtAppKey = findViewById(R.id.edtAppKey);
		edtLoadingMsg = findViewById(R.id.edtLoadingMsg);
		edtTimeout = findViewById(R.id.edtTimeout);
		
		btnContent = findViewById(R.id.btnContent);
		textLog = findViewById(R.id.textLog);
		
		// テスト用デフォルト値
		edtOwnerId.setText("51");
		edtMid.setText("199");
		edtUserId.setText("CAR");
		edtApiKey.setText("YOUR_API_KEY");
		edtUrl.setText("http://sdk-test.example/apl/android/ameba/index.php");
		// This second setText replaces the URL set on the line above, so the field starts with
		// this one.
		edtUrl.setText("http://content-test.example:8001/spg/sp/ad/_test/beeline_smurf/index.php");
		edtAppKey.setText("YOUR_APP_KEY");
		edtLoadingMsg.setText("Now Loading...");
		edtTimeout.setText("30000");
		edtAppKey.setText("YOUR_APP_KEY");
		edtLoadingMsg.setText("Now Loading...");
		edtTimeout.setText("30000");

		// The log is built on its own thread, so the screen shows at once and the log fills in
		// when the calls below return or time out.
		new Thread(new Runnable() {
			public void run() {
				// The thread starts after the defaults above are written, so its reads see those
				// values unless a field has already been edited.
				String logStr = "";
				CARCheck car_check = new CARCheck(MainActivity.this.getApplicationContext());
				if (car_check.isSuperUserCustomized()) {
					logStr += "Root化:true\n";
				} else {
					logStr += "Root化:false\n";
				}
				logStr += "--- サーバ日時 -----\n";
				// Throws NumberFormatException if the timeout field is not a whole number, which
				// ends this thread before the log reaches the screen; the default 30000 is passed
				// unchanged to each timed call below.
				int int_timeout = Integer.parseInt(edtTimeout.getText().toString());
				CARMCommon mcomm = new CARMCommon();
				// This and the following CARMCommon calls run one after another on this thread.
				String http_date = mcomm.getHttpDate(int_timeout);
				logStr += http_date + "\n";
				logStr += "--- ajmpテスト接続 -----\n";
				String http_result = mcomm.getHttpResult(
						"http://sdk-test.example:8001/apl/android/ameba_test/aaa.html",
						int_timeout);
				logStr += http_result + "\n";

				logStr += "--- new uuid -----\n";
				String[] new_uuid = mcomm.getUuid(edtAppKey.getText().toString(),
						int_timeout);
				// Each of up to four array elements is printed only if it exists. A two-element
				// result prints new_uuid and new_uuid_dec and stops, a null element prints as the
				// text null, and a null array prints one null line.
				if (new_uuid != null && new_uuid.length > 0) {
					logStr += "new_uuid:" + String.valueOf(new_uuid[0]) + "\n";
				}
				if (new_uuid != null && new_uuid.length > 1) {
					logStr += "new_uuid_dec:" + String.valueOf(new_uuid[1]) + "\n";
				}
				if (new_uuid != null && new_uuid.length > 2) {
					logStr += "new_uuid_uuid:" + String.valueOf(new_uuid[2]) + "\n";
				}
				if (new_uuid != null && new_uuid.length > 3) {
					logStr += "new_uuid_date:" + String.valueOf(new_uuid[3]) + "\n";
				}
				if (new_uuid == null) {
					logStr += "new_uuid:null\n";
				}

				logStr += "--- HTTP uuid -----\n";
				// Uses the same index checks as the block above; the platform id is sent even when
				// its field is empty.
				String[] http_uuid = mcomm.getUuidHttp(edtOwnerId.getText().toString(),
						edtUserId.getText().toString(), edtPlatformId.getText()
								.toString(), edtAppKey.getText().toString(),
						int_timeout);
				if (http_uuid != null && http_uuid.length > 0) {
					logStr += "http_uuid:" + String.valueOf(http_uuid[0]) + "\n";
				}
				if (http_uuid != null && http_uuid.length > 1) {
					logStr += "http_uuid_dec:" + String.valueOf(http_uuid[1]) + "\n";
				}
				if (http_uuid != null && http_uuid.length > 2) {
					logStr += "http_uuid_uuid:" + String.valueOf(http_uuid[2]) + "\n";
				}
				if (http_uuid != null && http_uuid.length > 3) {
					logStr += "http_uuid_date:" + String.valueOf(http_uuid[3]) + "\n";
				}
				if (http_uuid == null) {
					logStr += "http_uuid:null\n";
				}

				logStr += "--- SharedPreferences uuid -----\n";
				// Unlike the two calls above, this one takes no timeout and looks up the stored
				// value by app key alone.
				String[] spf_uuid = mcomm.getUuidSpf(getApplicationContext(), edtAppKey
						.getText().toString());
				if (spf_uuid != null && spf_uuid.length > 0) {
					logStr += "spf_uuid:" + String.valueOf(spf_uuid[0]) + "\n";
				}
				if (spf_uuid != null && spf_uuid.length > 1) {
					logStr += "spf_uuid_dec:" + String.valueOf(spf_uuid[1]) + "\n";
				}
				if (spf_uuid != null && spf_uuid.length > 2) {
					logStr += "spf_uuid_uuid:" + String.valueOf(spf_uuid[2]) + "\n";
				}
				if (spf_uuid != null && spf_uuid.length > 3) {
					logStr += "spf_uuid_date:" + String.valueOf(spf_uuid[3]) + "\n";
				}
				if (spf_uuid == null) {
					logStr += "spf_uuid:null\n";
				}

				logStr += "--- インストール済パッケージ -----\n";
				PackageManager pm = getPackageManager();
				List<ApplicationInfo> alist = pm
						.getInstalledApplications(PackageManager.GET_META_DATA);
				// Appends one package name per line, in the order the package manager returns
				// them.
				for (ApplicationInfo app : alist) {
					logStr += app.packageName + "\n";
				}
				// Copied into a final local so the UI-thread Runnable can capture it; the view is
				// set there because views may only be touched on the UI thread.
				final String log = logStr;
				runOnUiThread(new Runnable() {
					public void run() {
						textLog.setText(log);
					}
				});
			}
		}).start();
		btnContent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reads the fields at click time, so edits made after startup are sent. The
				// timeout goes as a String here, while the log thread parsed it to an int.
				Intent intent = new Intent(MainActivity.this, CARMIntent.class);
				intent.putExtra("m_id", edtMid.getText().toString());
				intent.putExtra("m_owner_id", edtOwnerId.getText().toString());
				intent.putExtra("user_id", edtUserId.getText().toString());
				intent.putExtra("platform_id", edtPlatformId.getText().toString());
				intent.putExtra("url", edtUrl.getText().toString());
				intent.putExtra("api_key", edtApiKey.getText().toString());
				intent.putExtra("app_key", edtAppKey.getText().toString());
				intent.putExtra("loading_msg", edtLoadingMsg.getText().toString());
				intent.putExtra("timeout", edtTimeout.getText().toString());
				// These four extras are fixed, whatever the form holds: true, a Japanese label,
				// Color.BLUE and Gravity.RIGHT.
				intent.putExtra("show_button", true);
				intent.putExtra("button_string", "もどるボタン");
				intent.putExtra("bk_color", Color.BLUE);
				intent.putExtra("button_gravity", Gravity.RIGHT);
				startActivity(intent);
			}
		});
	}
}
