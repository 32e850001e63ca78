/*
 * Robolectric tests of the WeChat, one-key and TapTap login channels and of the ad module. Each
 * test is driven from quickLogin or initApplication, with manifest settings switched per test. The
 * third-party side is played inside the test: a signed WeChat package plus a SendAuth response fed
 * to WXEntryActivity, a preset phone number for OneKeyLoginManager, and a preset TapTap account.
 * New accounts pass the real-name screen before the shared Answer reports success.
 */
package com.nortevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.google.gson.JsonObject;
import com.nortevan.bean.GoatUser;
import com.nortevan.lib.TTAdSdk.storage.AdStorage;
import com.nortevan.open.GoatActivityLifecycleCallbacks;
import com.nortevan.open.GoatEnv;
import com.nortevan.sdk.ui.GoatActivity;
import com.nortevan.sdk.wxapi.WXEntryActivity;
import com.taptap.sdk.TapLogin;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/** WeChat, one-key and TapTap login; the ad module. */
public class ChannelsTest extends GoatTestBase {
    /**
     * Shared by quickLogin and realName, so realName reads the answer to the latest quickLogin.
     */
    private final Answer<GoatUser> answer = new Answer<>();

    private void quickLogin() {
        // Advancing the main looper by a second first spaces out consecutive quickLogin calls
        // within one test, as click does for taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GoatApi.getInstance().quickLogin(game, answer);
    }

    private GoatActivity login() {
        quickLogin();
        return openScreen("LoginFgt");
    }

    /** A new account gives its real name, then the game hears the user. */
    private GoatUser realName() {
        // Waits until some activity has been started, since the real-name screen opens only after
        // the login request returns.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        GoatActivity s = openScreen("LoginRealNameFgt");
        type(s, "iet_name", "张三");
        type(s, "iet_id_number", "11010519491231002X");
        click(s, "btn_confirm_verified");
        // Answer's code starts at -1 and becomes 0 only on success, so this waits for the game's
        // success callback.
        await(() -> answer.code == 0);
        return answer.data;
    }

    private static boolean shown(GoatActivity s, String name) {
        // isShown is false when the view or any of its ancestors is not visible.
        return s.findViewById(id(s, name)).isShown();
    }

    private void init(GoatEnv env) {
        // Running initApplication again makes the SDK pick up settings and the environment after a
        // test has changed them.
        GoatApi.getInstance().initApplication(app, env, new GoatActivityLifecycleCallbacks());
    }

    /** WeChat's part: its SendAuth.Resp, handed to WXEntryActivity as the OpenSDK expects it. */
    private void wxAnswer(int errCode) {
        // errCode 0 is a granted authorization and -4 a refusal. code is the authorization code
        // that the SDK exchanges with the server.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx1";
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent i = new Intent(app, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(null, 0, "com.tencent.mm"));
        // setup runs onCreate, which hands the intent to the OpenSDK. The entry activity must be
        // finishing after either outcome.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, i).setup().get().isFinishing());
    }

