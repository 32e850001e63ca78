/*
 * Holds the one WebSocket that watches the logged-in session for a server push asking it to log
 * out. wsLoginOut replaces any current socket with one opened for the stored user's token. When a
 * logout message arrives, it checks on the main thread that the socket and token are still
 * current, then clears the stored user, stops the countdown timer, removes the floating view and
 * calls the game's GoatListener.logout. close ends the socket with a normal close frame, while
 * destroy drops it at once.
 */
package com.nortevan.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortevan.base.utils.MetaData;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcherManager;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.open.interfaces.GoatListener;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.lib.floatingview.FloatingView;
import com.nortevan.sdk.utils.countdowntimer.CountDownTimerManager;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 登录期间的 WebSocket：服务端发来 {"type":"logout"}（如账号在别处登录）时，SDK 忘记用户并通知 GoatListener.logout()
 */
public class GoatWsApi {
    /**
     * volatile so that the main-thread check sees a socket swapped by close or wsLoginOut from
     * another thread.
     */
    private static volatile WebSocket webSocket;

    /** 为已保存用户的 token 打开 WebSocket（先关闭旧的） */
    public static void wsLoginOut(Context context) {
        final Context app = context.getApplicationContext();
        close();
        final GoatUser user = AccessUserStorage.getAuthUser(app);
        String base = MetaData.getInstance(app).getValue("GOAT_SERVER_URL");
        // With no stored user or no server entry no socket is opened, and the earlier close has
        // left none.
        if (user == null || base == null) {
            return;
        }
        // Replacing the leading http keeps any s, so an https base gives wss and http gives ws; a
        // single slash separates the base from ws?token=.
        String url = base.replaceFirst("^http", "ws") + (base.endsWith("/") ? "" : "/") + "ws?token=" + user.getToken();
        webSocket = GoatHttpApi.CLIENT.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(final WebSocket ws, String text) {
                // A plain text check after removing spaces, so {"type": "logout"} matches and all
                // other messages are ignored.
                if (!text.replace(" ", "").contains("\"type\":\"logout\"")) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The user is read again here, so if a login has already saved a new
                        // token, a message from the old socket no longer matches and is dropped.
                        GoatUser stored = AccessUserStorage.getAuthUser(app);
                        // 只处理当前会话的下线消息
                        if (ws != webSocket || stored == null || !user.getToken().equals(stored.getToken())) {
                            return;
                        }
                        // close clears webSocket first, so a second logout message on this socket
                        // fails the identity check.
                        close();
                        AccessUserStorage.clear(app);
                        GoatApi.IS_LOGIN_STATE = false;
                        CountDownTimerManager.getInstance().stop();
                        FloatingView.get().removeMainView();
                        GoatListener listener = GoatIDispatcherManager.getInstance().getGoatListener();
                        if (listener != null) {
                            listener.logout();
                        }
                    }
                });
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the server's close frame with 1000 so the closing handshake completes.
                ws.close(1000, null);
            }
        });
    }

    public static void close() {
        WebSocket ws = webSocket;
        // The field is cleared before closing, so a pending message handler no longer sees this
        // socket as current.
        webSocket = null;
        if (ws != null) {
            ws.close(1000, "close");
        }
    }

    public static void destroy() {
        WebSocket ws = webSocket;
        webSocket = null;
        if (ws != null) {
            // cancel drops the connection without a closing handshake.
            ws.cancel();
        }
    }
}
