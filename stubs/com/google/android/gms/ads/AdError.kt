// Stand-in for the Google Mobile Ads SDK's error: code, message and domain.
package com.google.android.gms.ads

/**
 * Message may be null here; Google's AdError requires one.
 */
class AdError(val code: Int, val message: String?, val domain: String)
