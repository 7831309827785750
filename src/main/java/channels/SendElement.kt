/*
 * List node acting as a send operation whose default result is OFFER_SUCCESS; closing is reported
 * through onClosed.
 */
package channels

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol

internal abstract class SendElement<E> : LockFreeLinkedListNode(), SendOperation<E> {
    override fun getResult(): Symbol = ChannelSymbols.OFFER_SUCCESS

    abstract fun onClosed(closed: Closed<*>)
}
