/*
 * A global, mutable key for cached values, starting at "default".
 */
package schemacache

/** The current key cached values are filed under. */
object KeyHolder {
    @JvmField
    var key: Any = "default"
}
