// Stand-in for Firebase Realtime Database (not served here): the in-memory JSON tree and its listeners.
package com.google.firebase.database;

import com.google.firebase.standin.BeanMapper;
import com.google.firebase.standin.LocalFirebase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node is a leaf (String, Long, Double, Boolean) or a non-empty TreeMap of children in
 * Firebase's key order; an absent node is null. Writes copy the maps along their path, so a node
 * once read never changes and listeners compare old and new nodes with equals.
 */
class LocalTree {

    /** Keys that are 32-bit integers come first, in numeric order, then the others by text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    static final BeanMapper MAPPER = new BeanMapper(Exclude.class, false);

    private static final int VALUE = 0, SINGLE = 1, CHILD = 2;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    LocalTree(Map<String, Object> sample) {
        root = toNode(sample, 0);
    }

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        if (key.length() > 1 && (key.charAt(0) == '0' || key.startsWith("-0"))) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized Object get(List<String> path) {
        return nodeAt(root, path);
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes the values at the paths (each relative to the root) and tells the listeners. */
    synchronized void write(Map<List<String>, Object> values) {
        // ServerValue.TIMESTAMP placeholders get the device's clock, read once for the whole
        // write, while Firebase fills in its server's time.
        long now = System.currentTimeMillis();
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            root = setAt(root, e.getKey(), 0, toNode(e.getValue(), now));
        }
        for (Registration r : new ArrayList<>(registrations)) r.update();
    }

    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) node;
            copy.putAll(map);
        }
        Object child = setAt(copy.get(path.get(index)), path, index + 1, value);
        if (child == null) copy.remove(path.get(index));
        else copy.put(path.get(index), child);
        return copy.isEmpty() ? null : copy;
    }

    /** Plain values, maps, lists, ServerValue placeholders and beans to a node. */
    static Object toNode(Object value, long now) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return (long) d;
            return d;
        }
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = toNode(e.getValue(), now);
                // Any key is turned into text and nothing in it is checked, while Firebase throws
                // DatabaseException for a map whose keys are not Strings or hold '/', '.', '#',
                // '$', '[' or ']'.
                if (child != null) node.put(String.valueOf(e.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i), now);
                if (child != null) node.put(String.valueOf(i), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value.getClass().isArray()) throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        try {
            return toNode(MAPPER.properties(value), now);
        } catch (RuntimeException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /** A node as Firebase gives it from getValue(): HashMaps, and ArrayLists for array-like keys. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        boolean array = true;
        for (String key : map.keySet()) {
            Integer i = intKey(key);
            if (i == null || i < 0) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    synchronized void addValue(DatabaseReference ref, ValueEventListener listener, boolean single) {
        Registration r = new Registration(ref, listener, single ? SINGLE : VALUE);
        registrations.add(r);
        r.attach();
    }

    synchronized void addChild(DatabaseReference ref, ChildEventListener listener) {
        Registration r = new Registration(ref, listener, CHILD);
        registrations.add(r);
        r.attach();
    }

    synchronized void remove(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.ref.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private class Registration {
        final DatabaseReference ref;
        final Object listener;
        final int kind;
        Object last;
        volatile boolean active = true;

        Registration(DatabaseReference ref, Object listener, int kind) {
            this.ref = ref;
            this.listener = listener;
            this.kind = kind;
        }

        void attach() {
            last = nodeAt(root, ref.path);
            if (kind == CHILD) {
                if (last instanceof Map) {
                    String previous = null;
                    for (String key : childKeys(last)) {
                        postAdded(key, previous);
                        previous = key;
                    }
                }
            } else {
                final DataSnapshot snapshot = new DataSnapshot(ref, last);
                if (kind == SINGLE) {
                    active = false;
                    registrations.remove(this);
                }
                LocalFirebase.post(() -> {
                    if (kind == SINGLE || active) ((ValueEventListener) listener).onDataChange(snapshot);
                });
            }
        }

        void update() {
            Object now = nodeAt(root, ref.path);
            if (equal(now, last)) return;
            Object before = last;
            last = now;
            if (kind == VALUE) {
                final DataSnapshot snapshot = new DataSnapshot(ref, now);
                post(() -> ((ValueEventListener) listener).onDataChange(snapshot));
                return;
            }
            List<String> oldKeys = childKeys(before);
            List<String> newKeys = childKeys(now);
            final ChildEventListener l = (ChildEventListener) listener;
            for (String key : oldKeys) {
                if (!newKeys.contains(key)) {
                    final DataSnapshot snapshot = new DataSnapshot(ref.child(key), ((Map<?, ?>) before).get(key));
                    post(() -> l.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (String key : newKeys) {
                if (!oldKeys.contains(key)) {
                    postAdded(key, previous);
                } else if (!equal(((Map<?, ?>) before).get(key), ((Map<?, ?>) now).get(key))) {
                    final DataSnapshot snapshot = new DataSnapshot(ref.child(key), ((Map<?, ?>) now).get(key));
                    final String prev = previous;
                    post(() -> l.onChildChanged(snapshot, prev));
                }
                previous = key;
            }
        }

        private void postAdded(String key, final String previous) {
            final DataSnapshot snapshot = new DataSnapshot(ref.child(key), ((Map<?, ?>) last).get(key));
            post(() -> ((ChildEventListener) listener).onChildAdded(snapshot, previous));
        }

        private void post(final Runnable r) {
            LocalFirebase.post(() -> {
                if (active) r.run();
            });
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    static List<String> childKeys(Object node) {
        List<String> keys = new ArrayList<>();
        if (node instanceof Map) {
            for (Object k : ((Map<?, ?>) node).keySet()) keys.add((String) k);
        }
        return keys;
    }
}
