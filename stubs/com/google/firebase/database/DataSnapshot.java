// Stand-in for the Firebase Realtime Database client, written for this project, working in
// memory. A snapshot is an immutable copy of the data at one location.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Firebase, getValue() returns a key-ordered Map for every node, even one keyed 0, 1, 2 …,
 * where Firebase returns a List.
 */
public class DataSnapshot {

    private final String key;
    private final Object value; // Long, Double, String, Boolean, a node (key-ordered Map) or null

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    public DataSnapshot child(String path) {
        List<String> segs = FirebaseDatabase.split(path);
        if (segs.isEmpty()) return this;
        return new DataSnapshot(segs.get(segs.size() - 1), FirebaseDatabase.at(value, segs));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        if (!(value instanceof Map)) return Collections.emptyList();
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.<Map<String, Object>>cast(value).entrySet()) {
            children.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    /** A fresh LinkedHashMap (in key order) for a node, the leaf itself otherwise. */
    private static Object plain(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.<Map<String, Object>>cast(value).entrySet()) {
            out.put(e.getKey(), plain(e.getValue()));
        }
        return out;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        Class<?> t = boxed(type);
        Object plain = plain(value);
        if (t.isInstance(plain)) return plain;
        if (value instanceof Number) {
            Number n = (Number) value;
            // Narrowing with intValue wraps values beyond 32 bits, whereas Firebase throws for a
            // number outside the int range.
            if (t == Integer.class) return n.intValue();
            if (t == Long.class) return n.longValue();
            if (t == Double.class) return n.doubleValue();
        }
        // Any leaf is returned as its text when String is asked for. Firebase throws a
        // DatabaseException for a number or boolean read as String.
        if (t == String.class && !(value instanceof Map)) return value.toString();
        if (value instanceof Map) return toRecord(FirebaseDatabase.cast(value), t);
        // The stub throws IllegalArgumentException where Firebase throws DatabaseException.
        throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getName());
    }

    /** Fills a record through its no-arg constructor, public setters setX and public fields. */
    private static Object toRecord(Map<String, Object> node, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true); // the class itself may be non-public
            Object record = constructor.newInstance();
            for (Map.Entry<String, Object> e : node.entrySet()) {
                String name = e.getKey();
                Method setter = setter(type, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(record, convert(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = field(type, name);
                if (field == null) continue;
                field.setAccessible(true);
                field.set(record, convert(e.getValue(), field.getType()));
            }
            return record;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot convert to " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers())) return m;
        }
        return null;
    }

    private static Field field(Class<?> type, String name) {
        try {
            Field f = type.getField(name);
            int mod = f.getModifiers();
            return Modifier.isStatic(mod) || Modifier.isFinal(mod) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }
}
