/*
 * Unit tests for the shared value types and helpers. They check that CompositeKey works as a
 * HashMap key by both scope and key name, and that PersistedEvent equality covers its id, delivery
 * context and data. They also check that ToolVersion's number, ordering and text agree, and that
 * ExecutorCompat's reflected method really switches a scheduled executor's remove-on-cancel
 * policy. Each test builds its own objects, so no test depends on another running first.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;

import app.compat.ExecutorCompat;
import app.key.CompositeKey;
import app.persistence.PersistedEvent;
import scopes.ScopeDescriptor;
import transport.DeliveryContext;
import transport.EventData;
import version.ToolVersion;

public class LibraryTest {

    @Test
    public void compositeKeyFindsTheEntryOnlyForEqualScopeAndKey() {
        Map<CompositeKey, String> map = new HashMap<>();
        map.put(new CompositeKey(new ScopeDescriptor("user"), "theme"), "dark");
        // A null scope is a key of its own, so the same key name with no scope keeps a separate
        // entry.
        map.put(new CompositeKey(null, "theme"), "light");
        // Fresh but equal instances must find the entries, so lookup rests on CompositeKey's and
        // ScopeDescriptor's equals and hashCode, not on identity.
        assertEquals("dark", map.get(new CompositeKey(new ScopeDescriptor("user"), "theme")));
        assertEquals("light", map.get(new CompositeKey(null, "theme")));
        assertNull(map.get(new CompositeKey(new ScopeDescriptor("app"), "theme")));
        assertNull(map.get(new CompositeKey(new ScopeDescriptor("user"), "lang")));
    }

    @Test
    public void persistedEventComparesAllThreeFieldsAndLabelsTheId() {
        PersistedEvent event = new PersistedEvent(7, new DeliveryContext("cct", 1), new EventData("open", "{}"));
        PersistedEvent same = new PersistedEvent(7, new DeliveryContext("cct", 1), new EventData("open", "{}"));
        assertEquals(event, same);
        assertEquals(event.hashCode(), same.hashCode());
        assertNotEquals(event, new PersistedEvent(8, event.transportContext, event.event));
        assertNotEquals(event, new PersistedEvent(7, new DeliveryContext("cct", 2), event.event));
        assertNotEquals(event, new PersistedEvent(7, event.transportContext, new EventData("open", "[]")));
        assertTrue(event.toString().startsWith("PersistedEvent{id=7, transportContext="));
    }

    @Test
    public void toolVersionPacksOrdersAndPrints() {
        // 67606 equals 1×65536 + 8×256 + 22, the same three parts that toString is expected to
        // print as 1.8.22.
        assertEquals(67606, ToolVersion.Current.value);
        assertEquals(0, ToolVersion.Current.compareTo(new ToolVersion()));
        assertEquals(ToolVersion.Current, new ToolVersion());
        assertEquals(67606, new ToolVersion().hashCode());
        assertEquals("1.8.22", ToolVersion.Current.toString());
    }

    @Test
    public void executorCompatFindsAWorkingRemoveOnCancelPolicy() throws Exception {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        // The method is invoked reflectively on the executor with true; the getter then confirms
        // that the call took effect.
        ExecutorCompat.removeOnCancelPolicyMethod.invoke(executor, true);
        assertTrue(executor.getRemoveOnCancelPolicy());
        executor.shutdown();
    }
}
