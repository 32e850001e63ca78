/*
 * Robolectric tests of start-up, phone and account login through LoginFgt and the real-name
 * screen, quickLogin with a stored user, switching accounts, logout, and the login form's checks.
 * Helpers play the player's part: typing the number and the code the server recorded, ticking the
 * agreement box, confirming, and passing the real-name screen. The tests then compare the game's
 * Answer with the stored user.
 */
package com.nortevan.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.nortevan.bean.GoatUser;
import com.nortevan.bean.None;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.network.storage.ConfigStorage;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.ui.GoatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Start-up, login, stored user, switch account, logout. */
public class LoginTest extends GoatTestBase {

    private GoatActivity loginScreen(Answer<GoatUser> answer) {
        // With no stored user, quickLogin opens the login screen.
        GoatApi.getInstance().quickLogin(game, answer);
        return openScreen("LoginFgt");
    }

    private void typePhoneCode(GoatActivity screen, String phone) {
        type(screen, "iet_phone_login", phone);
        // The get-code button is clicked by its run-time id.
        click(screen, codeButton(screen));
        // 发送成功后按钮倒计时（不可点）
        await(() -> !screen.findViewById(codeButton(screen)).isEnabled());
        // The server keeps the last SMS code for each number, so the test types exactly the code
        // that was sent.
        type(screen, "vcv_login", server.lastSmsCode(phone));
    }

    /** Agrees, confirms, and (new accounts are not real-named) passes the real-name screen. */
    private GoatUser confirm(GoatActivity screen, Answer<GoatUser> answer) {
        ((CheckBox) screen.findViewById(id(screen, "cb_agree_scheme"))).setChecked(true);
        // The agreement box is ticked first, because otherwise LoginFgt reports only the agreement
        // hint.
        click(screen, "btn_confirm_login");
        // LoginFgt's success handler finishes the login screen once the server answers.
        await(() -> screen.isFinishing());
        GoatActivity realName = openScreen("LoginRealNameFgt");
        // The real-name step cannot be skipped: its back button is not shown.
        assertFalse("real name must be done", realName.findViewById(id(realName, "btn_header_back")).isShown());
        type(realName, "iet_name", "张三");
        type(realName, "iet_id_number", "11010519491231002X");
        click(realName, "btn_confirm_verified");
        await(() -> answer.code == 0);
        // After the real-name screen finishes, login state is on and the stored user is the one
        // the game was given.
        assertTrue(realName.isFinishing() && GoatApi.IS_LOGIN_STATE);
        assertEquals(answer.data.getUserId(), AccessUserStorage.getAuthUser(app).getUserId());
        return answer.data;
    }

    /** A user kept from an earlier session (logged in without the SDK's screens). */
    private GoatUser storedUser(String account) {
        // The account is created without a phone number and logged in through GoatHttpApi
        // directly, so the user is stored without any screen.
        String userId = server.addAccount(account, "secret1", null);
        Answer<GoatUser> login = new Answer<>();
        GoatHttpApi.accountLogin(app, account, "secret1", login);
        await(() -> login.code == 0);
        assertEquals(userId, AccessUserStorage.getAuthUser(app).getUserId());
        return login.data;
    }

    @Test
    public void startUpLoadsConfigAndAnswers() {
        Answer<None> init = new Answer<>();
        GoatApi.getInstance().initActivity(game, init);
        // Waits for both the init answer and the loaded config.
        await(() -> init.message != null && ConfigStorage.getCfg() != null);
        assertEquals("初始化成功", init.message);
    }

