/*
 * Attaches a suppressed exception through a Throwable.addSuppressed found by reflection, so on
 * runtimes lacking that method the call does nothing; both methods are open so subclasses can swap
 * the mechanism or trace sink.
 */
package util.throwable

import tracing.DefaultExceptionTraceSink
import tracing.ExceptionTraceSink

open class SuppressionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ReflectiveMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    // Throwable methods resolved reflectively; each is null when the runtime lacks it.
    object ReflectiveMethods {
        val addSuppressedMethod = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
        val getSuppressedMethod = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
    }

    open fun createTrace(): ExceptionTraceSink = DefaultExceptionTraceSink()
}
