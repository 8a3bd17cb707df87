/*
 * Immutable record of a stored event: its numeric id, its delivery context and its payload.
 * Equality and hashing cover all three fields. toString labels the id field as "id".
 */
package app.persistence;

import transport.DeliveryContext;
import transport.EventData;

/** An event stored under an id together with its transport context. */
public final class PersistedEvent {

  public final long eventId;
  public final DeliveryContext transportContext;
  public final EventData event;

  public PersistedEvent(long eventId, DeliveryContext transportContext, EventData event) {
    this.eventId = eventId;
    this.transportContext = transportContext;
    this.event = event;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PersistedEvent) {
      PersistedEvent that = (PersistedEvent) o;
      // Assumes transportContext and event are non-null, because both are dereferenced directly
      // when comparing.
      return this.eventId == that.eventId
          && this.transportContext.equals(that.transportContext)
          && this.event.equals(that.event);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the long id into an int by xoring its high and low halves. Each field is then mixed in
    // with the multiplier 1000003, so equal records always hash alike.
    return (((int) (eventId >>> 32 ^ eventId) ^ 1000003)
        * 1000003
        ^ transportContext.hashCode()) * 1000003 ^ event.hashCode();
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id="
        + eventId
        + ", transportContext="
        + transportContext
        + ", event="
        + event
        + "}";
  }
}
