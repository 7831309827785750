// Stand-in for the analytics SDK, which is not served: only the members that the app calls. It keeps the
// configuration that it was given and the events that it was sent, so that a run can read them.
package io.piano.analytics;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class PianoAnalytics {
    private static PianoAnalytics instance;

    private Configuration configuration;
    private final List<Event> events = new ArrayList<>();

    public static synchronized PianoAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new PianoAnalytics();
        }
        return instance;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void sendEvents(List<Event> events) {
        this.events.addAll(events);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public List<Event> getEvents() {
        return events;
    }
}
