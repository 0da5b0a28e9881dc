// Stand-in for Firestore's QueryDocumentSnapshot: a document found by a query (see README).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    public QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
        if (data == null) {
            throw new IllegalArgumentException("A query document always exists");
        }
    }
}
