// Stand-in for Firestore's model FieldPath: reads a (nested) field from a document map (see README).
package lib.common.store.database.model;

import java.util.List;
import java.util.Map;

public class ModelFieldPath extends SegmentPath {
    public ModelFieldPath(List<String> segments) {
        super(segments);
    }

    /** The field's value in the document, or null when it is missing. */
    public Object valueIn(Map<String, Object> document) {
        Object current = document;
        for (String segment : segments()) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }
}
