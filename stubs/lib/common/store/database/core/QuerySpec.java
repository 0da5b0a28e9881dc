// Stand-in for Firestore's core Query: an immutable description of a query (see README).
package lib.common.store.database.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import lib.common.store.database.model.ModelFieldPath;

public class QuerySpec {
    public final String path;
    public final String collectionGroup;
    public final Map<String, Object> filters;
    public final List<SortOrder> orderBy;
    public final Long limit;
    public final Object startAt;
    public final Object endAt;

    public QuerySpec(String path, String collectionGroup, Map<String, Object> filters, List<SortOrder> orderBy,
            Long limit, Object startAt, Object endAt) {
        this.path = path;
        this.collectionGroup = collectionGroup;
        this.filters = filters == null ? Collections.emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(filters));
        this.orderBy = orderBy == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(orderBy));
        this.limit = limit;
        this.startAt = startAt;
        this.endAt = endAt;
    }

    public ModelFieldPath inequalityField() {
        // This stub always returns null, while Firestore's query returns the field of its
        // inequality filter.
        return null;
    }

    public ModelFieldPath firstOrderByField() {
        return orderBy.isEmpty() ? null : orderBy.get(0).field;
    }

    public boolean isDocumentQuery() {
        int segments = 0;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments++;
            }
        }
        return segments > 0 && segments % 2 == 0;
    }
}
