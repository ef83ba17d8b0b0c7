// Stand-in for Firebase Firestore's Query: filters, orderings and a limit over one collection of
// the in-memory store. Filters always apply before ordering and the limit, whatever the call order;
// numbers compare as numbers (Int, Long and Double alike), and documents lacking an orderBy field
// are left out, as in Firestore (a field stored as null stays, before every number).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Results come from a synchronous scan of the in-memory documents, with no composite index or
 * query validation, whereas Firestore answers asynchronously and fails some filter and ordering
 * combinations until an index exists.
 */
public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private enum Op { EQUAL, LESS, LESS_OR_EQUAL, GREATER }

    private static final class Filter {
        final String field;
        final Op op;
        final Object value;

        Filter(String field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            Object v = data.get(field);
            if (!data.containsKey(field) || Values.typeRank(v) != Values.typeRank(value)) {
                return false;
            }
            int c = Values.compare(v, value);
            switch (op) {
                case EQUAL:
                    return c == 0;
                case LESS:
                    return value != null && c < 0;
                case LESS_OR_EQUAL:
                    return value != null && c <= 0;
                default:
                    return value != null && c > 0;
            }
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit; // 0 = none

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, Collections.emptyList(), Collections.emptyList(), 0);
    }

    private Query(FirebaseFirestore firestore, String path, List<Filter> filters, List<Order> orders, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query where(String field, Op op, Object value) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, op, Values.toValue(value)));
        return new Query(firestore, path, Collections.unmodifiableList(f), orders, limit);
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, Op.EQUAL, value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, Op.LESS, value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, Op.LESS_OR_EQUAL, value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, Op.GREATER, value);
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction));
        return new Query(firestore, path, filters, Collections.unmodifiableList(o), limit);
    }

    /**
     * A zero or negative limit is accepted here and means no limit, unlike Firestore, which throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filters, orders, limit);
    }

    /**
     * The returned task is already complete, unlike Firestore's, which completes later from the
     * server or cache.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(firestore.run(this));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    /** Matching documents (id -> stored fields) of docs, which are sorted by id, in query order. */
    List<Map.Entry<String, Map<String, Object>>> apply(Map<String, Map<String, Object>> docs) {
        List<Map.Entry<String, Map<String, Object>>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            boolean ok = true;
            for (Filter f : filters) {
                if (!f.matches(e.getValue())) {
                    ok = false;
                    break;
                }
            }
            for (Order o : orders) {
                if (!e.getValue().containsKey(o.field)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                out.add(e);
            }
        }
        // ties are broken by document id, in the direction of the last ordering
        boolean idDescending = !orders.isEmpty() && orders.get(orders.size() - 1).direction == Direction.DESCENDING;
        Comparator<Map.Entry<String, Map<String, Object>>> cmp = (a, b) -> {
            for (Order o : orders) {
                int c = Values.compare(a.getValue().get(o.field), b.getValue().get(o.field));
                if (c != 0) {
                    return o.direction == Direction.DESCENDING ? -c : c;
                }
            }
            int c = a.getKey().compareTo(b.getKey());
            return idDescending ? -c : c;
        };
        out.sort(cmp);
        if (limit > 0 && out.size() > limit) {
            return new ArrayList<>(out.subList(0, (int) limit));
        }
        return out;
    }
}
