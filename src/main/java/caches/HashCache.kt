/*
 * A LinkedHashMap in insertion order that drops its eldest entry once size exceeds max.
 */
package caches

/** A map of at most [max] entries; the eldest goes first. */
class HashCache(private val max: Int) : LinkedHashMap<Any?, Any?>() {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?) = size > max
}
