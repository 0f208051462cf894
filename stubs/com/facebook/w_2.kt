// Stand-in for the Facebook SDK's settings: the app context, its executor and the graph API version.
package com.facebook

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object w_2 {
    @JvmField
    var context: Context? = null

    private val executor: Executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun a(): Context = context!!

    @JvmStatic
    fun c(): Executor = executor

    @JvmStatic
    fun d(): String = "v17.0"
}