    @Test
    public void weChatLogin() throws Exception {
        initActivity();
        GoatActivity s = login();
        // When iPayNowEnable is true, neither WeChat button is shown, so there is nothing to click
        // and the test ends here.
        if (GoatApi.getInstance().iPayNowEnable()) {
            assertFalse(shown(s, "btn_wechat_login") || shown(s, "tv_wechat_login"));
            return;
        }
        click(s, "btn_wechat_login");
        // Without the WeChat package installed, the click only ends in the not-installed toast.
        assertEquals("未检测到微信客户端，请安装后重试", toast());
        // WeChat installed, signed as the OpenSDK checks
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The signature is read from the OpenSDK's own constant, so its signature check accepts
        // the installed package.
        wx.signatures = new Signature[]{new Signature((String) sign.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
        click(s, "btn_wechat_login");
        // An authorization request launches an activity in WeChat's package.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        wxAnswer(-4); // refused
        assertEquals("授权失败或取消", toast());
        // A granted answer leads to the server login of a new account, and from there to the
        // real-name screen.
        wxAnswer(0);
        assertNotNull(realName().getUserId());
        // The login screen finishes once the login succeeds.
        assertTrue(s.isFinishing());
    }

    @Test
    public void oneKeyLogin() {
        initActivity();
        // The account is created with this phone number, so the one-key login can end at its user
        // id.
        String phone = "13900000009", userId = server.addAccount("sy-user", "pwd123", phone);
        OneKeyLoginManager.getInstance().setPhoneNumber(phone);
        login(); // no SY_APP_ID: the login screen
        setting("SY_APP_ID", "sy-app");
        init(GoatEnv.SANDBOX);
        // A SANDBOX initialization puts OneKeyLoginManager into debug mode.
        assertTrue(OneKeyLoginManager.getInstance().isDebug());
        OneKeyLoginManager.getInstance().setPhoneNumber(null);
        login(); // no number: the login screen
        OneKeyLoginManager.getInstance().setPhoneNumber(phone);
        // With both the app id and a number, quickLogin ends at the account that owns the number,
        // after the real-name screen.
        quickLogin();
        assertEquals(userId, realName().getUserId());
        // The one-key auth page is closed once the login is done.
        assertFalse(OneKeyLoginManager.getInstance().isAuthPageOpen());
        // 用户中心：没有手机号的账号一键绑定本机号码
        server.addAccount("sy-bind", "pwd123", null);
        Answer<GoatUser> bindUser = new Answer<>();
        // Logs this phone-less account in directly, so it is the stored user when the user center
        // opens.
        com.nortevan.network.GoatHttpApi.accountLogin(app, "sy-bind", "pwd123", bindUser);
        await(() -> bindUser.code == 0);
        OneKeyLoginManager.getInstance().setPhoneNumber("13900000010");
        GoatApi.getInstance().showUserCenter(game, null);
        GoatActivity centre = openScreen("UserCenterFgt");
        click(centre, "btn_goat_bindPhone");
        // The user center finishes once binding completes.
        await(centre::isFinishing);
        assertEquals("绑定手机成功", toast());
        assertFalse(OneKeyLoginManager.getInstance().isAuthPageOpen());
    }

    @Test
    public void tapTapLogin() {
        initActivity();
        GoatActivity s = login();
        // Without TAP_CLIENT_ID, neither TapTap button is shown.
        assertFalse(shown(s, "btn_taptap_login") || shown(s, "tv_taptap_login"));
        setting("TAP_CLIENT_ID", "tap-client");
        // initActivity runs again so that the new setting takes effect.
        initActivity();
        TapLogin.setAccount("tap-player");
        s = login();
        click(s, "btn_taptap_login");
        assertNotNull(realName().getUserId());
        GoatApi.getInstance().logout(game, new Answer<>());
        // Logging out also clears the TapTap access token.
        assertNull(TapLogin.getCurrentAccessToken());
    }

    @Test
    public void adModule() throws Exception {
        setting("TT_AD_APP_ID", "ad-app");
        init(GoatEnv.SANDBOX);
        // With TT_AD_APP_ID set, a SANDBOX init starts the ad SDK in debug mode and a later
        // PRODUCTION init turns debug off.
        assertTrue(TTAdSdk.isInitSuccess() && TTAdSdk.isDebug());
        init(GoatEnv.PRODUCTION);
        assertFalse(TTAdSdk.isDebug());
        // Positions are compared by reference: the test treats a new object as a fetched and
        // stored result.
        JsonObject before = AdStorage.getPositions();
        initActivity();
        await(() -> AdStorage.getPositions() != before);
        JsonObject positions = AdStorage.getPositions();
        assertTrue(positions.has("positions"));
        setting("TT_AD_APP_ID", null); // without it: neither init nor fetch
        init(GoatEnv.SANDBOX);
        // Without the app id, the ad SDK is not initialized again, so debug stays off from the
        // production init.
        assertFalse(TTAdSdk.isDebug());
        initActivity();
        // Half a second of real time lets a background fetch, if one started, post to the main
        // looper before the looper is drained.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The very same object means no positions were fetched or stored.
        assertSame(positions, AdStorage.getPositions());
    }
}
