package channels

internal open class UnlimitedChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractSendChannel<E>(onUndeliveredElement) {
    /**
     * Both flags are true, so this class keeps no buffer of its own.
     */
    protected final override val isBufferAlwaysEmpty: Boolean get() = true

    protected final override val isBufferEmpty: Boolean get() = true
}
