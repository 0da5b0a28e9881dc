// Stand-in for Firestore's DocumentSnapshot: a copy of one stored document (see README).
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;
import lib.common.store.database.FieldPathRef;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    /**
     * The constructor is public here; the library builds snapshots itself from reads and queries.
     */
    public DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new LinkedHashMap<>(data);
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data == null ? null : FieldPathRef.fromDotted(field).path.valueIn(data);
    }
}
