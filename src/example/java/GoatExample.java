/*
 * The start: plays the game's part under Robolectric (the host). It starts the server stand-in (GoatTestBase),
 * calls GoatApi as a game does, opens the screen that GoatApi starts, types into the login screen, saves a
 * picture of it and prints what the game's callbacks hear. Run: mvn -B test -Pexample
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.nortevan.bean.GoatUser;
import com.nortevan.bean.None;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.GoatTestBase;
import com.nortevan.sdk.ui.GoatActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoatExample extends GoatTestBase {

    @Test
    public void playTheGame() throws Exception {
        Answer<None> init = new Answer<>();
        GoatApi.getInstance().initActivity(game, init);
        await(() -> init.message != null);
        System.out.println("initActivity: " + init.message);

        Answer<GoatUser> login = new Answer<>();
        GoatApi.getInstance().quickLogin(game, login);
        GoatActivity screen = openScreen("LoginFgt");
        String phone = "13900000000";
        type(screen, "iet_phone_login", phone);
        click(screen, codeButton(screen));
        await(() -> server.lastSmsCode(phone) != null);
        type(screen, "vcv_login", server.lastSmsCode(phone));
        ((CheckBox) screen.findViewById(id(screen, "cb_agree_scheme"))).setChecked(true);
        save(screen, System.getProperty("buildDirectory") + "/example-login.png");
        click(screen, "btn_confirm_login");
        await(screen::isFinishing);

        GoatActivity realName = openScreen("LoginRealNameFgt");
        type(realName, "iet_name", "张三");
        type(realName, "iet_id_number", "11010519491231002X");
        click(realName, "btn_confirm_verified");
        await(() -> login.code == 0);
        System.out.println("quickLogin: " + login.message + ", userId " + login.data.getUserId()
                + ", real-named " + login.data.isAuthentication());
    }

    private static void save(GoatActivity screen, String file) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = screen.getWindow().getDecorView();
        root.jumpDrawablesToCurrentState(); // the check box's animation does not run here
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the login screen: " + file);
    }
}
