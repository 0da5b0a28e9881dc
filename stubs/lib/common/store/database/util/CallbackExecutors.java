// Stand-in for Firestore's callback executors: runs callbacks on the Android main looper (see README).
package lib.common.store.database.util;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public class CallbackExecutors {
    public static final Executor DEFAULT = runnable -> new Handler(Looper.getMainLooper()).post(runnable);

    private CallbackExecutors() {
    }
}
