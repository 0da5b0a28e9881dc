// Stand-in for Firestore's local document storage: in-memory collections and listeners (see README).
package lib.common.store.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentStore {
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, List<Runnable>> listeners = new HashMap<>();

    /** Copies of the documents of a collection, id -> fields, in insertion order. */
    public synchronized Map<String, Map<String, Object>> read(String collectionPath) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        Map<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                result.put(e.getKey(), copy(e.getValue()));
            }
        }
        return result;
    }

    /** Stores a copy of the data under the id (replacing any document there), then notifies. */
    public void add(String collectionPath, String id, Map<String, Object> data) {
        synchronized (this) {
            collections.computeIfAbsent(collectionPath, k -> new LinkedHashMap<>()).put(id, copy(data));
        }
        notifyListeners(collectionPath);
    }

    /** Sets the (dotted) fields of an existing document, then notifies; false when it does not exist. */
    public boolean update(String collectionPath, String id, Map<String, Object> fields) {
        synchronized (this) {
            Map<String, Map<String, Object>> docs = collections.get(collectionPath);
            Map<String, Object> doc = docs == null ? null : docs.get(id);
            if (doc == null) {
                return false;
            }
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                set(doc, FieldPathRef.fromDotted(e.getKey()).path.segments(), copyValue(e.getValue()));
            }
        }
        notifyListeners(collectionPath);
        return true;
    }

    public synchronized void addListener(String collectionPath, Runnable listener) {
        listeners.computeIfAbsent(collectionPath, k -> new ArrayList<>()).add(listener);
    }

    public synchronized void removeListener(String collectionPath, Runnable listener) {
        listeners.get(collectionPath).remove(listener);
    }

    public void notifyListeners(String collectionPath) {
        List<Runnable> current;
        synchronized (this) {
            List<Runnable> registered = listeners.get(collectionPath);
            current = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        // Listeners run on the writing thread before add or update returns, while Firestore raises
        // snapshot events asynchronously.
        for (Runnable listener : current) {
            listener.run();
        }
    }

    @SuppressWarnings("unchecked")
    private static void set(Map<String, Object> doc, List<String> segments, Object value) {
        Map<String, Object> current = doc;
        for (int i = 0; i < segments.size() - 1; i++) {
            Object next = current.get(segments.get(i));
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                current.put(segments.get(i), next);
            }
            current = (Map<String, Object>) next;
        }
        current.put(segments.get(segments.size() - 1), value);
    }

    private static Map<String, Object> copy(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            result.put(String.valueOf(e.getKey()), copyValue(e.getValue()));
        }
        return result;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Map) {
            return copy((Map<?, ?>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copyValue(item));
            }
            return list;
        }
        return value;
    }
}
