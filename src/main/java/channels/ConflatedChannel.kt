/*
 * Implements a send channel that keeps at most one buffered element and replaces any older one. A
 * send hands the element straight to a waiting receiver when nothing is buffered. Otherwise it
 * overwrites the stored value and passes the dropped one to the undelivered-element handler. A
 * poll takes the stored value and clears it. All reads and writes of the value, and the enqueuing
 * of receivers, run under the shared lock.
 */
package channels

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException

internal open class ConflatedChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractSendChannel<E>(onUndeliveredElement) {
    @JvmField
    val lock = ReentrantLock()
    @JvmField
    var value: Any? = ChannelSymbols.UNDEFINED

    protected final override val isBufferAlwaysEmpty: Boolean
        get() = false
    protected final override val isBufferEmpty: Boolean
        get() = value === ChannelSymbols.UNDEFINED

    protected override fun offerInternal(element: E): Any {
        var receive: SendOperation<E>? = null
        lock.withLock {
            closedForSend?.let { return it }
            // Receivers can only be waiting while nothing is buffered, so the handoff is tried
            // only then; a receiver whose tryResume returns null is skipped and the next one is
            // tried.
            if (value === ChannelSymbols.UNDEFINED) {
                while (true) {
                    receive = takeFirstReceiveOrPeekClosed() ?: break // break when no receivers left
                    if (receive is Closed<*>) return receive!!
                    val token = receive!!.tryResume(element, null)
                    if (token != null) {
                        // Completion runs after the lock is released, with receive still holding
                        // the resumed receiver.
                        return@withLock
                    }
                }
            }
            // if no one is receiving
            val replacedElement = replaceValue(element)  // replace existing element
            // The new value is already stored by the time the handler's exception is rethrown.
            if (replacedElement != null) {
                throw replacedElement
            }
            return ChannelSymbols.OFFER_SUCCESS
        }
        // breaks here if offer meets receiver
        receive!!.complete(element)
        return receive!!.getResult()
    }

    override fun enqueueReceive(receive: SendElement<in E>): Boolean = lock.withLock {
        super.enqueueReceive(receive)
    }

    protected override fun pollInternal(): Any? {
        lock.withLock {
            val value = this.value
            return if (value === ChannelSymbols.UNDEFINED) closedForSend ?: ChannelSymbols.POLL_FAILED
            else {
                this.value = ChannelSymbols.UNDEFINED // Reset value
                value
            }
        }
    }

    /**
     * Stores [element] as the new value.
     * @return the exception raised while handing the replaced element to the undelivered-element handler, or null
     */
    fun replaceValue(element: E): UndeliveredElementException? {
        val previous = value
        val replacedElement = if (previous === ChannelSymbols.UNDEFINED) null
                            else onUndeliveredElement?.callUndeliveredElementCatchingException(previous as E)
        value = element
        return replacedElement
    }

    protected override fun describe(): String = "(value=$value)"


}
