/*
 * Writes a session's key-values and rollouts as JSON text files, in a directory of their own for
 * each session under the app's files dir.
 */
package storage

import android.content.Context
import java.io.File
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject

typealias MetadataJson = JSONObject

/** Files of each session, under `sessions/<id>/` in [root]. */
class FileStore(private val root: File) {
    /**
     * mkdirs returns false when the directory already exists, and that result is ignored; a real
     * failure surfaces as an exception from writeText.
     */
    fun getSessionFile(sessionId: String, name: String) = File(root, "sessions/$sessionId").let { it.mkdirs(); File(it, name) }
}

/** Writes a session's metadata under the app's files dir. */
class MetadataStore(context: Context) {
    val fileStore = FileStore(context.filesDir)

    fun writeKeyValues(sessionId: String, map: Map<String, String>, isInternal: Boolean) =
        write(sessionId, if (isInternal) "internal-keys" else "keys", JSONObject(map).toString())

    fun writeRollouts(sessionId: String, list: List<Any?>) = write(sessionId, "rollouts-state", JSONArray(list).toString())

    private fun write(sessionId: String, name: String, text: String) = fileStore.getSessionFile(sessionId, name).writeText(text, UTF_8)

    companion object {
        @JvmField
        val UTF_8: Charset = Charsets.UTF_8
    }
}
