// Stand-in for Firebase's class mapper (not served here): beans to maps and plain values to beans, as the Database and Firestore stand-ins read and write them.
package com.google.firebase.standin;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Properties are public getters (getX, isX for booleans) and public fields; on reading, a
 * property's setter or field of any visibility is used, as Firebase does. Members marked with the
 * given Exclude annotation are left out both ways. Errors are RuntimeExceptions with Firebase's
 * wording; the callers wrap them in their own exception type.
 */
public final class BeanMapper {

    private final Class<? extends Annotation> exclude;
    private final boolean dates;

    /** dates: java.util.Date is a value (Firestore), not a bean. */
    public BeanMapper(Class<? extends Annotation> exclude, boolean dates) {
        this.exclude = exclude;
        this.dates = dates;
    }

    /** The bean's properties and their values, unconverted. */
    public Map<String, Object> properties(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        Class<?> c = bean.getClass();
        Set<String> excluded = excludedNames(c);
        try {
            for (Method m : c.getMethods()) {
                if (!isGetter(m)) continue;
                String name = serializedName(m.getName());
                if (excluded.contains(name) || m.isAnnotationPresent(exclude)) continue;
                m.setAccessible(true);
                out.put(name, m.invoke(bean));
            }
            for (Field f : c.getFields()) {
                if (!isPropertyField(f) || f.isAnnotationPresent(exclude)) continue;
                if (excluded.contains(f.getName()) || out.containsKey(f.getName())) continue;
                out.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + c.getName(), e);
        }
        return out;
    }

    /** Converts a plain value (maps, lists, Strings, numbers, Booleans, Dates) to the given type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object convert(Object value, Type type) {
        if (value == null) return null;
        if (type instanceof WildcardType) return convert(value, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Class<?> raw = (Class<?>) pt.getRawType();
            if (Collection.class.isAssignableFrom(raw)) {
                if (!(value instanceof List)) throw fail(value, "List");
                Collection out = raw.isInterface() ? new ArrayList() : (Collection) newInstance(raw);
                for (Object o : (List<?>) value) out.add(convert(o, pt.getActualTypeArguments()[0]));
                return out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(value instanceof Map)) throw fail(value, "Map");
                // The map's declared key type is not checked; Firebase's mapper accepts only Maps
                // with String keys.
                Map out = raw.isInterface() ? new HashMap() : (Map) newInstance(raw);
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    out.put(e.getKey(), convert(e.getValue(), pt.getActualTypeArguments()[1]));
                }
                return out;
            }
            return convert(value, raw);
        }
        if (!(type instanceof Class)) return value;
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return value;
        if (c == String.class) {
            if (value instanceof String) return value;
            throw fail(value, "String");
        }
        if (c == Boolean.class || c == boolean.class) {
            if (value instanceof Boolean) return value;
            throw fail(value, "boolean");
        }
        if (c == Integer.class || c == int.class) {
            Number n = number(value, "int");
            if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                throw new RuntimeException("Numeric value out of 32-bit integer range: " + n);
            }
            return n.intValue();
        }
        // A Double out of long range, or NaN, is narrowed by longValue() here (saturating, NaN to
        // 0); Firebase throws a range error instead.
        if (c == Long.class || c == long.class) return number(value, "long").longValue();
        if (c == Double.class || c == double.class) return number(value, "double").doubleValue();
        if (c == Float.class || c == float.class) return number(value, "float").floatValue();
        // Short targets are narrowed with shortValue() here, wrapping out-of-range values;
        // Firebase's mapper does not support deserializing to short and throws.
        if (c == Short.class || c == short.class) return number(value, "short").shortValue();
        if (dates && c == Date.class) {
            if (value instanceof Date) return value;
            throw fail(value, "Date");
        }
        if (c.isEnum()) {
            if (!(value instanceof String)) throw fail(value, c.getName());
            // An unknown constant name surfaces as the IllegalArgumentException of Enum.valueOf;
            // Firebase instead reports that it could not find the enum value.
            return Enum.valueOf((Class<Enum>) c, (String) value);
        }
        if (c.isArray()) throw new RuntimeException("Converting to Arrays is not supported, please use Lists instead");
        if (Collection.class.isAssignableFrom(c)) {
            if (!(value instanceof List)) throw fail(value, "List");
            return c.isInterface() ? new ArrayList<>((List<?>) value) : value;
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(value instanceof Map)) throw fail(value, "Map");
            return c.isInterface() ? new HashMap<>((Map<?, ?>) value) : value;
        }
        if (!(value instanceof Map)) {
            throw new RuntimeException("Can't convert object of type " + value.getClass().getName()
                    + " to type " + c.getName());
        }
        return toBean((Map<String, Object>) value, c);
    }

    private <T> T toBean(Map<String, Object> map, Class<T> c) {
        T bean = newInstance(c);
        Set<String> known = new HashSet<>();
        for (Method m : c.getMethods()) {
            // Names come only from method and field names; this mapper never reads @PropertyName,
            // which Firebase uses to rename a property.
            if (isGetter(m) || isSetter(m)) known.add(serializedName(m.getName()));
        }
        for (Field f : c.getFields()) if (isPropertyField(f)) known.add(f.getName());
        known.removeAll(excludedNames(c));
        try {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String name = e.getKey();
                // Map keys with no matching property are skipped silently here; Firebase logs a
                // warning for each, or throws when the class has @ThrowOnExtraProperties.
                if (!known.contains(name)) continue;
                Method setter = findSetter(c, name);
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, v);
                    continue;
                }
                Field field = findField(c, name);
                if (field != null) {
                    Object v = convert(e.getValue(), field.getGenericType());
                    if (v != null || !field.getType().isPrimitive()) field.set(bean, v);
                }
            }
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Could not deserialize object of class " + c.getName(), ex);
        }
        return bean;
    }

    private Set<String> excludedNames(Class<?> c) {
        Set<String> out = new HashSet<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.isAnnotationPresent(exclude) && (isGetter(m) || isSetter(m))) out.add(serializedName(m.getName()));
            }
            for (Field f : k.getDeclaredFields()) if (f.isAnnotationPresent(exclude)) out.add(f.getName());
        }
        return out;
    }

    private Method findSetter(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (isSetter(m) && serializedName(m.getName()).equals(name)) return accessible(m);
            }
        }
        return null;
    }

    private Field findField(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name) && isPropertyField(f)) return accessible(f);
            }
        }
        return null;
    }

    private static <A extends AccessibleObject> A accessible(A a) {
        a.setAccessible(true);
        return a;
    }

    private static boolean isGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0) return false;
        if (m.getDeclaringClass() == Object.class || m.isBridge() || m.isSynthetic()) return false;
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3) return m.getReturnType() != void.class;
        return n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
    }

    private static boolean isSetter(Method m) {
        return !Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1
                && m.getName().startsWith("set") && m.getName().length() > 3
                && !m.isBridge() && !m.isSynthetic() && m.getDeclaringClass() != Object.class;
    }

    private static boolean isPropertyField(Field f) {
        int mod = f.getModifiers();
        return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic();
    }

    /** getUserID -> userID, isOnline -> online, getURL -> url. */
    static String serializedName(String methodName) {
        String s = methodName.startsWith("is") ? methodName.substring(2) : methodName.substring(3);
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Number number(Object value, String target) {
        if (value instanceof Number) return (Number) value;
        throw fail(value, target);
    }

    private static RuntimeException fail(Object value, String target) {
        return new RuntimeException("Failed to convert value of type " + value.getClass().getName()
                + " to " + target);
    }

    private static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + c.getName()
                    + " does not define a no-argument constructor.", e);
        }
    }
}
