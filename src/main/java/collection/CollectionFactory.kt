/*
 * A source of fresh, empty collections, returned untyped as Any.
 */
package collection

/** Makes an empty collection of the type it was made for. */
interface CollectionFactory {
    fun createEnumSet(): Any?
}
