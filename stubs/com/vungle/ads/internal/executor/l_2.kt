// Stand-in for a Vungle SDK executor type.
package com.vungle.ads.internal.executor

class l_2
