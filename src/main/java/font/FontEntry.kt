/*
 * Font data: a single font's weight and italic flag, and a font family.
 */
package font

class FontEntry(val weight: Int, val italic: Boolean)

class FontFamilyEntry
