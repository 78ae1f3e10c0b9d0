/*
 * Bridges a Unity game to Google Play in-app billing through IabHelper, sending every result back
 * as a colon-separated string through UnitySendMessage. The game calls Init first, then Create,
 * and waits for "Init:1" before purchasing or restoring. All helper calls are posted to the UI
 * thread of the stored activity. Purchase results come back as "Buy:…" strings. A restore queries
 * the inventory, sends "Restore:Max:<count>:0", and then consumes each owned registered item,
 * which produces one "Restore:End:…" message per item. Delete disposes the helper so a later
 * Create can build a fresh one.
 */
package jp.velsaren.plugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.velsaren.billing.util.IabHelper;
import jp.velsaren.billing.util.IabResult;
import jp.velsaren.billing.util.Inventory;
import jp.velsaren.billing.util.Purchase;

public class BillingPlugin
{
	// 課金に必要な変数.////////////////////////////////////////
	public static IabHelper m_pBillingHelper = null;
	
	/**
	 * Target GameObject and method for every UnitySendMessage call, shared by data and debug log
	 * messages; both stay empty until Init runs.
	 */
	private static String m_strObjectName = "";
	private static String m_strFunctionName = "";
	private static String m_strPackageName = "";
	/**
	 * Passed unchanged to the IabHelper constructor in CreateBilling.
	 */
	private static String m_strKey = "";
	/**
	 * Gates both the "Log:" messages in SendUnity and the helper's own debug logging.
	 */
	private static boolean m_bDebug = false;
	/**
	 * Used for every runOnUiThread call and as the helper's context, so any call before Init
	 * throws on this null.
	 */
	private static Activity m_pActivity	= null;
	
	/**
	 * Fixed capacity of the registered product ID table; restore only counts and consumes IDs
	 * stored here.
	 */
	private static int M_MAX_ITEM_ID = 16;
	private static String[] m_strItemID = new String[M_MAX_ITEM_ID];
	
	//購入イベント処理
	public static IabHelper.OnIabPurchaseFinishedListener m_pPurchaseFinishedListener = null;
	
	
	/**
	 * Clears all 16 slots, so calling Init again drops every ID added earlier; it only stores
	 * settings and creates no helper.
	 */
	public static void Init( Activity sActivity , String strObjectName , String strFunctionName , String strPackage , String strKey , boolean bDebug )
	{
		// アイテムIDを空にリセット.
		for( int i = 0; i < M_MAX_ITEM_ID; i++ ) m_strItemID[i] = "";
		// アプリケーションの設定を用意して.
		m_pActivity		= sActivity;
		m_strObjectName = strObjectName;
		m_strFunctionName = strFunctionName;
		m_strPackageName = strPackage;
		m_strKey = strKey;
		m_bDebug = bDebug;
	}
	
