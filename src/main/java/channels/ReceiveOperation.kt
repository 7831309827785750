/*
 * Base list node for a pending receive whose value is taken, prepared and completed by subclasses.
 */
package channels

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol

internal abstract class ReceiveOperation: LockFreeLinkedListNode() {

    abstract fun takeValue(): Any?

    abstract fun tryPrepare(otherOp: LockFreeLinkedListNode.PrepareOp?): Symbol?

    open fun onCancelled() {}

    abstract fun completeReceive()
}
