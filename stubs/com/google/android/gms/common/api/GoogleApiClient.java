// Stand-in for Play Services' GoogleApiClient: only its callback interface (see README).
package com.google.android.gms.common.api;

import android.os.Bundle;

public abstract class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle b);

        void onConnectionSuspended(int cause);
    }
}
