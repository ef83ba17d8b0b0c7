// Stand-in for Firebase Firestore's FirebaseFirestore: an in-memory document store, one per
// process. Writes are applied synchronously (under one lock) and return already-completed Tasks;
// snapshot listeners are re-evaluated after every write and called on the Android main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    final Object lock = new Object();
    /** collection path -> (document id -> fields); ids kept sorted, the default query order. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseFirestore() {
    }

    /**
     * Needs no FirebaseApp in this stub, unlike Firestore, whose getInstance throws
     * IllegalStateException when the default FirebaseApp has not been initialized.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** The in-memory store behaves the same with any settings. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public Task<Void> runBatch(WriteBatch.Function batchFunction) {
        WriteBatch batch = new WriteBatch(this);
        batchFunction.apply(batch);
        return batch.commit();
    }

    // ------------------------------------------------------------------ internals

    String newId() {
        StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    /** Current fields of a document (a copy), or null when it does not exist. */
    Map<String, Object> read(String collectionPath, String id) {
        synchronized (lock) {
            TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
            return docs == null ? null : Values.copyMap(docs.get(id));
        }
    }

    /** Applies all operations together, or none of them when one fails. */
    void commit(List<WriteBatch.Op> ops) throws FirebaseFirestoreException {
        // No security rules are checked in this stub, unlike Firestore, which fails the write's
        // Task with PERMISSION_DENIED when the project's rules deny it.
        synchronized (lock) {
            // path -> new fields (null value = deleted); reads see earlier operations of the batch
            Map<DocumentReference, Map<String, Object>> pending = new LinkedHashMap<>();
            for (WriteBatch.Op op : ops) {
                DocumentReference ref = op.ref;
                Map<String, Object> old = pending.containsKey(ref) ? pending.get(ref) : current(ref);
                Map<String, Object> next;
                switch (op.kind) {
                    case WriteBatch.Op.SET:
                        next = Values.resolveAll(op.data, null);
                        break;
                    case WriteBatch.Op.MERGE:
                        next = Values.resolveAll(op.data, old == null ? new LinkedHashMap<>() : old);
                        break;
                    case WriteBatch.Op.UPDATE:
                        if (old == null) {
                            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + ref.getPath());
                        }
                        next = Values.copyMap(old);
                        for (Map.Entry<String, Object> e : op.data.entrySet()) {
                            next.put(e.getKey(), Values.resolve(e.getValue(), old.get(e.getKey())));
                        }
                        break;
                    default: // DELETE
                        next = null;
                        break;
                }
                pending.put(ref, next);
            }
            Set<String> touched = new HashSet<>();
            for (Map.Entry<DocumentReference, Map<String, Object>> e : pending.entrySet()) {
                DocumentReference ref = e.getKey();
                touched.add(ref.collectionPath);
                if (e.getValue() == null) {
                    TreeMap<String, Map<String, Object>> docs = collections.get(ref.collectionPath);
                    if (docs != null) docs.remove(ref.getId());
                } else {
                    collections.computeIfAbsent(ref.collectionPath, k -> new TreeMap<>()).put(ref.getId(), e.getValue());
                }
            }
            for (Watch w : new ArrayList<>(watches)) {
                if (touched.contains(w.query.path)) {
                    w.refresh();
                }
            }
        }
    }

    private Map<String, Object> current(DocumentReference ref) {
        TreeMap<String, Map<String, Object>> docs = collections.get(ref.collectionPath);
        return docs == null ? null : docs.get(ref.getId());
    }

    /** Runs a query; must be called with the lock held. Returns id -> fields (copies) in result order. */
    private LinkedHashMap<String, Map<String, Object>> runLocked(Query query) {
        TreeMap<String, Map<String, Object>> docs = collections.get(query.path);
        LinkedHashMap<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (docs == null) {
            return out;
        }
        for (Map.Entry<String, Map<String, Object>> e : query.apply(docs)) {
            out.put(e.getKey(), Values.copyMap(e.getValue()));
        }
        return out;
    }

    QuerySnapshot run(Query query) {
        synchronized (lock) {
            List<QueryDocumentSnapshot> docs = new ArrayList<>();
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : runLocked(query).entrySet()) {
                QueryDocumentSnapshot snap = new QueryDocumentSnapshot(new DocumentReference(this, query.path, e.getKey()), e.getValue());
                docs.add(snap);
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, snap));
            }
            return new QuerySnapshot(docs, changes);
        }
    }

    /** Registers the listener; once removed, it gets no snapshot, not even one already posted. */
    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        synchronized (lock) {
            Watch w = new Watch(query, listener);
            watches.add(w);
            w.refresh();
            return () -> {
                synchronized (lock) {
                    watches.remove(w);
                }
            };
        }
    }

    /** One snapshot listener: remembers the last results and reports the differences. */
    private final class Watch {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        private LinkedHashMap<String, Map<String, Object>> last;

        Watch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Called with the lock held: posts a snapshot when the results changed (always the first time). */
        void refresh() {
            LinkedHashMap<String, Map<String, Object>> now = runLocked(query);
            List<QueryDocumentSnapshot> docs = new ArrayList<>();
            List<DocumentChange> changes = new ArrayList<>();
            if (last != null) {
                for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
                    if (!now.containsKey(e.getKey())) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, snapshot(e.getKey(), e.getValue())));
                    }
                }
            }
            for (Map.Entry<String, Map<String, Object>> e : now.entrySet()) {
                QueryDocumentSnapshot snap = snapshot(e.getKey(), e.getValue());
                docs.add(snap);
                if (last == null || !last.containsKey(e.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, snap));
                } else if (!last.get(e.getKey()).equals(e.getValue())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, snap));
                }
            }
            boolean first = last == null;
            last = now;
            if (first || !changes.isEmpty()) {
                QuerySnapshot value = new QuerySnapshot(docs, changes);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isListening()) {
                        // The error argument is always null in this stub, unlike Firestore, which
                        // can pass a FirebaseFirestoreException (such as PERMISSION_DENIED) to the
                        // listener and then stops it.
                        listener.onEvent(value, null);
                    }
                });
            }
        }

        private boolean isListening() {
            synchronized (lock) {
                return watches.contains(this);
            }
        }

        private QueryDocumentSnapshot snapshot(String id, Map<String, Object> data) {
            return new QueryDocumentSnapshot(new DocumentReference(FirebaseFirestore.this, query.path, id), Values.copyMap(data));
        }
    }
}
