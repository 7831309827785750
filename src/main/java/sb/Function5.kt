/*
 * Marks a five-parameter function type that declares no invoke of its own.
 */
package sb

public interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : kotlin.Function<R>
