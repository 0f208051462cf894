/*
 * Codec adapter types. A factory builds a MediaCodecAdapter from an AdapterConfig that wraps the
 * Format, marking the adapter asynchronous or not.
 */
package mediacodec

import media.Format

/** What a codec adapter is made for. */
class AdapterConfig(@JvmField val format: Format)

/** Makes codec adapters. */
interface AdapterFactory {
    fun createAdapter(config: AdapterConfig): MediaCodecAdapter
}

/** Drives a codec for [config], asynchronously or not. */
class MediaCodecAdapter(@JvmField val config: AdapterConfig, @JvmField val asynchronous: Boolean)
