// Helper for the in-memory Firestore stand-in: turns app objects into stored maps (through Gson)
// and back, and compares, copies and walks stored values. Not part of the Firestore API.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Values {
    // A null property is stored as null, as Firestore stores it.
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Values() {
    }

    /** Converts an object (POJO, Kotlin data class or Map) to a stored map; FieldValues in a Map stay as they are. */
    static Map<String, Object> toData(Object obj) {
        return castMap(toValue(obj));
    }

    /** Converts one field value to its stored form (Long/Double/String/Boolean/List/Map/null), keeping FieldValue. */
    static Object toValue(Object value) {
        if (value == null || value instanceof FieldValue) {
            return value;
        }
        if (value instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                m.put(String.valueOf(e.getKey()), toValue(e.getValue()));
            }
            return m;
        }
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement el) {
        if (el == null || el.isJsonNull()) {
            return null;
        }
        if (el.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) el).entrySet()) {
                m.put(e.getKey(), fromJson(e.getValue()));
            }
            return m;
        }
        if (el.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : (JsonArray) el) {
                l.add(fromJson(e));
            }
            return l;
        }
        JsonPrimitive p = el.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            return normalizeNumber(p.getAsNumber());
        }
        return p.getAsString();
    }

    /** Integral numbers become Long, others Double. */
    static Number normalizeNumber(Number n) {
        if (n instanceof Long) {
            return n;
        }
        if (n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return n.longValue();
        }
        if (n instanceof Double) {
            return n;
        }
        if (n instanceof Float) {
            return n.doubleValue();
        }
        if (n instanceof BigInteger) {
            return n.longValue();
        }
        String s = n.toString();
        if (!(n instanceof BigDecimal) && !s.contains(".") && !s.contains("e") && !s.contains("E")) {
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException ignored) {
                // falls through to double
            }
        }
        return n.doubleValue();
    }

    /** Builds an instance of type from a stored map, letting Gson give numbers their declared types. */
    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        return GSON.fromJson(GSON.toJsonTree(data), type);
    }

    /** Deep copy of a stored value, so snapshots and callers never share mutable maps with the store. */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                m.put(e.getKey(), copy(e.getValue()));
            }
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                l.add(copy(o));
            }
            return l;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> m) {
        return m == null ? null : (Map<String, Object>) copy(m);
    }

    /** Resolves a FieldValue against the value currently stored (null when there is none). */
    static Object resolve(Object newValue, Object oldValue) {
        if (newValue instanceof FieldValue) {
            return ((FieldValue) newValue).applyTo(oldValue);
        }
        if (newValue instanceof Map) {
            // resolve nested FieldValues (no old value inside a replaced map)
            return resolveAll(castMap(newValue), null);
        }
        return copy(newValue);
    }

    /** Copy of data with FieldValues resolved; when old is given, nested maps are merged into it. */
    static Map<String, Object> resolveAll(Map<String, Object> data, Map<String, Object> old) {
        Map<String, Object> out = old == null ? new LinkedHashMap<>() : copyMap(old);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object prev = old == null ? null : old.get(e.getKey());
            Object v = e.getValue();
            if (old != null && v instanceof Map && prev instanceof Map) {
                out.put(e.getKey(), resolveAll(castMap(v), castMap(prev)));
            } else {
                out.put(e.getKey(), resolve(v, prev));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    // ---- ordering (Firestore-like: values of different kinds sort by kind) ----

    static int typeRank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    private static boolean integral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    static int compare(Object a, Object b) {
        int ra = typeRank(a);
        int rb = typeRank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        switch (ra) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2: {
                Number x = (Number) a;
                Number y = (Number) b;
                if (integral(x) && integral(y)) {
                    return Long.compare(x.longValue(), y.longValue());
                }
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
            case 3:
                return ((String) a).compareTo((String) b);
            default:
                return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }
}
