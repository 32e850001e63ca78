package com.nortevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.google.gson.JsonObject;
import com.nortevan.sdk.ui.GoatActivity;

import org.junit.Test;

import java.time.LocalDate;

/** Pay with the iPayNow module on the class path: WeChat login hidden, every channel pays as "Now" through it. */
public class PayIPayNowTest extends GoatTestBase {

    @Test
    public void everyChannelPaysThroughIPayNow() {
        assumeTrue(GoatApi.getInstance().iPayNowEnable());
        initActivity();
        GoatApi.getInstance().quickLogin(game, new Answer<>());
        GoatActivity login = openScreen("LoginFgt");
        assertFalse(login.findViewById(id(login, "btn_wechat_login")).isShown());
        PayTest.player(app, "nowpayer", LocalDate.of(1990, 5, 20));
        for (String way : new String[]{"pay_way_wechat", "pay_way_alipay"}) {
            Answer<JsonObject> answer = new Answer<>();
            GoatApi.getInstance().pay(game, PayTest.order(600), answer);
            GoatActivity screen = openScreen("PayFgt");
            click(screen, way);
            click(screen, "btn_continue_payment");
            await(() -> answer.code != -1);
            // the iPayNow stand-in's unpaid answer (not WeChat's toast, not Alipay's answer)
            assertEquals("1 用户取消支付，订单未支付", answer.code + " " + answer.message);
            assertTrue(screen.isFinishing());
        }
    }
}
