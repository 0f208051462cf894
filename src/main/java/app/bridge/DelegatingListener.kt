/*
 * Implements many callback, factory and bridge interfaces in one class. Each instance serves only
 * the roles that match the object stored in delegate, and each method casts delegate to the type
 * it needs and forwards to it. Constructors pick the role: some take a prepared delegate and kind,
 * while others build the delegate themselves, such as a dialog Uri, the app's manifest meta-data
 * bundle, a concurrent map, a cache or a thread pool. Instances share no state beyond kind and
 * delegate, so calling a method whose role does not match the delegate fails at its cast.
 */
package app.bridge

import actions.ViewActionListener
import adloader.AdCache
import adloader.LoaderState
import ads.AdKey
import ads.AdLoadListener
import adunits.AdEntry
import adunits.RewardListenerHolder
import analytics.AnalyticsConnector
import analytics.AnalyticsHandle
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import asynccodec.AsyncMediaCodecAdapterFactory
import boundary.InvocationUtil
import caches.HashCache
import capabilities.FormatSupport
import codecfactory.DefaultAdapterFactory
import collection.CollectionFactory
import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.clean.filecleaner.ui.module.player.MediaPlayBackService
import com.facebook.K_2
import com.facebook.w_2
import com.facebook.ads.AdView
import com.facebook.ads.internal.api.AdViewParentApi
import com.facebook.internal.G_2
import com.facebook.internal.x_2
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonIOException
import com.tp.adx.sdk.ui.e_2
import com.tp.adx.sdk.ui.o_2
import com.tp.vast.VastManager
import coroutines.SuspendWaiter
import crashreports.Reporter
import descriptors.Descriptor
import events.EventSink
import holders.ValueHolder
import logging.AppEventLogger
import media.Format
import media.MimeTypes
import mediacodec.AdapterConfig
import mediacodec.AdapterFactory
import mediacodec.MediaCodecAdapter
import mediation.AdCallbackHolder
import mediautil.Logger
import mediautil.Util
import pager.PagerHolder
import peers.PeerHandler
import rewarded.RewardTarget
import schemacache.KeyHolder
import settings.AppSettings
import threads.ThreadFactoryProvider
import tracking.Tracker
import webmessage.WebMessage
import webmessage.WebMessageCallback
import java.lang.reflect.InvocationHandler
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/**
 * Single delegate that serves several roles; [kind] tells which role this instance plays
 * and [delegate] holds the object it forwards to.
 */
class DelegatingListener : WebMessageListenerBoundaryInterface, OnUserEarnedRewardListener, OnCompleteListener<Any?>, EventSink, AdapterFactory, BiddingTokenCallback, AdLoadListener, PAGAppOpenAdInteractionListener, RewardItem, ViewActionListener, CollectionFactory, SessionSettingsProvider, AppEventLogger, SuccessContinuation<Any?, Any?>, AdViewParentApi, e_2 {

    /**
     * Set by every constructor and never changed afterwards; the String/Bundle, Context and
     * thread-factory constructors fix it to 27, 13 and 17. Only the Int constructor and
     * onUserEarnedReward read it.
     */
    @JvmField
    val kind: Int

    /**
     * Each method casts this to one fixed type (for example
     * WebViewProviderFactoryBoundaryInterface, SuspendWaiter or Bundle), so the constructor or
     * later assignment must store an object of the type the called method expects.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Sets only kind; delegate stays null until it is assigned through the public field.
     */
    constructor(kind: Int, dummy: Boolean) {
        this.kind = kind
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    constructor(action: String, parameters: Bundle?) {
        kind = 27
        val bundle = parameters ?: Bundle()
        // Collects the b value of every x_2 entry and checks whether action is among them; this
        // choice decides which of the two G_2.a calls builds the Uri.
        val isListedAction = x_2.values().map { it.b }.contains(action)
        // For example, with action "share", both branches put "/dialog/share" in the path and
        // encode the bundle. Only the host argument differs between the two branches.
        val url: Uri = if (isListedAction) {
            G_2.a("fb.gg", "/dialog/$action", bundle)
        } else {
            G_2.a(G_2.p(), w_2.d() + "/dialog/" + action, bundle)
        }
        delegate = url
    }

    constructor(context: Context) {
        kind = 13
        // Reads the manifest meta-data of this app's own package. It falls back to Bundle.EMPTY
        // when there is none, so readSessionsEnabled then returns null instead of failing.
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        delegate = metaData ?: Bundle.EMPTY
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 14 yields the two-level map that findValue and getOrCompute expect; every other
            // kind gets HashCache(6).
            14 -> delegate = ConcurrentHashMap<Any, Any>(1)
            else -> delegate = HashCache(6)
        }
    }

