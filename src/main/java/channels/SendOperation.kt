/*
 * A send operation is tried with tryResume, then completed, and reports a result.
 */
package channels

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol

internal interface SendOperation<in E> {

    fun getResult(): Any

    fun tryResume(value: E, otherOp: LockFreeLinkedListNode.PrepareOp?): Symbol?

    fun complete(value: E)
}
