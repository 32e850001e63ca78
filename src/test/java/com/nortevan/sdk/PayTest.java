/*
 * Drives payment through PayFgt without the iPayNow module; every test here is skipped by an
 * assumption when that module is enabled. The player helper logs in through the HTTP API and can
 * real-name the player with a generated ID number. Each test then opens the pay screen, picks a
 * channel and checks what the game's Answer, the screen, the alert dialogs and the goat_orders
 * preferences show. Kept orders are checked across a second initActivity, which runs start-up
 * again and queries them again.
 */
package com.nortevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.google.gson.JsonObject;
import com.nortevan.bean.GoatPay;
import com.nortevan.bean.GoatUser;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.sdk.callback.QueryOrderManager;
import com.nortevan.sdk.ui.GoatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Pay without the iPayNow module: PayFgt's channels, the server's refusals, kept orders. */
public class PayTest extends GoatTestBase {

    /** A logged-in player, real-named (ID number of this birth date) unless birth is null. */
    static void player(Context app, String account, LocalDate birth) {
        server.addAccount(account, "pw123456", null);
        Answer<GoatUser> a = new Answer<>();
        GoatHttpApi.accountLogin(app, account, "pw123456", a);
        await(() -> a.code == 0);
        if (birth == null) return;
        // Builds the first 17 digits from a six-digit prefix, the birth date as yyyyMMdd and a
        // three-digit sequence; for example, 1990-05-20 gives 11010519900520002.
        String id = "110105" + birth.toString().replace("-", "") + "002";
        int sum = 0;
        // Weighted sum for the check character, with weight 2^(17-i) mod 11, giving 7, 9, 10, 5 …
        // 4, 2; for 11010519900520002 the sum is 175.
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        Answer<GoatUser> rn = new Answer<>();
        // The check character is picked by sum mod 11 from 10X98765432: 175 mod 11 = 10 selects 2,
        // so the ID number sent is 110105199005200022.
        GoatHttpApi.realName(app, "张三", id + "10X98765432".charAt(sum % 11), rn);
        await(() -> rn.code == 0);
    }

    static GoatPay order(int amount) {
        return new GoatPay("gem", amount, "CNY", "s1", "一服", "r1", "勇者", "cp1", "");
    }

    private GoatActivity payScreen(int amount, Answer<JsonObject> answer, String way) {
        // Skips the calling test when iPayNow is enabled.
        assumeFalse(GoatApi.getInstance().iPayNowEnable());
        GoatApi.getInstance().pay(game, order(amount), answer);
        GoatActivity screen = openScreen("PayFgt");
        if (way != null) click(screen, way);
        return screen;
    }

    private Set<String> kept() {
        // Reads the order IDs that the SDK keeps in the goat_orders preferences, or an empty set
        // when none are stored.
        return app.getSharedPreferences("goat_orders", 0).getStringSet("orders", new HashSet<>());
    }

    @Test
    public void payAnswersTheGameAndKeepsOrders() {
        initActivity();
        player(app, "payer", LocalDate.of(1990, 5, 20));
        Answer<JsonObject> ali = new Answer<>();
        GoatActivity screen = payScreen(600, ali, "pay_way_alipay");
        click(screen, "btn_continue_payment");
        await(() -> ali.code != -1);
        assertEquals("1 用户中途取消，订单未支付", ali.code + " " + ali.message);
        assertTrue(screen.isFinishing());
        // as Alipay success would: the order is kept while unpaid; start-up asks again (drops unknown ones)
        QueryOrderManager.getInstance().getQueryOrderCallback().queryOrder();
        String orderId = kept().iterator().next();
        // Puts GO0 next to the real order; commit() writes before returning, so the start-up below
        // reads both entries.
        app.getSharedPreferences("goat_orders", 0).edit().putStringSet("orders", new HashSet<>(Arrays.asList(orderId, "GO0"))).commit();
        initActivity();
        // Start-up queries the kept orders again; waiting for one entry and then finding it is the
        // real order shows that GO0 was dropped and the unpaid order kept.
        await(() -> kept().size() == 1);
        assertEquals(Collections.singleton(orderId), kept());

        Answer<JsonObject> wx = new Answer<>();
        // No channel is clicked, so PayFgt pays with its default channel, and the answer's message
        // must be the toast it showed.
        screen = payScreen(600, wx, null);
        click(screen, "btn_continue_payment");
        assertEquals(1, wx.code);
        assertEquals(toast(), wx.message);
        assertTrue(screen.isFinishing());

        Answer<JsonObject> cancel = new Answer<>();
        screen = payScreen(600, cancel, null);
        click(screen, "btn_cancel_payment");
        assertEquals("1 支付取消", cancel.code + " " + cancel.message);
        assertTrue(screen.isFinishing());
    }

    private String refusal(int amount) {
        GoatActivity screen = payScreen(amount, new Answer<>(), "pay_way_alipay");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(screen, "btn_continue_payment");
        // Holding the previous dialog lets the wait end only when a new dialog appears, not on one
        // left over from an earlier refusal.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void serverRefusalsShowTheirScreens() {
        initActivity();
        // A null birth date leaves this player without a real name, so paying first opens
        // PayRealNameFgt; after the form is confirmed, a second click pays.
        player(app, "nobody", null);
        Answer<JsonObject> paid = new Answer<>();
        GoatActivity pay = payScreen(600, paid, "pay_way_alipay");
        click(pay, "btn_continue_payment");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        GoatActivity realName = openScreen("PayRealNameFgt");
        type(realName, "iet_name", "张三");
        type(realName, "iet_id_number", "11010519491231002X");
        click(realName, "btn_confirm_verified");
        await(realName::isFinishing);
        click(pay, "btn_continue_payment");
        await(() -> paid.code != -1);
        assertTrue(pay.isFinishing());

        // The age alert is expected for a payment of 600 by a seven-year-old, and the over-limit
        // alert for 5001 by a fifteen-year-old.
        player(app, "child", LocalDate.now().minusYears(7));
        assertEquals(string("goat_payment_years_alert"), refusal(600));
        player(app, "teen", LocalDate.now().minusYears(15));
        assertEquals(string("goat_payment_over_alert"), refusal(5001));
        // Four orders of 5000 are created for the fifteen-year-old; after them, even an amount of
        // 1 brings up the quota alert.
        for (int i = 0; i < 4; i++) {
            Answer<JsonObject> a = new Answer<>();
            GoatHttpApi.createOrder(app, "gem", 5000, "CNY", "s1", "一服", "r1", "勇者", "cp" + i, "", "Alipay", "", a);
            await(() -> a.code == 0);
        }
        assertEquals(string("goat_payment_quota_alert"), refusal(1));
        // An amount of 0 gets no dialog, only the toast about the order amount.
        click(payScreen(0, new Answer<>(), "pay_way_alipay"), "btn_continue_payment");
        await(() -> "订单金额不正确".equals(toast()));
    }
}
