/*
 * A service that refuses binding: onBind always returns null.
 */
package com.clean.filecleaner.ui.module.player

import android.app.Service
import android.content.Intent

/** The app's playback service. */
class MediaPlayBackService : Service() {
    override fun onBind(intent: Intent?) = null
}
