// Stand-in for Firestore's FirebaseFirestore: one in-memory database per process (see README).
package com.google.firebase.firestore;

import lib.common.store.database.CollectionQuery;
import lib.common.store.database.DocumentStore;
import lib.common.store.database.core.QuerySpec;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final DocumentStore store = new DocumentStore();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionQuery collection(String path) {
        // This stub does no check, while Firestore rejects paths with an even segment count.
        return new CollectionQuery(new QuerySpec(path, null, null, null, null, null, null), store);
    }
}
