/*
 * Declares a one-argument function type, contravariant in P1 and covariant in R.
 */
package sb

interface Function1<in P1, out R> : kotlin.Function<R> {
    operator fun invoke(p1: P1): R
}
