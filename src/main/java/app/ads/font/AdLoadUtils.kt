/*
 * Gathers helpers for building typefaces from streams, resources and font lists, for checking a
 * component dependency graph, for waiting on a list of timeout nodes, and for running an ad slot's
 * load-and-show cycle. On the ad path, loadNext checks the slot and then calls tryLoadAdAt at
 * index zero. tryLoadAdAt walks the slot's sorted configs until one yields a loader. showAdInView
 * removes a loaded ad, shows it and calls loadNext again. The AdSlot fields configs, loadedAds,
 * callback and isLoading are the state these calls share. The reflection helpers and
 * updateUserData return early while CrashShield reports a crash, and they pass caught throwables
 * to CrashShield instead of rethrowing.
 */
package app.ads.font

import adhost.AdHost
import adloader.AdApp
import adloader.AdLoader
import adloader.AdSlot
import adloader.PrimaryAdLoader
import adloader.SecondaryAdLoader

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.TextUtils
import android.view.ViewGroup

import com.clean.filecleaner.ui.ad.AdConfigDetails
import com.facebook.appevents.t_2
import com.facebook.internal.G_2
import com.facebook.w_2
import com.google.android.gms.ads.AdError
import com.google.firebase.messaging.r_2
import com.unity3d.ads.core.data.datasource.VolumeSettingsChange

import components.Component
import components.ComponentNode
import components.DependencyCycleException
import components.DependencyKey

import crash.CrashShield

import font.FontEntry
import font.FontFamilyEntry

import gate.LoadGate

import java.io.File
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.trySendBlocking

import timeout.TimeoutNode

import util.FileViewUtils

/**
 * Subclasses must implement the four abstract hooks at the end. The open typeface methods build
 * fonts by going through a temporary file.
 */
abstract class AdLoadUtils {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(variant: Int)

    /**
     * Copies the stream into a new temp file and builds the typeface from that file's path.
     * Returns null if the temp file can't be created, if the copy reports failure, or if Typeface
     * throws a RuntimeException.
     */
    open fun createFromStream(context: Context, source: InputStream): Typeface? {
        val file = FileViewUtils.createTempFile(context) ?: return null
        try {
            return if (FileViewUtils.copyStreamToFile(file, source)) {
                Typeface.createFromFile(file.path)
            } else {
                null
            }
        } catch (e: RuntimeException) {
            return null
        } finally {
            // Runs on every exit from the try, so the temp file is removed whether or not a
            // typeface was built.
            file.delete()
        }
    }

    open fun createFromResource(
        context: Context, resources: Resources, resourceId: Int, path: String?, style: Int
    ): Typeface? {
        val file = FileViewUtils.createTempFile(context) ?: return null
        try {
            // Same flow as createFromStream, except the bytes come from resourceId in the given
            // resources.
            return if (FileViewUtils.copyResourceToFile(file, resources, resourceId)) {
                Typeface.createFromFile(file.path)
            } else {
                null
            }
        } catch (e: RuntimeException) {
            return null
        } finally {
            file.delete()
        }
    }

    /**
     * Keeps the font with the lowest score and returns null for an empty array. On a tie the
     * earlier font stays, because only a strictly lower score replaces the current best.
     */
    open fun findBestFont(fonts: Array<FontEntry>, style: Int): FontEntry? {
        r6.d_2(8)
        // Only the BOLD bit selects weight 700. Every other style, including ITALIC alone, targets
        // 400.
        val targetWeight = if ((style and Typeface.BOLD) == 0) 400 else 700
        val isItalic = (style and Typeface.ITALIC) != 0
        var bestFont: FontEntry? = null
        var bestScore = Int.MAX_VALUE

        for (font in fonts) {
            // The weight gap is doubled, so any gap of 1 or more outweighs the italic penalty of
            // 1. Example with BOLD requested and italic not requested: weight 600 upright scores
            // 100*2+0=200, and weight 700 italic scores 0+1=1, so the italic 700 wins.
            val currentScore =
                abs(font.weight - targetWeight) * 2 + (if (font.italic == isItalic) 0 else 1)

            // The null check makes sure the first font is always taken as the starting best.
            if (bestFont == null || bestScore > currentScore) {
                bestScore = currentScore
                bestFont = font
            }
        }

        return bestFont
    }

