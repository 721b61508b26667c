package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (the ad service is not rebuilt here). It keeps the cached ad
 * locations in memory: caching asks the delegate and reports the ad cached; showing a cached ad
 * reports it displayed (a rewarded video also reports its reward) and keeps it showing until a
 * back press closes it; showing an ad that is not cached reports a load failure.
 */
public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final String INTERSTITIAL = "interstitial:";
    private static final String REWARDED_VIDEO = "rewarded-video:";
    /** The reward of every rewarded video this stand-in serves. */
    private static final int VIDEO_REWARD = 1;

    private static ChartboostDelegate s_delegate = new ChartboostDelegate() {};
    private static CBLogging.Level s_loggingLevel = CBLogging.Level.INTEGRATION;
    private static String s_appId;
    private static final Set<String> s_cached = new HashSet<String>();
    /** The showing ad, as its cache key, or null. */
    private static String s_showing;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        s_appId = appId;
        log("Started with app id " + appId);
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        s_delegate = delegate;
    }

    public static void setActivityCallbacks(boolean automatic) {
    }

    public static void setActivityAttrs(Activity activity) {
    }

    public static void onCreate(Activity activity) {
        if (s_appId != null) {
            s_delegate.didInitialize();
        }
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        s_loggingLevel = level;
    }

    public static CBLogging.Level getLoggingLevel() {
        return s_loggingLevel;
    }

    public static void cacheInterstitial(String location) {
        if (s_delegate.shouldRequestInterstitial(location)) {
            s_cached.add(INTERSTITIAL + location);
            s_delegate.didCacheInterstitial(location);
        }
    }

    public static boolean hasInterstitial(String location) {
        return s_cached.contains(INTERSTITIAL + location);
    }

    public static void showInterstitial(String location) {
        if (!s_cached.remove(INTERSTITIAL + location)) {
            s_delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (s_delegate.shouldDisplayInterstitial(location)) {
            s_delegate.willDisplayInterstitial(location);
            s_showing = INTERSTITIAL + location;
            s_delegate.didDisplayInterstitial(location);
        }
    }

    public static void cacheRewardedVideo(String location) {
        s_cached.add(REWARDED_VIDEO + location);
        s_delegate.didCacheRewardedVideo(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return s_cached.contains(REWARDED_VIDEO + location);
    }

    public static void showRewardedVideo(String location) {
        if (!s_cached.remove(REWARDED_VIDEO + location)) {
            s_delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (s_delegate.shouldDisplayRewardedVideo(location)) {
            s_delegate.willDisplayVideo(location);
            s_showing = REWARDED_VIDEO + location;
            s_delegate.didDisplayRewardedVideo(location);
            // The reward comes at once on display, with no video played; the SDK reports
            // completion only after the video ends.
            s_delegate.didCompleteRewardedVideo(location, VIDEO_REWARD);
        }
    }

    /** Closes the showing ad and returns true, or returns false when none is showing. */
    public static boolean onBackPressed() {
        String showing = s_showing;
        if (showing == null) {
            return false;
        }
        s_showing = null;
        if (showing.startsWith(INTERSTITIAL)) {
            String location = showing.substring(INTERSTITIAL.length());
            s_delegate.didCloseInterstitial(location);
            s_delegate.didDismissInterstitial(location);
        } else {
            String location = showing.substring(REWARDED_VIDEO.length());
            s_delegate.didCloseRewardedVideo(location);
            s_delegate.didDismissRewardedVideo(location);
        }
        return true;
    }

    private static void log(String message) {
        if (s_loggingLevel != CBLogging.Level.NONE) {
            Log.i(TAG, message);
        }
    }
}
