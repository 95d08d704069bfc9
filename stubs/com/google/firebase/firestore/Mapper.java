// Stand-in written for this project for the Firestore client: keeps all data in memory (no network).
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns app values into stored values and back. Stored values are only null, String, Boolean,
 * Long, Double, Date, List and Map&lt;String, Object&gt; (and FieldValue markers until a write is
 * applied; a pending server timestamp stays stored as its marker and reads as null). Beans map
 * through their public getters/setters (property "user_id" for getUser_id) and public fields;
 * @Exclude leaves an accessor out, @ServerTimestamp on a null Date writes a server timestamp.
 */
final class Mapper {
    /** What field() returns for a field the document does not have. */
    static final Object ABSENT = new Object();

    private Mapper() {
    }

    // ---- writing ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object o) {
        Object v = toStored(o);
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("Invalid data: a document must be a map or a bean, not " + o);
        }
        return (Map<String, Object>) v;
    }

    static Object toStored(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof FieldValue) {
            return v;
        }
        if (v instanceof Double || v instanceof Float) {
            return ((Number) v).doubleValue();
        }
        // Any other Number, Short and Byte included, is stored as its long value in this stub,
        // while the Firestore client throws for number types other than Integer, Long, Float and
        // Double.
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // Keys of any type are turned into strings here, while the Firestore client throws
                // for a map with non-string keys.
                out.put(String.valueOf(e.getKey()), toStored(e.getValue()));
            }
            return out;
        }
        // Any Collection, a Set included, is stored as a list in this stub, while the Firestore
        // client throws for collections that are not Lists.
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object e : (Collection<?>) v) {
                out.add(toStored(e));
            }
            return out;
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return beanToMap(v);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Class<?> cls = bean.getClass();
        Map<String, Object> out = new HashMap<>();
        try {
            for (Method m : cls.getMethods()) {
                String name = getterProperty(m);
                if (name == null) {
                    continue;
                }
                Object v = m.invoke(bean);
                if (v == null && (m.isAnnotationPresent(ServerTimestamp.class)
                        || hasFieldAnnotation(cls, name, ServerTimestamp.class))) {
                    v = FieldValue.SERVER_TIMESTAMP;
                }
                out.put(name, toStored(v));
            }
            for (Field f : cls.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Exclude.class)
                        || out.containsKey(f.getName())) {
                    continue;
                }
                Object v = f.get(bean);
                if (v == null && f.isAnnotationPresent(ServerTimestamp.class)) {
                    v = FieldValue.SERVER_TIMESTAMP;
                }
                out.put(f.getName(), toStored(v));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of type " + cls.getName(), e);
        }
        return out;
    }

    /**
     * The property a public getter stands for, or null if m is no (included) getter. Getters the
     * platform declares (such as a Parcelable default method) are no bean properties.
     */
    private static String getterProperty(Method m) {
        String owner = m.getDeclaringClass().getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || owner.startsWith("java.")
                || owner.startsWith("android.") || m.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class) {
            return property(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return property(n.substring(2));
        }
        return null;
    }

    /** "User_id" -&gt; "user_id", "URL" -&gt; "url", "mData" stays. */
    private static String property(String rest) {
        int i = 0;
        while (i < rest.length() && Character.isUpperCase(rest.charAt(i))) {
            i++;
        }
        return rest.substring(0, i).toLowerCase() + rest.substring(i);
    }

    private static Field declaredField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static boolean hasFieldAnnotation(Class<?> cls, String name, Class<ServerTimestamp> a) {
        Field f = declaredField(cls, name);
        return f != null && f.isAnnotationPresent(a);
    }

    // ---- reading ----

    static <T> T toBean(Map<String, Object> data, Class<T> cls) {
        try {
            Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            T obj = c.newInstance();
            Map<String, Method> setters = new HashMap<>();
            Map<String, Method> getters = new HashMap<>();
            List<String> excluded = new ArrayList<>();
            for (Method m : cls.getMethods()) {
                String n = m.getName();
                if (!Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1 && n.startsWith("set")
                        && n.length() > 3) {
                    if (m.isAnnotationPresent(Exclude.class)) {
                        excluded.add(property(n.substring(3)));
                    } else {
                        setters.put(property(n.substring(3)), m);
                    }
                }
                String g = getterProperty(m);
                if (g != null) {
                    getters.put(g, m);
                }
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String name = e.getKey();
                Method setter = setters.get(name);
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(obj, v);
                    }
                    continue;
                }
                Field f = declaredField(cls, name);
                if (f == null || excluded.contains(name) || Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Exclude.class)
                        || (!Modifier.isPublic(f.getModifiers()) && !getters.containsKey(name))) {
                    continue; // no such property: ignored
                }
                Object v = convert(e.getValue(), f.getGenericType());
                if (v != null || !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(obj, v);
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of type " + cls.getName(), e);
        }
    }

    private static Object convert(Object v, Type type) {
        Class<?> c = raw(type);
        if (v == null || v == FieldValue.SERVER_TIMESTAMP) {
            return null;
        }
        if (c == Object.class) {
            return copy(v);
        }
        if (c == String.class && v instanceof String
                || (c == Boolean.class || c == boolean.class) && v instanceof Boolean) {
            return v;
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Long.class || c == long.class) {
                // A stored double is cut to a long here with no range check, while the Firestore
                // client throws when the value lies outside the long range.
                return n.longValue();
            }
            if (c == Integer.class || c == int.class) {
                // A stored long outside the int range wraps silently in this stub, while the
                // Firestore client throws for a value outside the 32-bit range.
                return n.intValue();
            }
            if (c == Double.class || c == double.class) {
                return n.doubleValue();
            }
            if (c == Float.class || c == float.class) {
                return n.floatValue();
            }
            if (c == Short.class || c == short.class) {
                // This stub narrows the number to a short, while the Firestore client does not
                // deserialize to short and throws.
                return n.shortValue();
            }
        }
        if (c == Date.class && v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (c.isAssignableFrom(ArrayList.class) && v instanceof List) {
            Type elem = typeArg(type, 0);
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) v) {
                out.add(convert(e, elem));
            }
            return out;
        }
        if (c.isAssignableFrom(HashMap.class) && v instanceof Map) {
            Type val = typeArg(type, 1);
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put((String) e.getKey(), convert(e.getValue(), val));
            }
            return out;
        }
        if (c.isEnum() && v instanceof String) {
            for (Object k : c.getEnumConstants()) {
                if (((Enum<?>) k).name().equals(v)) {
                    return k;
                }
            }
        }
        if (v instanceof Map && !c.isPrimitive() && !c.getName().startsWith("java.")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) v;
            return toBean(m, c);
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + v.getClass().getName() + " to " + c.getName());
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class) {
            return (Class<?>) t;
        }
        if (t instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) t).getRawType();
        }
        return Object.class;
    }

    private static Type typeArg(Type t, int i) {
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (i < args.length) {
                return args[i];
            }
        }
        return Object.class;
    }

    // ---- stored values ----

    /** Deep copy of a stored value (maps and lists are copied, dates too). */
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put((String) e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) v) {
                out.add(copy(e));
            }
            return out;
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        return v;
    }

    /** The value at a dotted field path, or ABSENT. */
    static Object field(Map<String, Object> data, String path) {
        Object cur = data;
        for (String part : path.split("\\.")) {
            if (!(cur instanceof Map) || !((Map<?, ?>) cur).containsKey(part)) {
                return ABSENT;
            }
            cur = ((Map<?, ?>) cur).get(part);
        }
        return cur;
    }

    /** Ranks of the value types in query order; a pending server timestamp sorts after dates. */
    static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 1;
        }
        if (v instanceof Number) {
            return 2;
        }
        if (v instanceof Date) {
            return 3;
        }
        if (v == FieldValue.SERVER_TIMESTAMP) {
            return 4;
        }
        if (v instanceof String) {
            return 5;
        }
        if (v instanceof List) {
            return 6;
        }
        return 7;
    }

    /** Query order: by type rank, then by value; numbers compare across Long/Double. */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                // Double.compare puts NaN above every other number here, while Firestore orders
                // NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 5:
                return compareStrings((String) a, (String) b);
            case 6:
                List<?> la = (List<?>) a;
                List<?> lb = (List<?>) b;
                for (int i = 0; i < la.size() && i < lb.size(); i++) {
                    int r = compare(la.get(i), lb.get(i));
                    if (r != 0) {
                        return r;
                    }
                }
                return Integer.compare(la.size(), lb.size());
            case 7:
                // Maps that are not equal are ordered by hash code in this stub, not by their
                // sorted keys and then values as in Firestore.
                return a.equals(b) ? 0 : Integer.compare(a.hashCode(), b.hashCode());
            default:
                return 0;
        }
    }

    /** By code point, which is the stored (UTF-8) order; "\uf8ff" sorts below emoji. */
    static int compareStrings(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            int ca = a.codePointAt(i);
            int cb = b.codePointAt(j);
            if (ca != cb) {
                return Integer.compare(ca, cb);
            }
            i += Character.charCount(ca);
            j += Character.charCount(cb);
        }
        return Integer.compare(a.length() - i, b.length() - j);
    }
}
