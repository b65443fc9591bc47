/*
 * Turns off the game's menu background blur for a time and later puts the earlier value back. Each
 * instance remembers the blur option object it found, the value seen before suppression, and
 * whether suppression is active. suppress may be called repeatedly, because it saves the value
 * only on the first call since the last restore. All option access goes through reflection with
 * failures swallowed; when no blur option can be found, suppress only clears the post effect and
 * restore does nothing.
 */
package fr.galbetix.bck.client.render;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.client.Minecraft;

public final class MenuBlurGuard {
    private Object blurOptionInstance;
    private Object savedBlurValue;
    private boolean blurSuppressed;

    public void suppress(Minecraft minecraft) {
        if (minecraft == null) {
            return;
        }
        try {
            // This clears the game renderer's current post effect; any throwable is ignored so the
            // option handling below still runs.
            minecraft.gameRenderer.shutdownEffect();
        } catch (Throwable ignored) {
        }

        // The lookup is cached once it succeeds; a failed lookup is tried again on the next call.
        if (blurOptionInstance == null) {
            blurOptionInstance = resolveBlurOptionInstance(minecraft.options);
        }
        if (blurOptionInstance == null) {
            return;
        }

        Object current = tryInvokeNoArg(blurOptionInstance, "get");
        // Saving only when not already suppressed stops a second call from replacing the original
        // value with the zero written earlier.
        if (!blurSuppressed) {
            savedBlurValue = current;
            blurSuppressed = true;
        }
        if (current instanceof Number number && number.doubleValue() != 0.0) {
            trySetOptionValue(blurOptionInstance, zeroLike(number));
        }
        // Writes a zero boxed in the same numeric type as the current value; a null or non-numeric
        // value leads to a Double 0.0.
        trySetOptionValue(blurOptionInstance, zeroLike(current instanceof Number number ? number : 0.0));
    }

    public void restore() {
        // Does nothing unless suppress saved a non-null value; once the value is written back, the
        // next suppress captures it afresh.
        if (!blurSuppressed || blurOptionInstance == null || savedBlurValue == null) {
            return;
        }
        trySetOptionValue(blurOptionInstance, savedBlurValue);
        blurSuppressed = false;
    }

    /**
     * Public no-arg methods are checked first, and the first one whose lowercased name contains
     * the marker and invokes without error wins. Only then are the runtime class's own declared
     * fields tried. getMethods returns methods in no set order, so if several match, which one is
     * used is not fixed.
     */
    private static Object resolveBlurOptionInstance(Object options) {
        if (options == null) {
            return null;
        }
        Class<?> type = options.getClass();
        for (Method method : type.getMethods()) {
            if (method.getParameterCount() != 0) {
                continue;
            }
            String name = method.getName().toLowerCase(Locale.ROOT);
            if (name.contains("menubackgroundblur")) {
                try {
                    return method.invoke(options);
                } catch (Exception ignored) {
                }
            }
        }
        for (Field field : type.getDeclaredFields()) {
            String name = field.getName().toLowerCase(Locale.ROOT);
            if (name.contains("menubackgroundblur")) {
                try {
                    field.setAccessible(true);
                    return field.get(options);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null target, a missing public method, or an invocation that throws.
     */
    private static Object tryInvokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Tries each public one-argument method named set until one invocation succeeds; overloads
     * that reject the value's type throw and are skipped.
     */
    private static void trySetOptionValue(Object optionInstance, Object value) {
        if (optionInstance == null || value == null) {
            return;
        }
        for (Method method : optionInstance.getClass().getMethods()) {
            if (!"set".equals(method.getName()) || method.getParameterCount() != 1) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(optionInstance, value);
                return;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Matching the wrapper type lets a set method typed for that value accept the zero. Other
     * Number types, such as Short, fall back to Integer 0.
     */
    private static Object zeroLike(Number number) {
        if (number instanceof Integer) {
            return 0;
        }
        if (number instanceof Long) {
            return 0L;
        }
        if (number instanceof Float) {
            return 0.0f;
        }
        if (number instanceof Double) {
            return 0.0;
        }
        return 0;
    }
}
