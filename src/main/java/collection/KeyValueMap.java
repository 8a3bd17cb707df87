/*
 * A map of string keys to string values, read by PushService.
 */
package collection;

import java.util.Map;

public interface KeyValueMap extends Map<String, String> {
}
