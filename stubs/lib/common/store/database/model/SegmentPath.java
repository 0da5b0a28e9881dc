// Stand-in for Firestore's BasePath: a path of string segments (see README).
package lib.common.store.database.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SegmentPath {
    private final List<String> segments;

    protected SegmentPath(List<String> segments) {
        this.segments = Collections.unmodifiableList(new ArrayList<>(segments));
    }

    public List<String> segments() {
        return segments;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SegmentPath && segments.equals(((SegmentPath) o).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }
}
