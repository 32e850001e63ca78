/*
 * Tests the user centre, the floating button and role reporting, with the test itself registered
 * as the game's GoatListener, so logout and user-info callbacks append to the heard string. Each
 * test starts with login, which creates a fresh server account and logs it in through quickLogin;
 * centre opens UserCenterFgt and waits until that account is shown. Other helpers fetch SMS codes
 * from the test server, press confirm and wait for a toast, find the floating view by its tag, and
 * read the URL a web dialog last loaded.
 */
package com.nortevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nortevan.bean.GoatRole;
import com.nortevan.bean.GoatUser;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.open.interfaces.GoatListener;
import com.nortevan.sdk.ui.GoatActivity;
import com.nortevan.sdk.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** User centre, floating button and role; the test is the game's GoatListener. */
public class UserCenterTest extends GoatTestBase implements GoatListener {
    /**
     * Server s1 and role r9 reappear in the customer-service URL and in the role the server
     * records.
     */
    private final GoatRole role = new GoatRole("s1", "S1", "r9", "Ann", "30");
    private final GoatApi goat = GoatApi.getInstance();
    /**
     * heard collects listener callbacks in order: logout adds the word logout and updateUserInfo
     * adds the user ID, so its final value shows which callbacks ran.
     */
    private String account, userId, heard = "";

    public void changeAccountEvent(GoatUser u) {}

    public void logout() {
        heard += "logout";
    }

    public void updateUserInfo(GoatUser u) {
        heard += u.getUserId();
    }

    /** quickLogin of a stored user */
    private void login(String phone) {
        initActivity();
        goat.setGoatListener(this);
        // nanoTime keeps account names distinct across tests that share one server.
        account = "u" + System.nanoTime();
        userId = server.addAccount(account, "old123", phone);
        Answer<GoatUser> a = new Answer<>();
        GoatHttpApi.accountLogin(app, account, "old123", a);
        await(() -> a.code == 0);
        // accountLogin has already set the code to 0; resetting it to -1 makes the next wait end
        // only on quickLogin's own answer.
        a.code = -1;
        goat.quickLogin(game, a);
        await(() -> a.code == 0);
    }

    private GoatActivity centre() {
        goat.showUserCenter(game, role);
        GoatActivity c = openScreen("UserCenterFgt");
        // The account text fills in later, so tests wait until it ends with the current account
        // before reading the screen.
        await(() -> ((TextView) c.findViewById(id(c, "tv_text_account"))).getText().toString().endsWith(account));
        return c;
    }

    private static boolean shown(Activity c, String id) {
        return c.findViewById(id(c, id)).isShown();
    }

    private static void smsCode(Activity c, String phone) {
        String before = server.lastSmsCode(phone);
        click(c, codeButton(c));
        // Objects.equals allows before to be null when no code has been sent to this phone yet;
        // the wait ends once a new code is recorded.
        await(() -> !java.util.Objects.equals(before, server.lastSmsCode(phone)));
        type(c, "vcv_login", server.lastSmsCode(phone));
    }

    private static void confirm(Activity c, String expected) {
        click(c, "btn_confirm_login");
        await(() -> expected.equals(toast()));
    }

    private View floating() {
        return game.getWindow().getDecorView().findViewWithTag("GoatFloatingView");
    }

