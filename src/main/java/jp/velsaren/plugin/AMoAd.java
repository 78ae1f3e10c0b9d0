/*
 * Adds one banner ad view to an activity and later shows or hides it, with both steps run on the
 * UI thread. Create stores the activity in a static field and finds the view again by a fixed id,
 * so repeat calls add nothing. Disp uses that stored activity, so Create must be called first or
 * Disp throws NullPointerException.
 */
package jp.velsaren.plugin;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import jp.co.cyberagent.AMoAdView;

public class AMoAd 
{
	static Activity m_sActivity	= null;
	static final int m_iUniqueID = 1713033991; //ユニークID

	public static void Create(final Activity sActivity, final int iPaddingY, final String strKey) 
	{
		m_sActivity = sActivity;
		sActivity.runOnUiThread(new Runnable() 
	    {
	        public void run()
	        {
	        	// 既に作成されているかチェック
	    		AMoAdView sAMoAdView	= sActivity.findViewById(m_iUniqueID);
	    		// A view already found on this activity means a repeat call, which only updates
	    		// the stored activity.
	    		if( sAMoAdView == null )
	    		{
	    			Log.d("AMoAd", "Create");
	                // 新しく Viewを作成
	                RelativeLayout	sLayout	= new RelativeLayout(sActivity);
	                sActivity.addContentView(sLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	                sLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	                
	                sAMoAdView	= new AMoAdView(sActivity);
	                sAMoAdView.setSid(strKey);						// ターゲッティングID
	                sAMoAdView.setId(m_iUniqueID);		// ユニークID
	                sAMoAdView.setPadding(0, 0, 0, iPaddingY);		// 下からの距離
	                sLayout.addView(sAMoAdView);

		            // 広告のリクエスト
		            sAMoAdView.requestFreshAd();
	    		}
	       }
	    });    
	}
	
	public static void Disp(final int iDisp)
	{
		m_sActivity.runOnUiThread(new Runnable() 
	    {
	        public void run()
	        {
	        	// Viewがあるか確認
	    		AMoAdView sAMoAdView	= m_sActivity.findViewById(m_iUniqueID);
	    		// Zero hides the ad but keeps its space; any other value, such as 2, shows it.
	    		if( sAMoAdView != null )
	    		{
	    			// 表示と非表示を切り替え
	    			if( iDisp == 0 )	sAMoAdView.setVisibility(View.INVISIBLE);
	    			else				sAMoAdView.setVisibility(View.VISIBLE);
	    		}
	        }
	     });
	}
}
