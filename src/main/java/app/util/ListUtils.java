package app.util;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ListUtils {
    // Looks up the UTF-8 charset when the class is initialised.
    static {
        Charset.forName( "UTF-8" );
    }

    /**
     * Variable Length Argument List to a Size Frozen List
     */
    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return Collections.unmodifiableList(
                Arrays.asList(
                        elements.clone() ) );
    }
}
