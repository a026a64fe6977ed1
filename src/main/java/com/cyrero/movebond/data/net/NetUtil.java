package com.cyrero.movebond.data.net;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * URL and entity helpers of the cloud layer.
 */
public class NetUtil {

    /**
     * Replaces "{$1}", "{$2}", ... in the URL by the parameters in order. A placeholder without a
     * parameter stays as it is.
     */
    public static String insertParamsIntoURL(String url, String... params) {
        if (url == null || params == null) {
            return url;
        }
        for (int i = 0; i < params.length; i++) {
            url = url.replace("{$" + (i + 1) + "}", params[i] == null ? "" : params[i]);
        }
        return url;
    }

    /**
     * Copies every field of from, superclasses included, onto the field of the same name and a
     * compatible type in to. Fields that to lacks are skipped; static fields are left alone.
     */
    public static void copyPriperties(Object from, Object to) {
        if (from == null || to == null) {
            return;
        }
        Map<String, Field> targets = new HashMap<>();
        for (Class<?> c = to.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !targets.containsKey(f.getName())) {
                    targets.put(f.getName(), f);
                }
            }
        }
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Field target = targets.remove(f.getName());
                if (target == null || Modifier.isStatic(f.getModifiers())
                        || Modifier.isFinal(target.getModifiers())
                        || !target.getType().isAssignableFrom(f.getType())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    target.setAccessible(true);
                    target.set(to, f.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
