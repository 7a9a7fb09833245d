/*
 * Connects an Android ad SDK to a Unity game. A lazily created singleton finds the UnityPlayer
 * class by reflection. It shows banners in an overlay layout on the current activity, loads and
 * shows interstitials, and passes each SDK callback to Unity as a named message. Callers must call
 * setPublisherId before createBanner, and requestInterstital before displayInterstital. View
 * changes are posted with runOnUiThread, while the null checks in destroyBanner, hideBanner and
 * displayInterstital run on the calling thread.
 */
package com.ixvidor.madserve;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MAdServe implements AdListener {
	
	private static MAdServe _instance;
	/**
	 * Created once and reused for every banner; later banners are added to it again after it is
	 * detached from its old parent.
	 */
	private  RelativeLayout _layout;
	private  AdView _adView;
	private  AdManager _interstitial;
	
	private  String _adUnitId;
	private  String _adRequestURL;
	private static Class<?> _unityPlayerClass;
	/**
	 * Stays null if the reflection lookup failed, and getActivity then uses _activity instead.
	 */
	private static Field _unityPlayerActivityField;
	private static Method _unitySendMessageMethod;
	/**
	 * Set by the host code and used only when currentActivity cannot be read by reflection.
	 */
	public static Activity _activity;	
	
	/**
	 * The reflection lookups run only on the first call. A failure is logged, not thrown, and the
	 * instance is still created with the failed fields left null.
	 */
	public static MAdServe instance( ) {
		if( _instance == null ) {
			try {
				_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
				_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
				
			} catch( ClassNotFoundException e ) {
				Log.i("RatrodStudio","could not find UnityPlayer class: " + e.getMessage());
				
			} catch( NoSuchFieldException e ) {
				Log.i("RatrodStudio","could not find currentActivity field: " + e.getMessage());
				
			} catch( Exception e ) {
				Log.i("RatrodStudio","unkown exception occurred locating getActivity(): " + e.getMessage());
			}
			
			_instance = new MAdServe();
		}
		return _instance;
	}
	
	
	private static Activity getActivity() {
		
		// currentActivity is static, so the argument passed to get is ignored. If the lookup or
		// the read fails, _activity is returned and may be null.
		if (_unityPlayerActivityField != null)
			try  { return (Activity)_unityPlayerActivityField.get(_unityPlayerClass); }
			catch( Exception e ) { Log.i("RatrodStudio","error getting currentActivity: " + e.getMessage()); }
		
		return MAdServe._activity;
	}

	
	public boolean isTabletDevice()
	{
		
		Activity activity = getActivity();
		
		// Only the XLARGE size bucket counts, so a LARGE-screen device returns false whatever its
		// density.
		boolean xlarge = ((activity.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		if (xlarge)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// For example, an xlarge screen at 240 dpi (DENSITY_HIGH) gives true, while an xlarge
			// screen at 120 dpi (DENSITY_LOW) gives false. DENSITY_DEFAULT and DENSITY_MEDIUM are
			// both 160.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
			{
				return true;

			}
		}

		return false;
	}
	
	private void UnitySendMessage(String go, String m, String p)
	{
		if (_unitySendMessageMethod != null){
			try {
				// The method is static, so the receiver is null. The three strings are the target
				// object, the method name and the parameter.
				_unitySendMessageMethod.invoke(null, go, m, p);
			} catch( IllegalArgumentException e ) {
				Log.i("RatrodStudio","could not find UnitySendMessage method: " + e.getMessage());
			} catch( IllegalAccessException e ) {
				Log.i("RatrodStudio","could not find UnitySendMessage method: " + e.getMessage());
			} catch( InvocationTargetException e ) {
				Log.i("RatrodStudio","could not find UnitySendMessage method: " + e.getMessage());
			}
			
		}
		else{
			// Without UnityPlayer the message is only logged, and Unity receives nothing.
			Log.i("RatrodStudio","UnitySendMessage: " + go + ", " + m + ", " + p);	
		}
	}
	
	
	private void prepLayout( int adAlignment )
	{
		if( _layout == null )
		{
			_layout = new RelativeLayout(getActivity());
		}
		else {
		    // The layout must leave its old parent before addContentView adds it again, because a
		    // view that still has a parent cannot be added elsewhere.
		    FrameLayout parentView = (FrameLayout)_layout.getParent(); 
		    if (parentView != null)
		    { 
		        parentView.removeView(_layout); 
		    }
		}
		
		// Any adAlignment outside 0 to 6 leaves 0, so no gravity flags are set.
		int alignment = 0;

		switch(adAlignment)
		{
		//Top Left
		case 0:
			alignment = Gravity.TOP | Gravity.LEFT;
			break;

		case 1:
			alignment = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;

		case 2:
			alignment = Gravity.TOP | Gravity.RIGHT;
			break;

		case 3:
			alignment = Gravity.CENTER;
			break;

		case 4: 
			alignment = Gravity.BOTTOM | Gravity.LEFT;
			break;

		case 5:
			alignment = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;

		case 6:
			alignment = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		}
		
		Log.i("RatrodStudio","alignement set to: " + adAlignment);

		_layout.setGravity(alignment);
	}

	
	public void setPublisherId( String publisherId, String requestURL )
	{
		// Stored without checks; createBanner later tests only _adUnitId for null.
		_adUnitId = publisherId;
		_adRequestURL = requestURL;
		Log.i("RatrodStudio","setPublisherId: " + publisherId + " " + requestURL);
	}

	public void createBanner( final int adSize, final int adAlignement )
	{
		if(_adUnitId == null)
			Log.i("RatrodStudio","You cannot request a banner without first calling init!");
		else
		{
			getActivity().runOnUiThread(new Runnable() {		

				@Override
				public void run() {
					// On the UI thread, runOnUiThread runs destroyBanner's task at once, so the
					// old view is removed and _adView is cleared before the new view is built.
					if( _adView != null )
					{
						destroyBanner();
						
					}
					
					int width = 320;
					int height = 50;	
					
					// Any other adSize keeps the default 320x50.
					switch( adSize )
					{
					//Normal Banner
					case 0:
						width = 320;
						height = 50;
						break;
					
					//Med Rec	
					case 1:
						width = 300;
						height = 250;
						break;
					
					//Leader Board	
					case 2:
						width = 728;
						height = 90;
						break;
					}
					Log.i("RatrodStudio","Banner Size: "+ width +"x"+ height);
					_adView = new AdView(getActivity(),_adRequestURL,_adUnitId,true,true);
					_adView.setWidth(width);
					_adView.setHeight(height);
					// MAdServe.this sends the SDK callbacks to the listener methods below.
					_adView.setAdListener(MAdServe.this);
					
					prepLayout(adAlignement);

					_layout.addView(_adView);
					// The full-size layout is placed over the activity content, and its gravity
					// places the banner inside it.
					getActivity().addContentView(_layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					// Needed because destroyBanner leaves the reused layout GONE.
					_layout.setVisibility(View.VISIBLE);
				}
			});
			
		}
	}
	

	public void destroyBanner()
	{
		if( _adView != null ) {

			getActivity().runOnUiThread(new Runnable() {		

				@Override
				public void run() {
					// The layout is emptied and hidden but kept for the next createBanner.
					_layout.removeAllViews();
					_layout.setVisibility(View.GONE);
					_adView = null;
				}});
		}
	}

	public void hideBanner( final boolean shouldHide )
	{
		if( _adView != null ) {

			getActivity().runOnUiThread(new Runnable() {		

				@Override
				public void run() {
					// A destroy queued before this task may have cleared the banner.
					if( _adView == null )
						return;
					// Only the AdView's visibility changes; the layout around it stays as it is.
					if( shouldHide )
						_adView.setVisibility(View.GONE);
					else
						_adView.setVisibility(View.VISIBLE);
				}});
		}
	}

	public void requestInterstital( final String interstitialUnitId, final String requestURL)
	{
		getActivity().runOnUiThread(new Runnable() {		

			@Override
			public void run() {
				// The manager is built only once, so later calls reuse the first unit id and URL.
				// For example, a second call with a different id still requests ads for the first
				// id.
				if(_interstitial == null){
					_interstitial = new AdManager(getActivity(), requestURL,interstitialUnitId,true);
					_interstitial.setListener(MAdServe.this);	
				}
				_interstitial.requestAd();

			}});
	}

	public void displayInterstital()
	{
		if( _interstitial != null ){
			getActivity().runOnUiThread(new Runnable() {		

				@Override
				public void run() {
					// If the ad has not loaded yet, nothing is shown and Unity gets no message.
					if (_interstitial.isAdLoaded()){
						_interstitial.showAd();
					}
				}});
		}
	}

	/**
	 * Each callback sends only its own name, with an empty parameter, to the AdServeAndroidManager
	 * object. The ad and the completed and succeeded flags are not passed on.
	 */
	@Override
	public void adClicked() {
		Log.d("RatrodStudio", "adView: adClicked");
		UnitySendMessage("AdServeAndroidManager","adClicked","");
	}

	@Override
	public void adClosed(Ad ad, boolean completed) {
		Log.d("RatrodStudio", "adView: adClosed");
		UnitySendMessage("AdServeAndroidManager","adClosed","");
	}

	@Override
	public void adLoadSucceeded(Ad ad) {
		Log.d("RatrodStudio", "adView: adLoadSucceeded");
		UnitySendMessage("AdServeAndroidManager","adLoadSucceeded", "");
	}

	@Override
	public void adShown(Ad ad, boolean succeeded) {
		Log.d("RatrodStudio", "adView: adShown");
		UnitySendMessage("AdServeAndroidManager","adShown", "");
	}

	@Override
	public void noAdFound() {
		Log.d("RatrodStudio", "adView: noAdFound");
		UnitySendMessage("AdServeAndroidManager","noAdFound", "");
	}

}
