/*
 * Base for callers that only need onSuccess; failures and errors are dropped by the empty
 * overrides.
 */
package com.nortevan.interfaces;

/**
 * 只关心成功结果的回调
 */
public abstract class GoatIDispatcherSuccess<T> implements GoatIDispatcherCallback<T> {
    @Override
    public void onFailure(int code, String message) {
    }

    @Override
    public void onError(Exception e) {
    }
}
