/*
 * Each test builds a DelegatingListener around one kind of delegate (callback, holder, view,
 * context, reflective type or plain value) and asserts what its bridging method forwards or
 * returns. Calls land in the shared log, either appended by rec proxies as the method name plus
 * its argument list or written by hand-made callbacks. sdk and the try/finally blocks change
 * global state (the reported SDK level, FeatureRegistry.features, KeyHolder.key) only for one call
 * and then restore it, so later tests see the defaults.
 */
package app.bridge

import adloader.AdCache
import adloader.LoaderState
import ads.AdKey
import adunits.AdEntry
import adunits.RewardListenerHolder
import analytics.AnalyticsConnector
import analytics.AnalyticsHandle
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import boundary.InvocationUtil
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.clean.filecleaner.ui.module.player.MediaPlayBackService
import com.facebook.ads.AdView
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonIOException
import com.tp.adx.sdk.ui.ClickListener
import com.tp.adx.sdk.ui.ClickSender
import com.tp.adx.sdk.ui.SplashListener
import com.tp.adx.sdk.ui.SplashManager
import com.tp.adx.sdk.ui.o_2
import crashreports.Reporter
import descriptors.Descriptor
import holders.ValueHolder
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import media.Format
import mediacodec.AdapterConfig
import mediation.AdCallbackHolder
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import pager.PagerHolder
import rewarded.RewardTarget
import schemacache.KeyHolder
import settings.AppSettings
import threads.ThreadFactoryProvider
import webmessage.WebMessage
import webmessage.WebMessageCallback
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.EnumSet
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DelegatingListenerTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test, so each test starts with an empty log.
     */
    private val log = ArrayList<String>()
    /**
     * Only its declared type, EnumSet<TimeUnit>, is used, read by reflection in enumSet; the value
     * itself stays null.
     */
    var enums: EnumSet<TimeUnit>? = null

    /** A proxy of [c] logging each call as name + args. */
    private fun <T> rec(c: Class<T>): T = InvocationUtil.wrapInterface(c) { _, m, a -> log += m.name + (a?.toList() ?: ""); null }

    /**
     * Sets Build.VERSION.SDK_INT to n by reflection while f runs and restores the old value in
     * finally, even if f throws.
     */
    private fun <R> sdk(n: Int, f: () -> R): R {
        val old = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", n)
        try { return f() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", old) }
    }

    @Test
    fun webMessage() {
        val got = ArrayList<Pair<WebMessage, JsReplyProxyAdapter>>()
        val l = DelegatingListener(object : WebMessageCallback {
            override fun onPostMessage(view: WebView, message: WebMessage, sourceOrigin: Uri, isMainFrame: Boolean, replyProxy: JsReplyProxyAdapter) { got += message to replyProxy }
        }, 0)
        // The reply handler builds this peer from the Callable it first receives and returns it on
        // every later call, so all posts share one reply adapter.
        var peer: Any? = null
        val reply = InvocationHandler { _, _, a -> peer ?: (a[0] as Callable<*>).call().also { peer = it } }
        val port = InvocationHandler { _, _, _ -> null }
        // The message proxy's getPorts yields the port handler and getData yields plain. Any other
        // method yields a payload handler that answers getType with type and everything else with
        // v.
        val post = { type: Int, v: Any -> l.onPostMessage(WebView(ctx), InvocationHandler { _, m, _ ->
            when (m.name) { "getPorts" -> arrayOf(port); "getData" -> "plain"
                else -> InvocationHandler { _, n, _ -> if (n.name == "getType") type else v } } }, Uri.EMPTY, true, reply) }
        post(0, "s")
        FeatureRegistry.features = arrayOf("WEB_MESSAGE_ARRAY_BUFFER")
        try { post(0, "s"); post(1, byteArrayOf(7)); post(2, "x") } finally { FeatureRegistry.features = emptyArray() }
        // Four posts give three messages: plain while the feature list is empty, then s for type 0
        // and a byte array starting with 7 for type 1. The type 2 post is not delivered.
        assertEquals(listOf("plain", "s", 7.toByte()), got.map { (it.first.data as? ByteArray)?.get(0) ?: it.first.data })
        assertSame(port, Proxy.getInvocationHandler(got[0].first.ports[0].value))
        assertSame(got[0].second, got[2].second)
        assertArrayEquals(arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"), l.supportedFeatures)
    }

    /**
     * Each of the three factory getters returns a distinct handler, and the listener must return
     * proxies around those same handlers. Any other method, here getWebViewFeatures, gets the
     * array holding F.
     */
    @Test
    fun webViewProvider() {
        val h = List(3) { InvocationHandler { _, _, _ -> null } }
        val l = DelegatingListener(InvocationUtil.wrapInterface(WebViewProviderFactoryBoundaryInterface::class.java) { _, m, _ ->
            when (m.name) { "createWebView" -> h[0]; "getStatics" -> h[1]; "getWebkitToCompatConverter" -> h[2]; else -> arrayOf("F") } }, 0)
        assertEquals(h, listOf(l.createWebView(WebView(ctx)), l.getStatics(), l.getWebkitToCompatConverter()).map { Proxy.getInvocationHandler(it) })
        assertArrayEquals(arrayOf("F"), l.getWebViewFeatures())
    }

    @Test
    fun rewards() {
        val cb = rec(MediationAdCallback::class.java)
        // Once wrapped, the PAGRewardItem keeps amount 5 and type coin. RewardTarget and
        // RewardListenerHolder each forward one onUserEarnedReward to the recorded callback.
        val item = DelegatingListener(PAGRewardItem(5, "coin"), 0)
        DelegatingListener(RewardTarget(cb), 1).onUserEarnedReward(item)
        DelegatingListener(RewardListenerHolder(cb), 2).onUserEarnedReward(item)
        assertEquals(listOf("onUserEarnedReward", "onUserEarnedReward"), log)
        assertEquals(5 to "coin", item.getAmount() to item.getType())
    }

    @Test
    fun taskToCoroutine() {
        // The task is already finished, so onComplete resumes the continuation at once. A result
        // becomes the value and a failure is rethrown. A cancelled task arrives as
        // CancellationException, the class kotlinx.coroutines also uses on the JVM.
        fun await(t: Task<Any?>) = runCatching { runBlocking { suspendCancellableCoroutine<Any?> { DelegatingListener(it, 0).onComplete(t) } } }
        assertEquals("r", await(Tasks.forResult("r")).getOrNull())
        assertEquals("boom", await(Tasks.forException(IllegalStateException("boom"))).exceptionOrNull()!!.message)
        assertTrue(await(Tasks.forCanceled()).exceptionOrNull() is CancellationException)
    }

    @Test
    fun reportsAfterSettings() {
        // The worker logs exec and runs its task inline; the coordinator logs each report it is
        // given.
        val reporter = Reporter(Reporter.Coordinator { log += "$it" }, Reporter.Worker { log += "exec"; it.run() })
        reporter.pending += "r1"
        val l = DelegatingListener(ValueHolder(0, false).apply { value = reporter }, 0)
        // Null settings still yield a completed task, but nothing is sent and reportsHandled stays
        // open.
        assertTrue(l.then(null).isComplete)
        assertTrue(log.isEmpty() && !reporter.reportsHandled.task.isComplete)
        assertTrue(l.then(AppSettings()).isComplete)
        // r1 is sent from within the worker's task, hence exec comes first. Afterwards pending is
        // empty and reportsHandled completes.
        assertEquals(listOf("exec", "r1"), log)
        assertTrue(reporter.pending.isEmpty() && reporter.reportsHandled.task.isComplete)
    }

    @Test
    fun codecAdapter() {
        val l = DelegatingListener(Robolectric.setupService(MediaPlayBackService::class.java), 0)
        // asynchronous holds at 31. At 29 it holds only once the TV-screen system feature is
        // present. At 27 it does not hold even though the feature stays set.
        val async = { n: Int -> sdk(n) { l.createAdapter(AdapterConfig(Format("video/avc"))).asynchronous } }
        assertTrue(async(31))
        assertFalse(async(29))
        shadowOf(ctx.packageManager).setSystemFeature("com.amazon.hardware.tv_screen", true)
        assertTrue(async(29))
        assertFalse(async(27))
    }

    @Test
    fun enumSet() {
        // The complement being all of TimeUnit means the set is empty. A raw EnumSet class has no
        // element type, so createEnumSet throws JsonIOException.
        val set = DelegatingListener(javaClass.getDeclaredField("enums").genericType, 0).createEnumSet() as EnumSet<*>
        assertEquals(EnumSet.allOf(TimeUnit::class.java), EnumSet.complementOf(set as EnumSet<TimeUnit>))
        assertThrows(JsonIOException::class.java) { DelegatingListener(EnumSet::class.java, 0).createEnumSet() }
    }

    @Test
    fun valueCache() {
        // The first computed value stays for a descriptor and later lambdas are ignored. A fresh
        // Descriptor finds nothing. After KeyHolder.key changes the stored entry is not found, so
        // lookups use the key current at call time.
        val l = DelegatingListener(14)
        val d = Descriptor()
        assertEquals("v", l.getOrCompute(d) { "v" })
        assertEquals("v", l.getOrCompute(d) { "w" })
        assertEquals("v", l.findValue(d))
        assertNull(l.findValue(Descriptor()))
        val key = KeyHolder.key
        KeyHolder.key = "other"
        try { assertNull(l.findValue(d)) } finally { KeyHolder.key = key }
    }

    @Test
    fun appEvent() {
        val params = Bundle()
        // logAppEvent must call logEvent with origin clx, name _ae and the same Bundle instance.
        DelegatingListener(object : AnalyticsHandle, AnalyticsConnector {
            override fun logEvent(origin: String, name: String, p: Bundle) { log += "$origin $name"; assertSame(params, p) }
        }, 0).logAppEvent(params)
        assertEquals(listOf("clx _ae"), log)
    }

    @Test
    fun appOpenAd() {
        val holder = AdCallbackHolder()
        val l = DelegatingListener(holder, 0)
        // These calls come while the callback is null and are dropped, not replayed. In the second
        // round a show logs onAdOpened and then reportAdImpression.
        l.onAdClicked(); l.onAdDismissed(); l.onAdShowed()
        holder.callback = rec(MediationAdCallback::class.java)
        l.onAdClicked(); l.onAdDismissed(); l.onAdShowed()
        assertEquals(listOf("reportAdClicked", "onAdClosed", "onAdOpened", "reportAdImpression"), log)
    }

    @Test
    fun adLoaded() {
        val cache = AdCache()
        val entry = AdEntry()
        // The entry is stored in the cache's ads map under the key's id.
        DelegatingListener(LoaderState(cache, AdKey("id1"), entry), 0).onAdLoaded()
        assertSame(entry, cache.ads["id1"])
    }

    @Test
    fun biddingToken() {
        DelegatingListener(rec(SignalCallbacks::class.java), 0).onBiddingTokenCollected("tok")
        assertEquals(listOf("onSuccess[tok]"), log)
    }

    @Test
    fun sessionsFlag() {
        // No meta-data gives null, not false. The second case installs p.q with the flag in its
        // application meta-data and uses a context reporting that package name.
        assertNull(DelegatingListener(ctx).readSessionsEnabled())
        val meta = Bundle().apply { putBoolean("firebase_sessions_enabled", true) }
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
            packageName = "p.q"; applicationInfo = ApplicationInfo().apply { packageName = "p.q"; metaData = meta } })
        assertEquals(true, DelegatingListener(object : ContextWrapper(ctx) { override fun getPackageName() = "p.q" }).readSessionsEnabled())
    }

    @Test
    fun dialogUri() {
        // Bundle entries become query parameters; a null bundle leaves the URI with no query.
        assertEquals("https://fb.gg/dialog/choose?a=1", DelegatingListener("choose", Bundle().apply { putString("a", "1") }).delegate.toString())
        assertEquals("https://m.facebook.com/v17.0/dialog/feed", DelegatingListener("feed", null).delegate.toString())
    }

    @Test
    fun threadPool() {
        val pool = DelegatingListener(ThreadFactoryProvider("pool")).delegate as ThreadPoolExecutor
        // The first thread the factory makes is named pool-1; shutdown lets that thread end after
        // the test.
        assertEquals("pool-1", pool.submit<String> { Thread.currentThread().name }.get())
        pool.shutdown()
    }

    @Test
    fun splashClick() {
        val view = o_2()
        // The media URL sits in CDATA with surrounding spaces and is expected trimmed in the
        // tracking call, after t1.
        val vast = "<VAST><MediaFile type=\"video/mp4\"><![CDATA[ https://m/v.mp4 ]]></MediaFile></VAST>"
        view.k = ClickListener(SplashManager(rec(ClickSender::class.java), rec(SplashListener::class.java), view, listOf("t1"), vast))
        val l = DelegatingListener(view, 0)
        l.a("u")
        assertEquals(listOf("sendClickAdStart", "onAdClicked", "sendCloseAd[0.0, 0.0]", "onAdClosed", "sendTracking[t1, https://m/v.mp4]", "sendClickAdEnd[1]"), log)
        view.k = null
        // With k cleared, a second call records nothing and the log keeps six entries.
        l.a("u")
        assertEquals(6, log.size)
    }

    @Test
    fun keyboard() {
        val view = View(ctx)
        val imm = ctx.getSystemService(InputMethodManager::class.java)!!
        imm.showSoftInput(view, 0)
        // Built without a view, hideKeyboard leaves the keyboard shown; built around the view
        // passed to showSoftInput, it hides it.
        DelegatingListener(0, false).hideKeyboard()
        assertTrue(shadowOf(imm).isSoftInputVisible)
        DelegatingListener(view, 0).hideKeyboard()
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun imageFormats() {
        val l = DelegatingListener(0, false)
        fun flags(vararg m: String?) = m.map { l.imageFormatFlags(Format(it)) }
        // At the runner's default level jpeg, avif and heic give 4, gif gives 1, and video or a
        // null type give 0. At level 33 avif drops to 1 and at 25 heic does, so their 4 needs a
        // higher level.
        assertEquals(listOf(4, 4, 4, 1, 0, 0), flags("image/jpeg", "image/avif", "image/heic", "image/gif", "video/mp4", null))
        assertEquals(listOf(1, 4), sdk(33) { flags("image/avif", "image/heif") })
        assertEquals(listOf(1, 4), sdk(25) { flags("image/heic", "image/png") })
    }

    @Test
    fun previousPage() {
        val view = ViewPager2(ctx).apply { currentItem = 3 }
        val pager = ViewPager2(ctx)
        val l = DelegatingListener(PagerHolder(pager), 0)
        // With t false the pager ends at item 0. With t true it moves to 2, one before the view's
        // item 3. Both calls return true.
        pager.t = false
        assertTrue(l.goToPreviousPage(view))
        assertEquals(0, pager.currentItem)
        pager.t = true
        assertTrue(l.goToPreviousPage(view))
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun adViewConfig() {
        val view = AdView(ctx)
        val c = Configuration()
        // The same Configuration object must reach the ad view.
        DelegatingListener(view, 0).onConfigurationChanged(c)
        assertSame(c, view.configuration)
    }
}
