/*
 * Immutable wrapper around one options byte, compared and hashed by that byte alone, whose lowest
 * bit is printed as the sampled flag.
 */
package app.trace.options;

import com.google.common.base.MoreObjects;

import java.util.Arrays;

public final class TraceOptions {
    /**
     * Has no bits set, so it prints sampled=false.
     */
    public static final TraceOptions DEFAULT = new TraceOptions((byte) 0);

    public final byte options;

    public int hashCode() {
        return Arrays.hashCode(new Object[]{Byte.valueOf(this.options)});
    }

    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        // Only bit 0 is reported: a byte of 3 gives sampled=true and a byte of 2 gives false.
        helper.add("sampled", (this.options & 1) != 0);
        return helper.toString();
    }

    public TraceOptions(byte options) {
        this.options = options;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TraceOptions)) {
            return false;
        }

        // Matches hashCode, which also depends only on this byte, so equal options always hash
        // alike.
        return this.options == ((TraceOptions) obj).options;
    }
}
