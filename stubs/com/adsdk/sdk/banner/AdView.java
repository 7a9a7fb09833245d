// Plain stand-in for the ad SDK's banner AdView, which can't be had here. No network: once on screen it
// loads for any non-empty publisher id, and the request URL is never called.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

public class AdView extends View {

	private final String publisherId;
	private AdListener listener;
	private int width;
	private int height;

	public AdView(Context context, String requestURL, String publisherId, boolean animation, boolean includeLocation) {
		super(context);
		this.publisherId = publisherId;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.adClicked();
			}
		});
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener == null)
			return;
		if (publisherId == null || publisherId.isEmpty())
			listener.noAdFound();
		else
			listener.adLoadSucceeded(new Ad());
	}
}
