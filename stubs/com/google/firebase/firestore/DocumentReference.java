// Stand-in for Firestore's DocumentReference: in-memory replacement (see README).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.LinkedHashMap;
import java.util.Map;
import lib.common.store.database.DocumentStore;

public class DocumentReference {
    private final String collectionPath;
    private final String id;
    private final DocumentStore store;

    public DocumentReference(String collectionPath, String id, DocumentStore store) {
        this.collectionPath = collectionPath;
        this.id = id;
        this.store = store;
    }

    public String getId() {
        return id;
    }

    /**
     * The write is applied at once and a completed task is returned, whereas the library's task
     * completes only after the write is confirmed.
     */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        if (!store.update(collectionPath, id, fields)) {
            return Task.forException(new FirebaseFirestoreException(
                    "No document to update: " + collectionPath + "/" + id));
        }
        return Task.forResult(null);
    }
}
