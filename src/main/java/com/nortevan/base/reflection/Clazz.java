/*
 * Checks whether a class can be loaded, without initializing it, using the thread's context class
 * loader or, when that is null, this class's own loader.
 */
package com.nortevan.base.reflection;

/**
 * 判断某个可选模块的类是否在 class path 上
 */
public class Clazz {

    public static boolean isDependency(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = Clazz.class.getClassLoader();
            Class.forName(className, false, loader);
            return true;
        } catch (Throwable e) {
            // Catching Throwable turns linkage errors, not only ClassNotFoundException, into
            // false.
            return false;
        }
    }
}
