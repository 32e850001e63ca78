package com.nortevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.nortevan.bean.GoatUser;
import com.nortevan.bean.None;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.network.storage.ConfigStorage;
import com.nortevan.sdk.ui.GoatActivity;

import org.junit.Test;

/** Jobs 1, 3, 4, 8 and 14: start-up, login, stored user, switch account, logout. */
public class LoginTest extends GoatTestBase {

    private GoatActivity loginScreen(Answer<GoatUser> answer) {
        GoatApi.getInstance().quickLogin(game, answer);
        return openScreen("LoginFgt");
    }

    private GoatUser loginByPhone(String phone) {
        Answer<GoatUser> answer = new Answer<>();
        GoatActivity screen = loginScreen(answer);
        type(screen, "iet_phone_login", phone);
        click(screen, codeButton(screen));
        await(() -> server.lastSmsCode(phone) != null);
        assertNotNull(server.lastSmsCode(phone));
        type(screen, "vcv_login", server.lastSmsCode(phone));
        ((CheckBox) screen.findViewById(id(screen, "cb_agree_scheme"))).setChecked(true);
        click(screen, "btn_confirm_login");
        await(() -> screen.isFinishing());
        // 未实名的新账号先实名，之后游戏才收到登录结果
        GoatActivity realName = openScreen("LoginRealNameFgt");
        type(realName, "iet_name", "张三");
        type(realName, "iet_id_number", "11010519491231002X");
        click(realName, "btn_confirm_verified");
        await(() -> answer.code == 0);
        assertTrue(realName.isFinishing());
        return answer.data;
    }

    @Test
    public void startUpLoadsConfigAndAnswers() {
        Answer<None> init = new Answer<>();
        GoatApi.getInstance().initActivity(game, init);
        await(() -> init.message != null && ConfigStorage.getCfg() != null);
        assertEquals("初始化成功", init.message);
    }

    @Test
    public void loginByPhoneCodeAnswersTheGame() {
        initActivity();
        GoatUser user = loginByPhone("13800000001");
        assertTrue(GoatApi.IS_LOGIN_STATE);
        assertEquals(user.getUserId(), AccessUserStorage.getAuthUser(app).getUserId());
    }
}
