/*
 * Stand-in for the ad service, which is not rebuilt here: it loads and shows no ad, so the
 * callers go on as they would when no interstitial is available.
 */
package org.melritra.graphic;

import android.app.Activity;

public class AdFactory {

	public static void loadInterstitialAd(Activity activity) {
	}
}
