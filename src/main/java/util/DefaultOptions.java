/*
 * The one shared options object; CompositeKey mixes its hash into each key's.
 */
package util;

public final class DefaultOptions {

    public static final DefaultOptions INSTANCE = new DefaultOptions();

    private DefaultOptions() {}
}
