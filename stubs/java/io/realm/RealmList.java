// Stands in for Realm Java (io.realm.RealmList): a list field of a model class. Unmanaged it is a
// plain list; the list of a managed object holds managed objects.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    transient RealmStore realmStore;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        addAll(Arrays.asList(objects));
    }

    public boolean isManaged() {
        return realmStore != null;
    }

    public boolean isValid() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        if (realmStore == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        realmStore.checkInTransaction();
        if (isEmpty()) {
            return false;
        }
        for (E element : new ArrayList<>(this)) {
            if (element instanceof RealmObject && ((RealmObject) element).isValid()) {
                ((RealmObject) element).deleteFromRealm();
            }
        }
        clear();
        return true;
    }
}
