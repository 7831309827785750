/*
 * Implements ExceptionTraceSink with no members of its own, adding no behavior.
 */
package tracing

class DefaultExceptionTraceSink : ExceptionTraceSink
