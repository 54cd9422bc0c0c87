// Stand-in for Firebase Realtime Database (not served here): an unchanging copy of a location's data.
package com.google.firebase.database;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), LocalTree.nodeAt(node, DatabaseReference.split(path)));
    }

    /** String, Long, Double, Boolean, Map<String, Object> or List<Object>; null if absent. */
    public Object getValue() {
        return LocalTree.plain(node);
    }

    /** The value as the class: a bean (by its setters or fields), String, Long, Boolean, Map, List. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        try {
            return (T) LocalTree.MAPPER.convert(LocalTree.plain(node), valueType);
        } catch (DatabaseException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
