// Stand-in for Firestore's internal Assert helpers (see README).
package lib.common.store.database.util;

public class Assertions {
    private Assertions() {
    }

    public static void hardAssert(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static AssertionError fail(String message) {
        throw new AssertionError(message);
    }
}