    private static String lastUrl() {
        // The latest dialog's content holds a WebView as its first child; its last loaded URL is
        // the page that a link or button opened.
        return shadowOf((WebView) ((ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void userCentre() {
        login(null);
        GoatActivity c = centre();
        assertTrue(shown(c, "tv_goat_bindPhone_tip"));
        // The WeChat bind tip is shown only when iPayNow is disabled.
        assertEquals(!goat.iPayNowEnable(), shown(c, "tv_goat_bindWechat_tip"));
        assertTrue(shown(c, "tv_goat_realname_tip"));
        click(c, "btn_goat_modifyPwd");
        assertEquals("请先绑定手机", toast());
        TextView scheme = c.findViewById(id(c, "tv_center_scheme"));
        ClickableSpan[] links = ((Spanned) scheme.getText()).getSpans(0, scheme.length(), ClickableSpan.class);
        // The first clickable span opens the terms page and the second the privacy page, each in a
        // web dialog.
        links[0].onClick(scheme);
        assertEquals(server.url() + "page/terms", lastUrl());
        links[1].onClick(scheme);
        assertEquals(server.url() + "page/privacy", lastUrl());
        click(c, "btn_goat_realname");
        type(c, "iet_name", "张三");
        type(c, "iet_id_number", "11010519491231002X");
        click(c, "btn_confirm_verified");
        await(c::isFinishing);
        c = centre();
        assertFalse(shown(c, "tv_goat_realname_tip"));
        // turned: made again from its saved state, the screen is still one entry deep and its back button closes it
        GoatActivity turned = Robolectric.buildActivity(GoatActivity.class, c.getIntent()).setup().recreate().get();
        click(turned, "btn_header_back");
        assertTrue(turned.isFinishing());
        click(c, "btn_goat_center_customer_service");
        assertEquals(server.url() + "page/cs?serverId=s1&roleId=r9", lastUrl());
        if (goat.iPayNowEnable()) return; // no WeChat then
        click(c = centre(), "btn_goat_bindWechat");
        assertEquals("未检测到微信客户端，请安装后重试", toast());
        SendAuth.Resp resp = new SendAuth.Resp(); // WeChat's answer
        // The auth code is wx followed by the user's ID.
        resp.code = "wx" + userId;
        MMessageActV2.Args args = new MMessageActV2.Args();
        resp.toBundle(args.bundle = new android.os.Bundle());
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // With the app's own package as the target, send starts this app's entry activity, which
        // the next line builds from the recorded intent.
        args.targetPkgName = args.content = app.getPackageName();
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(c::isFinishing);
        assertEquals("绑定微信成功", toast());
        // Only updateUserInfo ran, once, for this user, and no logout was heard.
        assertEquals(userId, heard);
    }

    @Test
    public void floatingButton() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // game becomes an activity that this test controls, so pause and resume can be driven
        // after login attaches the floating view.
        game = screen.get();
        login(null);
        assertNotNull(floating());
        screen.pause();
        assertNull(floating());
        screen.resume();
        assertNotNull(floating());
        goat.dismissFloatWindow(game);
        assertNull(floating());
        goat.showFloatWindow(game);
        goat.gameRole(game, role, null);
        floating().performClick();
        // The user centre opened from the floating view carries the same role object that was
        // passed to gameRole.
        assertSame(role, openScreen("UserCenterFgt").getIntent().getSerializableExtra("GoatRole"));
    }

    @Test
    public void gameRole() {
        login(null);
        goat.gameRole(game, role, null);
        await(() -> server.lastRole(userId) != null);
        assertEquals("r9", server.lastRole(userId).get("roleId"));
    }

    @Test
    public void bindPhoneThenChangePasswordCheckInOrder() {
        login(null);
        GoatActivity c = centre();
        click(c, "btn_goat_bindPhone");
        // The checks run in a fixed order: the agreement box, then the phone, then the code, then
        // the server's check of the code; each confirm waits for that step's toast.
        assertFalse(shown(c, "tv_text_title_login_type")); // no other way to bind: no heading
        confirm(c, string("goat_hint_empty_agree"));
        ((CheckBox) c.findViewById(id(c, "cb_agree_scheme"))).setChecked(true);
        confirm(c, "请输入手机号");
        // An 11-digit number, 138 followed by a value from 10000000 to 99999999 for a non-negative
        // remainder; for example, a remainder of 5 gives 13810000005.
        String phone = "138" + (10000000 + System.nanoTime() % 90000000);
        type(c, "iet_phone_login", phone);
        confirm(c, "请输入验证码");
        type(c, "vcv_login", "000000");
        confirm(c, "验证码错误");
        smsCode(c, phone);
        confirm(c, "绑定手机成功");
        c = centre();
        click(c, "btn_goat_modifyPwd");
        confirm(c, "请输入验证码");
        // A made-up code passes the empty check, so the password checks after it are reached;
        // smsCode later replaces it with the real code.
        type(c, "vcv_login", "123456");
        confirm(c, "请输入新密码");
        type(c, "iet_new_pwd", "new456");
        confirm(c, "请再次输入新密码");
        type(c, "iet_new_pwd_again", "new457");
        // The mismatch is reported instead of an error about the made-up code.
        confirm(c, "两次输入的密码不一致");
        smsCode(c, phone);
        type(c, "iet_new_pwd_again", "new456");
        click(c, "btn_confirm_login");
        // A successful password change logs the user out through the listener.
        await(() -> heard.equals("logout"));
        assertTrue(c.isFinishing() && !GoatApi.IS_LOGIN_STATE);
        Answer<GoatUser> old = new Answer<>();
        GoatHttpApi.accountLogin(app, account, "old123", old);
        // After the change, the old password gets the server's code 1004.
        await(() -> old.code == 1004);
    }
}
