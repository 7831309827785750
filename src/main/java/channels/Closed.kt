/*
 * tryResume always succeeds and complete does nothing, so an offerInternal loop stops at the first
 * Closed it reaches. The node stays queued, because takeFirstReceiveOrPeekClosed only peeks at it.
 */
package channels

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol

/**
 * Marks a closed channel in the queue; an offer that meets it gets the Closed itself back.
 */
internal class Closed<in E> : LockFreeLinkedListNode(), SendOperation<E> {
    override fun getResult(): Any = this

    override fun tryResume(value: E, otherOp: LockFreeLinkedListNode.PrepareOp?): Symbol? = ChannelSymbols.OFFER_SUCCESS

    override fun complete(value: E) {}
}
