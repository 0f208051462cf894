// Stand-in for the Facebook SDK's user data store: the saved hashed values and their normaliser.
package com.facebook.appevents

import com.facebook.w_2
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class t_2 {
    fun b() {
        w_2.a().getSharedPreferences("user_data", 0).getString("hashed", null)?.let { s ->
            val json = JSONObject(s)
            for (k in json.keys()) e[k] = json.getString(k)
        }
        c.set(true)
    }

    fun c(key: String, value: String) = value.trim().lowercase()

    companion object {
        @JvmField val a = t_2()
        @JvmField val c = AtomicBoolean()
        @JvmField val e = ConcurrentHashMap<String, String>()
    }
}
