/*
 * Real-name screen that, like LoginRealNameFgt, reports true for hideLeftButton.
 */
package com.nortevan.sdk.ui.fgts.realname;

/**
 * 游戏要求的实名认证，不可返回
 */
public class PlayMustRealNameFgt extends BasicRealNameFgt {

    @Override
    public boolean hideLeftButton() {
        return true;
    }
}
