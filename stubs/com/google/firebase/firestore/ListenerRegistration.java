// Stand-in for Firestore's ListenerRegistration: remove() stops a snapshot listener (see README).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
