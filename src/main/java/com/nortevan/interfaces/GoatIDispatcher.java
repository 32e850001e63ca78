/*
 * Result callback: onSuccess carries message and data; onFailure carries the server's non-zero
 * code and message.
 */
package com.nortevan.interfaces;

/**
 * 游戏传入的结果回调
 */
public interface GoatIDispatcher<T> {
    void onSuccess(String message, T data);

    void onFailure(int code, String message);
}
