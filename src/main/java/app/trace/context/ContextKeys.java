package app.trace.context;

import app.trace.options.SpanBase;
import io.grpc.Context;

public final class ContextKeys {
    /**
     * Key under which the current Span is stored in a Context.
     */
    public static final Context.Key<SpanBase> SPAN_KEY = Context.key("opencensus-trace-span-key");
}
