/*
 * Launches the CARMIntent activity, handing it ad slot IDs, keys, a user ID and back-button
 * styling as intent extras, then closes itself. The only shared state is the static user ID, which
 * SetUserID sets before the activity is started.
 */
package jp.velsaren.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;

import jp.co.CAReward_Media.CARMIntent;

//------------------------------------------------------------------------------
public class OpenWall extends Activity
{
	
	/**
	 * Sent as "user_id" whenever SetUserID has not been called first.
	 */
	static String m_strUSERID = "SAMPLE_TEST";
	
	 /**
	  * Must run before this activity starts, because onCreate reads the value once when it builds
	  * the intent.
	  */
	 public static void SetUserID( String strName )
	 {
		 // ユーザーのIDを設定する.
		 m_strUSERID = strName;
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//-----------------------------------------
		//広告枠情報を作成.
		final Intent intent = new Intent( this , CARMIntent.class );
		//広告枠ID : マイページにて広告枠UIDにて発行されているm_idパラメータを設定します。
		intent.putExtra( "m_id" , "YOUR_M_ID" );
		//広告セットID : マイページにて広告枠のm_owner_id項目に記載されているIDを設定します。
		intent.putExtra( "m_owner_id" , "YOUR_M_OWNER_ID" );
		//ユーザID : ゲームにおいてユーザを識別する一意のユーザIDを設定します。
		intent.putExtra( "user_id" , m_strUSERID );
		//サーバURL : マイページにて広告担当者から提供されたURLを設定します。 ※URLは「http://」から記入します。
		intent.putExtra( "url" , "http://ads.example/spg/spnew/YOUR_M_OWNER_ID/YOUR_M_ID/index.php" );
		//APIキー : マイページのSDK設定に記載されているapi_keyを設定します。
		intent.putExtra( "api_key" , "YOUR_API_KEY" );
		//アプリキー : マイページのSDK設定に記載されているapp_keyを設定します。
		intent.putExtra( "app_key" , "YOUR_APP_KEY" );
		//読み込み中メッセージ : 広告読み込み時に表示するメッセージを設定します。
		intent.putExtra( "loading_msg" , "読み込み中..." );
		//戻るボタン表示フラグ : SDKを閉じるための戻るボタンの表示有無を設定します。
		intent.putExtra( "show_button" , true );
		//戻るボタン表示テキスト : SDKを閉じるための戻るボタンの表示テキストを設定します。
		intent.putExtra( "button_string" , "戻る" );
		//ステータスバー背景色: 戻るボタンが配置されるステータスバー部分の背景色を設定します。
		intent.putExtra( "bk_color" , Color.BLUE );
		//戻るボタン表示位置: 設定可能な値は、左寄せが「Gravity.LEFT」、右寄せが「Gravity.RIGHT」となります。
		intent.putExtra( "button_gravity" , Gravity.RIGHT );
		
		//広告枠の広告を表示.
		startActivity( intent );
		
		// Finishing right after the launch keeps this content-less activity out of the back stack,
		// so leaving the CARMIntent screen returns to the screen beneath it.
		finish();
	}
	
	
}
