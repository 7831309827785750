/*
 * Holds named Symbol singletons that the channel code returns as status markers in place of an
 * element.
 */
package channels

import kotlinx.coroutines.internal.Symbol

internal object ChannelSymbols {
    @JvmField
    val UNDEFINED = Symbol("UNDEFINED")
    @JvmField
    val OFFER_SUCCESS = Symbol("OFFER_SUCCESS")
    @JvmField
    val POLL_FAILED = Symbol("POLL_FAILED")
    @JvmField
    val RETRY_ATOMIC = Symbol("RETRY_ATOMIC")
}
