/*
 * A channel with no buffer of its own: a send first tries the base offer, then falls back to
 * sendBuffered, and repeats until one succeeds or the channel is found closed.
 */
package channels

internal open class RendezvousChannel<E>(onUndeliveredElement: ((E) -> Unit)?) : AbstractSendChannel<E>(onUndeliveredElement) {
    protected final override val isBufferAlwaysEmpty: Boolean get() = true

    protected final override val isBufferEmpty: Boolean get() = true

    protected override fun offerInternal(element: E): Any {
        while (true) {
            val result = super.offerInternal(element)
            when {
                result === ChannelSymbols.OFFER_SUCCESS -> return ChannelSymbols.OFFER_SUCCESS
                result === ChannelSymbols.RETRY_ATOMIC -> {} // buffer the element below
                result is Closed<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
            val sendResult = sendBuffered(element)
            if (sendResult == null) return ChannelSymbols.OFFER_SUCCESS
            if (sendResult is Closed<*>) return sendResult
        }
    }
}
