/*
 * Null-safe equality for CompositeKey.
 */
package util;

import java.util.Objects;

public final class EqualityUtils {

    private EqualityUtils() {}

    /** True when both are null or a equals b. */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
