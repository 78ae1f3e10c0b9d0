/*
 * Gives Unity code a loading spinner and modal dialogs, all built on the UI thread. StartLoading
 * and EndLoading share m_pPrgressDialog, which holds the one open spinner between them. The two
 * dialog methods show one, two or three buttons depending on which labels are non-empty. Each
 * reports a click back through UnitySendMessage to the named object and method as the button
 * number, and the text dialog adds a newline and the typed text. m_bClick is cleared by each new
 * dialog and set by the first click, so a dialog sends at most one message.
 */
package jp.velsaren.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

public class AlertDialogPlugin {

	/**
	 * Cleared whenever any dialog is shown and set by the first button press; as one static flag
	 * it is not tied to a single dialog.
	 */
	public static boolean m_bClick	= false;
	/**
	 * Non-null only while a spinner made by StartLoading is open. EndLoading dismisses it and
	 * resets it to null, so the next StartLoading builds a new one.
	 */
	public static ProgressDialog m_pPrgressDialog = null;

	// ローディング開始
	public static void StartLoading(final Activity activity, final String strTitle, final String strMessage) {
		// The check runs on the UI thread, where the dialog is assigned and EndLoading clears it, so
		// two quick calls show one dialog.
		// UnityではUIスレッド以外からUIは触ってはいけません。
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_pPrgressDialog == null) {
					m_pPrgressDialog = new ProgressDialog(activity);
					m_pPrgressDialog.setTitle(strTitle);
					m_pPrgressDialog.setMessage(strMessage);
					m_pPrgressDialog.setIndeterminate(false);
					m_pPrgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					m_pPrgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_pPrgressDialog.setMax(100);
					m_pPrgressDialog.incrementProgressBy(30);
					m_pPrgressDialog.incrementSecondaryProgressBy(70);
					// Not cancelable, so the back key and outside taps leave the spinner open
					// until EndLoading runs.
					m_pPrgressDialog.setCancelable(false);
					// ダイアログを表示
					m_pPrgressDialog.show();
				}// if
			}
		});
	}// StartLoading

	// ローディング終了
	public static void EndLoading() {
		// Runs on the UI thread after any StartLoading still waiting there, so that dialog is closed.
		Runnable end = new Runnable() {
			public void run() {
				if (m_pPrgressDialog != null) {
					m_pPrgressDialog.dismiss();
					m_pPrgressDialog = null;
				}// if
			}
		};
		// On the main thread the dismissal runs at once; from any other thread it is posted to the
		// main looper, so the dialog is always touched on the UI thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			end.run();
		} else {
			new Handler(Looper.getMainLooper()).post(end);
		}
	}// EndLoading

	// ダイアログ表示関数
	public static void ShowAlertDialog(final Activity activity,
			final String strTitle, final String strMessage,
			final String sCallbackObjectName, final String sCallbackFuncName,
			final String strBtn1, final String strBtn2, final String strBtn3) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				m_bClick	= false;
				// The builder is made non-cancelable below, so the back key cannot close the
				// dialog and the buttons are the way out.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				// タイトル・メッセージを設定
				builder.setTitle(strTitle).setMessage(strMessage).setCancelable(false);

				// Three non-empty labels give three buttons; if only the first two are non-empty,
				// two; otherwise one button labelled strBtn1. For example, (OK, empty, Cancel)
				// fails both tests and shows only OK.
				if (!"".equals(strBtn1) && !"".equals(strBtn2) && !"".equals(strBtn3)) {

					builder.setPositiveButton(strBtn1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The first press sets the shared flag and sends this button's number.
							// Later presses while the flag is set send nothing.
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(sCallbackObjectName,sCallbackFuncName, "1");
								dialog.dismiss();
							}
						}
					});

					builder.setNeutralButton(strBtn2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(sCallbackObjectName,sCallbackFuncName, "2");
								dialog.dismiss();
							}
						}
					});

					builder.setNegativeButton(strBtn3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(sCallbackObjectName,sCallbackFuncName, "3");
								dialog.dismiss();
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();

				} else if (!"".equals(strBtn1) && !"".equals(strBtn2)) {

					builder.setPositiveButton(strBtn1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(
										sCallbackObjectName, sCallbackFuncName,
										"1");
								dialog.dismiss();
							}
						}
					});

					builder.setNeutralButton(strBtn2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(
										sCallbackObjectName, sCallbackFuncName,
										"2");
								dialog.dismiss();
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();

				} else {

					builder.setPositiveButton(strBtn1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// OKが押された時の処理
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(
										sCallbackObjectName, sCallbackFuncName,
										"1");
								dialog.dismiss();
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}// void run
		});// runOnUiThread
	}

	// テキスト付きダイアログ表示関数
	public static void ShowTextDialog(final Activity activity,
			final String strTitle, final String strMessage,
			final String sCallbackObjectName, final String sCallbackFuncName,
			final String strBtn1, final String strBtn2, final String strBtn3,
			final String strDefaultText, final int iLen) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				m_bClick	= false;
				
				// テキスト入力用
				final EditText editText = new EditText(activity.getApplicationContext());
				editText.setText(strDefaultText);
				editText.setMaxLines(1);
				// The filter is set after setText, so a default text longer than iLen is kept
				// whole; only later typing is capped at iLen characters.
				InputFilter[] filter={new InputFilter.LengthFilter(iLen)};
				editText.setFilters(filter);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);

				// ダイアログ生成
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// タイトル・メッセージを設定
				builder.setTitle(strTitle).setView(editText).setMessage(strMessage).setCancelable(false);

				// The same label tests as in ShowAlertDialog choose the number of buttons here.
				if (!"".equals(strBtn1) && !"".equals(strBtn2) && !"".equals(strBtn3)) {

					builder.setPositiveButton(strBtn1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// OKが押された時の処理
							if( !m_bClick )
							{
								m_bClick	= true;
								// The text is read at click time, so edits are included, and is
								// sent after the number and a newline: typing abc and pressing
								// this button sends 1, a newline, then abc.
								UnityPlayer.UnitySendMessage(
										sCallbackObjectName, sCallbackFuncName,
										"1" + "\n" + editText.getText().toString());
								dialog.dismiss();
							}
						}
					});

					builder.setNeutralButton(strBtn2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// NuetralButtonが押された時の処理
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(
										sCallbackObjectName, sCallbackFuncName,
										"2" + "\n" + editText.getText().toString());
								dialog.dismiss();
							}
						}
					});

					builder.setNegativeButton(strBtn3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// CANCELが押された時の処理
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(
										sCallbackObjectName, sCallbackFuncName,
										"3" + "\n" + editText.getText().toString());
								dialog.dismiss();
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();

				} else if (!"".equals(strBtn1) && !"".equals(strBtn2)) {

					builder.setPositiveButton(strBtn1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// OKが押された時の処理
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(
										sCallbackObjectName, sCallbackFuncName,
										"1" + "\n" + editText.getText().toString());
								dialog.dismiss();
							}
						}
					});

					builder.setNeutralButton(strBtn2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// NuetralButtonが押された時の処理
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(
										sCallbackObjectName, sCallbackFuncName,
										"2" + "\n" + editText.getText().toString());
								dialog.dismiss();
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// Single-button case: a press sends 1 with the text, in the same format as
					// above.
					builder.setPositiveButton(strBtn1, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// OKが押された時の処理
							if( !m_bClick )
							{
								m_bClick	= true;
								UnityPlayer.UnitySendMessage(
										sCallbackObjectName, sCallbackFuncName,
										"1" + "\n" + editText.getText().toString());
								dialog.dismiss();
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}// void run
		});// runOnUiThread
	}
}