    constructor(threadFactory: ThreadFactoryProvider) {
        kind = 17
        // With zero core threads and a SynchronousQueue, each task is handed straight to a thread,
        // creating one if none is idle. The thread count is unbounded, and idle threads end after
        // 60 seconds.
        delegate = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactory)
    }

    override fun then(result: Any?): Task<Any?> {
        val task: Task<Any?>
        // A null settings result short-circuits to an already completed Task, so the chain
        // continues without sending anything.
        if (result as AppSettings? == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            task = Tasks.forResult(null)
        } else {
            val holder = delegate as ValueHolder
            // Pending reports are flushed before the coordinator sends them on the worker's
            // executor. reportsHandled is completed only after the send has been started.
            Reporter.flushPending(holder.value as Reporter)
            val reporter = holder.value as Reporter
            reporter.coordinator.sendReports(reporter.worker.executor, null)
            reporter.reportsHandled.trySetResult(null)
            task = Tasks.forResult(null)
        }
        return task
    }

    /**
     * Bridges a Task to a suspended caller. A failed task resumes with its exception, a cancelled
     * one cancels the waiter, and any other outcome resumes with task.result.
     */
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        val continuation = delegate as SuspendWaiter
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                continuation.resumeWith(Result.success(task.result))
            }
            return
        }
        continuation.resumeWith(Result.failure(exception))
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        // Goes to the view's inherited handler, not to its own override
        AdView.`access$001`(delegate as AdView, configuration)
    }

    override fun a() {}

    override fun onPostMessage(view: WebView, message: InvocationHandler, sourceOrigin: Uri, isMainFrame: Boolean, replyProxy: InvocationHandler) {
        // The message arrives as a raw InvocationHandler and must be wrapped into its boundary
        // interface before its ports or payload can be read.
        val boundaryInterfaceWebMessage = InvocationUtil.wrapInterface(WebMessageBoundaryInterface::class.java, message) as WebMessageBoundaryInterface
        val ports = boundaryInterfaceWebMessage.ports
        val portHolders = arrayOfNulls<ValueHolder>(ports.size)
        for (i in ports.indices) {
            // Each port gets its own ValueHolder wrapping the port interface. The loop fills every
            // slot, so requireNoNulls below holds, and a message without ports gives an empty
            // array.
            val portHolder = ValueHolder(2, false)
            portHolder.value = InvocationUtil.wrapInterface(WebMessagePortBoundaryInterface::class.java, ports[i]) as WebMessagePortBoundaryInterface
            portHolders[i] = portHolder
        }
        val webMessage: WebMessage?
        if (FeatureRegistry.payloadFeature.isSupported()) {
            val boundaryInterfaceWebMessagePayload = InvocationUtil.wrapInterface(WebMessagePayloadBoundaryInterface::class.java, boundaryInterfaceWebMessage.messagePayload) as WebMessagePayloadBoundaryInterface
            val payloadType = boundaryInterfaceWebMessagePayload.type
            webMessage = when (payloadType) {
                0 -> {
                    WebMessage(boundaryInterfaceWebMessagePayload.asString, portHolders.requireNoNulls())
                }
                1 -> {
                    WebMessage(boundaryInterfaceWebMessagePayload.asArrayBuffer, portHolders.requireNoNulls())
                }
                else -> {
                    // Any other payload type yields null, and the message is dropped without
                    // calling the delegate.
                    null
                }
            }
        } else {
            webMessage = WebMessage(boundaryInterfaceWebMessage.data, portHolders.requireNoNulls())
        }
        if (webMessage != null) {
            val wrapInterfaceJsReplyProxy: IsomorphicObjectBoundaryInterface = InvocationUtil.wrapInterface(JsReplyProxyBoundaryInterface::class.java, replyProxy) as JsReplyProxyBoundaryInterface
            // The reply proxy is wrapped and turned into a JsReplyProxyAdapter peer before the
            // message, origin and frame flag are handed to the delegate WebMessageCallback.
            val jsReplyProxy = wrapInterfaceJsReplyProxy.getOrCreatePeer(PeerHandler(wrapInterfaceJsReplyProxy, 1)) as JsReplyProxyAdapter
            (delegate as WebMessageCallback).onPostMessage(view, webMessage, sourceOrigin, isMainFrame, jsReplyProxy)
        }
    }

    override fun b() {}

    override fun createAdapter(config: AdapterConfig): MediaCodecAdapter {
        // The asynchronous adapter is chosen on SDK 31 and above, or on SDK 28 to 30 when the
        // service's package manager reports the named system feature. For example, SDK 29 without
        // the feature, or any SDK below 23, takes the default factory.
        return if (Util.SDK_INT >= 23 && (Util.SDK_INT >= 31 || Util.SDK_INT >= 28 && (delegate as MediaPlayBackService).packageManager.hasSystemFeature("com.amazon.hardware.tv_screen"))) {
            val trackType = MimeTypes.getTrackType(config.format.sampleMimeType)
            Logger.d("DMCodecAdapterFactory", "Creating an asynchronous MediaCodec adapter for track type " + Util.getTrackTypeString(trackType))
            AsyncMediaCodecAdapterFactory(trackType).createAdapter(config)
        } else {
            DefaultAdapterFactory(5).createAdapter(config)
        }
    }

    override fun c() {}

    /**
     * The delegate must be a ParameterizedType whose first argument is a Class. A raw type,
     * wildcard or type variable throws JsonIOException. For example, EnumSet<Color> gives an empty EnumSet of
     * Color.
     */
    override fun createEnumSet(): Any? {
        val setType = delegate as Type
        if (setType !is ParameterizedType) {
            throw JsonIOException("Invalid EnumSet type: $setType")
        } else {
            // Only the first type argument is checked, so EnumSet<Color> resolves to Color.class.
            val elementType = setType.actualTypeArguments[0]
            if (elementType !is Class<*>) {
                throw JsonIOException("Invalid EnumSet type: $setType")
            } else {
                @Suppress("UNCHECKED_CAST")
                val enumClass = elementType as Class<Nothing>
                return EnumSet.noneOf(enumClass)
            }
        }
    }

    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface {
        // The provider returned by the delegate factory is itself a raw handler and is wrapped
        // into WebViewProviderBoundaryInterface before being returned.
        val wrapInterfaceWebViewProvider = InvocationUtil.wrapInterface(WebViewProviderBoundaryInterface::class.java, (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(webView))
        return wrapInterfaceWebViewProvider as WebViewProviderBoundaryInterface
    }

    override fun d() {}

    override fun getWebViewFeatures(): Array<String> {
        return (delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    /**
     * Looks up two levels: first the descriptor in the outer map, then KeyHolder.key in the inner
     * map. It returns null if either level is missing. The outer map requires an instance built
     * with kind 14.
     */
    fun findValue(descriptor: Descriptor): Any? {
        val key = KeyHolder.key
        return (delegate as ConcurrentHashMap<*, *>)[descriptor]
            ?.let { entries ->
                val map = entries as Map<*, *>
                map[key]
            }
    }

    override fun getAmount(): Int {
        return (delegate as PAGRewardItem).rewardAmount
    }

    @Suppress("UNCHECKED_CAST")
    fun getOrCompute(descriptor: Descriptor, defaultValue: () -> Any): Any? {
        val key = KeyHolder.key
        val cached = findValue(descriptor)
        if (cached != null) return cached
        // Runs only on a cache miss. The outer entry for the descriptor is created with capacity 1
        // when absent, and the computed value is stored under the current KeyHolder.key.
        val value = defaultValue()
        val cache = delegate as ConcurrentHashMap<Any, Any>
        var entries = cache[descriptor]
        if (entries == null) {
            entries = ConcurrentHashMap<Any, Any>(1)
            cache[descriptor] = entries
        }
        (entries as MutableMap<Any, Any>)[key] = value
        return value
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return InvocationUtil.wrapInterface(StaticsBoundaryInterface::class.java, (delegate as WebViewProviderFactoryBoundaryInterface).statics) as StaticsBoundaryInterface
    }

    /**
     * Fixed list of the two web-message features this listener declares, independent of delegate.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    override fun getType(): String {
        return (delegate as PAGRewardItem).rewardName
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return InvocationUtil.wrapInterface(WebkitToCompatConverterBoundaryInterface::class.java, (delegate as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter) as WebkitToCompatConverterBoundaryInterface
    }

    /**
     * Forwards the bundle unchanged to the analytics connector under the fixed origin "clx" and
     * event name "_ae".
     */
    override fun logAppEvent(params: Bundle) {
        ((delegate as AnalyticsHandle) as AnalyticsConnector).logEvent("clx", "_ae", params)
    }

    override fun onAdClicked() {
        (delegate as AdCallbackHolder).callback?.reportAdClicked()
    }

    override fun onAdDismissed() {
        (delegate as AdCallbackHolder).callback?.onAdClosed()
    }

    /**
     * Stores the loader's entry in its cache, indexed by the id of the loader's key.
     */
    override fun onAdLoaded() {
        with(delegate as LoaderState) {
            (cache as AdCache).ads[(key as AdKey).id] = entry as AdEntry
        }
    }

    /**
     * Nothing happens when no callback is set. Otherwise the open callback fires before the
     * impression report.
     */
    override fun onAdShowed() {
        val holder = delegate as AdCallbackHolder
        holder.callback?.let { callback ->
            callback.onAdOpened()
            holder.callback!!.reportAdImpression()
        }
    }

    override fun onBiddingTokenCollected(token: String) {
        (delegate as SignalCallbacks).onSuccess(token)
    }

    /**
     * Ignores rewardItem. Kind 1 forwards to a RewardTarget's callback, and every other kind
     * forwards to a RewardListenerHolder's callback.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        when (this.kind) {
            1 -> (delegate as RewardTarget).callback.onUserEarnedReward()
            else -> (delegate as RewardListenerHolder).callback.onUserEarnedReward()
        }
    }

    /**
     * Returns null when the key is absent, so callers can tell "not configured" apart from an
     * explicit false.
     */
    fun readSessionsEnabled(): Boolean? {
        val metaData = delegate as Bundle
        return if (metaData.containsKey("firebase_sessions_enabled")) {
            metaData.getBoolean("firebase_sessions_enabled")
        } else null
    }

    /**
     * Does nothing when k is null. Otherwise the steps run in order: click-start event, click
     * callback, close event and callback on the nested listener if present, then the K_2 calls and
     * tracking, then click-end with 1. The url argument is not used.
     */
    override fun a(url: String?) {
        val listener = (delegate as o_2).k
        if (listener != null) {
            listener.outer.n?.sendClickAdStart()
            listener.outer.e?.onAdClicked()
            listener.outer.l?.k?.let { viewListener ->
                viewListener.outer.n?.sendCloseAd(0.0f, 0.0f)
                viewListener.outer.e?.onAdClosed()
            }

            K_2.a()
            K_2.f(listener.outer.d())
            val splashMgr = listener.outer
            Tracker.track(splashMgr.o, splashMgr.n, VastManager.getVastNetworkMediaUrl(splashMgr.d()))
            listener.outer.n?.sendClickAdEnd(1)
        }
    }

    /**
     * A null delegate makes this a no-op. Otherwise the keyboard is hidden using the view's window
     * token with flags 0.
     */
    fun hideKeyboard() {
        (delegate as View?)?.apply {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Non-image or null MIME types give create(0,…), and unknown image types give create(1,…). For
     * example, "image/avif" gives create(4,…) on SDK 34 but create(1,…) on SDK 33, and HEIC/HEIF
     * switch at SDK 26.
     */
    fun imageFormatFlags(fmt: Format): Int {
        val mime = fmt.sampleMimeType
        return if (mime != null && MimeTypes.isImage(mime))
            when (mime) {
                "image/jpeg", "image/png", "image/webp", "image/bmp" ->
                    FormatSupport.create(4, 0, 0, 0)
                "image/avif" -> {
                    if (Util.SDK_INT >= 34)
                        FormatSupport.create(4, 0, 0, 0)
                    else FormatSupport.create(1, 0, 0, 0)
                }
                "image/heic", "image/heif" -> {
                    if (Util.SDK_INT >= 26)
                        FormatSupport.create(4, 0, 0, 0)
                    else FormatSupport.create(1, 0, 0, 0)
                }
                else -> FormatSupport.create(1, 0, 0, 0)
            }
        else FormatSupport.create(0, 0, 0, 0)
    }

    override fun goToPreviousPage(view: View): Boolean {
        with (view as ViewPager2) {
            // The target index comes from the passed view's current item, but the page change is
            // applied to the delegate's pager.
            val previousItem = currentItem - 1
            val pager = (delegate as PagerHolder).pager as ViewPager2
            if (pager.t)
                pager.b(previousItem)
            // Reports the action as handled whether or not the pager changed page.
            return true
        }
    }
}
