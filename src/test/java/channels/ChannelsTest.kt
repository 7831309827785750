/*
 * Calls offerInternal and pollInternal directly, through private subclasses that only republish
 * them. The wrappers are not suspend functions, so neither call suspends, and their results are
 * checked by identity against the ChannelSymbols markers. No receiver or sender ever waits, so
 * each test sees only what a channel holds.
 */
package channels

import kotlinx.coroutines.internal.UndeliveredElementException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ChannelsTest {
    private class Conflated(handler: (String) -> Unit) : ConflatedChannel<String>(handler) {
        fun offer(e: String) = offerInternal(e)
        fun poll() = pollInternal()
    }

    private class Rendezvous : RendezvousChannel<String>(null) {
        fun offer(e: String) = offerInternal(e)
        fun poll() = pollInternal()
    }

    private class Unlimited : UnlimitedChannel<String>(null) {
        fun offer(e: String) = offerInternal(e)
        fun poll() = pollInternal()
    }

    @Test
    fun conflatedKeepsLatestAndReportsDisplaced() {
        val undelivered = mutableListOf<String>()
        val channel = Conflated { undelivered += it }
        channel.offer("a")
        // Offering over the unread "a" still reports success, and "a" goes to the handler instead
        // of staying in the channel.
        assertSame(ChannelSymbols.OFFER_SUCCESS, channel.offer("b"))
        assertEquals(listOf("a"), undelivered)
        assertEquals("b", channel.poll())
        assertSame(ChannelSymbols.POLL_FAILED, channel.poll())
    }

    @Test(expected = UndeliveredElementException::class)
    fun conflatedRethrowsHandlerFailure() {
        val channel = Conflated { error("boom") }
        channel.offer("a")
        // Only this second offer displaces an element, so only it runs the handler, and the
        // handler's error comes out wrapped in UndeliveredElementException.
        channel.offer("b")
    }

    @Test
    fun rendezvousBuffersOfferWithoutReceiver() {
        val channel = Rendezvous()
        assertSame(ChannelSymbols.OFFER_SUCCESS, channel.offer("x"))
        assertEquals("x", channel.poll())
        assertSame(ChannelSymbols.POLL_FAILED, channel.poll())
    }

    @Test
    fun unlimitedBuffersOffersWithoutReceiverInOrder() {
        val channel = Unlimited()
        assertSame(ChannelSymbols.OFFER_SUCCESS, channel.offer("x"))
        channel.offer("y")
        // The two polls run left to right, so this checks first-in, first-out order.
        assertEquals(listOf("x", "y"), listOf(channel.poll(), channel.poll()))
    }
}