    companion object {

        /**
         * Throws if a single-value type has several providers or if the
         * dependency graph contains a cycle.
         */
        @JvmStatic
        fun resolveDependencyGraph(dependencies: ArrayList<Component>) {
            // Groups component nodes by DependencyKey, which pairs a provided point with a flag
            // for whether the point can have several providers.
            val nodesByPoint =
                HashMap<DependencyKey, HashSet<ComponentNode>>(dependencies.size)

            for (component in dependencies) {
                val node = ComponentNode(component)
                for (point in component.providedTypes) {
                    // Type 0 marks a single-value provider, and its key carries false. Providers
                    // of any other type share the key carrying true, so many of them can sit under
                    // one point.
                    val isSingleValue = component.type == 0
                    val key = DependencyKey(point, !isSingleValue)
                    if (!nodesByPoint.containsKey(key)) {
                        nodesByPoint[key] = HashSet()
                    }
                    val providers = nodesByPoint[key]!!
                    // A second provider for a single-value key throws. Under multi-value keys
                    // providers simply accumulate in the set.
                    if (providers.isNotEmpty() && isSingleValue) {
                        throw IllegalArgumentException("Multiple components provide $point.")
                    }
                    providers.add(node)
                }
            }

            // Second pass, adding edges. For each dependency the key's flag is whether kind equals
            // 2. Every provider under that key is added to the node's dependsOn, and the node is
            // added to that provider's dependents.
            for (nodes in nodesByPoint.values) {
                for (depNode in nodes) {
                    val deps = depNode.component.dependencies
                    for (dep in deps) {
                        // Dependencies with a non-zero injection value get no edge, so they can
                        // never be part of a reported cycle.
                        if (dep.injection != 0) continue
                        val key = DependencyKey(dep.target, dep.kind == 2)
                        // A dependency that no component provides is skipped here rather than
                        // reported.
                        val providers = nodesByPoint[key] ?: continue
                        for (dependencyNode in providers) {
                            depNode.dependsOn.add(dependencyNode)
                            dependencyNode.dependents.add(depNode)
                        }
                    }
                }
            }

            // A component that provides several points has its one node stored under each of those
            // keys. The set keeps that node only once.
            val allNodes = HashSet<ComponentNode>()
            for (nodes in nodesByPoint.values) {
                allNodes.addAll(nodes)
            }

            // Roots are nodes that no other node depends on.
            val roots = HashSet<ComponentNode>()
            for (node in allNodes) {
                if (node.dependents.isEmpty()) {
                    roots.add(node)
                }
            }

            // Repeatedly removes a root and detaches it from each of its dependencies. Any
            // dependency whose dependents set becomes empty turns into a root, so every node not
            // on or behind a cycle is counted exactly once.
            var processed = 0
            while (roots.isNotEmpty()) {
                val next = roots.iterator().next()
                roots.remove(next)
                ++processed

                for (dependencyNode in next.dependsOn) {
                    dependencyNode.dependents.remove(next)
                    if (dependencyNode.dependents.isEmpty()) {
                        roots.add(dependencyNode)
                    }
                }
            }

            // Example: if A depends on B and B depends on A, both nodes keep a dependent, no root
            // exists, and processed stays 0 against a size of 2, so the exception lists A and B.
            if (processed != dependencies.size) {
                val cycle = ArrayList<Any>()
                for (node in allNodes) {
                    // Lists the nodes that, after the pass, still have both a remaining dependent
                    // and a remaining dependency.
                    if (node.dependents.isNotEmpty() && node.dependsOn.isNotEmpty()) {
                        cycle.add(node.component)
                    }
                }
                throw DependencyCycleException(
                    "Dependency cycle detected: " + cycle.toTypedArray().contentToString()
                )
            }
        }

        /**
         * Returns the first node after head once its deadline has passed, and unlinks it first.
         * Returns head itself when the list stayed empty for the whole idle timeout. Otherwise it
         * waits and returns null.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeout(): TimeoutNode? {
            val node = TimeoutNode.head!!.next

            if (node == null) {
                val startNanos = System.nanoTime()
                TimeoutNode.condition.await(TimeoutNode.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                // Head is returned only if the list is still empty and at least idleTimeoutNanos
                // really elapsed. A signal, an early wake-up or a newly added node gives null
                // instead.
                return if (TimeoutNode.head!!.next == null &&
                    System.nanoTime() - startNanos >= TimeoutNode.idleTimeoutNanos
                ) {
                    TimeoutNode.head
                } else {
                    null
                }
            }

            // The deadline is compared as a difference of nanoTime values, which stays correct
            // even if nanoTime wraps. Example: with timeoutAt 5 ms ahead, this waits about 5 ms
            // and then returns null.
            val waitNanos = node.timeoutAt - System.nanoTime()
            if (waitNanos > 0L) {
                TimeoutNode.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                // Returns null even after a full wait, so the caller must call again. By then the
                // head may have changed.
                return null
            }

            TimeoutNode.head!!.next = node.next
            node.next = null
            return node
        }

        /**
         * If an ad is already loaded, this calls callback(true) at once and does not store it.
         * Otherwise the callback is stored on the slot before loading starts. If loadNext then
         * returns early, the callback is not called at that point.
         */
        @JvmStatic
        fun loadWithCallback(state: AdSlot, context: Context, callback: (Boolean) -> Unit) {
            if (state.loadedAds.isNotEmpty()) {
                callback(true)
                return
            }

            state.callback = callback

            loadNext(state, context)
        }

        @JvmStatic
        fun createIronSourceError(errorCode: Int, message: String?): AdError = AdError(
            errorCode,
            message,
            "com.google.ads.mediation.ironsource",
        )

        @JvmStatic
        fun hasPendingItems(state: AdSlot): Boolean = state.loadedAds.isNotEmpty()

        @JvmStatic
        fun createPangleError(errorCode: Int, message: String?): AdError = AdError(
            errorCode,
            message,
            "com.google.ads.mediation.pangle",
        )

        /**
         * The Activity check runs first, so a non-Activity context with a missing ID gets error
         * 102 rather than 101. TextUtils.isEmpty counts a null ID as empty. Returns null when both
         * checks pass.
         */
        @JvmStatic
        fun checkIronSourceParams(context: Context, instanceId: String?): AdError? {
            if (context !is Activity) {
                return AdError(
                    102,
                    "IronSource requires an Activity context to load ads.",
                    "com.google.ads.mediation.ironsource",
                )
            }

            if (TextUtils.isEmpty(instanceId)) {
                return AdError(
                    101,
                    "Missing or invalid instance ID.",
                    "com.google.ads.mediation.ironsource",
                )
            }

            return null
        }

        /**
         * Replaces the slot's configs in place, and a null items list leaves them empty. The list
         * is then sorted with the comparator from C3.j(17), and tryLoadAdAt tries configs in that
         * order starting from index 0.
         */
        @JvmStatic
        fun setSortedItems(state: AdSlot, items: List<AdConfigDetails>?) {
            val ads = state.configs
            ads.clear()
            if (items != null) {
                ads.addAll(items)
            }
            ads.sortWith(C3.j(17))
        }

        @JvmStatic
        fun createError(errorCode: Int, message: String?): AdError {
            return AdError(errorCode, message, "")
        }

        @JvmStatic
        fun tryLoadAdAt(state: AdSlot, context: Context, index: Int) {
            // Running past the end of the configs ends the chain: callback(false) is invoked and
            // isLoading is cleared, so a later loadNext can start again.
            val details = state.configs.getOrNull(index)
            if (details == null) {
                state.callback?.invoke(false)
                state.isLoading = false
                return
            }

            // A platform that matches neither branch gets no loader.
            val loader: AdLoader? = when (details.getPlatform()) {
                M5.b_2.d(byteArrayOf(), byteArrayOf()) -> PrimaryAdLoader(state.slotId, details)
                M5.b_2.d(byteArrayOf(), byteArrayOf()) -> SecondaryAdLoader(state.slotId, details)
                else -> null
            }

            // Fall through to the next configured platform
            if (loader == null) {
                // Each skipped config adds one level of recursion. Example: with configs
                // [unmatched, matched], index 0 is skipped and index 1 loads.
                tryLoadAdAt(state, context, index + 1)
                return
            }

            // isLoading stays true while the loader runs. The listener passed to load is built
            // from the slot, the loader, the config, the index and the context.
            loader.load(context, m3.k(state, loader, details, index, context, 1))
        }

        @JvmStatic
        fun loadNext(state: AdSlot, context: Context) {
            val items = state.configs
            val listAds = state.loadedAds

            // None of the early returns in this method invoke the slot callback.
            if (items.isEmpty()) return
            if (LoadGate.isBlocked(AdApp.instance())) return

            // Drop the first loaded ad if it has expired
            runCatching {
                listAds.firstOrNull()?.takeIf { it.isExpired() }?.also(listAds::remove)
            }

            // A new load starts only when no loaded ad remains and no load is already running.
            if (listAds.isNotEmpty()) return
            if (state.isLoading) return

            // The flag is set before loading starts, so a second call made during the load returns
            // at the check above.
            state.isLoading = true
            tryLoadAdAt(state, context, 0)
        }

        @JvmStatic
        fun observeVolumeChange(storage: SendChannel<VolumeSettingsChange>, change: VolumeSettingsChange) {
            // trySendBlocking blocks the calling thread until the channel accepts the change or
            // fails. Its result is discarded.
            storage.trySendBlocking(change)
        }

        /**
         * Returns the file `tempName.temp` inside [cacheDir], creating the directory if needed.
         */
        @JvmStatic
        fun getTempFile(cacheDir: String, tempName: String): File {
            return getFile(cacheDir, tempName + ".temp")
        }

        /**
         * A plain file sitting at cacheDir is deleted so the directory can be created in its
         * place. Only the directory is created here, and the returned File may not exist yet.
         */
        @JvmStatic
        fun getFile(cacheDir: String, tempName: String): File {
            val dir = File(cacheDir)
            if (dir.isFile) {
                dir.delete()
            }
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return File(dir, tempName)
        }

        /**
         * Hashes each value and merges it into the stored data, keeping at most
         * five values per key, then persists the result.
         */
        @JvmStatic
        fun updateUserData(userData: HashMap<String, String>) {
            // Skips all work while CrashShield marks t_2 as crashing.
            if (CrashShield.isCrashing(t_2::class.java)) {
                return
            }
            try {
                val store = t_2.a
                if (!t_2.c.get()) {
                    store.b()
                }
                val hashedData = t_2.e
                for ((key, rawValue) in userData) {
                    // The trim removes every character with code at or below a space, which
                    // includes control characters as well as whitespace.
                    val value = rawValue.trim { it <= ' ' }
                    val hashedValue = G_2.O(store.c(key, value))
                    // Merging a stored list: a hashed value already in the list leaves this key
                    // unchanged. Fewer than five entries get the new value appended, so "a,b" plus
                    // c becomes "a,b,c".
                    if (hashedData.containsKey(key)) {
                        val prev = hashedData[key]
                        val arrPrev: Array<String> =
                            prev?.let { Regex(",").split(it).toTypedArray() } ?: arrayOf()
                        val arrPrevSet = mutableSetOf(*arrPrev)
                        if (arrPrevSet.contains(hashedValue)) {
                            continue
                        }
                        val sb = StringBuilder()
                        // arrPrev is empty only when the stored value is null.
                        if (arrPrev.isEmpty()) {
                            sb.append(hashedValue)
                        } else if (arrPrev.size >= 5) {
                            for (i in 1 until 5) {
                                sb.append(arrPrev[i])
                                sb.append(",")
                            }
                            sb.append(hashedValue)
                            arrPrevSet.remove(arrPrev[0])
                        } else {
                            sb.append(prev)
                            sb.append(",")
                            sb.append(hashedValue)
                        }
                        hashedData[key] = sb.toString()
                    } else {
                        hashedData[key] = hashedValue
                    }
                }
                // The whole map is serialized and handed to execute. A throwable raised while
                // submitting it is reported to CrashShield under store, and the outer catch does
                // not see it.
                val serialized = G_2.H(hashedData)
                if (CrashShield.isCrashing(store)) {
                    return
                }
                try {
                    w_2.c().execute(T3.d_2(serialized, 1))
                } catch (e: Throwable) {
                    CrashShield.handleThrowable(store, e)
                }
            } catch (e: Throwable) {
                CrashShield.handleThrowable(t_2::class.java, e)
            }
        }

        /**
         * Shows a loaded ad in [container] and starts loading the next one.
         */
        @JvmStatic
        fun showAdInView(
            state: AdSlot,
            layout: AdHost,
            container: ViewGroup,
            adsBID: String,
            callback: (AdLoader) -> Unit
        ) {
            // Loaded ads of any other loader type are removed without being shown and without
            // calling callback.
            if (state.loadedAds.isEmpty()) return
            val loadedAd = state.loadedAds.removeFirstOrNull() ?: return

            when (loadedAd) {
                is PrimaryAdLoader -> {
                    loadedAd.adsBid = adsBID
                    FileViewUtils.showAd(loadedAd, layout, container)
                    callback.invoke(loadedAd)
                }

                is SecondaryAdLoader -> {
                    loadedAd.adsBid = adsBID
                    FileViewUtils.showAd(loadedAd, layout, container)
                    callback.invoke(loadedAd)
                }
            }

            // The slot callback is replaced before refilling, so the earlier loadWithCallback
            // caller is not notified again by the next load.
            state.callback = m3.l_2.h
            // layout is passed as the Context for the next load.
            loadNext(state, layout)
        }

        /**
         * Looks up a class by name.
         *
         * @param className name of class. Ex: java.lang.String
         * @return the class, or null if it does not exist
         */
        @JvmStatic
        fun loadClassSafely(className: String?): Class<*>? {
            if (CrashShield.isCrashing(AdLoadUtils::class.java)) {
                return null
            }
            try {
                var thisClass: Class<*>?
                try {
                    // A null className makes !! throw a NullPointerException. The outer catch
                    // reports it to CrashShield; it is not treated as a class that was not found.
                    thisClass = Class.forName(className!!)
                } catch (exception: ClassNotFoundException) {
                    thisClass = null
                }
                return thisClass
            } catch (e: Throwable) {
                CrashShield.handleThrowable(AdLoadUtils::class.java, e)
                return null
            }
        }

        /**
         * Get a public method from target
         * Return Null if method does not exist
         *
         * @param targetClass Class to look the method up in
         * @param methodName The method name
         * @param parameterTypes Argument type
         * @return the method, or null
         */
        @JvmStatic
        fun getPublicMethodSafely(
            targetClass: Class<*>?, methodName: String?, vararg parameterTypes: Class<*>?
        ): Method? {
            if (CrashShield.isCrashing(AdLoadUtils::class.java)) {
                return null
            }
            try {
                var methodName1: Method?
                try {
                    // getMethod finds only public methods, including inherited ones. A null class
                    // or name is reported to CrashShield rather than returning quietly.
                    methodName1 = targetClass!!.getMethod(methodName!!, *parameterTypes)
                } catch (exception: NoSuchMethodException) {
                    methodName1 = null
                }
                return methodName1
            } catch (e: Throwable) {
                CrashShield.handleThrowable(AdLoadUtils::class.java, e)
                return null
            }
        }

        /**
         * Get a declared method from target
         * Return Null if method does not exist
         *
         * @param targetClass Class fetches the hidden method
         * @param methodName The method name
         * @param parameterTypes Argument type
         * @return the method, or null
         */
        @JvmStatic
        fun getDeclaredMethodSafely(
            targetClass: Class<*>?, methodName: String?, vararg parameterTypes: Class<*>?
        ): Method? {
            if (CrashShield.isCrashing(AdLoadUtils::class.java)) {
                return null
            }
            try {
                var methodName1: Method?
                try {
                    // getDeclaredMethod finds methods of any visibility, but only those declared
                    // on targetClass itself, not inherited ones.
                    methodName1 = targetClass!!.getDeclaredMethod(methodName!!, *parameterTypes)
                } catch (exception: NoSuchMethodException) {
                    methodName1 = null
                }
                return methodName1
            } catch (e: Throwable) {
                CrashShield.handleThrowable(AdLoadUtils::class.java, e)
                return null
            }
        }

        /**
         * Invoke the method with argument
         * Return Null if the invocation fails
         *
         * @param cast Class the instance is cast to when it is not null
         * @param method Method to invoke
         * @param instance The object the underlying method is invoked from.
         * @param args The arguments used for the method call.
         * @return Return varies, depending on value of method. If error, return null
         */
        @JvmStatic
        fun invokeMethodSafely(
            cast: Class<*>, method: Method, instance: Any?, vararg args: Any?
        ): Any? {
            if (CrashShield.isCrashing(AdLoadUtils::class.java)) {
                return null
            }
            try {
                // A null instance is passed straight through, which is how a static method is
                // invoked.
                var newCast: Any? = instance
                if (instance != null) {
                    // An instance that is not of type cast throws ClassCastException, which is
                    // reported to CrashShield by the outer catch.
                    newCast = cast.cast(instance)
                }

                try {
                    // An access failure, or an exception thrown inside the invoked method, returns
                    // null without being reported to CrashShield.
                    return method.invoke(newCast, *args)
                } catch (e: IllegalAccessException) {
                } catch (e: InvocationTargetException) {
                }
                return null
            } catch (e: Throwable) {
                CrashShield.handleThrowable(AdLoadUtils::class.java, e)
                return null
            }
        }
    }

    /**
     * Abstract hooks that each subclass must implement. This class never calls any of them itself.
     */
    abstract fun createFromFontInfo(
        context: Context?, fontInfo: FontFamilyEntry?, resources: Resources?, id: Int
    ): Typeface?

    abstract fun createFromFontFamily(context: Context?, families: Array<FontEntry>, style: Int): Typeface?

    abstract fun onMessageReceived(message: r_2?)

    abstract fun onFailure(e: Throwable)
}
