// Stand-in for an AppLovin SDK internal ad view type.
package com.applovin.impl.adview

class a_2
