package com.ixvidor.madserve;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part: starts its activity and calls MAdServe as the game's C# would,
 * printing the log. Not a test: it asserts nothing, and the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playGame() {
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		MAdServe ads = MAdServe.instance();
		ads.setPublisherId("publisher", "http://localhost/ad");
		ads.createBanner(0, 5);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		ads.hideBanner(true);
		ads.hideBanner(false);
		ads.destroyBanner();

		ads.requestInterstital("interstitial", "http://localhost/ad");
		ads.displayInterstital();
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
