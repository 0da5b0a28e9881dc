/*
 * Holds one shared NoopSpan instance, a SpanBase subclass that adds nothing.
 */
package app.trace.options;

public abstract class SpanBase {
    public static final NoopSpan INSTANCE = new NoopSpan();

    public static final class NoopSpan extends SpanBase {
        public NoopSpan() {
        }
    }

}
