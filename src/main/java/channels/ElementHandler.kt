/*
 * Declares a handler that processes one element and returns a result.
 */
package channels

internal interface ElementHandler<E> {
    fun handle(element: E) : Any
}
