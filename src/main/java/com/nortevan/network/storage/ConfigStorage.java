/*
 * Holds the server-loaded SDK configuration in one volatile static, so a value set on one thread
 * is seen by reads on others.
 */
package com.nortevan.network.storage;

import com.nortevan.bean.Cfg;

/**
 * SDK配置：initActivity 时从服务端加载，未加载时为 null
 */
public class ConfigStorage {
    private static volatile Cfg cfg;

    public static Cfg getCfg() {
        return cfg;
    }

    public static void setCfg(Cfg value) {
        cfg = value;
    }
}
