/*
 * DispatchRunnable takes a task type and four untyped slots. When run, it casts the slots for that
 * type and performs one action, usually forwarding them, sometimes reordered, to a static method,
 * listener or session object. go builds one and runs it at once, and each test then reads what the
 * stubs recorded, often in static got lists or maps on the stub classes. Secondary constructors
 * for user metadata, a session connector and a context-first form fill the slots themselves.
 */
package app.dispatch

import android.app.Activity
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.ConditionVariable
import android.os.IInterface
import android.os.RemoteException
import android.widget.FrameLayout
import android.widget.ImageView
import backend.DecoratingBackend
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.c5_2
import com.applovin.impl.ka
import com.applovin.impl.la
import com.applovin.impl.sb
import com.applovin.impl.sdk.c_2
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.impl.v_2
import com.applovin.sdk.AppLovinAd
import com.google.ads.mediation.mintegral.MintegralMediationAdapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.firebase.messaging.r_2
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mr
import com.ironsource.nr
import com.ironsource.tr
import com.vungle.ads.internal.downloader.o_2
import com.vungle.ads.internal.downloader.q_2
import com.vungle.ads.internal.load.e_2
import com.vungle.ads.internal.load.i_2
import com.vungle.ads.internal.load.l_2
import com.vungle.ads.internal.load.n_2
import com.vungle.ads.internal.n0_2
import com.vungle.ads.internal.util.y_2
import crash.CrashShield
import eventstore.EventStore
import futures.ResultHolder
import futures.SettableResult
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import media.ValueConsumer
import metadata.UserMetadata
import model.ModelRunner
import model.ModelTask
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prediction.ClickPredictor
import prediction.PredictionHelper
import prediction.PredictionHistory
import scheduler.EventScheduler
import scheduling.ScheduleCallback
import session.*
import settings.SettingsHolder
import storage.MetadataStore
import transport.EventTarget
import transport.TransportEvent

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    private fun go(t: Int, r: Any?, p: Any?, c: Any?, e: Any?) = DispatchRunnable(t, r, p, c, e).run()

    /**
     * Records ok on success and the error text on failure, in call order.
     */
    private class Init : InitializationCompleteCallback {
        val got = ArrayList<String>()
        override fun onInitializationSucceeded() { got += "ok" }
        override fun onInitializationFailed(error: String) { got += error }
    }

    /**
     * fail makes onConnected throw RemoteException before the bundle is stored; down records a
     * disconnect.
     */
    private class Chan(val fail: Boolean = false) : ControllerChannel {
        var got: Bundle? = null
        var down = false
        override fun onConnected(seq: Int, bundle: Bundle) { if (fail) throw RemoteException(); got = bundle }
        override fun onDisconnected() { down = true }
    }

    /**
     * A session whose player wrapper reports state playing and whose custom layout is the single
     * entry layout, both checked in connectionRequest.
     */
    private fun session() = SessionImpl(
        { ConnectResult(listOf("s"), listOf("p")) },
        PlayerWrapper(Bundle().apply { putString("state", "playing") }, listOf("play")),
        SessionHolder(Session(Bundle())), Bundle(), listOf("layout")
    )

    /**
     * The callback's binder is the one passed in, and a plain Binder reports itself alive. The 3
     * matches the interfaceVersion expected in connectionRequest.
     */
    private fun info(binder: Binder = Binder()) = ControllerInfo(CallbackHolder(IInterface { binder }), 3)

    @Test fun mintegralInit() {
        val cb = Init()
        // Type 0 initializes when both app_id and app_key are given; with app_key missing, the
        // callback gets the failure text instead.
        go(0, MintegralMediationAdapter(), mapOf("app_id" to "1", "app_key" to "k"), ctx, cb)
        go(0, MintegralMediationAdapter(), mapOf("app_id" to "1"), ctx, cb)
        assertEquals(listOf("ok", "Missing app id or key"), cb.got)
    }

    @Test fun scheduleEvent() {
        val errs = ArrayList<Exception?>()
        val cb = ScheduleCallback { errs += it }
        val registry = mapOf("cct" to DecoratingBackend(mapOf("sdk" to "1")))
        val store = EventStore()
        val target = EventTarget("cct")
        // Type 1 sends through the backend named by the target, and the cct backend adds its sdk
        // metadata to the stored event. An unknown name reports IllegalArgumentException without
        // storing. A store whose runGuarded throws passes that exception on, and success reports
        // null.
        go(1, EventScheduler(registry, store), target, cb, TransportEvent("e"))
        go(1, EventScheduler(registry, store), EventTarget("x"), cb, TransportEvent("e"))
        val failing = object : EventStore() { override fun runGuarded(task: Runnable) = throw IllegalStateException() }
        go(1, EventScheduler(registry, failing), target, cb, TransportEvent("e"))
        assertEquals(mapOf(target to listOf(TransportEvent("e", mapOf("sdk" to "1")))), store.events)
        assertNull(errs[0])
        assertTrue(errs[1] is IllegalArgumentException)
        assertTrue(errs[2] is IllegalStateException)
    }

    @Test fun userMetadata() {
        val dir = File(ctx.filesDir, "sessions")
        // This constructor takes the session id before the keys, while type 2 takes the keys, then
        // the session id, then the rollouts. Each part is written as JSON to its own file under
        // sessions/<id>.
        DispatchRunnable(UserMetadata(MetadataStore(ctx), "u1"), "s1", mapOf("k" to "v"), listOf(mapOf("r" to 1))).run()
        assertEquals("""{"userId":"u1"}""", File(dir, "s1/user-data").readText())
        assertEquals("""{"k":"v"}""", File(dir, "s1/keys").readText())
        assertEquals("""[{"r":1}]""", File(dir, "s1/rollouts-state").readText())
        // With no user id, keys or rollouts, nothing is written and the session folder is not
        // created.
        go(2, UserMetadata(MetadataStore(ctx)), emptyMap<String, String>(), "s2", emptyList<Any>())
        assertFalse(File(dir, "s2").exists())
    }

    @Test fun clickPrediction() {
        val view = JSONObject("""{"view":{"text":"Buy"}}""")
        val p = ClickPredictor("Main")
        // The model must receive lowercase text, since Buy only matches buy that way. The mapping
        // stays in the static models table after the test.
        ModelRunner.models[ModelTask.MTML_APP_EVENT_PREDICTION] = { _, t -> arrayOf(if ("buy" in t[0]) "purchase" else "other") }
        go(3, view, "Buy", p, "p1")
        go(3, view, "Go", p, "p2")
        // An empty view JSON gives no prediction. After CrashShield records a throwable for
        // ClickPredictor, the p4 call is skipped.
        go(3, JSONObject(), "Buy", p, "p3")
        CrashShield.handleThrowable(ClickPredictor::class.java, Error())
        go(3, view, "Buy", p, "p4")
        // History keeps one label per prediction id, while predicted holds only Buy; the Go text,
        // labelled other, is absent there.
        assertEquals(mapOf("p1" to "purchase", "p2" to "other"), PredictionHistory.history)
        assertEquals(mapOf("Buy" to "purchase"), PredictionHelper.predicted)
    }

    @Test fun appLovinCalls() {
        val act = Activity()
        val c5 = c5_2(); val a2 = com.applovin.impl.adview.a_2()
        // Types 4 to 10 hand their slots to a static method or listener, and the recorded lists
        // show the order each type uses.
        go(4, c5, a2, act, "x")
        assertEquals(listOf(c5, a2, act, "x"), c5_2.got)
        val seen = ArrayList<Any>()
        val ad = AppLovinAd(); val view = AppLovinAdView(); val code = AppLovinAdViewDisplayErrorCode()
        go(5, AppLovinAdViewEventListener { a, v, c -> seen.addAll(listOf(a, v, c)) }, ad, view, code)
        assertEquals(listOf(ad, view, code), seen)
        val l = la(); val k = ka()
        go(6, l, k, "c", listOf(1))
        assertEquals(listOf(l, k, "c", listOf(1)), la.got)
        val s = sb(); val group = FrameLayout(ctx); val obs = object : AppLovinFullscreenAdViewObserver {}
        // Type 7 passes the context and observer before the view group, though go receives the
        // group first.
        go(7, s, group, ctx, obs)
        assertEquals(listOf(s, ctx, obs, group), sb.got)
        val c2 = c_2(); val f = File("f"); val c3 = c_2.c_3(); val a = c_2.a_2()
        go(8, c2, f, c3, a)
        assertEquals(listOf(c2, f, c3, a), c_2.got)
        var set: Uri? = null
        val img = object : ImageView(ctx) { override fun setImageURI(uri: Uri?) { set = uri } }
        val j = com.applovin.impl.sdk.j(); val uri = Uri.parse("file:///a.png")
        go(9, j, "u", img, uri)
        assertEquals(listOf(j, "u", img, uri), ImageViewUtils.got)
        // Type 9 also sets the uri on the image view, seen through the overridden setImageURI.
        assertSame(uri, set)
        val v = v_2(); val b = v_2.b_2()
        go(10, v, b, "c", "e")
        assertEquals(listOf(v, b, "c", "e"), v_2.got)
    }

    @Test fun ironSourceCalls() {
        val m = mr(); val n = nr(); val act = Activity()
        // Type 11 moves the context to the front of the recorded arguments.
        go(11, m, n, ctx, act)
        assertEquals(listOf(ctx, m, n, act), tr.got)
        val ad = IronSourceNativeAdAdapter(); val json = JSONObject(); val l = object : NativeAdSmashListener {}
        go(15, ad, json, l, "id")
        assertEquals(listOf(ad, json, l, "id"), IronSourceNativeAdAdapter.got)
        val lp = LevelPlayNativeAd(); val d = AdapterNativeAdData(); val vb = AdapterNativeAdViewBinder(); val i = AdInfo()
        go(16, lp, d, vb, i)
        assertEquals(listOf(lp, d, vb, i), LevelPlayNativeAd.got)
    }

    @Test fun vungleCalls() {
        val n0 = n0_2(); val s = SettingsHolder()
        // Type 12 records the context first, then id, n0 and the settings holder. Type 14 records
        // into n_2 although its first slot is an l_2.
        go(12, "id", n0, ctx, s)
        assertEquals(listOf(ctx, "id", n0, s), n0_2.got)
        val f = File("f"); val e = e_2(); val o = o_2(); val i = i_2()
        go(13, f, e, o, i)
        assertEquals(listOf(f, e, o, i), e_2.got)
        val l = l_2(); val y = y_2(); val q = q_2(); val x = com.vungle.ads.internal.executor.l_2()
        go(14, l, y, q, x)
        assertEquals(listOf(l, y, q, x), n_2.got)
    }

    @Test fun installationId() {
        val r = r_2(); val task = object : QueuedTask {}; val second = AtomicBoolean()
        // Type 17 queues the task only when the first flag is false. When that flag is true
        // nothing is queued and the second flag is set.
        go(17, r, AtomicBoolean(false), task, second)
        assertEquals(listOf(task), r.queue)
        assertFalse(second.get())
        go(17, r, AtomicBoolean(true), task, second)
        assertEquals(1, r.queue.size)
        assertTrue(second.get())
    }

    @Test fun controllerCommand() {
        val queued = ArrayList<Runnable>()
        val ctl = SessionController(); val extras = Bundle()
        // The connector's executor only collects runnables, so the command is applied when the
        // queued one runs, not during run.
        DispatchRunnable(SessionConnector(Any()) { queued += it }, ControllerKey(), "k", extras, ctl).run()
        assertNull(ctl.command)
        queued.single().run()
        assertEquals("k" to extras, ctl.command)
    }

    @Test fun controllerReady() {
        val key = ControllerKey(); val tracker = ActiveTracker(); val l = ConnectionListener(key, tracker)
        val conn = SessionConnector(Any()) { it.run() }
        val ctl = SessionController()
        conn.registry[key] = SessionController(listOf("item"), 1)
        // Type 19 attaches the listener to the controller for each completed future. The tracker
        // gets an entry, false, only when the registered controller has version 3 rather than 1.
        // An unfinished future removes the key from the registry.
        go(19, conn, CompletableFuture.completedFuture(ctl), l, key)
        assertNull(tracker.active[key])
        conn.registry[key] = SessionController(listOf("item"), 3)
        go(19, conn, CompletableFuture.completedFuture(ctl), l, key)
        assertEquals(false, tracker.active[key])
        assertEquals(listOf(l, l), ctl.listeners)
        go(19, conn, CompletableFuture<Any>(), l, key)
        assertFalse(key in conn.registry)
    }

    @Test fun hostConnect() {
        val result = ConnectResult(listOf("s"), listOf("p"))
        val ref = AtomicReference<Any?>(); val signal = ConditionVariable()
        // Type 20 stores the host's connect result in ref and opens signal. block(1) waits at most
        // one millisecond, so both must be done when go returns.
        go(20, SessionHost { result }, ref, info(), signal)
        assertTrue(signal.block(1))
        assertSame(result, ref.get())
    }

    @Test fun connectionRequest() {
        val stub = SessionStub(); val local = info(); val impl = session()
        stub.pending += local
        val ch = LocalControllerStub()
        // A local controller listed as pending is removed, and its stub receives the connection
        // state with the player info.
        go(21, stub, local, impl, ch)
        assertTrue(stub.pending.isEmpty())
        assertEquals("playing", ch.state!!.playerInfo.getString("state"))
        val other = Chan()
        go(21, stub, info(), impl, other)
        // A remote controller gets a bundle carrying interface version 3 and the custom layout.
        assertEquals(3, other.got!!.getInt("interfaceVersion"))
        assertEquals(listOf("layout"), other.got!!.getStringArrayList("layout"))
        val failed = Chan(fail = true)
        go(21, stub, info(), impl, failed)
        val unknown = Chan()
        go(21, stub, info(object : Binder() { override fun isBinderAlive() = false }), impl, unknown)
        impl.released = true
        val released = Chan()
        go(21, stub, info(), impl, released)
        // A throwing onConnected, a dead binder and a released session all end in onDisconnected,
        // and the last two send no bundle. The successful case is never disconnected.
        assertTrue(failed.down && unknown.down && released.down)
        assertNull(unknown.got ?: released.got)
        assertFalse(other.down)
    }

    @Test fun consumer() {
        val impl = session(); val holder = ResultHolder(); val seen = ArrayList<Any?>()
        val r1 = SettableResult()
        // Type 22 passes holder to the consumer and completes the result with null. An Error
        // thrown by the consumer completes the result with that Error. After release the result
        // completes with null without calling the consumer.
        go(22, impl, r1, ValueConsumer { seen += it }, holder)
        assertNull(r1.get())
        assertEquals(listOf(holder), seen)
        val boom = Error()
        val r2 = SettableResult()
        go(22, impl, r2, ValueConsumer { throw boom }, holder)
        assertSame(boom, r2.handle { _, t -> t }.get())
        impl.released = true
        val r3 = SettableResult()
        go(22, impl, r3, ValueConsumer { seen += it }, holder)
        assertTrue(r3.isDone && r3.get() == null && seen.size == 1)
    }

    @Test fun playerTask() {
        val impl = session(); val i = info(); val ran = ArrayList<Any>()
        val task = PlayerTask { p, c, a -> ran.addAll(listOf(p, c, a)) }
        // Type 99 runs the task with the player wrapper, the controller info and the arguments;
        // once the session is released, type -1 runs nothing.
        go(99, impl, task, i, listOf(1))
        assertEquals(listOf(impl.playerWrapper, i, listOf(1)), ran)
        impl.released = true
        go(-1, impl, task, i, listOf(1))
        assertEquals(3, ran.size)
    }

    @Test fun contextFirst() {
        val cb = Init(); val config = mapOf("app_id" to "1", "app_key" to "k")
        // The context-first constructor keeps type 0 and puts the context, config and callback
        // into the context, payload and extra slots. Running it initializes as in mintegralInit.
        val r = DispatchRunnable(ctx, MintegralMediationAdapter(), config, cb, 0)
        assertEquals(listOf(0, ctx, config, cb), listOf(r.taskType, r.context, r.payload, r.extra))
        r.run()
        assertEquals(listOf("ok"), cb.got)
    }
}
