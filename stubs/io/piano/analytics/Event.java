// Stand-in for the analytics SDK, which is not served: an event's name and properties.
package io.piano.analytics;

import java.util.Map;

public final class Event {
    public final String name;
    public final Map<String, Object> properties;

    public Event(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }
}
