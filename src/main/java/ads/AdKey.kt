/*
 * An ad's identifying key and the callback told once it loads.
 */
package ads

/** Identifies an ad to load. */
class AdKey(@JvmField val id: String)

/** Told when an ad has loaded. */
interface AdLoadListener {
    fun onAdLoaded()
}
