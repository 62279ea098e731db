// Stand-in for the Firebase Realtime Database client, written for this project. It keeps the
// whole tree in memory (optionally loaded from the JSON file named by -Dbizone2.db).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Unlike the real client, the whole tree lives in this process. Writes apply and notify listeners
 * at once with no server, callbacks go through the main Looper, and onCancelled is never raised.
 */
public class FirebaseDatabase {

    /** Keys that parse as 32-bit integers first, in numeric order, then the rest lexicographically. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null && !x.equals(y)) return x.compareTo(y);
        if (x != null && y == null) return -1;
        if (x == null && y != null) return 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    private final List<Registration> registrations = new ArrayList<>();
    private Map<String, Object> root = new TreeMap<>(KEY_ORDER);

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
        // Without -Dbizone2.db the tree starts empty. With it, the JSON file becomes the starting
        // tree, which the real client never does.
        String file = System.getProperty("bizone2.db");
        if (file == null) return;
        StringBuilder text = new StringBuilder();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            char[] buf = new char[8192];
            for (int n; (n = in.read(buf)) > 0; ) text.append(buf, 0, n);
            Object node = toNode(new JSONObject(text.toString()));
            if (node != null) root = cast(node);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load database file " + file, e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    // ---- storage ----

    void write(String path, Object value) {
        Object node = toNode(value);
        List<String> segs = split(path);
        synchronized (lock) {
            if (segs.isEmpty()) {
                root = node instanceof Map ? cast(node) : new TreeMap<>(KEY_ORDER);
            } else {
                List<Map<String, Object>> chain = new ArrayList<>();
                Map<String, Object> map = root;
                for (int i = 0; i < segs.size() - 1 && map != null; i++) {
                    chain.add(map);
                    Object next = map.get(segs.get(i));
                    if (!(next instanceof Map) && node != null) {
                        next = new TreeMap<String, Object>(KEY_ORDER);
                        map.put(segs.get(i), next);
                    }
                    map = next instanceof Map ? cast(next) : null;
                }
                if (map != null) {
                    String last = segs.get(segs.size() - 1);
                    if (node != null) map.put(last, node); else map.remove(last);
                    chain.add(map);
                    for (int i = chain.size() - 1; i > 0 && chain.get(i).isEmpty(); i--) {
                        chain.get(i - 1).remove(segs.get(i - 1));
                    }
                }
            }
            // Every listener at, above or below the written path gets a fresh snapshot even when
            // its data is unchanged. Firebase raises value events only when the data at that
            // location changes.
            for (Registration r : registrations) {
                if (related(path, r.query.path)) post(r.query, r.listener, r);
            }
        }
    }

    void listen(Query query, ValueEventListener listener) {
        synchronized (lock) {
            Registration r = new Registration(query, listener);
            registrations.add(r);
            post(query, listener, r);
        }
    }

    void once(Query query, ValueEventListener listener) {
        synchronized (lock) {
            post(query, listener, null);
        }
    }

    void unlisten(Query query, ValueEventListener listener) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.query.path.equals(query.path)
                        && Objects.equals(r.query.orderBy, query.orderBy)
                        && Objects.equals(r.query.equal, query.equal)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    /** Takes the snapshot now (caller holds the lock) and delivers it on the main thread. */
    private void post(Query query, ValueEventListener listener, Registration r) {
        DataSnapshot snapshot = snapshot(query);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r == null || r.active) listener.onDataChange(snapshot);
        });
    }

    private DataSnapshot snapshot(Query query) {
        // .info/serverTimeOffset is fixed at 0 here. Firebase reports its estimated clock
        // difference to the server in milliseconds.
        Object value = query.path.equals(".info/serverTimeOffset") ? Long.valueOf(0L)
                : copy(at(root, split(query.path)));
        if (query.orderBy != null && query.equal != null) {
            if (value instanceof Map) {
                Map<String, Object> map = cast(value);
                List<String> by = split(query.orderBy);
                map.values().removeIf(c -> !matches(at(c, by), query.equal));
                if (map.isEmpty()) value = null;
            } else {
                value = null;
            }
        }
        int slash = query.path.lastIndexOf('/');
        return new DataSnapshot(query.path.isEmpty() ? null : query.path.substring(slash + 1), value);
    }

    private static boolean matches(Object value, Object wanted) {
        if (wanted instanceof Double) {
            return value instanceof Number && ((Number) value).doubleValue() == (Double) wanted;
        }
        return wanted.equals(value);
    }

    // ---- helpers shared with Query, DatabaseReference and DataSnapshot ----

    static List<String> split(String path) {
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) segs.add(s);
        return segs;
    }

    static String normalize(String path) {
        return String.join("/", split(path));
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static Object at(Object value, List<String> segs) {
        for (String seg : segs) value = value instanceof Map ? ((Map<?, ?>) value).get(seg) : null;
        return value;
    }

    /** Deep copy of a stored value; an empty node becomes null. */
    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : FirebaseDatabase.<Map<String, Object>>cast(value).entrySet()) {
            Object c = copy(e.getValue());
            if (c != null) out.put(e.getKey(), c);
        }
        return out.isEmpty() ? null : out;
    }

    /** Converts a value given to setValue (or read from JSON) to a stored leaf or node; null when empty. */
    static Object toNode(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) return ((Number) value).doubleValue();
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    put(node, String.valueOf(e.getKey()), e.getValue());
                }
            } else if (value instanceof List) {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) put(node, String.valueOf(i), list.get(i));
            } else if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    put(node, key, json.get(key));
                }
            } else if (value instanceof JSONArray) {
                JSONArray json = (JSONArray) value;
                for (int i = 0; i < json.length(); i++) put(node, String.valueOf(i), json.get(i));
            } else {
                for (Method m : value.getClass().getMethods()) {
                    String name = propertyName(m);
                    if (name == null) continue;
                    m.setAccessible(true); // the class itself may be non-public
                    put(node, name, m.invoke(value));
                }
                for (Field f : value.getClass().getFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    put(node, f.getName(), f.get(value));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) node.put(key, child);
    }

    /** getX() / isX() with no arguments -> "x"; null for anything else. */
    private static String propertyName(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getName().equals("getClass")) return null;
        String n = m.getName();
        String rest = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : "";
        if (rest.isEmpty()) return null;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object value) {
        return (T) value;
    }
}
