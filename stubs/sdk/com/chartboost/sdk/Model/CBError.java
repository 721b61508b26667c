package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's error kinds (the ad service is not rebuilt here).
 */
public class CBError {
    /**
     * Holds only NO_AD_FOUND; the SDK lists many more kinds.
     */
    public enum CBImpressionError { NO_AD_FOUND }

    public enum CBClickError { INTERNAL }
}
