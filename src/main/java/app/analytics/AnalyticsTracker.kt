package app.analytics

import android.content.Context
import gb.c0_2
import gb.d_2
import gb.m_2

class AnalyticsTracker(private val context: Context) {

    fun sendEvents(events: List<HashMap<String, Any>>) {
        events.map {
            // Each event must carry a "type" String; a missing key or non-String value makes this
            // cast throw.
            val type = it["type"] as String
            val properties = mutableMapOf<String, Any>()

            // every entry besides the event type becomes an event property
            for ((key, value) in it){
                if(key != "type"){
                    properties[key] = value
                }
            }

            m_2(type, properties)
        }.let {
            // All events are converted first, then handed over in one call, even when the list is
            // empty.
            c0_2.b(context).e(it)
        }
    }

    fun configure(collectDomain: String, site: Int, crashDetection: Boolean) {

        val configuration = d_2.a_2()
            .f(collectDomain)
            .m(site)
            .p(397)
            .l(60)
            .r(d_2.f_2.RELATIVE)
            .b(crashDetection)
            .a()
        c0_2.b(context).g(configuration)
    }
}
