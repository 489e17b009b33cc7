// Stand-in for the Chartboost ad SDK's error type (ad service, not to be had here).
package com.chartboost.sdk.Model;

public class CBError {
    /**
     * The SDK's enum has many more values than this one.
     */
    public enum CBImpressionError { NO_AD_FOUND }
}
