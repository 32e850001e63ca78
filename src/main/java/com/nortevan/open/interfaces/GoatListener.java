/*
 * Callbacks the game registers through setGoatListener to hear of account switches, logouts and
 * user-info changes.
 */
package com.nortevan.open.interfaces;

import com.nortevan.bean.GoatUser;

/**
 * 游戏设置的账号事件监听
 */
public interface GoatListener {
    void changeAccountEvent(GoatUser user);

    void logout();

    void updateUserInfo(GoatUser user);
}
