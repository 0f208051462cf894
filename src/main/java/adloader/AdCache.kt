/*
 * Holds loaded ad entries by id, and bundles one load's cache, key and entry.
 */
package adloader

import ads.AdKey
import adunits.AdEntry

/** Loaded ads by their key's id. */
class AdCache {
    @JvmField
    val ads: MutableMap<String, AdEntry> = HashMap()
}

/** One load: the cache it fills, the ad's key and the entry loaded. */
class LoaderState(@JvmField val cache: AdCache, @JvmField val key: AdKey, @JvmField val entry: AdEntry)
