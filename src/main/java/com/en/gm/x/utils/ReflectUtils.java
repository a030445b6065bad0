/*
 * Wraps one target object. reflect(obj).method(name) finds the method through findMethod, makes it
 * accessible and invokes it, and turns every reflection failure into an unchecked RuntimeException
 * so callers need no try blocks.
 */
package com.en.gm.x.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a no-argument method on an object by name. Works for methods of non-public classes, such
 * as anonymous listeners.
 */
public final class ReflectUtils {

    /**
     * Target of every call; a null target fails with NullPointerException at getClass in method.
     */
    private final Object mObject;

    private ReflectUtils(Object object) {
        mObject = object;
    }

    public static ReflectUtils reflect(Object object) {
        return new ReflectUtils(object);
    }

    /**
     * Invokes the no-argument method name and returns its result (null for void). Throws a
     * RuntimeException when there is no such method or it throws.
     */
    public Object method(String name) {
        Method method = findMethod(mObject.getClass(), name);
        if (method == null) {
            throw new RuntimeException("no method " + name + "() in " + mObject.getClass().getName());
        }
        try {
            method.setAccessible(true);
            // A primitive result comes back boxed; for example, an int method gives an Integer.
            return method.invoke(mObject);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so callers see the method's own exception, not the reflection
            // wrapper.
            throw new RuntimeException(e.getCause());
        }
    }

    private static Method findMethod(Class<?> type, String name) {
        try {
            // Public methods, inherited ones and those of interfaces included.
            return type.getMethod(name);
        } catch (NoSuchMethodException ignored) {
        }
        // getMethod misses non-public methods, so each class up the chain is searched for a
        // declared method with that name. The first match, in the most derived class, wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
