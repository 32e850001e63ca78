/*
 * Single-step hook that CallbackManager's do* methods run after notifying the game, for example to
 * finish a page.
 */
package com.nortevan.sdk.callback;

/**
 * 回调游戏后界面要做的动作（如关闭页面）
 */
public interface UiActionCallback {
    void action();
}
