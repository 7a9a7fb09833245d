// Plain stand-in for the ad SDK's Ad, which can't be had here: only the type MAdServe uses.
package com.adsdk.sdk;

public class Ad {
}
