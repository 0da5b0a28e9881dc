// Stand-in for Firestore's listen options holder (see README).
package lib.common.store.database.core;

public class ChangeDispatcher {
    public static class Options {
        public boolean documentMetadataChanges;
        public boolean queryMetadataChanges;
        public boolean waitForSync;
    }
}
