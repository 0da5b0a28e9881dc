// Stand-in for Firestore's FieldPath: a dotted field name split into segments (see README).
package lib.common.store.database;

import java.util.Arrays;
import lib.common.store.database.model.ModelFieldPath;

public class FieldPathRef {
    public final ModelFieldPath path;

    private FieldPathRef(ModelFieldPath path) {
        this.path = path;
    }

    public static FieldPathRef fromDotted(String dotted) {
        // Firestore also rejects ~ * / [ ] here, but this stub accepts them.
        String[] segments = dotted.split("\\.", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid field path: '" + dotted + "'");
            }
        }
        return new FieldPathRef(new ModelFieldPath(Arrays.asList(segments)));
    }
}
