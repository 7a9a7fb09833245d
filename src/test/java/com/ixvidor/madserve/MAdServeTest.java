/*
 * Robolectric tests that drive the MAdServe singleton the way the game would, then check the views
 * it adds to the activity, the dialog it shows and the messages it sends to Unity. Messages are
 * read back from the log, because UnityPlayer.UnitySendMessage logs each one under the tag
 * "Unity". Each test starts with a fresh singleton and a fresh activity. The banner helper needs a
 * publisher id set first and the main looper idled afterwards.
 */
package com.ixvidor.madserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsdk.sdk.banner.AdView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MAdServeTest {

	/**
	 * The activity built for the current test, which UnityPlayer.currentActivity also points at.
	 */
	private Activity activity;

	@Before
	public void startGame() throws Exception {
		// The singleton outlives a test within one Robolectric sandbox: each test starts a new one.
		Field instance = MAdServe.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The singleton is cleared before the activity is built, so no earlier instance is left
		// over to be used with this activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	private static List<String> unityMessages() {
		// The messages come back in the order they were logged, and each has the form
		// object.method("message").
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static List<String> sent(String... methods) {
		// For example, sent("adClicked") gives AdServeAndroidManager.adClicked(""), so tests
		// expect every callback to pass an empty message.
		return Arrays.stream(methods).map(method -> "AdServeAndroidManager." + method + "(\"\")").collect(Collectors.toList());
	}

	private AdView banner(int adSize, int alignment) {
		MAdServe ads = MAdServe.instance();
		ads.setPublisherId("publisher", "http://localhost/ad");
		ads.createBanner(adSize, alignment);
		// Idling runs any work queued to the UI thread, including the banner's load callback when
		// it is attached, before the view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The newest layout is the last child of the content view, and the banner is its only
		// child.
		RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
		return (AdView) layout.getChildAt(0);
	}

	@Test
	public void instanceIsOneAndSendsToUnity() {
		assertSame(MAdServe.instance(), MAdServe.instance());
		MAdServe.instance().adClicked();
		assertEquals(sent("adClicked"), unityMessages());
	}

	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void xlargeMediumDensityIsTablet() {
		assertTrue(MAdServe.instance().isTabletDevice());
	}

	@Test
	@Config(qualifiers = "xlarge-xxhdpi")
	public void xlargeAtOtherDensityIsNoTablet() {
		assertFalse(MAdServe.instance().isTabletDevice());
	}

	@Test
	@Config(qualifiers = "large-mdpi")
	public void smallerScreenIsNoTablet() {
		assertFalse(MAdServe.instance().isTabletDevice());
	}

	@Test
	public void bannerHasItsSizeAndAlignment() {
		AdView adView = banner(1, 6);
		// Size 1 gives 300 by 250 pixels, and alignment 6 puts the banner against the right and
		// bottom edges of its layout.
		assertEquals(300, adView.getMeasuredWidth());
		assertEquals(250, adView.getMeasuredHeight());
		RelativeLayout layout = (RelativeLayout) adView.getParent();
		assertEquals(layout.getWidth(), adView.getRight());
		assertEquals(layout.getHeight(), adView.getBottom());
	}

	@Test
	public void secondBannerReplacesFirst() {
		AdView first = banner(0, 0);
		AdView second = banner(2, 1);
		assertNull(first.getParent());
		RelativeLayout layout = (RelativeLayout) second.getParent();
		assertEquals(1, layout.getChildCount());
		// Size 2 gives a width of 728. The first banner's layout is gone, so the content view
		// holds one layout.
		assertEquals(728, second.getMeasuredWidth());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void bannerNeedsPublisherId() {
		MAdServe.instance().createBanner(0, 0);
		// Without setPublisherId, the only effect is an error logged under the tag "RatrodStudio",
		// and no layout is added.
		assertTrue(ShadowLog.getLogsForTag("RatrodStudio").stream()
				.anyMatch(item -> item.msg.equals("You cannot request a banner without first calling init!")));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void hideShowAndDestroyBanner() {
		AdView adView = banner(0, 3);
		MAdServe.instance().hideBanner(true);
		assertEquals(View.GONE, adView.getVisibility());
		MAdServe.instance().hideBanner(false);
		assertEquals(View.VISIBLE, adView.getVisibility());
		RelativeLayout layout = (RelativeLayout) adView.getParent();
		MAdServe.instance().destroyBanner();
		assertEquals(0, layout.getChildCount());
		// Destroying empties the layout and also hides it.
		assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void hideAfterDestroyFromGameThread() throws Exception {
		banner(0, 0);
		// Both calls come from a thread other than the UI thread, and the second comes after a
		// destroy. The test passes as long as idling the looper throws nothing.
		Thread game = new Thread(() -> {
			MAdServe.instance().destroyBanner();
			MAdServe.instance().hideBanner(true);
		});
		game.start();
		game.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interstitialShowsOnceLoaded() {
		MAdServe.instance().displayInterstital();
		// Displaying before any request shows nothing.
		assertNull(ShadowDialog.getLatestDialog());
		MAdServe.instance().requestInterstital("unit", "http://localhost/ad");
		MAdServe.instance().displayInterstital();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyIdFindsNoAd() {
		MAdServe ads = MAdServe.instance();
		// An empty id loads no ad, so only noAdFound is sent and display shows no dialog.
		ads.requestInterstital("", "http://localhost/ad");
		ads.displayInterstital();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(sent("noAdFound"), unityMessages());
	}

	@Test
	public void adEventsReachUnity() {
		banner(0, 0).performClick();
		MAdServe.instance().requestInterstital("unit", "http://localhost/ad");
		MAdServe.instance().displayInterstital();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		MAdServe.instance().setPublisherId("", "http://localhost/ad");
		MAdServe.instance().createBanner(0, 0);
		// Traced in order: attaching the banner loads it, the click sends adClicked, the request
		// loads, showing sends adShown, and the dismiss sends adClosed once the looper idles. The
		// empty-id banner then sends noAdFound.
		assertEquals(sent("adLoadSucceeded", "adClicked", "adLoadSucceeded", "adShown", "adClosed", "noAdFound"), unityMessages());
	}
}
