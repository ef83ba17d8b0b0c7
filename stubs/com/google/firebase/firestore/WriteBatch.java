// Stand-in for Firebase Firestore's WriteBatch: collects set/update/delete calls and applies them
// all together on commit (all or nothing: an update of a missing document fails the whole batch).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    /** The code run by FirebaseFirestore.runBatch to fill the batch. */
    public interface Function {
        void apply(WriteBatch batch);
    }

    static final class Op {
        static final int SET = 0;
        static final int MERGE = 1;
        static final int UPDATE = 2;
        static final int DELETE = 3;

        final DocumentReference ref;
        final int kind;
        final Map<String, Object> data;

        Op(DocumentReference ref, int kind, Map<String, Object> data) {
            this.ref = ref;
            this.kind = kind;
            this.data = data;
        }
    }

    private final FirebaseFirestore firestore;
    private final List<Op> ops = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    private WriteBatch add(Op op) {
        ops.add(op);
        return this;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        return set(documentRef, data, SetOptions.OVERWRITE);
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        return add(new Op(documentRef, options.merge ? Op.MERGE : Op.SET, Values.toData(data)));
    }

    WriteBatch update(DocumentReference documentRef, String field, Object value) {
        return add(new Op(documentRef, Op.UPDATE, Collections.singletonMap(field, Values.toValue(value))));
    }

    WriteBatch delete(DocumentReference documentRef) {
        return add(new Op(documentRef, Op.DELETE, null));
    }

    /**
     * The task is already complete on return, and the batch can still be changed and committed
     * again, unlike Firestore, which commits asynchronously and throws once a committed batch is
     * reused.
     */
    Task<Void> commit() {
        try {
            firestore.commit(new ArrayList<>(ops));
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
