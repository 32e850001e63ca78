/*
 * Checks two things through the SDK's own entry points. First, the analytics plug-in forwards
 * lifecycle, user ID and events to AppLog only when both the TT_APP_ID and TT_CHANNEL settings are
 * present, and otherwise logs which one is missing. Second, a network call to an unreachable
 * server still answers its callback with an error. AppLog's static state is reset before each
 * settings case, and the logger check after the loop relies on the last case having initialised
 * AppLog.
 */
package com.nortevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.nortevan.bean.GoatRole;
import com.nortevan.bean.GoatUser;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.plugin.CnPluginIDispatcher;
import com.nortevan.plugin.PluginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The analytics plug-in and the network layer's rules. */
public class NetworkTest extends GoatTestBase {

    @Test
    public void analyticsPluginNeedsBothSettings() throws Exception {
        CnPluginIDispatcher plugin = PluginManager.getInstance().getCnPluginIDispatcher();
        // Each row is {TT_APP_ID, TT_CHANNEL}; only the last row sets both, so AppLog is still
        // initialised when the loop ends, for the checks after it.
        for (String[] on : new String[][]{{"1", null}, {null, "goat"}, {"1", "goat"}}) {
            // AppLog keeps static state, so without this reset an earlier case's init, user ID or
            // events would carry into the next case.
            AppLog.reset();
            setting("TT_APP_ID", on[0]);
            setting("TT_CHANNEL", on[1]);
            plugin.init(app, true);
            // resume/pause through the SDK's lifecycle callbacks
            Robolectric.buildActivity(Activity.class).setup().pause();
            plugin.setUniqueId(game, "10001");
            plugin.trackRegisterEvent(game, new GoatUser());
            plugin.trackCreateRoleEvent(game, new GoatRole("s1", "一服", "r1", "张三", "1"));
            plugin.trackRevenueEvent(game, "GO1", "gem", "CNY", 600, "10001");
            plugin.trackEvent(game, "login_success");
            boolean enabled = on[0] != null && on[1] != null;
            assertEquals(enabled, AppLog.isInited());
            assertEquals(enabled ? "10001" : null, AppLog.getUserUniqueID());
            assertEquals(enabled ? 1 : 0, AppLog.getResumed());
            assertEquals(enabled ? 1 : 0, AppLog.getPaused());
            assertEquals(enabled ? Arrays.asList("register", "create_role", "purchase", "login_success") : Arrays.asList(),
                    AppLog.getEvents());
            if (!enabled) {
                // Names the first missing setting, so the row {null, "goat"} expects the log line
                // for TT_APP_ID.
                String missing = (on[0] == null ? "TT_APP_ID" : "TT_CHANNEL") + "不能为空";
                assertTrue(ShadowLog.getLogsForTag("plugin-toutiao").stream().anyMatch(l -> l.msg.equals(missing)));
            }
        }
        // Index 2 is the purchase event of the enabled case, and its count is the 600 passed to
        // trackRevenueEvent.
        assertEquals(600, AppLog.getEventParams().get(2).optInt("count"));
        // the SDK logs a failure whose throwable has no message: its text is kept
        Field config = AppLog.class.getDeclaredField("config");
        config.setAccessible(true);
        ((InitConfig) config.get(null)).getLogger().log("upload failed", new NullPointerException());
        assertTrue(ShadowLog.getLogsForTag("plugin-toutiao").stream().anyMatch(l -> "upload failed".equals(l.msg)));
    }

    @Test
    public void unreachableServerReachesOnError() {
        // Port 1 on loopback is used so that the request cannot reach the test server.
        setting("GOAT_SERVER_URL", "http://127.0.0.1:1/");
        Answer<GoatUser> down = new Answer<>();
        GoatHttpApi.visitor(app, down);
        // The tests treat -1 as the code of an Answer not yet called back, so this waits for any
        // answer, success or failure.
        await(() -> down.code != -1);
        assertNotNull(down.error);
    }
}
