// Plain stand-in for the ad SDK's AdListener, which can't be had here: the callbacks MAdServe overrides.
package com.adsdk.sdk;

public interface AdListener {

	void adClicked();

	void adClosed(Ad ad, boolean completed);

	void adLoadSucceeded(Ad ad);

	void adShown(Ad ad, boolean succeeded);

	void noAdFound();
}
