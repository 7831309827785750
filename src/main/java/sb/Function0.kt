/*
 * Declares a no-argument function type whose invoke returns an R.
 */
package sb

interface Function0<out R> : kotlin.Function<R> {
    operator fun invoke(): R
}
