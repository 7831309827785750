/*
 * A send tries the base offer first and falls back to sendBuffered, looping until either succeeds
 * or a Closed result comes back; any other base result throws.
 */
package channels

internal open class UnlimitedChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractSendChannel<E>(onUndeliveredElement) {
    protected final override val isBufferAlwaysEmpty: Boolean get() = true

    protected final override val isBufferEmpty: Boolean get() = true

    /**
     * With no receiver waiting, the element is buffered in the queue.
     */
    protected override fun offerInternal(element: E): Any {
        while (true) {
            val result = super.offerInternal(element)
            when {
                result === ChannelSymbols.OFFER_SUCCESS -> return ChannelSymbols.OFFER_SUCCESS
                result === ChannelSymbols.RETRY_ATOMIC -> {} // buffer the element below
                result is Closed<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
            // A null from sendBuffered means the element was accepted, while a result that is
            // neither null nor Closed retries the whole offer.
            val sendResult = sendBuffered(element) ?: return ChannelSymbols.OFFER_SUCCESS
            if (sendResult is Closed<*>) return sendResult
        }
    }
}
