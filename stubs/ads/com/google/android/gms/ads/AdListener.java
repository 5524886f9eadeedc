/*
 * Stand-in for the ad service's AdListener (the real ad library is not served here): only the
 * member that the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
