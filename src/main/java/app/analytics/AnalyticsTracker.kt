/*
 * Converts maps received from Flutter into Piano Analytics events and applies the SDK
 * configuration, both through the PianoAnalytics instance fetched from the stored context. Each
 * map must hold a String under "type", and its other entries become that event's properties.
 */
package app.analytics

import android.content.Context
import io.piano.analytics.Configuration
import io.piano.analytics.Event
import io.piano.analytics.PianoAnalytics

class AnalyticsTracker(private val context: Context) {

    fun sendEvents(events: List<HashMap<String, Any>>) {
        events.map {
            // The cast throws if "type" is missing or not a String, so one bad map aborts the
            // whole batch before anything is sent.
            val type = it["type"] as String
            val properties = mutableMapOf<String, Any>()

            // every entry besides the event type becomes an event property
            for ((key, value) in it){
                if(key != "type"){
                    properties[key] = value
                }
            }

            Event(type, properties)
        }.let {
            PianoAnalytics.getInstance(context).sendEvents(it)
        }
    }

    fun configure(collectDomain: String, site: Int, crashDetection: Boolean) {

        // Visitor storage lifetime and session background duration are fixed here; only the
        // domain, site and crash detection come from the caller.
        val configuration = Configuration.Builder()
            .withCollectDomain(collectDomain)
            .withSite(site)
            .withVisitorStorageLifetime(397)
            .withSessionBackgroundDuration(60)
            .withVisitorStorageMode(Configuration.VisitorStorageMode.RELATIVE)
            .withCrashDetection(crashDetection)
            .build()
        PianoAnalytics.getInstance(context).setConfiguration(configuration)
    }
}
