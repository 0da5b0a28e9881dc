package app.trace.context;

import app.rpc.CallContext;
import app.trace.options.Span;

public final class ContextKeys {
    /**
     * Key under which the current Span is stored in a CallContext.
     */
    public static final CallContext.Key<Span> SPAN_KEY = CallContext.key("opencensus-trace-span-key");
}
