/*
 * Covers visitor accounts: logging in as a visitor from the login screen, the play-time limit that
 * counts only foreground time, the required real-name form and its input checks, and the logout
 * the server pushes when the same user logs in elsewhere. visitorLoggedIn first creates a visitor
 * over HTTP, so quickLogin finds a stored user and logs in without a screen. A GoatListener
 * records account changes and logouts in fields the tests wait on, and idle advances the main
 * looper's clock so that timed checks run.
 */
package com.nortevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.nortevan.bean.GoatUser;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.open.interfaces.GoatListener;
import com.nortevan.sdk.ui.GoatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Visitor, play time, real name and the server's logout. */
public class VisitorTest extends GoatTestBase {
    /**
     * An 18-character ID number that the real-name form accepts; replacing its last character
     * gives one that the server refuses.
     */
    private static final String ID = "320102198511115678";
    private GoatUser changed;
    private boolean loggedOut;

    private final GoatListener listener = new GoatListener() {
        public void changeAccountEvent(GoatUser user) {
            changed = user;
        }

        public void logout() {
            loggedOut = true;
        }

        public void updateUserInfo(GoatUser user) {
        }
    };

    /** A visitor stored from an earlier game, logged in again by quickLogin (no screen). */
    private GoatUser visitorLoggedIn() {
        Answer<GoatUser> stored = new Answer<>(), answer = new Answer<>();
        GoatHttpApi.visitor(app, stored);
        await(() -> stored.code == 0);
        GoatApi.getInstance().quickLogin(game, answer);
        await(() -> answer.code == 0);
        return answer.data;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void visitorPlaysFromTheLoginScreen() {
        initActivity();
        Answer<GoatUser> answer = new Answer<>();
        GoatApi.getInstance().quickLogin(game, answer);
        click(openScreen("LoginFgt"), "btn_visitor_login");
        GoatActivity notice = openScreen("VisitorNoticeFgt");
        // The right button closes the notice and leads back to the login screen; the left one,
        // below, goes on as a visitor.
        click(notice, "btn_right");
        assertTrue(notice.isFinishing());
        click(openScreen("LoginFgt"), "btn_visitor_login");
        GoatActivity notice2 = openScreen("VisitorNoticeFgt");
        click(notice2, "btn_left");
        await(() -> answer.code == 0);
        // A visitor created by this login reports both flags.
        assertTrue(answer.data.isVisitor() && answer.data.isCreate());
        assertTrue(GoatApi.IS_LOGIN_STATE && notice2.isFinishing());
    }

    @Test
    public void playTimeRunsOutOnlyInTheForeground() {
        // 上一局游戏结束，新开一局（前台计数从零开始）
        ActivityController<Activity> run = Robolectric.buildActivity(Activity.class).setup();
        // A first game activity is initialised and then destroyed, which ends that game before the
        // new one starts.
        GoatApi.getInstance().initActivity(run.get(), null);
        run.pause().stop().destroy();
        run = Robolectric.buildActivity(Activity.class).setup();
        game = run.get();
        initActivity();
        GoatApi.getInstance().setGoatListener(listener);
        server.setVisitorSeconds(3);
        visitorLoggedIn();
        // While the game is in the background, ten seconds pass on the clock, yet no screen
        // starts, so background time does not count against the 3-second allowance.
        run.pause().stop();
        idle(10);
        assertNull(shadowOf(app).getNextStartedActivity());
        run.start().resume();
        // Four foreground seconds exceed the three allowed, so the notice opens.
        idle(4);
        GoatActivity notice = openScreen("VisitorMustRNNoticeFgt");
        // 再次登录时间仍已用完：提示只开一次
        server.setVisitorSeconds(0);
        visitorLoggedIn();
        idle(2);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A long allowance, so the visitor logged in at the end of this test is not stopped at
        // once.
        server.setVisitorSeconds(3600);

        click(notice, "btn_right");
        ViewGroup holder = notice.findViewById(id(notice, "flt_place_holder"));
        // The real-name form is the holder's last child, added on top of the notice's own content.
        ViewGroup realName = (ViewGroup) holder.getChildAt(holder.getChildCount() - 1);
        assertTrue(realName.findViewById(id(notice, "iet_id_number")).isShown());
        android.view.View close = realName.findViewById(id(notice, "btn_header_ask"));
        assertTrue(close.isShown() && close.performClick());
        // Closing the form removes it and leaves only the notice's content.
        assertEquals(1, holder.getChildCount());

        click(notice, "btn_left");
        click(openScreen("LoginFgt"), "btn_visitor_login");
        click(openScreen("VisitorNoticeFgt"), "btn_left");
        // The new visitor arrives through changeAccountEvent, and the notice closes.
        await(() -> changed != null);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void playMustRealNameAuth() {
        initActivity();
        visitorLoggedIn();
        Answer<GoatUser> answer = new Answer<>();
        GoatApi.getInstance().showPlayMustRealNameAuth(game, answer);
        GoatActivity screen = openScreen("PlayMustRealNameFgt");
        // The back button is hidden, so the form cannot be skipped.
        assertFalse(screen.findViewById(id(screen, "btn_header_back")).isShown());
        type(screen, "iet_name", "张三");
        type(screen, "iet_id_number", ID);
        click(screen, "btn_confirm_verified");
        await(() -> answer.code == 0);
        assertTrue(answer.data.isAuthentication() && screen.isFinishing());
        Answer<GoatUser> again = new Answer<>();
        GoatApi.getInstance().showPlayMustRealNameAuth(game, again);
        // An authenticated user gets no screen, and the answer comes back at once, already
        // authenticated.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(again.data.isAuthentication());
    }

    @Test
    public void realNameFormRefusesEmptyFieldsAndBadIds() {
        initActivity();
        visitorLoggedIn();
        Answer<GoatUser> answer = new Answer<>();
        GoatApi.getInstance().showPlayMustRealNameAuth(game, answer);
        GoatActivity screen = openScreen("PlayMustRealNameFgt");
        click(screen, "btn_confirm_verified");
        assertEquals(string("goat_hint_empty_name"), toast());
        type(screen, "iet_name", "张三");
        click(screen, "btn_confirm_verified");
        assertEquals(string("goat_hint_empty_idcard"), toast());
        // Keeps the first 17 characters and makes the last one 0, which the server answers with
        // its wrong-ID toast.
        type(screen, "iet_id_number", ID.substring(0, 17) + "0");
        click(screen, "btn_confirm_verified");
        await(() -> "身份证号码不正确".equals(toast()));
        assertFalse(screen.isFinishing() || AccessUserStorage.getAuthUser(app).isAuthentication());
        // The answer is never called while the form is refused.
        assertEquals(-1, answer.code);
    }

    @Test
    public void serverLogsOutASessionLoggedInElsewhere() {
        initActivity();
        GoatApi.getInstance().setGoatListener(listener);
        GoatUser user = visitorLoggedIn();
        // 一次失败的登录（如切换账号输错密码）之后，旧会话仍在服务端的长连接上
        Answer<GoatUser> failed = new Answer<>();
        com.nortevan.network.GoatHttpApi.accountLogin(app, "nobody", "wrong1", failed);
        // Waits for the failed login's positive error code.
        await(() -> failed.code > 0);
        // Asks the test server to log this user in elsewhere, which must reach the SDK as a
        // logout.
        server.loginElsewhere(user.getUserId());
        await(() -> loggedOut);
        // After the pushed logout, neither the login flag nor the stored user remains.
        assertFalse(GoatApi.IS_LOGIN_STATE || AccessUserStorage.exist(app));
    }
}
