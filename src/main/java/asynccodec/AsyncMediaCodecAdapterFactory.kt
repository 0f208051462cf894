/*
 * Creates codec adapters for a config, with the asynchronous flag always set to true.
 */
package asynccodec

import mediacodec.AdapterConfig
import mediacodec.AdapterFactory
import mediacodec.MediaCodecAdapter

/** Makes asynchronous adapters for one track type. */
class AsyncMediaCodecAdapterFactory(@JvmField val trackType: Int) : AdapterFactory {
    override fun createAdapter(config: AdapterConfig) = MediaCodecAdapter(config, true)
}
