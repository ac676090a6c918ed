/*
 * Stand-in for the string-hiding obfuscator's runtime, which this project does not have.
 * Every hidden text is a placeholder: lookup of number N gives "s" + N; a class hook with number N
 * sets each static, non-final String field of the class to "s" + N + "_" + fieldName.
 * It holds no table, no key and no decoder.
 */
package strings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class StringTable {
    private StringTable() {
    }

    public static String get(int id) {
        return "s" + id;
    }

    public static String decode(int id) {
        return get(id);
    }

    public static String getString(int id) {
        return get(id);
    }

    public static String lookup(int id) {
        return get(id);
    }

    public static void register(Class<?> owner, int id) {
        for (Field field : owner.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == String.class) {
                try {
                    field.setAccessible(true);
                    field.set(null, "s" + id + "_" + field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void load(Class<?> owner, int id) {
        register(owner, id);
    }

    public static void init(Class<?> owner, int id) {
        register(owner, id);
    }

    public static void initialize(Class<?> owner, int id) {
        register(owner, id);
    }
}
