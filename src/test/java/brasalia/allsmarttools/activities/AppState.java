package brasalia.allsmarttools.activities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The screens keep counters and flags in static fields, which live on between tests in one JVM. Tests put the
 * static fields of the screens they use back to their defaults (0, false, null) before they start.
 */
final class AppState {
    private AppState() {
    }

    static void reset(Class<?>... screens) {
        try {
            for (Class<?> screen : screens) {
                for (Field field : screen.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (type == int.class) {
                        field.setInt(null, 0);
                    } else if (type == long.class) {
                        field.setLong(null, 0);
                    } else if (type == float.class) {
                        field.setFloat(null, 0);
                    } else if (type == double.class) {
                        field.setDouble(null, 0);
                    } else if (!type.isPrimitive()) {
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
