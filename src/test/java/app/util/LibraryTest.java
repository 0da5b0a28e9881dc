/*
 * Unit tests for small shared pieces: TraceOptions equality and hashing, a gRPC Context key
 * holding a span, and ListUtils.listOf. listOf must return a list that neither follows later
 * writes to the source array nor accepts changes.
 */
package app.util;

import static org.junit.Assert.*;

import app.trace.context.ContextKeys;
import app.trace.options.SpanBase;
import app.trace.options.TraceOptions;
import io.grpc.Context;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class LibraryTest {

    @Test
    public void traceOptionsCompareTheWholeBytePrintOnlySampled() {
        TraceOptions three = new TraceOptions((byte) 3);
        assertEquals(three, new TraceOptions((byte) 3));
        assertEquals(three.hashCode(), new TraceOptions((byte) 3).hashCode());
        // Byte 3 prints sampled=true and byte 2 sampled=false, while 3 and 1 compare unequal, so
        // equals covers more than toString shows.
        assertNotEquals(three, new TraceOptions((byte) 1));
        assertEquals("TraceOptions{sampled=true}", three.toString());
        assertEquals("TraceOptions{sampled=false}", new TraceOptions((byte) 2).toString());
    }

    @Test
    public void spanKeyStoresASpanInAContext() {
        Context ctx = Context.ROOT.withValue(ContextKeys.SPAN_KEY, SpanBase.INSTANCE);
        assertSame(SpanBase.INSTANCE, ContextKeys.SPAN_KEY.get(ctx));
        // The root context holds no span, so a lookup there gives null.
        assertNull(ContextKeys.SPAN_KEY.get(Context.ROOT));
    }

    @Test
    public void listOfIsAFrozenCopy() {
        String[] items = {"a", "b"};
        List<String> list = ListUtils.listOf(items);
        // Writing to the array after the call must not show in the list.
        items[0] = "z";
        assertEquals(Arrays.asList("a", "b"), list);
        assertThrows(UnsupportedOperationException.class, () -> list.set(0, "q"));
    }
}