    @Test
    public void loginByPhoneCodeAnswersTheGame() {
        initActivity();
        // These settings, with the plugin's init, let the plugin log under the plugin-toutiao tag.
        setting("TT_APP_ID", "1");
        setting("TT_CHANNEL", "goat");
        PluginManager.getInstance().getCnPluginIDispatcher().init(app, true);
        Answer<GoatUser> answer = new Answer<>();
        GoatActivity screen = loginScreen(answer);
        typePhoneCode(screen, "13800000001");
        GoatUser user = confirm(screen, answer);
        assertTrue(user.isCreate());
        // The first of these log lines is the user-id line, so the plugin gets the user id before
        // any register event is logged.
        assertEquals("userUniqueID=" + user.getUserId(), ShadowLog.getLogsForTag("plugin-toutiao").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("userUniqueID=") || m.startsWith("event register")).findFirst().get());
    }

    @Test
    public void loginByAccountAnswersTheGame() {
        initActivity();
        String userId = server.addAccount("goat_acc", "pass123", null);
        Answer<GoatUser> answer = new Answer<>();
        GoatActivity screen = loginScreen(answer);
        // btn_goat_login switches the screen to account mode before the account fields are typed.
        click(screen, "btn_goat_login");
        type(screen, "iet_account_login", "goat_acc");
        type(screen, "iet_psw_login", "pass123");
        assertEquals(userId, confirm(screen, answer).getUserId());
    }

    @Test
    public void storedUserIsRefreshedOrForgotten() {
        initActivity();
        GoatUser user = storedUser("goat_kept");
        Answer<GoatUser> answer = new Answer<>();
        GoatApi.getInstance().quickLogin(game, answer);
        await(() -> answer.code == 0);
        assertEquals(user.getUserId(), answer.data.getUserId());
        // A stored user is logged in silently: the game gets the same user with a new token, and
        // no screen starts.
        assertTrue(GoatApi.IS_LOGIN_STATE && !user.getToken().equals(answer.data.getToken()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // 另一位保存的用户，其账号已在别处登录：token 失效
        server.loginElsewhere(storedUser("goat_stale").getUserId());
        Answer<GoatUser> again = new Answer<>();
        // A second of looper time spaces this quickLogin from the earlier one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        GoatApi.getInstance().quickLogin(game, again);
        // The invalid token makes the SDK forget the stored user and open the login screen. The
        // game has not been answered, so code is still -1.
        await(() -> !AccessUserStorage.exist(app));
        openScreen("LoginFgt");
        assertEquals(-1, again.code);
    }

    @Test
    public void switchAccountShowsBackAndAnswersNewUser() {
        initActivity();
        GoatUser old = storedUser("goat_old");
        GoatApi.getInstance().quickLogin(game, new Answer<>());
        await(() -> GoatApi.IS_LOGIN_STATE);
        Answer<GoatUser> answer = new Answer<>();
        GoatApi.getInstance().showChangeAccount(game, answer);
        GoatActivity screen = openScreen("LoginFgt");
        // When opened to switch accounts, the login screen shows its back button.
        assertTrue(screen.findViewById(id(screen, "btn_header_back")).isShown());
        typePhoneCode(screen, "13800000003");
        // The new phone number gives a new account, different from the old user.
        assertFalse(old.getUserId().equals(confirm(screen, answer).getUserId()));
    }

    @Test
    public void logoutForgetsTheUser() {
        initActivity();
        storedUser("goat_out");
        GoatApi.getInstance().quickLogin(game, new Answer<>());
        await(() -> GoatApi.IS_LOGIN_STATE);
        Answer<None> answer = new Answer<>();
        GoatApi.getInstance().logout(game, answer);
        await(() -> answer.code == 0);
        // Logout turns login state off and removes the stored user.
        assertFalse(GoatApi.IS_LOGIN_STATE || AccessUserStorage.exist(app));
    }

    @Test
    public void loginScreenChecksItsFields() {
        initActivity();
        server.addAccount("goat_err", "right1", null);
        GoatActivity s = loginScreen(new Answer<>());
        click(s, "btn_confirm_login");
        // Validation follows LoginFgt's order: the agreement, then the phone, then the code, and
        // only then the server check.
        assertEquals(string("goat_hint_empty_agree"), toast());
        ((CheckBox) s.findViewById(id(s, "cb_agree_scheme"))).setChecked(true);
        click(s, "btn_confirm_login");
        assertEquals(string("goat_hint_empty_phone"), toast());
        type(s, "iet_phone_login", "13800000004");
        click(s, "btn_confirm_login");
        assertEquals(string("goat_hint_empty_code"), toast());
        type(s, "vcv_login", "000000");
        click(s, "btn_confirm_login");
        // A wrong code goes to the server, whose message arrives as a toast.
        await(() -> "验证码错误".equals(toast()));
        // The same screen switches to account mode, whose checks run the account first and then
        // the password.
        click(s, "btn_goat_login");
        click(s, "btn_confirm_login");
        assertEquals(string("goat_hint_empty_account"), toast());
        type(s, "iet_account_login", "goat_err");
        click(s, "btn_confirm_login");
        assertEquals(string("goat_hint_empty_psw"), toast());
        type(s, "iet_psw_login", "wrong1");
        click(s, "btn_confirm_login");
        await(() -> "账号或密码错误".equals(toast()));
        // Failed logins leave the screen open.
        assertFalse(s.isFinishing());
    }
}
