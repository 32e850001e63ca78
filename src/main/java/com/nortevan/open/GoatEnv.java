/*
 * Chosen at initApplication; SANDBOX and FEATURE both put the analytics plugin into test mode, and
 * PRODUCTION does not.
 */
package com.nortevan.open;

/**
 * SDK运行环境
 */
public enum GoatEnv {
    SANDBOX, FEATURE, PRODUCTION
}
