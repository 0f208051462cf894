/*
 * Combines four sets of support flags into one value by bitwise OR.
 */
package capabilities

object FormatSupport {
    /** The support flags in one value. */
    @JvmStatic
    fun create(format: Int, adaptive: Int, tunneling: Int, hardware: Int) = format or adaptive or tunneling or hardware
}
