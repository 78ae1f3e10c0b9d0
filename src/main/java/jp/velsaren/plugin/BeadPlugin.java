package jp.velsaren.plugin;

import android.app.Activity;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import jp.beyond.bead.Bead;

/**
 * Unity-facing wrapper around a Bead exit ad; finish sends "1" and cancel sends "2" to the Unity
 * callback.
 */
public class BeadPlugin 
{
	static Activity m_sActivity	= null;
	static Bead m_pBead = null;
	
	public static void Create(final Activity sActivity, final String strKey, final String sCallbackObjectName, final String sCallbackFuncName) 
	{
		m_sActivity = sActivity;
		sActivity.runOnUiThread(new Runnable() 
	    {
	        public void run()
	        {
				// Each Create builds a new instance and replaces m_pBead, so Disp always works on
				// the latest one.
				m_pBead = Bead.createExitInstance(strKey);
		    	m_pBead.setOnFinishClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 終了ボタンClick
						UnityPlayer.UnitySendMessage(
								sCallbackObjectName, sCallbackFuncName,
								"1");
					}
		    	});
		    	m_pBead.setOnCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// キャンセルボタンClick
						UnityPlayer.UnitySendMessage(
								sCallbackObjectName, sCallbackFuncName,
								"2");
					}
		    	});
		    	
		    	m_pBead.requestAd(m_sActivity);
			}//void run()
	    });//sActivity.runOnUiThread(new Runnable()
	}//public static void Create(final Activity sActivity, final String strKey, final String sCallbackObjectName, final String sCallbackFuncName) 
	
	/**
	 * An iDisp of 0 ends the ad; any other value shows it. Create must run first, since
	 * m_sActivity and m_pBead start as null.
	 */
	public static void Disp(final int iDisp)
	{
		m_sActivity.runOnUiThread(new Runnable() 
	    {
	        public void run()
	        {
	        	
	    		if( iDisp == 0 )	m_pBead.endAd();
	    		else				m_pBead.showAd(m_sActivity);
	        }
	     });
	}//public static void Disp(final int iDisp)
	
	
}//public class BeadPlugin
