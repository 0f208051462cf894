/*
 * Builds a dynamic proxy that implements one interface, using that interface's own class loader,
 * and forwards every call to the handler.
 */
package boundary

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object InvocationUtil {
    /** A proxy of [cls] whose calls go to [handler]. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> wrapInterface(cls: Class<T>, handler: InvocationHandler): T =
        Proxy.newProxyInstance(cls.classLoader, arrayOf(cls), handler) as T
}
