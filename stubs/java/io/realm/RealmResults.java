// Stands in for Realm Java (io.realm.RealmResults): the live result of a query. It is read again
// from the store on each access, so it follows later commits; iteration runs over a snapshot so
// that the loop may delete or change the objects it visits.
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final RealmStore store;
    private final Supplier<List<E>> query;

    RealmResults(Realm realm, RealmStore store, Supplier<List<E>> query) {
        this.realm = realm;
        this.store = store;
        this.query = query;
    }

    private List<E> current() {
        if (realm != null && realm.isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        return query.get();
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return current().iterator();
    }

    public E first() {
        List<E> list = current();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(0);
    }

    public E first(E defaultValue) {
        List<E> list = current();
        return list.isEmpty() ? defaultValue : list.get(0);
    }

    public E last(E defaultValue) {
        List<E> list = current();
        return list.isEmpty() ? defaultValue : list.get(list.size() - 1);
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isManaged() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        List<E> list = current();
        for (E element : list) {
            ((RealmObject) element).deleteFromRealm();
        }
        return !list.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (realm == null) {
            // Listeners on the results of a dynamic query are refused here, while Realm Java
            // accepts them on a DynamicRealm's results.
            throw new IllegalStateException("Listeners are not supported on the results of a dynamic Realm here.");
        }
        store.addListener(realm, this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        store.removeListeners(this);
    }
}
