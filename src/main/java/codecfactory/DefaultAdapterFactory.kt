/*
 * Creates codec adapters for a config, with the asynchronous flag always set to false.
 */
package codecfactory

import mediacodec.AdapterConfig
import mediacodec.AdapterFactory
import mediacodec.MediaCodecAdapter

/** Makes synchronous adapters. */
class DefaultAdapterFactory(@JvmField val kind: Int) : AdapterFactory {
    override fun createAdapter(config: AdapterConfig) = MediaCodecAdapter(config, false)
}
