// Stand-in for Firebase Firestore's FieldValue: a sentinel written with set/update; increment(n)
// adds n to the number stored in the field (a missing or non-numeric field counts as 0).
package com.google.firebase.firestore;

public abstract class FieldValue {
    FieldValue() {
    }

    /** Returns the value to store, given the value currently stored (null when there is none). */
    abstract Object applyTo(Object current);

    public static FieldValue increment(long l) {
        return new Increment(l);
    }

    private static final class Increment extends FieldValue {
        private final long operand;

        Increment(long operand) {
            this.operand = operand;
        }

        @Override
        Object applyTo(Object current) {
            Number base = current instanceof Number ? Values.normalizeNumber((Number) current) : Long.valueOf(0);
            if (base instanceof Long) {
                return base.longValue() + operand;
            }
            return base.doubleValue() + operand;
        }

        @Override
        public String toString() {
            return "FieldValue.increment(" + operand + ")";
        }
    }
}
