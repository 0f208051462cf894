// Stand-in for a Vungle SDK utility type.
package com.vungle.ads.internal.util

class y_2
