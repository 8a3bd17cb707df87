/*
 * Where and how urgently a PersistedEvent is delivered: the backend's name and a priority.
 */
package transport;

import java.util.Objects;

/**
 * A value type: two instances with the same backend name and priority stand for the same delivery
 * target.
 */
public final class DeliveryContext {

    public final String backendName;
    public final int priority;

    public DeliveryContext(String backendName, int priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both the backend name (null-safe, so two nulls match) and the priority
        // match; ("cct", 1) and ("cct", 2) differ.
        if (!(o instanceof DeliveryContext)) return false;
        DeliveryContext that = (DeliveryContext) o;
        return Objects.equals(backendName, that.backendName) && priority == that.priority;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal contexts always hash alike.
        return Objects.hash(backendName, priority);
    }

    @Override
    public String toString() {
        return "DeliveryContext{backendName=" + backendName + ", priority=" + priority + "}";
    }
}
