// Stand-in for the Audience Network ad SDK (not served here, and an ad service is not rebuilt):
// only the banner size that SampleActivity names.
package com.facebook.ads;

/**
 * Holds only this constant, with no width or height, unlike the SDK's AdSize.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
