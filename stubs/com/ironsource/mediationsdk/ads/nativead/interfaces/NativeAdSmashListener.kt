// Stand-in for the IronSource native ad listener type.
package com.ironsource.mediationsdk.ads.nativead.interfaces

interface NativeAdSmashListener
