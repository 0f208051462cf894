// Stand-in for the IronSource ad info type.
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo
