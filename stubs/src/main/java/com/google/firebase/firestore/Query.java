// Stand-in for Firebase Firestore (not served here): a query over a collection's documents, run on the in-memory data.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * As in Firestore: orderBy leaves out the documents without the field; ties go by document id;
 * startAfter takes the orderBy values and id of the given document; a later limit replaces an
 * earlier one.
 */
public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final List<String> path;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    private final List<Object[]> filters;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, List<String> path) {
        this(firestore, path, new ArrayList<String>(), new ArrayList<Direction>(), new ArrayList<Object[]>(), -1, null);
    }

    private Query(FirebaseFirestore firestore, List<String> path, List<String> orderFields,
                  List<Direction> orderDirections, List<Object[]> filters, long limit, DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.filters = filters;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<String> fields = new ArrayList<>(orderFields);
        List<Direction> directions = new ArrayList<>(orderDirections);
        fields.add(field);
        directions.add(direction);
        return new Query(firestore, path, fields, directions, filters, limit, startAfter);
    }

    /**
     * Here a limit of 0 yields no documents and a negative limit means no limit; Firestore throws
     * IllegalArgumentException for any limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, orderFields, orderDirections, filters, limit, startAfter);
    }

    /**
     * A snapshot of a missing document is accepted here, and its order values count as null;
     * Firestore throws when startAfter gets a snapshot that doesn't exist.
     */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(firestore, path, orderFields, orderDirections, filters, limit, snapshot);
    }

    /**
     * Several array-contains filters are all applied here; Firestore allows only one per query.
     */
    public Query whereArrayContains(String field, Object value) {
        return where("array-contains", field, value);
    }

    private Query where(String op, String field, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[]{op, field, LocalStore.toValue(value, null)});
        return new Query(firestore, path, orderFields, orderDirections, f, limit, startAfter);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matching = new ArrayList<>();
        synchronized (firestore.store) {
            TreeMap<String, LocalStore.Doc> docs = firestore.store.collection(path, false);
            if (docs != null) {
                for (Map.Entry<String, LocalStore.Doc> e : docs.entrySet()) {
                    Map<String, Object> fields = e.getValue().fields;
                    if (fields != null && matches(fields)) {
                        List<String> p = new ArrayList<>(path);
                        p.add(e.getKey());
                        matching.add(new DocumentSnapshot(new DocumentReference(firestore, p), fields));
                    }
                }
            }
        }
        Collections.sort(matching, order());
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot d : matching) {
            if (startAfter != null && order().compare(d, startAfter) <= 0) continue;
            if (limit >= 0 && result.size() >= limit) break;
            result.add(new QueryDocumentSnapshot(d.getReference(), d.data));
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private boolean matches(Map<String, Object> fields) {
        for (String field : orderFields) {
            if (LocalStore.field(fields, field) == LocalStore.NONE) return false;
        }
        for (Object[] f : filters) {
            Object value = LocalStore.field(fields, (String) f[1]);
            if (value == LocalStore.NONE) return false;
            if ("==".equals(f[0])) {
                if (LocalStore.compareValues(value, f[2]) != 0) return false;
            } else {
                if (!(value instanceof List)) return false;
                boolean found = false;
                for (Object o : (List<?>) value) if (LocalStore.compareValues(o, f[2]) == 0) found = true;
                if (!found) return false;
            }
        }
        return true;
    }

    private Comparator<DocumentSnapshot> order() {
        return (a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                Object va = a.data == null ? null : LocalStore.field(a.data, orderFields.get(i));
                Object vb = b.data == null ? null : LocalStore.field(b.data, orderFields.get(i));
                int c = LocalStore.compareValues(va == LocalStore.NONE ? null : va, vb == LocalStore.NONE ? null : vb);
                if (orderDirections.get(i) == Direction.DESCENDING) c = -c;
                if (c != 0) return c;
            }
            int c = a.getId().compareTo(b.getId());
            boolean descending = !orderDirections.isEmpty()
                    && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING;
            return descending ? -c : c;
        };
    }
}
