/*
 * Shared fixture for the Robolectric tests. Before each test it points the SDK's server setting at
 * a local GoatServer, resets login state and the stored user, builds a fresh game activity, and
 * initializes the SDK in SANDBOX. Helpers run the main looper while server answers arrive on other
 * threads, open the GoatActivity the SDK last started, click and type into views by resource name,
 * and edit manifest meta-data. Answer records what a game callback receives.
 */
package com.nortevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.nortevan.bean.None;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.open.GoatActivityLifecycleCallbacks;
import com.nortevan.open.GoatEnv;
import com.nortevan.sdk.ui.GoatActivity;
import com.nortevan.sdk.view.GoatIconEditText;
import com.nortevan.sdk.view.GoatVerifiedCodeView;
import com.nortevan.server.GoatServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up for the tests: the server stand-in, a game activity, and ways to wait and to open screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class GoatTestBase {
    /**
     * Static, so one server on one port serves every test in the JVM. Each test only points the
     * setting at it again.
     */
    protected static GoatServer server;
    protected Application app;
    protected Activity game;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        // the server stand-in takes a free port on this machine, and the SDK's setting points at it
        if (server == null) server = GoatServer.start(0);
        setting("GOAT_SERVER_URL", server.url());
        // Sets the same update offer at every start, so one test's offer does not carry into the
        // next.
        server.setUpdateOffer(0, 0, "");
        // 每个测试都是一次新的游戏启动
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        GoatApi.IS_LOGIN_STATE = false;
        GoatApi.SWITCH_ACCOUNT_MODE = false;
        // With storage cleared, quickLogin starts with no stored user unless a test logs one in.
        AccessUserStorage.clear(app);
        // Robolectric's clock starts again each test: forget the last call time that drops quick repeats
        try {
            java.lang.reflect.Field last = com.nortevan.base.utils.Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Half of Long.MIN_VALUE leaves room for subtraction: now minus it stays positive. By
            // contrast, 0 minus Long.MIN_VALUE overflows back to Long.MIN_VALUE.
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup takes the plain activity through create, start and resume, so it is in the resumed
        // state like a running game.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GoatApi.getInstance().initApplication(app, GoatEnv.SANDBOX, new GoatActivityLifecycleCallbacks());
    }

    protected void initActivity() {
        Answer<None> init = new Answer<>();
        GoatApi.getInstance().initActivity(game, init);
        // Both onSuccess and onFailure set message, so this waits for either one. An onError
        // answer leaves message null and ends in the timeout.
        await(() -> init.message != null);
    }

    /** Runs the main looper until the condition holds (answers come from the server on other threads). */
    protected static void await(BooleanSupplier condition) {
        // The limit is 30 seconds of wall-clock time, not Robolectric's clock.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the callbacks that other threads have posted to the main looper since
            // the last check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The latest toast goes into the failure message because the login screens report errors
        // as toasts.
        throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The host's part: opens the GoatActivity that the SDK started last, and checks its screen. */
    protected GoatActivity openScreen(String uiMode) {
        Intent intent = null;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // keeps only the last intent.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) intent = next;
        assertNotNull("no screen started", intent);
        assertEquals(uiMode, intent.getStringExtra(GoatActivity.UiMode));
        // The UiMode extra carries the screen's class simple name, as CountDownTimerManager also
        // sets it. setup brings the screen to resumed.
        return Robolectric.buildActivity(GoatActivity.class, intent).setup().get();
    }

    protected static void click(Activity activity, String id) {
        click(activity, id(activity, id));
    }

    protected static void click(Activity activity, int id) {
        // A second of looper time before every click keeps consecutive clicks apart for time-based
        // repeat guards, such as SingleClickListener's 500 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = activity.findViewById(id);
        assertTrue(id + " not shown", view != null && view.isShown());
        view.performClick();
        // Idling afterwards runs anything the click posted, such as a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The get-code button of the code view has an id made at run time. */
    protected static int codeButton(Activity activity) {
        return ((GoatVerifiedCodeView) activity.findViewById(id(activity, "vcv_login"))).getButtonId();
    }

    protected static void type(Activity activity, String id, String text) {
        View view = activity.findViewById(id(activity, id));
        // Any other view type fails with a ClassCastException.
        if (view instanceof GoatVerifiedCodeView) ((GoatVerifiedCodeView) view).setText(text);
        else ((GoatIconEditText) view).setText(text);
    }

    protected static int id(Activity activity, String name) {
        // Returns 0 for an unknown name, and findViewById then finds no view.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Changes a manifest setting for this test. */
    protected void setting(String key, String value) {
        // Edits in place the meta-data held by Robolectric's package manager. The SDK sees the
        // change the next time it reads its settings, as at initApplication or initActivity.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value == null) metaData.remove(key);
        else metaData.putString(key, value);
    }

    /** What a game's callback hears. */
    public static class Answer<T> implements GoatIDispatcherCallback<T> {
        public String message;
        public T data;
        /**
         * -1 means no answer yet. Success sets 0, failure sets the code passed to onFailure, and
         * onError sets -2.
         */
        public int code = -1;
        public Exception error;

        @Override
        public void onSuccess(String message, T data) {
            this.message = message;
            this.data = data;
            this.code = 0;
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public void onError(Exception e) {
            this.error = e;
            this.code = -2;
        }
    }
}
