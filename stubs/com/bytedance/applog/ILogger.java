// Stand-in for ByteDance AppLog's ILogger (not served by the registries here).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
