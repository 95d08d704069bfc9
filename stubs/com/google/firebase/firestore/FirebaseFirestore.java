// Stand-in written for this project for the Firestore client: keeps all data in memory (no network).
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * One in-memory database per process. Writes apply at once (all or nothing for a batch or a
 * transaction); their tasks complete, and snapshot listeners are called, by posts to the main
 * Looper, so under Robolectric they run when the main looper is idled.
 * As in the real client, a set, update or batch with server timestamps is first applied locally
 * with those fields pending (read as null, sorted after every date, no match for a date filter),
 * and listeners get that event; on a later main-looper turn the "server" fills in its time,
 * listeners get a MODIFIED event, and only then does the write's task complete. Transactions
 * fill the time in at once.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Document path ("users/u1/posts/p1") to its data. Stored maps are never changed in place. */
    private final Map<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();
    /**
     * Seeded with 0 in this stub, so auto ids follow the same sequence in every process; the
     * library's auto ids are random.
     */
    private Random ids = new Random(0);

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Test support only: deletes every document, detaches every listener and restarts the
     * auto-id sequence. Not part of the Firestore API.
     */
    public static synchronized void resetForTesting() {
        if (instance == null) {
            return;
        }
        for (Watch w : new ArrayList<>(instance.watches)) {
            w.remove();
        }
        synchronized (instance) {
            instance.docs.clear();
            instance.ids = new Random(0);
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Runs the function on the main looper; its writes apply only if it returns normally. */
    public <TResult> Task<TResult> runTransaction(final Transaction.Function<TResult> updateFunction) {
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        // This stub runs the function once, on the main looper; the library runs it on a
        // background thread and retries it when a document it read changes first.
        post(new Runnable() {
            @Override
            public void run() {
                Transaction transaction = new Transaction(FirebaseFirestore.this);
                try {
                    TResult result = updateFunction.apply(transaction);
                    apply(transaction.writes, false);
                    source.setResult(result);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    // ---- package internals ----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A task that completes with the given outcome on the main looper. */
    static <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    source.setException(error);
                } else {
                    source.setResult(result);
                }
            }
        });
        return source.getTask();
    }

    synchronized String newId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            sb.append(ID_CHARS.charAt(ids.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    synchronized Map<String, Object> read(String path) {
        return docs.get(path);
    }

    /** The query's result, in the query's order. */
    List<QueryDocumentSnapshot> run(Query query) {
        List<QueryDocumentSnapshot> candidates = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                String path = e.getKey();
                if (path.substring(0, path.lastIndexOf('/')).equals(query.path)) {
                    candidates.add(new QueryDocumentSnapshot(new DocumentReference(this, path), e.getValue()));
                }
            }
        }
        return query.select(candidates);
    }

    Task<Void> write(final List<Write> writes) {
        try {
            if (!apply(writes, true)) {
                return complete(null, null);
            }
        } catch (FirebaseFirestoreException e) {
            return complete(null, e);
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                acknowledge(writes);
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /**
     * Applies all the writes, or none if an update finds no document. With deferTimestamps set,
     * server timestamps stay pending; returns whether any did.
     */
    boolean apply(List<Write> writes, boolean deferTimestamps) throws FirebaseFirestoreException {
        if (writes.isEmpty()) {
            return false;
        }
        boolean stamped = false;
        for (Write w : writes) {
            stamped |= hasServerTimestamp(w.data) || hasServerTimestamp(w.pairs);
        }
        Date now = deferTimestamps && stamped ? null : new Date();
        synchronized (this) {
            Map<String, Map<String, Object>> pending = new HashMap<>();
            for (Write w : writes) {
                Map<String, Object> current = pending.containsKey(w.path) ? pending.get(w.path) : docs.get(w.path);
                Map<String, Object> next = null;
                if (w.kind == Write.SET) {
                    next = resolve(w.data, now);
                } else if (w.kind == Write.UPDATE) {
                    if (current == null) {
                        throw new FirebaseFirestoreException("No document to update: " + w.path,
                                FirebaseFirestoreException.Code.NOT_FOUND);
                    }
                    next = resolve(current, now);
                    for (int i = 0; i < w.pairs.length; i += 2) {
                        setField(next, (String) w.pairs[i], w.pairs[i + 1], now);
                    }
                }
                pending.put(w.path, next);
            }
            for (Map.Entry<String, Map<String, Object>> e : pending.entrySet()) {
                if (e.getValue() == null) {
                    docs.remove(e.getKey());
                } else {
                    docs.put(e.getKey(), e.getValue());
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
        return now == null;
    }

    /** The server has the writes: their pending server timestamps get its time. */
    private void acknowledge(List<Write> writes) {
        Date now = new Date();
        synchronized (this) {
            for (Write w : writes) {
                Map<String, Object> data = docs.get(w.path);
                if (data != null) {
                    docs.put(w.path, resolve(data, now));
                }
            }
        }
        dispatch();
    }

    private static boolean hasServerTimestamp(Object v) {
        if (v == FieldValue.SERVER_TIMESTAMP) {
            return true;
        }
        if (v instanceof Map) {
            v = ((Map<?, ?>) v).values();
        } else if (v instanceof Object[]) {
            v = Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            for (Object e : (Collection<?>) v) {
                if (hasServerTimestamp(e)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copy of a stored map with server timestamps filled in (left pending when now is null) and
     * deleted fields left out.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> resolve(Map<String, Object> data, Date now) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            // This stub silently drops a delete marker in set data; the library rejects
            // FieldValue.delete() in a set without merge.
            if (e.getValue() != FieldValue.DELETE) {
                out.put(e.getKey(), resolveValue(e.getValue(), now));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object resolveValue(Object v, Date now) {
        if (v == FieldValue.SERVER_TIMESTAMP) {
            return now == null ? v : new Date(now.getTime());
        }
        if (v instanceof Map) {
            return resolve((Map<String, Object>) v, now);
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) v) {
                out.add(resolveValue(e, now));
            }
            return out;
        }
        return Mapper.copy(v);
    }

    /** Sets (or with FieldValue.delete() removes, with FieldValue.increment() raises) the field at a dotted path. */
    @SuppressWarnings("unchecked")
    private static void setField(Map<String, Object> data, String path, Object value, Date now) {
        String[] parts = path.split("\\.");
        Map<String, Object> cur = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = cur.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == FieldValue.DELETE) {
                    return;
                }
                child = new HashMap<String, Object>();
                cur.put(parts[i], child);
            }
            cur = (Map<String, Object>) child;
        }
        String last = parts[parts.length - 1];
        if (value == FieldValue.DELETE) {
            cur.remove(last);
        } else if (value instanceof FieldValue && value != FieldValue.SERVER_TIMESTAMP) {
            Object old = cur.get(last);
            // This stub cuts an old Double down to a long before adding; the library would add to
            // it as a double.
            cur.put(last, (old instanceof Number ? ((Number) old).longValue() : 0) + ((FieldValue) value).increment);
        } else {
            cur.put(last, resolveValue(value, now));
        }
    }

    ListenerRegistration watch(Query query, DocumentReference doc, EventListener<?> listener, Activity activity) {
        final Watch w = new Watch(query, doc, listener);
        synchronized (this) {
            watches.add(w);
        }
        if (activity != null) {
            final Application app = activity.getApplication();
            final Application.ActivityLifecycleCallbacks callbacks = new StopCallbacks(activity, w);
            app.registerActivityLifecycleCallbacks(callbacks);
            w.onRemove = new Runnable() {
                @Override
                public void run() {
                    app.unregisterActivityLifecycleCallbacks(callbacks);
                }
            };
        }
        post(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
        return w;
    }

    /** Gives every listener whose result changed (or that has had no event yet) an event. */
    private void dispatch() {
        List<Watch> current;
        synchronized (this) {
            current = new ArrayList<>(watches);
        }
        for (Watch w : current) {
            if (w.active) {
                w.deliver();
            }
        }
    }

    /** One write of a batch, a transaction or a single call. */
    static final class Write {
        static final int SET = 0;
        static final int UPDATE = 1;
        static final int DELETE = 2;

        final String path;
        final int kind;
        final Map<String, Object> data;
        final Object[] pairs;

        private Write(String path, int kind, Map<String, Object> data, Object[] pairs) {
            this.path = path;
            this.kind = kind;
            this.data = data;
            this.pairs = pairs;
        }

        static Write set(DocumentReference ref, Object data) {
            return new Write(ref.path, SET, Mapper.toMap(data), null);
        }

        static Write update(DocumentReference ref, String field, Object value, Object[] moreFieldsAndValues) {
            Object[] pairs = new Object[2 + moreFieldsAndValues.length];
            pairs[0] = field;
            pairs[1] = Mapper.toStored(value);
            for (int i = 0; i < moreFieldsAndValues.length; i++) {
                pairs[2 + i] = i % 2 == 0 ? (String) moreFieldsAndValues[i] : Mapper.toStored(moreFieldsAndValues[i]);
            }
            return new Write(ref.path, UPDATE, null, pairs);
        }

        static Write delete(DocumentReference ref) {
            return new Write(ref.path, DELETE, null, null);
        }
    }

    private final class Watch implements ListenerRegistration {
        final Query query;
        final DocumentReference doc;
        final EventListener<?> listener;
        boolean active = true;
        boolean started;
        List<QueryDocumentSnapshot> last;
        Map<String, Object> lastData;
        Runnable onRemove;

        Watch(Query query, DocumentReference doc, EventListener<?> listener) {
            this.query = query;
            this.doc = doc;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        void deliver() {
            if (doc != null) {
                Map<String, Object> data = read(doc.path);
                if (started && Objects.equals(lastData, data)) {
                    return;
                }
                started = true;
                lastData = data;
                ((EventListener<DocumentSnapshot>) listener).onEvent(new DocumentSnapshot(doc, data), null);
                return;
            }
            List<QueryDocumentSnapshot> now = run(query);
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, QueryDocumentSnapshot> before = new HashMap<>();
            if (started) {
                List<String> paths = new ArrayList<>();
                for (QueryDocumentSnapshot d : now) {
                    paths.add(d.ref.path);
                }
                for (QueryDocumentSnapshot d : last) {
                    before.put(d.ref.path, d);
                    if (!paths.contains(d.ref.path)) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, d));
                    }
                }
            }
            for (QueryDocumentSnapshot d : now) {
                QueryDocumentSnapshot old = before.get(d.ref.path);
                if (old == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
                } else if (!old.data.equals(d.data)) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
                }
            }
            if (started && changes.isEmpty()) {
                return;
            }
            started = true;
            last = now;
            ((EventListener<QuerySnapshot>) listener).onEvent(new QuerySnapshot(now, changes), null);
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                watches.remove(this);
            }
            if (onRemove != null) {
                onRemove.run();
                onRemove = null;
            }
        }
    }

    /** Detaches an Activity-scoped listener when that Activity stops. */
    private static final class StopCallbacks implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final ListenerRegistration registration;

        StopCallbacks(Activity activity, ListenerRegistration registration) {
            this.activity = activity;
            this.registration = registration;
        }

        @Override
        public void onActivityStopped(Activity a) {
            if (a == activity) {
                registration.remove();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    }
}
