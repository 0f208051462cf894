// Stand-in for the Facebook SDK's utility class: hashing, JSON, dialog URIs and the locale.
package com.facebook.internal

import android.content.Context
import android.net.Uri
import android.os.Bundle
import org.json.JSONObject
import java.security.MessageDigest

/**
 * Returns hex SHA-256 digests, map JSON, bundle-built https URIs, a fixed host and the first
 * locale's language.
 */
object G_2 {
    @JvmStatic
    fun O(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun H(map: Map<String, String>): String = JSONObject(map).toString()

    @JvmStatic
    fun a(authority: String, path: String, params: Bundle): Uri {
        val builder = Uri.Builder().scheme("https").authority(authority).path(path)
        for (key in params.keySet()) {
            builder.appendQueryParameter(key, params.get(key).toString())
        }
        return builder.build()
    }

    @JvmStatic
    fun p(): String = "m.facebook.com"

    @JvmStatic
    fun m(context: Context): String = context.resources.configuration.locales[0].language
}
