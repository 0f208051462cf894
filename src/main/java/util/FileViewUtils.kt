/*
 * File and view helpers that swallow failures. The file helpers report a failure as null or false,
 * and showAd moves a loader's view into a container.
 */
package util

import adhost.AdHost
import adloader.AdLoader
import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup
import java.io.File
import java.io.InputStream

object FileViewUtils {
    /** A new file in the cache dir, or null when it can't be made. */
    @JvmStatic
    fun createTempFile(context: Context): File? =
        runCatching { File.createTempFile("font", null, context.cacheDir) }.getOrNull()

    @JvmStatic
    fun copyStreamToFile(file: File, stream: InputStream): Boolean =
        runCatching { file.outputStream().use { stream.copyTo(it) } }.isSuccess

    @JvmStatic
    fun copyResourceToFile(file: File, resources: Resources, id: Int): Boolean =
        runCatching { resources.openRawResource(id).use { copyStreamToFile(file, it) } }.getOrDefault(false)

    /** Puts the loader's ad view in [container] in place of what it held. */
    @JvmStatic
    fun showAd(loader: AdLoader, host: AdHost, container: ViewGroup) {
        val view = loader.view ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        // A view can have only one parent, so the line above detaches it from any earlier
        // container before it is added here.
        container.removeAllViews()
        container.addView(view)
    }
}
