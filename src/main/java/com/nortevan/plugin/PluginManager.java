/*
 * Eager singleton holding the one CnPluginIDispatcher, so every caller shares the same dispatcher.
 */
package com.nortevan.plugin;

/**
 * 插件管理
 */
public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();
    private final CnPluginIDispatcher cnPluginIDispatcher = new CnPluginIDispatcher();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public CnPluginIDispatcher getCnPluginIDispatcher() {
        return cnPluginIDispatcher;
    }
}
