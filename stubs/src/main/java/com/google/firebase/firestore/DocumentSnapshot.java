// Stand-in for Firebase Firestore (not served here): a document's data as read; server timestamps are java.util.Date.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference ref;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return ref.getId();
    }

    public DocumentReference getReference() {
        return ref;
    }

    /** A copy of the fields, null when the document doesn't exist. */
    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }

    public boolean contains(String field) {
        return data != null && LocalStore.field(data, field) != LocalStore.NONE;
    }

    /** The field's value (a dotted path reaches into maps), null when absent. */
    public Object get(String field) {
        if (data == null) return null;
        Object value = LocalStore.field(data, field);
        return value == LocalStore.NONE ? null : value;
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Boolean getBoolean(String field) {
        return typed(field, Boolean.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    /** The document as the class, by its setters or fields, leaving out @Exclude; null when it doesn't exist. */
    public <T> T toObject(Class<T> valueType) {
        if (data == null) return null;
        try {
            return valueType.cast(LocalStore.MAPPER.convert(data, valueType));
        } catch (RuntimeException e) {
            throw new RuntimeException("Could not deserialize object. " + e.getMessage(), e);
        }
    }
}
