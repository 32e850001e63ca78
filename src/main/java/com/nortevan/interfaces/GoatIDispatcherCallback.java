/*
 * Lets a caller receive exceptions separately instead of as onFailure with code -1.
 */
package com.nortevan.interfaces;

/**
 * 带异常回调的结果回调
 */
public interface GoatIDispatcherCallback<T> extends GoatIDispatcher<T> {
    void onError(Exception e);
}
