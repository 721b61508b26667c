package com.chartboost.sdk.Libraries;

/**
 * Stand-in for the Chartboost SDK's logging settings (the ad service is not rebuilt here).
 */
public class CBLogging {
    public enum Level { NONE, INTEGRATION, ALL }
}
