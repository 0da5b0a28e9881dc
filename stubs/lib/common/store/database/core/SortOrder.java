// Stand-in for Firestore's OrderBy: a field and a direction (see README).
package lib.common.store.database.core;

import lib.common.store.database.model.ModelFieldPath;

public class SortOrder {
    public enum Direction { ASCENDING, DESCENDING }

    public final Direction direction;
    public final ModelFieldPath field;

    public SortOrder(Direction direction, ModelFieldPath field) {
        this.direction = direction;
        this.field = field;
    }
}
