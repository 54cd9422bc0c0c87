// Stand-in for Firebase Firestore (not served here): the in-memory documents, their values and the query rules.
package com.google.firebase.firestore;

import com.google.firebase.standin.BeanMapper;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Values are null, Boolean, Long, Double, String, Date, List and Map, as Firestore keeps them (a
 * server timestamp is a Date). In the sample file, a number in a field named "timestamp" and a
 * string in ISO form ("2026-12-01T09:30:00Z") are dates; "__collections__" in a document holds its
 * subcollections.
 */
class LocalStore {

    static final BeanMapper MAPPER = new BeanMapper(Exclude.class, true);
    private static final Pattern ISO = Pattern.compile(
            "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}(:\\d{2}(\\.\\d{1,3})?)?(Z|[+-]\\d{2}:?\\d{2})");
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    static class Doc {
        Map<String, Object> fields;
        final TreeMap<String, TreeMap<String, Doc>> collections = new TreeMap<>();
    }

    private final TreeMap<String, TreeMap<String, Doc>> root = new TreeMap<>();

    LocalStore(Map<String, Object> sample) {
        loadCollections(root, sample);
    }

    @SuppressWarnings("unchecked")
    private static void loadCollections(TreeMap<String, TreeMap<String, Doc>> into, Map<String, Object> collections) {
        for (Map.Entry<String, Object> c : collections.entrySet()) {
            TreeMap<String, Doc> docs = new TreeMap<>();
            into.put(c.getKey(), docs);
            for (Map.Entry<String, Object> d : ((Map<String, Object>) c.getValue()).entrySet()) {
                Map<String, Object> data = new LinkedHashMap<>((Map<String, Object>) d.getValue());
                Doc doc = new Doc();
                Object sub = data.remove("__collections__");
                if (sub != null) loadCollections(doc.collections, (Map<String, Object>) sub);
                if (!data.isEmpty()) doc.fields = (Map<String, Object>) fromSample(data, null);
                docs.put(d.getKey(), doc);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object fromSample(Object value, String name) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), fromSample(e.getValue(), e.getKey()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) value) out.add(fromSample(o, null));
            return out;
        }
        if (value instanceof Long && "timestamp".equals(name)) return new Date((Long) value);
        if (value instanceof String && ISO.matcher((String) value).matches()) return parseIso((String) value);
        return value;
    }

    private static Date parseIso(String s) {
        String t = s.endsWith("Z") ? s.substring(0, s.length() - 1) + "+0000" : s.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.ROOT);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                f.setLenient(false);
                return f.parse(t);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** The documents of a collection (even path length), null if none. */
    synchronized TreeMap<String, Doc> collection(List<String> path, boolean create) {
        TreeMap<String, TreeMap<String, Doc>> collections = root;
        for (int i = 0; ; i += 2) {
            TreeMap<String, Doc> docs = collections.get(path.get(i));
            if (docs == null) {
                if (!create) return null;
                docs = new TreeMap<>();
                collections.put(path.get(i), docs);
            }
            if (i + 1 == path.size()) return docs;
            Doc doc = docs.get(path.get(i + 1));
            if (doc == null) {
                if (!create) return null;
                doc = new Doc();
                docs.put(path.get(i + 1), doc);
            }
            collections = doc.collections;
        }
    }

    synchronized Doc doc(List<String> path, boolean create) {
        TreeMap<String, Doc> docs = collection(path.subList(0, path.size() - 1), create);
        if (docs == null) return null;
        Doc doc = docs.get(path.get(path.size() - 1));
        if (doc == null && create) {
            doc = new Doc();
            docs.put(path.get(path.size() - 1), doc);
        }
        return doc;
    }

    /** The document's fields as they stand (never changed in place), null if it doesn't exist. */
    synchronized Map<String, Object> read(List<String> path) {
        Doc doc = doc(path, false);
        return doc == null ? null : doc.fields;
    }

    synchronized void set(List<String> path, Object data) {
        Doc doc = doc(path, true);
        Map<String, Object> old = doc.fields == null ? new LinkedHashMap<String, Object>() : doc.fields;
        doc.fields = toFields(data, old);
    }

    /** False if the document doesn't exist. Keys may be dotted field paths. */
    synchronized boolean update(List<String> path, Map<String, Object> changes) {
        Doc doc = doc(path, false);
        if (doc == null || doc.fields == null) return false;
        Map<String, Object> fields = deepCopy(doc.fields);
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            String[] parts = e.getKey().split("\\.");
            Map<String, Object> target = fields;
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = target.get(parts[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    target.put(parts[i], next);
                }
                target = castMap(next);
            }
            String last = parts[parts.length - 1];
            if (e.getValue() instanceof FieldValue.Delete) target.remove(last);
            else target.put(last, toValue(e.getValue(), target.get(last)));
        }
        doc.fields = fields;
        return true;
    }

    synchronized void delete(List<String> path) {
        Doc doc = doc(path, false);
        if (doc != null) doc.fields = null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static Map<String, Object> deepCopy(Map<String, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof Map ? deepCopy(castMap(e.getValue())) : e.getValue());
        }
        return out;
    }

    private static Map<String, Object> toFields(Object data, Map<String, Object> old) {
        Object value = toValue(data, old);
        if (!(value instanceof Map)) throw new IllegalArgumentException("Invalid data. Data must be a Map or a suitable POJO object");
        return castMap(value);
    }

    /** A written value as Firestore keeps it; old is the value it replaces (for increments). */
    static Object toValue(Object value, Object old) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Date) return new Date(((Date) value).getTime());
        // A Character is kept as a one-letter String here; Firestore's mapper rejects Characters
        // and asks for Strings.
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof FieldValue.ServerTimestamp) return new Date();
        if (value instanceof FieldValue.Increment) {
            Number by = ((FieldValue.Increment) value).by;
            if (!(old instanceof Number)) return by;
            if (old instanceof Long && by instanceof Long) return (Long) old + (Long) by;
            return ((Number) old).doubleValue() + by.doubleValue();
        }
        if (value instanceof Map) {
            Map<?, ?> oldMap = old instanceof Map ? (Map<?, ?>) old : null;
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // FieldValue.delete() in a set() map just leaves the key out here; Firestore
                // accepts it only in update() or a merging set() and throws otherwise.
                if (e.getValue() instanceof FieldValue.Delete) continue;
                String key = String.valueOf(e.getKey());
                out.put(key, toValue(e.getValue(), oldMap == null ? null : oldMap.get(key)));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            // Sentinels inside a list are applied here, so serverTimestamp() in an array becomes a
            // Date; Firestore rejects FieldValue sentinels inside arrays.
            for (Object o : (List<?>) value) out.add(toValue(o, null));
            return out;
        }
        // Java arrays become lists here; Firestore's mapper refuses to serialize arrays and asks
        // for Lists.
        if (value instanceof Object[]) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Object[]) value) out.add(toValue(o, null));
            return out;
        }
        return toValue(MAPPER.properties(value), old);
    }

    /** The value at a dotted field path, or NONE when absent. */
    static Object field(Map<String, Object> fields, String fieldPath) {
        Object node = fields;
        for (String part : fieldPath.split("\\.")) {
            if (!(node instanceof Map) || !((Map<?, ?>) node).containsKey(part)) return NONE;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    static final Object NONE = new Object();

    /** Firestore's order of values: null, booleans, numbers, dates, strings, lists, maps. */
    static int compareValues(Object a, Object b) {
        int ta = typeOrder(a), tb = typeOrder(b);
        if (ta != tb) return Integer.compare(ta, tb);
        switch (ta) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // Long against Double goes through doubles, and Double.compare puts NaN above
                // every number; Firestore orders NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                // String.compareTo orders by UTF-16 code units, while Firestore orders strings by
                // their UTF-8 bytes, so the two can differ for characters outside the Basic
                // Multilingual Plane.
                return ((String) a).compareTo((String) b);
            case 8: {
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compareValues(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            default:
                // Maps, and any other value of order 9, compare by hashCode here, which is not
                // Firestore's key-by-key order for maps.
                return Integer.compare(a.hashCode(), b.hashCode());
        }
    }

    private static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 8;
        return 9;
    }

    static String autoId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return sb.toString();
    }
}
