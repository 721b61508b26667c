package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost SDK's delegate (the ad service is not rebuilt here): the SDK reports
 * each step of caching, showing and closing an ad through it. Every method does nothing, or allows
 * the step, until overridden.
 */
public abstract class ChartboostDelegate {
    public void didInitialize() {}

    public boolean shouldRequestInterstitial(String location) { return true; }
    public boolean shouldDisplayInterstitial(String location) { return true; }
    public void didCacheInterstitial(String location) {}
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
    public void willDisplayInterstitial(String location) {}
    public void didDisplayInterstitial(String location) {}
    public void didDismissInterstitial(String location) {}
    public void didCloseInterstitial(String location) {}
    public void didClickInterstitial(String location) {}

    public boolean shouldDisplayRewardedVideo(String location) { return true; }
    public void didCacheRewardedVideo(String location) {}
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}
    public void willDisplayVideo(String location) {}
    public void didDisplayRewardedVideo(String location) {}
    public void didCompleteRewardedVideo(String location, int reward) {}
    public void didDismissRewardedVideo(String location) {}
    public void didCloseRewardedVideo(String location) {}
    public void didClickRewardedVideo(String location) {}

    public void didCacheInPlay(String location) {}
    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {}
    public void didFailToRecordClick(String location, CBError.CBClickError error) {}
}
