// Stand-in for Firestore's Query/CollectionReference: runs queries on the in-memory store (see README).
package lib.common.store.database;

import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import lib.common.store.database.core.ChangeDispatcher;
import lib.common.store.database.core.QuerySpec;
import lib.common.store.database.core.SortOrder;
import lib.common.store.database.model.ModelFieldPath;

public class CollectionQuery {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public final QuerySpec coreQuery;
    public final DocumentStore store;

    public CollectionQuery(QuerySpec coreQuery, DocumentStore store) {
        this.coreQuery = coreQuery;
        this.store = store;
    }

    public void checkOrderByMatchesInequality(ModelFieldPath orderBy, ModelFieldPath inequality) {
        if (!Objects.equals(orderBy, inequality)) {
            throw new IllegalArgumentException("The first orderBy must be on the inequality field");
        }
    }

    /**
     * The options and activity are ignored here, so metadata settings have no effect and the
     * listener is not removed when the activity stops, as Firestore does.
     */
    public ListenerRegistration addSnapshotListener(Executor executor, ChangeDispatcher.Options options, Activity activity,
            EventListener<QuerySnapshot> listener) {
        Runnable fire = () -> {
            QuerySnapshot snapshot = run();
            executor.execute(() -> listener.onEvent(snapshot, null));
        };
        store.addListener(coreQuery.path, fire);
        fire.run();
        return () -> store.removeListener(coreQuery.path, fire);
    }

    public CollectionQuery whereEqualTo(String field, Object value) {
        Map<String, Object> filters = new LinkedHashMap<>(coreQuery.filters);
        // A second filter on the same field replaces the first here, while Firestore keeps both,
        // so conflicting values match nothing.
        filters.put(field, value);
        return new CollectionQuery(new QuerySpec(coreQuery.path, coreQuery.collectionGroup, filters,
                coreQuery.orderBy, coreQuery.limit, coreQuery.startAt, coreQuery.endAt), store);
    }

    public Task<QuerySnapshot> get() {
        return Task.forResult(run());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(coreQuery.path, id, store);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        store.add(coreQuery.path, id.toString(), data);
        return Task.forResult(document(id.toString()));
    }

    private QuerySnapshot run() {
        List<Map.Entry<String, Map<String, Object>>> rows = new ArrayList<>();
        outer:
        for (Map.Entry<String, Map<String, Object>> row : store.read(coreQuery.path).entrySet()) {
            for (Map.Entry<String, Object> filter : coreQuery.filters.entrySet()) {
                Object value = FieldPathRef.fromDotted(filter.getKey()).path.valueIn(row.getValue());
                if (!valuesEqual(value, filter.getValue())) {
                    continue outer;
                }
            }
            for (SortOrder order : coreQuery.orderBy) {
                if (order.field.valueIn(row.getValue()) == null) {
                    continue outer;
                }
            }
            rows.add(row);
        }
        // The sort is stable, so ties, and every row when there is no orderBy, keep insertion
        // order, while Firestore breaks them by document id.
        rows.sort((a, b) -> {
            for (SortOrder order : coreQuery.orderBy) {
                int c = compareValues(order.field.valueIn(a.getValue()), order.field.valueIn(b.getValue()));
                if (c != 0) {
                    return order.direction == SortOrder.Direction.DESCENDING ? -c : c;
                }
            }
            return 0;
        });
        if (coreQuery.limit != null && rows.size() > coreQuery.limit) {
            rows = rows.subList(0, (int) (long) coreQuery.limit);
        }
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> row : rows) {
            documents.add(new QueryDocumentSnapshot(row.getKey(), row.getValue()));
        }
        return new QuerySnapshot(documents);
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b) == 0;
        }
        return Objects.equals(a, b);
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(typeRank(a), typeRank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int typeRank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        // All types other than null, boolean, number and string share one rank and sort by their
        // string form, while Firestore orders timestamps, bytes, references, geopoints, arrays and
        // maps by type.
        return value instanceof String ? 3 : 4;
    }

    private static int compareNumbers(Number a, Number b) {
        if (isIntegral(a) && isIntegral(b)) {
            return Long.compare(a.longValue(), b.longValue());
        }
        double x = a.doubleValue();
        double y = b.doubleValue();
        return x == y ? 0 : Double.compare(x, y);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
