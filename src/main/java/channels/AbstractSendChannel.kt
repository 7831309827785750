/*
 * Keeps one lock-free list whose nodes, from head to tail, are either all waiting receivers or all
 * buffered elements, optionally ended by a Closed node. Every add checks the tail atomically to
 * keep that rule: offerInternal hands an element straight to a waiting receiver, and sendBuffered
 * appends one only behind no receiver or Closed. pollInternal takes buffered elements from the
 * head, and enqueueReceive queues a receiver only behind no buffered element or Closed. Subclasses
 * supply the two buffer flags.
 */
package channels

import kotlinx.coroutines.internal.LockFreeLinkedListHead
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol

/**
 * Waiting receivers ([SendElement]) and buffered elements ([ReceiveOperation]) share one queue.
 */
internal abstract class AbstractSendChannel<E>(
    @JvmField protected val onUndeliveredElement: ((E) -> Unit)?
) {
    private val queue = LockFreeLinkedListHead()

    protected abstract val isBufferAlwaysEmpty: Boolean
    protected abstract val isBufferEmpty: Boolean

    /**
     * Hands [element] to the first waiting receiver.
     * @return the receiver's result, the [Closed] at the head, or RETRY_ATOMIC when no receiver waits
     */
    protected open fun offerInternal(element: E): Any {
        while (true) {
            // A null result means no receiver waits, so the caller must buffer the element or
            // retry.
            val receive = takeFirstReceiveOrPeekClosed() ?: return ChannelSymbols.RETRY_ATOMIC
            // A null token means this receiver, already removed, can no longer take the value, so
            // the loop tries the next one. A Closed always yields a token, which ends the loop
            // there.
            val token = receive.tryResume(element, null)
            if (token != null) {
                receive.complete(element)
                // For a Closed this result is the Closed itself.
                return receive.getResult()
            }
        }
    }

    // Removes the first waiting receiver; a Closed is returned but left in the queue.
    protected fun takeFirstReceiveOrPeekClosed(): SendOperation<E>? =
        queue.removeFirstIfIsInstanceOfOrPeekIf<SendOperation<E>> { it is Closed<*> }

    protected val closedForSend: Closed<*>?
        get() = queue.prevNode as? Closed<*>

    // Enqueues the receiver only when no element is buffered and the channel is not closed.
    protected open fun enqueueReceive(receive: SendElement<in E>): Boolean = if (isBufferAlwaysEmpty)
        /**
         * The prev check and the add happen as one atomic step, so a receiver is never queued
         * after a buffered element or a Closed. The second form also requires isBufferEmpty to
         * hold at that moment.
         */
        queue.addLastIfPrev(receive) { it !is ReceiveOperation && it !is Closed<*> }
    else
        queue.addLastIfPrevAndIf(receive, { it !is ReceiveOperation && it !is Closed<*> }, { isBufferEmpty })

    /**
     * Takes the first buffered element.
     * @return the element, or the [Closed] at the tail / POLL_FAILED when nothing is buffered
     */
    protected open fun pollInternal(): Any? {
        while (true) {
            // The false predicate never peeks, so a head that is not a buffered element yields
            // null.
            val send = queue.removeFirstIfIsInstanceOfOrPeekIf<ReceiveOperation> { false }
                ?: return closedForSend ?: ChannelSymbols.POLL_FAILED
            if (send.tryPrepare(null) != null) {
                send.completeReceive()
                return send.takeValue()
            }
            // An element whose prepare failed is cancelled, and the loop moves on to the new head.
            send.onCancelled()
        }
    }

    /**
     * Buffers [element] at the tail of the queue.
     * @return null when buffered, or the receiver or [Closed] at the tail that prevents it
     */
    protected fun sendBuffered(element: E): SendOperation<*>? {
        // A receiver or Closed at the tail aborts the add and is returned from sendBuffered at
        // once; any other tail lets the element be appended.
        queue.addLastIfPrev(BufferedElement(element)) { prev ->
            if (prev is SendOperation<*>) return@sendBuffered prev
            true
        }
        return null
    }

    protected open fun describe(): String = ""

    private class BufferedElement<out E>(@JvmField val element: E) : ReceiveOperation() {
        override fun takeValue(): Any? = element

        /**
         * Always succeeds and completes otherOp's prepare when one is given, so pollInternal never
         * cancels a BufferedElement.
         */
        override fun tryPrepare(otherOp: LockFreeLinkedListNode.PrepareOp?): Symbol? =
            ChannelSymbols.OFFER_SUCCESS.also { otherOp?.finishPrepare() }

        override fun completeReceive() {}
    }
}
