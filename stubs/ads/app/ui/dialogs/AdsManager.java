/*
 * Stand-in for the ad SDK behind AdsManager (interstitial ads shown every few screen changes).
 * No ad network is reachable here and the app shows no ads: this plain class keeps the calls the
 * app makes, and each of them does nothing, so the app runs the same without the SDK.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.Context;

public final class AdsManager {

    private AdsManager() {
    }

    /** The SDK would start here; there is nothing to start. */
    public static void initialize(Context context) {
    }

    /** An interstitial would be due every given number of screen changes; none is shown. */
    public static void setFrequency(int screens) {
    }

    /** A screen change, where the SDK would count towards the next interstitial. */
    public static void onNavigation(Activity activity) {
    }

    /** No ad is loaded: the stand-in has no ad to load. */
    public static void loadInterstitialAd(Activity activity) {
    }
}
