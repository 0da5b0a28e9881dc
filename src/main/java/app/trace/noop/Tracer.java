/*
 * Holds one shared NoopTracer instance, a Tracer subclass that adds nothing.
 */
package app.trace.noop;

public abstract class Tracer {
    public static final NoopTracer INSTANCE = new NoopTracer();

    public static final class NoopTracer extends Tracer {
        public NoopTracer() {
        }
    }

}
