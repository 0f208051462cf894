// Stand-in for Vungle SDK downloader internals; j is the Runnable that hands key and extras to the controller.
package com.vungle.ads.internal.downloader

import android.os.Bundle
import session.SessionConnector
import session.SessionController

class o_2
class q_2

class j(connector: SessionConnector, private val controller: SessionController, private val key: String, private val extras: Bundle) :
    Runnable {
    override fun run() = controller.sendCommand(key, extras)
}
