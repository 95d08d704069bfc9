// Stand-in written for this project for the Firestore client: keeps all data in memory (no network).
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A query on one collection. Each builder call returns a new Query. Results: documents that pass
 * the filters and have every orderBy field, sorted by the orderBy fields and then by document
 * path (in the last orderBy's direction), cut by the cursors, then by the limit.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    private static final int EQUAL = 0;
    private static final int ARRAY_CONTAINS = 1;
    private static final int GREATER_OR_EQUAL = 2;

    final FirebaseFirestore db;
    /** Collection path, e.g. "users/u1/posts". */
    final String path;
    private List<Object[]> filters = new ArrayList<>();      // {field, op, stored value}
    private List<String> orderFields = new ArrayList<>();
    private List<Boolean> orderDescending = new ArrayList<>();
    private Bound start;
    private Bound end;
    private long limit = -1;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters = new ArrayList<>(filters);
        q.orderFields = new ArrayList<>(orderFields);
        q.orderDescending = new ArrayList<>(orderDescending);
        q.start = start;
        q.end = end;
        q.limit = limit;
        return q;
    }

    private Query filter(String field, int op, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, op, Mapper.toStored(value)});
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return filter(field, EQUAL, value);
    }

    public Query whereArrayContains(String field, Object value) {
        return filter(field, ARRAY_CONTAINS, value);
    }

    /**
     * Firestore also orders implicitly by an inequality field, but this stub adds no ordering
     * here, so with no orderBy the results sort by document path only.
     */
    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return filter(field, GREATER_OR_EQUAL, value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.orderDescending.add(direction == Direction.DESCENDING);
        return q;
    }

    /**
     * Any value is accepted here: 0 gives an empty result and a negative value means no limit,
     * while the Firestore client throws for a limit that is not positive.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Query startAt(Object... fieldValues) {
        Query q = copy();
        q.start = new Bound(values(fieldValues), null, true);
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.start = bound(snapshot, false);
        return q;
    }

    public Query endAt(Object... fieldValues) {
        Query q = copy();
        q.end = new Bound(values(fieldValues), null, true);
        return q;
    }

    public Query endAt(DocumentSnapshot snapshot) {
        Query q = copy();
        q.end = bound(snapshot, true);
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = db.run(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot d : docs) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
        }
        return FirebaseFirestore.complete(new QuerySnapshot(docs, changes), null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.watch(this, null, listener, null);
    }

    /** The listener is removed when the activity stops. */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        return db.watch(this, null, listener, activity);
    }

    // ---- evaluation ----

    private static Object[] values(Object[] fieldValues) {
        Object[] out = new Object[fieldValues.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = Mapper.toStored(fieldValues[i]);
        }
        return out;
    }

    /** A cursor at a document: its values of the orderBy fields so far, then its path. */
    private Bound bound(DocumentSnapshot snapshot, boolean inclusive) {
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for a cursor");
        }
        Object[] v = new Object[orderFields.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = Mapper.field(snapshot.data, orderFields.get(i));
            if (v[i] == Mapper.ABSENT) {
                throw new IllegalArgumentException("Invalid query. The cursor document has no field '"
                        + orderFields.get(i) + "' used in orderBy");
            }
        }
        return new Bound(v, snapshot.ref.path, inclusive);
    }

    private boolean lastDescending() {
        return !orderDescending.isEmpty() && orderDescending.get(orderDescending.size() - 1);
    }

    private boolean matches(DocumentSnapshot d) {
        for (Object[] f : filters) {
            Object v = Mapper.field(d.data, (String) f[0]);
            Object want = f[2];
            int op = (Integer) f[1];
            if (op == ARRAY_CONTAINS) {
                boolean found = false;
                if (v instanceof List) {
                    for (Object e : (List<?>) v) {
                        found |= same(e, want);
                    }
                }
                if (!found) {
                    return false;
                }
            } else if (v == Mapper.ABSENT || Mapper.rank(v) != Mapper.rank(want)
                    || (op == EQUAL ? Mapper.compare(v, want) != 0 : Mapper.compare(v, want) < 0)) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (Mapper.field(d.data, field) == Mapper.ABSENT) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        return Mapper.rank(a) == Mapper.rank(b) && Mapper.compare(a, b) == 0;
    }

    private int compareDocs(DocumentSnapshot a, DocumentSnapshot b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int r = Mapper.compare(Mapper.field(a.data, orderFields.get(i)), Mapper.field(b.data, orderFields.get(i)));
            if (r != 0) {
                return orderDescending.get(i) ? -r : r;
            }
        }
        int r = comparePaths(a.ref.path, b.ref.path);
        return lastDescending() ? -r : r;
    }

    /** Where d stands against the cursor in query order: &lt;0 before, 0 at, &gt;0 after. */
    private int compareToBound(DocumentSnapshot d, Bound b) {
        // Cursor values beyond the number of orderBy fields are ignored here, while the Firestore
        // client throws when a cursor has more values than there are orderBy clauses.
        for (int i = 0; i < b.values.length && i < orderFields.size(); i++) {
            int r = Mapper.compare(Mapper.field(d.data, orderFields.get(i)), b.values[i]);
            if (r != 0) {
                return orderDescending.get(i) ? -r : r;
            }
        }
        if (b.docPath == null) {
            return 0;
        }
        int r = comparePaths(d.ref.path, b.docPath);
        return lastDescending() ? -r : r;
    }

    private static int comparePaths(String a, String b) {
        String[] sa = a.split("/");
        String[] sb = b.split("/");
        for (int i = 0; i < sa.length && i < sb.length; i++) {
            int r = Mapper.compareStrings(sa[i], sb[i]);
            if (r != 0) {
                return r;
            }
        }
        return Integer.compare(sa.length, sb.length);
    }

    /** Filters, sorts and cuts the documents of this query's collection. */
    List<QueryDocumentSnapshot> select(List<QueryDocumentSnapshot> all) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : all) {
            if (!matches(d)) {
                continue;
            }
            if (start != null && (start.inclusive ? compareToBound(d, start) < 0 : compareToBound(d, start) <= 0)) {
                continue;
            }
            if (end != null && (end.inclusive ? compareToBound(d, end) > 0 : compareToBound(d, end) >= 0)) {
                continue;
            }
            out.add(d);
        }
        Collections.sort(out, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                return compareDocs(a, b);
            }
        });
        if (limit >= 0 && out.size() > limit) {
            out = new ArrayList<>(out.subList(0, (int) limit));
        }
        return out;
    }

    private static final class Bound {
        final Object[] values;
        final String docPath;
        final boolean inclusive;

        Bound(Object[] values, String docPath, boolean inclusive) {
            this.values = values;
            this.docPath = docPath;
            this.inclusive = inclusive;
        }
    }
}
