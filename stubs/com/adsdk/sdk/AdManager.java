// Plain stand-in for the ad SDK's interstitial AdManager, which can't be had here. No network: an ad
// loads for any non-empty publisher id and shows as a plain full-screen dialog, and the request URL is never called.
package com.adsdk.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AdManager {

	private final Context context;
	private final String publisherId;
	private AdListener listener;
	private Ad ad;

	public AdManager(Context context, String requestURL, String publisherId, boolean includeLocation) {
		this.context = context;
		this.publisherId = publisherId;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		if (publisherId == null || publisherId.isEmpty()) {
			listener.noAdFound();
		} else {
			ad = new Ad();
			listener.adLoadSucceeded(ad);
		}
	}

	public boolean isAdLoaded() {
		return ad != null;
	}

	public void showAd() {
		final Ad shown = ad;
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(new View(context));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.adClosed(shown, true);
			}
		});
		dialog.show();
		listener.adShown(shown, true);
	}
}
