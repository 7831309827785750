/*
 * Checks, through the piano_analytics method channel of a MainActivity started under Robolectric,
 * that configuration maps and event lists reach the PianoAnalytics instance, and that a bad event
 * list sends nothing.
 */
package app.analytics

import ch.sbb.inclusive.MainActivity
import io.piano.analytics.Configuration
import io.piano.analytics.PianoAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PianoAnalyticsPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.getFlutterEngine().dartExecutor
    private val analytics = PianoAnalytics.getInstance(activity)

    @Test
    fun configurationAndEventsReachTheSdk() {
        // The instance comes from getInstance and may hold events from earlier tests, so only the
        // events after this count are compared.
        val sent = analytics.events.size
        dart.send("piano_analytics", "setConfiguration", mapOf("collectDomain" to "https://collect.example", "site" to 42L, "crashDetection" to true))
        dart.send("piano_analytics", "sendEvents", listOf(hashMapOf("type" to "page.display", "page" to "home"),
            hashMapOf("type" to "click", "button" to "next", "step" to 2)))

        val configuration = analytics.configuration
        // site is sent as the Long 42L but read back as 42. The lifetime, background duration and
        // storage mode values were not in the sent map.
        assertEquals(listOf("https://collect.example", 42, true, 397, 60, Configuration.VisitorStorageMode.RELATIVE),
            listOf(configuration.collectDomain, configuration.site, configuration.crashDetection,
                configuration.visitorStorageLifetime, configuration.sessionBackgroundDuration, configuration.visitorStorageMode))
        assertEquals(listOf("page.display" to mapOf("page" to "home"), "click" to mapOf("button" to "next", "step" to 2)),
            analytics.events.drop(sent).map { it.name to it.properties })
    }

    @Test
    fun anEventWithoutTypeSendsNothing() {
        val sent = analytics.events.size
        // The first event has a type and the second has none. The error reply and the unchanged
        // count show that the whole list is refused, not just the bad event.
        val reply = dart.send("piano_analytics", "sendEvents", listOf(hashMapOf("type" to "a"), hashMapOf("page" to "home")))
        assertEquals("error", reply.errorCode)
        assertEquals(sent, analytics.events.size)
    }
}
