/*
 * Robolectric tests for AdLoadUtils. They cover typeface creation, dependency graph checks, the
 * timeout queue, ad slot loading and showing, error objects, volume events, temp files, hashed
 * user data and reflection helpers. The anonymous subclass u stubs the abstract members so
 * instance methods can be called, and slot sets a slot's configs through setSortedItems.
 */
package app.ads.font

import adhost.AdHost
import adloader.AdApp
import adloader.AdLoader
import adloader.AdSlot
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.net.ConnectivityManager
import android.widget.FrameLayout
import com.clean.filecleaner.ui.ad.AdConfigDetails
import com.facebook.appevents.t_2
import com.facebook.internal.G_2
import com.facebook.w_2
import com.google.firebase.messaging.r_2
import com.unity3d.ads.core.data.datasource.VolumeSettingsChange
import components.Component
import components.Dependency
import components.DependencyCycleException
import font.FontEntry
import font.FontFamilyEntry
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import timeout.TimeoutNode
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AdLoadUtilsTest {
    private val ctx: Context get() = AdApp.instance()
    private val u = object : AdLoadUtils() {
        override fun createFromFontInfo(c: Context?, f: FontFamilyEntry?, r: Resources?, id: Int) = null
        override fun createFromFontFamily(c: Context?, f: Array<FontEntry>, s: Int) = null
        override fun onMessageReceived(m: r_2?) {}
        override fun onFailure(e: Throwable) {}
    }

    private fun slot(vararg c: AdConfigDetails) = AdSlot("s").also { AdLoadUtils.setSortedItems(it, c.toList()) }

    @Test
    fun typeface() {
        // Counts cache files first, so the last assertion can show that failed stream copies leave
        // no temp file behind.
        val files = ctx.cacheDir.list()!!.size
        assertNotNull(u.createFromStream(ctx, "font".byteInputStream()))
        assertNotNull(u.createFromResource(ctx, ctx.resources, android.R.drawable.ic_delete, null, 0))
        assertNull(u.createFromStream(ctx, object : InputStream() {
            override fun read(): Int = throw IOException()
        }))
        // A cache dir that cannot exist makes temp file creation fail, which must give null.
        val noCache = object : ContextWrapper(ctx) {
            override fun getCacheDir() = File("/none/here")
        }
        assertNull(u.createFromStream(noCache, "font".byteInputStream()))
        assertEquals(files, ctx.cacheDir.list()!!.size)
    }

    @Test
    fun bestFont() {
        val f = arrayOf(FontEntry(400, false), FontEntry(700, false), FontEntry(700, true))
        // Style 0 asks for normal upright, 1 for bold and 3 for bold italic; style 1 picks the 700
        // upright entry.
        assertSame(f[0], u.findBestFont(f, 0))
        assertSame(f[1], u.findBestFont(f, 1))
        assertSame(f[2], u.findBestFont(f, 3))
    }

    @Test
    fun graph() {
        fun c(t: String, vararg d: String, type: Int = 0) = Component(setOf(t), type, d.map { Dependency(it) })
        // Two set-type components may share a provided type, and a dependency that some component
        // provides resolves.
        AdLoadUtils.resolveDependencyGraph(arrayListOf(c("a", "b"), c("b"), c("s", type = 1), c("s", type = 1)))
        assertThrows(IllegalArgumentException::class.java) {
            // Two single-value providers of the same type must be rejected with
            // IllegalArgumentException.
            AdLoadUtils.resolveDependencyGraph(arrayListOf(c("a"), c("a")))
        }
        val e = assertThrows(DependencyCycleException::class.java) {
            AdLoadUtils.resolveDependencyGraph(arrayListOf(c("a", "b"), c("b", "a"), c("z")))
        }
        // The cycle message names both components in the cycle but not the unrelated z.
        assertTrue("[a]" in e.message!! && "[b]" in e.message!! && "[z]" !in e.message!!)
    }

    @Test
    fun timeout() {
        val head = TimeoutNode.head
        // awaitTimeout is called with the lock held, because waiting on its condition requires
        // that.
        TimeoutNode.lock.lock()
        try {
            val due = TimeoutNode().apply { timeoutAt = System.nanoTime() - 1 }
            head.next = due
            // A node that is already due is unlinked from the queue and returned.
            assertSame(due, AdLoadUtils.awaitTimeout())
            assertNull(head.next)
            val later = TimeoutNode().apply { timeoutAt = System.nanoTime() + 200_000_000 }
            head.next = later
            // A node not yet due gives null and stays first; 200,000,000 ns is 200 ms.
            assertNull(AdLoadUtils.awaitTimeout())
            assertSame(later, head.next)
            head.next = null
            TimeoutNode.idleTimeoutMillis = 20
            // With the queue empty, waiting out the 20 ms idle timeout returns head itself.
            assertSame(head, AdLoadUtils.awaitTimeout())
        } finally {
            TimeoutNode.idleTimeoutMillis = 60_000
            head.next = null
            TimeoutNode.lock.unlock()
        }
    }

    @Test
    fun slotLoadsExpiresAndShows() {
        // After sorting, the x-platform and blank-unit configs come first, yet the single loaded
        // ad must be the u2 one.
        val s = slot(AdConfigDetails("", "u2", 1), AdConfigDetails("x", "u0", 3), AdConfigDetails("", " ", 2))
        assertEquals(listOf(3, 2, 1), s.configs.map { it.priority })
        var r: Boolean? = null
        AdLoadUtils.loadWithCallback(s, ctx) { r = it }
        assertEquals(true, r)
        val ad = s.loadedAds.single()
        assertEquals("u2", ad.details.unitId)
        assertTrue(AdLoadUtils.hasPendingItems(s))
        // Moving the clock 61 minutes passes the one-hour expiry, so loadNext must replace the
        // stale ad.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61))
        AdLoadUtils.loadNext(s, ctx)
        val fresh = s.loadedAds.single()
        assertNotSame(ad, fresh)
        val host = Robolectric.buildActivity(AdHost::class.java).get()
        val box = FrameLayout(host)
        var shown: AdLoader? = null
        // Showing hands out the fresh ad, places its view, records the bid and leaves a different
        // loaded ad in the slot.
        AdLoadUtils.showAdInView(s, host, box, "bid") { shown = it }
        assertSame(fresh, shown)
        assertSame(fresh.view, box.getChildAt(0))
        assertEquals("bid", fresh.adsBid)
        assertNotSame(fresh, s.loadedAds.single())
    }

    @Test
    fun noFillAndBlocked() {
        // Neither config fills, so the callback gets false and the slot is no longer loading.
        val s = slot(AdConfigDetails("x", "u", 1), AdConfigDetails("", "", 0))
        var r: Boolean? = null
        AdLoadUtils.loadWithCallback(s, ctx) { r = it }
        assertEquals(false, r)
        assertFalse(s.isLoading)
        // With no active network the load gate blocks, and the callback is never called.
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        r = null
        AdLoadUtils.loadWithCallback(slot(AdConfigDetails("", "u", 0)), ctx) { r = it }
        assertNull(r)
    }

    @Test
    fun errors() {
        val e = AdLoadUtils.createPangleError(3, "m")
        // Each error carries a code, a message and a domain specific to its adapter; the generic
        // error has an empty domain.
        assertEquals(listOf(3, "m", "com.google.ads.mediation.pangle"), listOf(e.code, e.message, e.domain))
        assertEquals("com.google.ads.mediation.ironsource", AdLoadUtils.createIronSourceError(1, "m").domain)
        assertEquals("", AdLoadUtils.createError(1, "m").domain)
        val act = Robolectric.buildActivity(AdHost::class.java).get()
        // A non-Activity context gives code 102 and an empty id gives 101; valid input gives no
        // error.
        assertEquals(102, AdLoadUtils.checkIronSourceParams(ctx, "id")!!.code)
        assertEquals(101, AdLoadUtils.checkIronSourceParams(act, "")!!.code)
        assertNull(AdLoadUtils.checkIronSourceParams(act, "id"))
    }

    @Test
    fun volume() {
        val ch = Channel<VolumeSettingsChange>(1)
        val v = VolumeSettingsChange(0.5, false)
        AdLoadUtils.observeVolumeChange(ch, v)
        assertSame(v, ch.tryReceive().getOrNull())
    }

    @Test
    fun files() {
        val d = File(ctx.cacheDir, "d")
        // A plain file sits where the directory should be, so getTempFile must turn that path into
        // a directory and name the file n.temp.
        d.writeText("x")
        assertEquals(File(d, "n.temp"), AdLoadUtils.getTempFile(d.path, "n"))
        assertTrue(d.isDirectory)
    }

    @Test
    fun userData() {
        // Six emails are sent; values are trimmed and lowercased, and only the last five are kept,
        // hashed through G_2.O and joined by commas.
        for (v in listOf("z", " A@B.c ", "b", "c", "d", "e")) AdLoadUtils.updateUserData(hashMapOf("em" to v))
        val want = listOf("a@b.c", "b", "c", "d", "e").joinToString(",", transform = G_2::O)
        assertEquals(want, t_2.e["em"])
        // Sending the existing email with a new phone adds the phone without changing the email
        // list.
        AdLoadUtils.updateUserData(linkedMapOf("em" to "e", "ph" to "1"))
        // Waits until w_2.c() has run a task queued after the save.
        CountDownLatch(1).apply { w_2.c().execute(::countDown) }.await()
        t_2.e.clear()
        // Clearing the map and reloading through t_2.a.b() shows that the values persist in
        // storage.
        t_2.a.b()
        assertEquals(want, t_2.e["em"])
        assertEquals(G_2.O("1"), t_2.e["ph"])
    }

    @Test
    fun reflection() {
        // Lookup and invoke failures give null rather than throwing; charAt(5) on "abc" is out of
        // range, so it yields null.
        assertSame(String::class.java, AdLoadUtils.loadClassSafely("java.lang.String"))
        assertNull(AdLoadUtils.loadClassSafely("no.Such"))
        val len = AdLoadUtils.getPublicMethodSafely(String::class.java, "length")!!
        assertNull(AdLoadUtils.getPublicMethodSafely(String::class.java, "nope"))
        assertEquals(3, AdLoadUtils.invokeMethodSafely(String::class.java, len, "abc"))
        val charAt = AdLoadUtils.getDeclaredMethodSafely(String::class.java, "charAt", Int::class.java)!!
        assertNull(AdLoadUtils.getDeclaredMethodSafely(String::class.java, "nope"))
        assertNull(AdLoadUtils.invokeMethodSafely(String::class.java, charAt, "abc", 5))
    }
}
