// Stand-in for the Unity Ads SDK's volume change value.
package com.unity3d.ads.core.data.datasource

class VolumeSettingsChange(val volume: Double, val muted: Boolean)
