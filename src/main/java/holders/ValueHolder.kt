/*
 * A mutable value slot tagged with a kind and a flag.
 */
package holders

/** Holds one value. */
class ValueHolder(@JvmField val kind: Int, @JvmField val flag: Boolean) {
    @JvmField
    var value: Any? = null
}
