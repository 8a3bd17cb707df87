/*
 * Packs a fixed version into one int, with major in bits 16–23, minor in bits 8–15 and patch in
 * bits 0–7, so ordering, equality and hashing all work on that single number.
 */
package version;

/** Version 1.8.22, packed as one byte each for major, minor and patch. */
public final class ToolVersion implements Comparable<ToolVersion> {

    public final int value;

    public ToolVersion() {
        int major = 1;
        int minor = 8;
        int patch = 22;
        if (major > 255 || minor > 255 || patch > 255) {
            throw new IllegalArgumentException("Version components are out of range: 1.8.22");
        }
        // For 1.8.22 this is 65536 + 2048 + 22 = 67606.
        value = (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(ToolVersion other) {
        // Packed values stay below 2^24, so the subtraction cannot overflow int.
        return value - other.value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        ToolVersion that = other instanceof ToolVersion ? (ToolVersion) other : null;
        return that != null && value == that.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "1.8.22";
    }

    public static final ToolVersion Current = new ToolVersion();
}
