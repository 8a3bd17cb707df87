/*
 * The KeyValueMap that PushService fills.
 */
package collection;

import java.util.HashMap;

public class MutableKeyValueMap extends HashMap<String, String> implements KeyValueMap {
}
