// Stand-in for Firebase Realtime Database (com.google.firebase.database): no registry here serves it.
// One in-process tree plays the server for the whole process; listeners are called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final String[] path;
        final ValueEventListener listener;
        Registration(String[] path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
        // Here .info/connected is set to true once and never changes, unlike Firebase, where it
        // follows the client's connection to the server.
        root = put(null, new String[]{".info", "connected"}, 0, Boolean.TRUE);
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /**
     * This stub ignores the flag and keeps nothing on disk, while Firebase caches data on disk
     * when persistence is enabled.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized DataSnapshot snapshot(String[] path) {
        return new DataSnapshot(path.length == 0 ? null : path[path.length - 1], copy(get(path)));
    }

    synchronized void addListener(String[] path, ValueEventListener listener) {
        final Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration, snapshot(path));
    }

    synchronized void removeListener(String[] path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && Arrays.equals(r.path, path)) registrations.remove(i);
        }
    }

    private void deliver(final Registration registration, final DataSnapshot snapshot) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(registration)) return;
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    /** Writes each value at its path, then tells the listeners whose data changed. */
    synchronized void write(List<String[]> paths, List<Object> values) {
        List<Registration> touched = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            for (String[] p : paths) {
                if (related(r.path, p)) {
                    touched.add(r);
                    before.add(copy(get(r.path)));
                    break;
                }
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            root = put(root, paths.get(i), 0, toTree(values.get(i)));
        }
        for (int i = 0; i < touched.size(); i++) {
            Object after = get(touched.get(i).path);
            Object old = before.get(i);
            if (old == null ? after != null : !old.equals(after)) {
                deliver(touched.get(i), snapshot(touched.get(i).path));
            }
        }
    }

    private static boolean related(String[] a, String[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (!a[i].equals(b[i])) return false;
        }
        return true;
    }

    private Object get(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path[i]), path, i + 1, value);
        if (child == null) map.remove(path[i]);
        else map.put(path[i], child);
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    /** Maps, strings, booleans and numbers are kept (whole numbers as Long); a bean becomes a map of its getters. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    // This stub reads only public get-methods, while Firebase's class mapper also
                    // reads is-getters and public fields.
                    if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                            || !name.startsWith("get") || name.length() < 4 || name.equals("getClass")) continue;
                    Object child = toTree(m.invoke(value));
                    if (child != null) map.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), child);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Reads a stored value back as the given type; a bean is filled through its setters. */
    static Object fromTree(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
        }
        // In this stub any value that is not a map becomes a String, while Firebase throws a
        // DatabaseException when a stored number or boolean is read as String.
        if (type == String.class && !(value instanceof Map)) return String.valueOf(value);
        if (!(value instanceof Map) || type.isPrimitive() || type == Boolean.class) {
            // This stub throws IllegalArgumentException where Firebase throws DatabaseException.
            throw new IllegalArgumentException("Cannot read " + value + " as " + type);
        }
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            Map<?, ?> map = (Map<?, ?>) value;
            // Only setters fill the bean here, while Firebase also sets public fields.
            for (Method m : type.getMethods()) {
                String name = m.getName();
                if (!name.startsWith("set") || name.length() < 4 || m.getParameterTypes().length != 1) continue;
                Object child = map.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                if (child != null) m.invoke(bean, fromTree(child, m.getParameterTypes()[0]));
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read a " + type, e);
        }
    }
}
