/*
 * The payload of a PersistedEvent: the event's name and its encoded content.
 */
package transport;

import java.util.Objects;

public final class EventData {

    public final String name;
    public final String payload;

    public EventData(String name, String payload) {
        this.name = name;
        this.payload = payload;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when name and payload both match, each compared null-safely; ("open", "{}")
        // and ("open", "[]") are not equal.
        if (!(o instanceof EventData)) return false;
        EventData that = (EventData) o;
        return Objects.equals(name, that.name) && Objects.equals(payload, that.payload);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal events share a hash.
        return Objects.hash(name, payload);
    }

    @Override
    public String toString() {
        return "EventData{name=" + name + ", payload=" + payload + "}";
    }
}
