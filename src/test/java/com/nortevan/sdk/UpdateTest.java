/*
 * Exercises the app-update flow against the test server. Start-up fetches an update offer 2
 * seconds later, UpdateAppFgt shows it, and its button downloads the APK through FileDownloader
 * and then starts an install intent. The download service is bound by hand before each test. The
 * main looper is advanced explicitly, because both the check and FileDownloader's callbacks arrive
 * as delayed messages. An offer whose version equals the app's own (1) opens no screen.
 */
package com.nortevan.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.nortevan.base.utils.Utils;
import com.nortevan.sdk.lib.moos.HorizontalProgressView;
import com.nortevan.sdk.ui.GoatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The update check, UpdateAppFgt and the APK download (the app is version 1). */
public class UpdateTest extends GoatTestBase {

    /** The host's part: Android would bind FileDownloader's service. */
    @Before
    public void bindDownloader() {
        // Robolectric does not bind services by itself; registering the binder of a created
        // service lets bindService calls for this component receive it.
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent));
    }

    /** Start-up with this offer; the check runs 2 s later. */
    private void check(int force, int update) {
        // The offer text is built from the version, so the label on the screen can be compared
        // with it.
        server.setUpdateOffer(force, update, "新版本 " + update);
        initActivity();
        // Advances the fake clock past the 2-second delay so that the update check is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private GoatActivity offer(int force, int update) {
        check(force, update);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return openScreen("UpdateAppFgt");
    }

    /** FileDownloader answers through delayed messages. */
    private static void download(BooleanSupplier done) {
        await(() -> {
            // Each poll moves the main looper 50 ms forward and delivers FileDownloader's pending
            // messages; without that, the condition would never change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        GoatActivity screen = offer(0, 2);
        assertEquals("新版本 2", ((TextView) screen.findViewById(id(screen, "tv_goat_update_app"))).getText().toString());
        // With the file missing on the server, the first attempt must end in the failure toast and
        // leave the button usable for a retry.
        server.setDownloadMissing(true);
        click(screen, "btn_goat_update_app");
        download(() -> "下载失败，网络异常或服务器异常".equals(toast()));

        server.setDownloadMissing(false);
        click(screen, "btn_goat_update_app");
        TextView button = screen.findViewById(id(screen, "btn_goat_update_app"));
        // The button's text changing to the install label marks a finished download.
        download(() -> "安装应用".equals(button.getText().toString()));
        assertEquals(100f, ((HorizontalProgressView) screen.findViewById(id(screen, "pv_goat_progressView_horizontal"))).getProgress(), 0f);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        // The APK is handed over as a content URI of the app's provider, and the matching file in
        // the download directory must hold exactly the server's bytes.
        assertEquals("content://com.nortevan.sdk.provider", apk.getScheme() + "://" + apk.getAuthority());
        File file = new File(Utils.getFilePath(app, "download"), apk.getLastPathSegment());
        assertTrue(apk.getPath().endsWith("download/" + file.getName()));
        assertArrayEquals(server.apk(), Files.readAllBytes(file.toPath()));
        // 再点一次按钮再次安装
        click(screen, "btn_goat_update_app");
        assertEquals(apk, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void backButtonOnlyWhenOptionalAndNoScreenWhenCurrent() throws Exception {
        // Force 2 hides the back button and force 1 shows it, so only the optional offer can be
        // dismissed.
        GoatActivity forced = offer(2, 3);
        assertFalse(forced.findViewById(id(forced, "btn_header_back")).isShown());
        GoatActivity optional = offer(1, 2);
        assertTrue(optional.findViewById(id(optional, "btn_header_back")).isShown());
        check(1, 1);
        // Runs the main looper for about a second of real time in 20 ms steps so the server's
        // reply to the check can arrive; no started activity then means no update screen.
        for (int i = 0; i < 50; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