	/**
	 * Building the helper is posted to the UI thread; the result arrives later as "Init:1" or
	 * "Init:0" from the setup listener in CreateBilling.
	 */
	public static void Create()
	{
		m_pActivity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				SendUnity("Log:runS");
				// 既にBillingHelperがあるのに無駄に再作成しない為　何もなければ作成する
				if(m_pBillingHelper == null)
				{
					SendUnity("Log:SetupBilling[start]");
					CreateBilling();
					SendUnity("Log:SetupBilling[end]");
				}
				SendUnity("Log:runE");
			}
		});
	}
	
	/**
	 * Posts disposal to the UI thread; afterwards purchase or restore calls fail on the null
	 * helper until Create runs again.
	 */
	public static void Delete()
	{
		m_pActivity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				SendUnity("Log:Delete[start]");
				DeleteBilling();
				SendUnity("Log:Delete[end]");
			}
		});
	}
	
	/**
	 * Writes the name into the first slot Init cleared. There is no duplicate check, and a 17th
	 * name is silently dropped with no log.
	 */
	public static void AddItemID( String strItemName )
	{
		for( int i = 0; i < M_MAX_ITEM_ID; i++ )
		{
			if( m_strItemID[i] == "" )
			{
				m_strItemID[i] = strItemName;
				SendUnity("Log:AddItemID["+strItemName+"]");
				break;
			}
		}
	}

	/**
	 * strItemName is the product ID passed to launchPurchaseFlow. iRequestID is the request code
	 * for the purchase activity result.
	 */
	public static void RequestPurchase( final String strItemName , final int iRequestID )
	{
		SendUnity("Log:RequestBilling[start]");
		
		m_pPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
		{
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				//処理が正常可されたか確認
				switch(result.getResponse())
				{
					// This switch only logs the code. The message sent to the game is chosen below
					// from isFailure, so codes not listed here are still reported.
					case 1 :     SendUnity("Log:Purchase[ダイアログをキャンセルしたか、戻るボタンが押された事によるキャンセル]"); break;                                 // ダイアログをキャンセルしたか、戻るボタンが押された
					case 3 :     SendUnity("Log:Purchase[課金APIのバージョンがサポート外]"); break;  // 課金APIのバージョンがサポート外
					case 4 :     SendUnity("Log:Purchase[リクエストした商品は購入出来ない]"); break;         // リクエストした商品は購入出来ない
					case 5 :     SendUnity("Log:Purchase[引数が無効、もしくは署名が不正、課金設定がGooglePlayで不備、AndroidManifestに権限の記述無し。]"); break;            // 引数が無効、もしくは署名が不正、課金設定がGooglePlayで不備、AndroidManifestに権限の記述無し。
					case 0 :     break; // 処理完了
					case 6 :     SendUnity("Log:Purchase[処理中に致命的なエラーが発生]"); break;     // 処理中に致命的なエラーが発生
					case 7 :     SendUnity("Log:Purchase[既に所有している商品に対しての購入リクエストで失敗]"); break;        // 既に所有している商品に対しての購入リクエストで失敗
					case 8 :     SendUnity("Log:Purchase[所有していない商品に対して消費行動を行おうとして失敗]"); break;    // 所有していない商品に対して消費行動を行おうとして失敗
					case -1004:  SendUnity("Log:Purchase[送信失敗]"); break;   // 送信失敗
					case -1005:  SendUnity("Log:Purchase[ユーザーキャンセル]"); break;// ユーザーキャンセル
					case -1003:  SendUnity("Log:Purchase[VERIFICATION_FAILE]"); break; // ペイロード検証の失敗
					case -1006:  SendUnity("Log:Purchase[レスポンス不明]");      break; // 不明なレスポンス
					case -1002:  SendUnity("Log:Purchase[レスポンスない]");       break; // レスポンスなしエラー
					case -1007:  SendUnity("Log:Purchase[トークン消失]");         break; // トークン消失エラー
					case -1008:  SendUnity("Log:Purchase[不明なエラー]");   break; // 不明エラー
					case -1000:  SendUnity("Log:Purchase[不明なエラー]");        break;  // 不明エラー（想定外のエラー）
					case -1001:  SendUnity("Log:Purchase[例外]");    break;  // 例外エラー
				} 
				
				//購入の成功可否
				if (result.isFailure()) 
				{                                
					// 課金の購入処理失敗
					SendUnity("Log:[Purchase]購入がキャンセルさせました！");// 購入失敗.
					// The raw response code follows, e.g. a code of 7 gives "Buy:0:7".
					SendData("Buy:0:"+String.valueOf(result.getResponse()));
				}
				else 
				{                           
					// 課金の購入処理成功
					SendUnity("Log:[Purchase][購入成功しました]");
					// Success always reports code 0. The purchase itself is not consumed here;
					// restore consumes it later.
					SendData("Buy:1:0");
				}
			}
		};

		// The runnable reads the static listener field when it runs, so it uses whichever listener
		// was stored last.
		m_pActivity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				m_pBillingHelper.launchPurchaseFlow(m_pActivity, strItemName , iRequestID , m_pPurchaseFinishedListener );
			}
		});

		// Logged right after posting, so "end" only means the launch was queued, not that the flow
		// finished.
		SendUnity("Log:RequestBilling[end]");
	}

	public static void RequestRestore()
	{
		SendUnity("Log:RequestRestore[start]");
		m_pActivity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Per IabHelper, true also fetches item details and null adds no extra SKUs; the
				// result goes to m_pGotInventoryListener.
				m_pBillingHelper.queryInventoryAsync(true,null,m_pGotInventoryListener);
				
			}
		});
		SendUnity("Log:RequestRestore[end]");
	}

	private static IabHelper.QueryInventoryFinishedListener m_pGotInventoryListener =  new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			switch( result.getResponse() )
			{
				case 1 :     SendUnity("Log:Restore[ダイアログをキャンセルしたか、戻るボタンが押された事によるキャンセル]"); break;                                 // ダイアログをキャンセルしたか、戻るボタンが押された
				case 3 :     SendUnity("Log:Restore[課金APIのバージョンがサポート外]"); break;  // 課金APIのバージョンがサポート外
				case 4 :     SendUnity("Log:Restore[リクエストした商品は購入出来ない]"); break;         // リクエストした商品は購入出来ない
				case 5 :     SendUnity("Log:Restore[引数が無効、もしくは署名が不正、課金設定がGooglePlayで不備、AndroidManifestに権限の記述無し。]"); break;            // 引数が無効、もしくは署名が不正、課金設定がGooglePlayで不備、AndroidManifestに権限の記述無し。
				case 0 :     break; // 処理完了
				case 6 :     SendUnity("Log:Restore[処理中に致命的なエラーが発生]"); break;     // 処理中に致命的なエラーが発生
				case 7 :     SendUnity("Log:Restore[既に所有している商品に対しての購入リクエストで失敗]"); break;        // 既に所有している商品に対しての購入リクエストで失敗
				case 8 :     SendUnity("Log:Restore[所有していない商品に対して消費行動を行おうとして失敗]"); break;    // 所有していない商品に対して消費行動を行おうとして失敗
				case -1004:  SendUnity("Log:Restore[送信失敗]"); break;   // 送信失敗
				case -1005:  SendUnity("Log:Restore[ユーザーキャンセル]"); break;// ユーザーキャンセル
				case -1003:  SendUnity("Log:Restore[VERIFICATION_FAILE]"); break; // ペイロード検証の失敗
				case -1006:  SendUnity("Log:Restore[レスポンス不明]");      break; // 不明なレスポンス
				case -1002:  SendUnity("Log:Restore[レスポンスない]");       break; // レスポンスなしエラー
				case -1007:  SendUnity("Log:Restore[トークン消失]");         break; // トークン消失エラー
				case -1008:  SendUnity("Log:Restore[不明なエラー]");   break; // 不明エラー
				case -1000:  SendUnity("Log:Restore[不明なエラー]");        break;  // 不明エラー（想定外のエラー）
				case -1001:  SendUnity("Log:Restore[例外]");    break;  // 例外エラー
			}
			
			if (result.isFailure()) 
            {
            	// On failure the count slot is 0 and the last field carries the response code; no
            	// End messages follow.
            	SendData("Restore:Max:0:"+String.valueOf(result.getResponse()));
            }
            else
            {
            	// 未消費のアイテム数を先に数えてから消費する
            	// アイテム数の取得
            	int iItemCount = 0;
            	int i = 0;
            	// The first pass only counts, so the game gets the total before any consume result
            	// can arrive.
            	for(i = 0; i < M_MAX_ITEM_ID; i++)
            	{
            		if( m_strItemID[i] != "" )
            		{
            			if(inventory.hasPurchase(m_strItemID[i]))
            			{
            				iItemCount++;
            			}
            		}
            	}
            	
            	// Example: with "a", "b" and "c" registered and the inventory owning "a" and "c",
            	// this sends "Restore:Max:2:0", followed later by two End messages.
            	SendData("Restore:Max:"+String.valueOf(iItemCount)+":0");
            	
            	SendUnity("Log:消費チェックS");
                //消費をチェックする
        		for(i = 0; i < M_MAX_ITEM_ID; i++)
        		{
        			if( m_strItemID[i] != "" )
        			{
        				//アイテム所有確認
        				if(inventory.hasPurchase(m_strItemID[i]))
        				{
       						SendUnity("Log:消費チェック "+m_strItemID[i]);
        					//アイテム消費処理開始する
        					m_pBillingHelper.consumeAsync(inventory.getPurchase(m_strItemID[i]),m_pConsumeFinishedListener);
        				}
        			}
        		}
        		SendUnity("Log:消費チェックE");
            }
		}
	};

	/**
	 * Handles each consume started by the restore listener and reports one End message per item,
	 * keyed by its SKU.
	 */
	static public IabHelper.OnConsumeFinishedListener m_pConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
  			switch( result.getResponse() )
  			{
  				case 1 :     SendUnity("Log:Consume[ダイアログをキャンセルしたか、戻るボタンが押された事によるキャンセル]"); break;                                 // ダイアログをキャンセルしたか、戻るボタンが押された
  				case 3 :     SendUnity("Log:Consume[課金APIのバージョンがサポート外]"); break;  // 課金APIのバージョンがサポート外
  				case 4 :     SendUnity("Log:Consume[リクエストした商品は購入出来ない]"); break;         // リクエストした商品は購入出来ない
  				case 5 :     SendUnity("Log:Consume[引数が無効、もしくは署名が不正、課金設定がGooglePlayで不備、AndroidManifestに権限の記述無し。]"); break;            // 引数が無効、もしくは署名が不正、課金設定がGooglePlayで不備、AndroidManifestに権限の記述無し。
  				case 0 :     break; // 処理完了
  				case 6 :     SendUnity("Log:Consume[処理中に致命的なエラーが発生]"); break;     // 処理中に致命的なエラーが発生
  				case 7 :     SendUnity("Log:Consume[既に所有している商品に対しての購入リクエストで失敗]"); break;        // 既に所有している商品に対しての購入リクエストで失敗
  				case 8 :     SendUnity("Log:Consume[所有していない商品に対して消費行動を行おうとして失敗]"); break;    // 所有していない商品に対して消費行動を行おうとして失敗
  				case -1004:  SendUnity("Log:Consume[送信失敗]"); break;   // 送信失敗
  				case -1005:  SendUnity("Log:Consume[ユーザーキャンセル]"); break;// ユーザーキャンセル
  				case -1003:  SendUnity("Log:Consume[VERIFICATION_FAILE]"); break; // ペイロード検証の失敗
  				case -1006:  SendUnity("Log:Consume[レスポンス不明]");      break; // 不明なレスポンス
  				case -1002:  SendUnity("Log:Consume[レスポンスない]");       break; // レスポンスなしエラー
  				case -1007:  SendUnity("Log:Consume[トークン消失]");         break; // トークン消失エラー
  				case -1008:  SendUnity("Log:Consume[不明なエラー]");   break; // 不明エラー
  				case -1000:  SendUnity("Log:Consume[不明なエラー]");        break;  // 不明エラー（想定外のエラー）
  				case -1001:  SendUnity("Log:Consume[例外]");    break;  // 例外エラー
  			}
  			
            if ( result.isSuccess() ) 
            {
                SendUnity("Log:Restore[消費成功]" + purchase.getSku());
                // The flag is 1 for a consumed item and 0 otherwise, e.g. "Restore:End:1:a".
                SendData("Restore:End:1:" + purchase.getSku() );
            }
            else
            {
            	SendUnity("Log:Restore[消費失敗]" + purchase.getSku());
           		SendData("Restore:End:0:" + purchase.getSku() );
            }
            
        }
    };

	/**
	 * Always sent, whatever the debug flag. The game tells data from logs by the leading tag
	 * ("Init", "Buy", "Restore" or "Log").
	 */
	public static void SendData( String strData )
	{
		UnityPlayer.UnitySendMessage( m_strObjectName , m_strFunctionName , strData );
	}
	
	/**
	 * Log messages go to the same receiver as data, so the game must ignore the "Log:" prefix when
	 * parsing.
	 */
	public static void SendUnity( String strData )
	{
		//プラグインのデバッグログをゲーム側に送り返す(デバッグのみ)
		if(m_bDebug == false) return;
		else				  UnityPlayer.UnitySendMessage( m_strObjectName , m_strFunctionName , strData );
	}
	
	//課金ヘルパーを作成
	private static void CreateBilling()
	{
		// Repeats Create's null check, so an existing helper is never replaced or set up twice.
		if( m_pBillingHelper == null )
		{
			m_pBillingHelper = new IabHelper(m_pActivity, m_strKey );
			m_pBillingHelper.enableDebugLogging( m_bDebug );
			//API作成準備
			m_pBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				@Override
				public void onIabSetupFinished(IabResult result) 
				{
					// Only this callback tells the game whether billing is usable; purchase and
					// restore need a successful setup.
					if (result.isFailure()) 
					{
						SendUnity("Log:CreateBilling[失敗]");
						SendData("Init:0");
					}
					else
					{
						SendUnity("Log:CreateBilling[成功]");
						SendData("Init:1");
					}
				}
			});
		}
	}
	
	//課金ヘルパーを破棄
	private static void DeleteBilling()
	{
		//■ API解放
		if (m_pBillingHelper != null)
		{
			// The field is cleared even without a helper, so Create's null check always builds a
			// fresh helper after Delete.
			m_pBillingHelper.dispose();
		}
		
		//■ APIエリアを解放
		m_pBillingHelper = null;
	}


}
