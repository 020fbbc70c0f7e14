/*
 * Drives QiHoo360_Platform under Robolectric against Matrix and, for login, a ReleaseServer on
 * loopback, then checks which game callbacks fire and what reaches the SDK. A single Game object
 * plays every listener and records each callback by name in order, so most assertions compare that
 * list. Matrix keeps static state: choices sets the user's next answer per function code and each
 * entry is removed once used, and events collects role reports. Server replies come on a
 * background thread and are posted to the main looper, which runs only when the test idles it;
 * await exists for that reason.
 */
package com.dralato.release.platform;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dralato.release.ICallback;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.server.ReleaseServer;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QiHoo360_PlatformTest {
    private final Game game = new Game();
    private final QiHoo360_Platform platform = new QiHoo360_Platform();
    private Activity activity;
    private ReleaseServer server;

    @Before
    public void setUp() {
        // Matrix's collections are static and outlive each test instance, so choices or events
        // left over from another test would change the answers.
        Matrix.choices.clear();
        Matrix.events.clear();
        activity = Robolectric.buildActivity(Activity.class).create().get();
        platform.onAppCreate(RuntimeEnvironment.getApplication());
        // The same Game serves as both the init listener and the ICallback, so it hears any logout
        // that arrives while no logout listener is set.
        platform.init(activity, game, game);
        // Runs what init posted to the main looper so that the init report arrives now, and is
        // then cleared instead of showing up in each test's calls.
        shadowOf(getMainLooper()).idle();
        game.calls.clear();
    }

    @After
    public void tearDown() {
        // Only tests that called startServer have a server; stopping it frees the port for the
        // next test.
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() throws Exception {
        // Listens on the port of the releaseServer meta-data address, the same address the
        // platform builds its request URLs from, so posts to /getToken and /checkToken land here.
        server = new ReleaseServer(Uri.parse(platform.getValue(activity, "releaseServer")).getPort());
    }

    /** Runs the main looper until the game hears of the reply. */
    private void await() throws InterruptedException {
        // Runs up to 1000 rounds of 10 ms, about ten seconds, and stops at the first recorded
        // call, so it only waits for the first reply.
        for (int i = 0; i < 1000 && game.calls.isEmpty(); i++) {
            Thread.sleep(10);
            // HttpRequest posts its reply to the main looper, which Robolectric runs only when the
            // test idles it.
            shadowOf(getMainLooper()).idle();
        }
    }

    private void login() throws Exception {
        platform.login(activity, game);
        await();
    }

    @Test
    public void initReportsSuccessOnceTheSdkReports2092() {
        // Uses a fresh platform so that its init report is checked on its own. Nothing is heard
        // until the looper runs, because Matrix answers with code 2092 from a posted task.
        new QiHoo360_Platform().init(activity, game, game);
        assertTrue(game.calls.isEmpty());
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("initSuccess"), game.calls);
    }

    @Test
    public void logoutInTheSdkReachesTheRecordedListenerElseTheCallback() {
        // For code 258, Matrix reports a logout through the callback it was given in setActivity,
        // not through the one passed to execute, so null is enough here.
        Intent userLogsOut = new Intent().putExtra("function_code", 258);
        Matrix.execute(activity, userLogsOut, null);
        // No logout listener is set yet, so the ICallback hears the logout.
        assertEquals(asList("logoutSuccess"), game.calls);

        Game listener = new Game();
        // logOut records this listener, so the next SDK logout goes to it and the ICallback's
        // count stays at 1.
        platform.logOut(activity, listener, new GameInfo());
        Matrix.execute(activity, userLogsOut, null);
        assertEquals(asList("logoutSuccess"), listener.calls);
        assertEquals(1, game.calls.size());
    }

    @Test
    public void loginHandsTheGameTheUserAndToken() throws Exception {
        startServer();
        login();
        assertEquals(asList("LoginSuccess"), game.calls);
        // With no choices set, Matrix signs in user 10001. The 36 characters are the server's
        // random UUID in its usual hyphenated form.
        assertEquals("10001", game.user.id);
        assertEquals("10001", game.user.userName);
        assertEquals(36, game.user.token.length());
    }

    @Test
    public void loginFailsWithTheReason() throws Exception {
        // A user id of 0 makes Matrix report a cancelled sign-in. The failure, with an empty
        // message, is expected at once, before any server is asked, so there is no await.
        Matrix.choices.put(257, 0);
        platform.login(activity, game);
        assertEquals(asList("LoginFail:"), game.calls);

        game.calls.clear();
        // The choice was used up and no server is running yet, so user 10001 signs in and the post
        // fails to connect. HttpRequest passes on e.toString(), which starts with the exception's
        // class name.
        login();
        assertTrue(game.calls.get(0), game.calls.get(0).startsWith("LoginFail:java.net.ConnectException"));

        game.calls.clear();
        startServer();
        // Matrix formats the user id into the token, giving 360.-1. followed by hex. The server's
        // pattern allows only digits there, so checkToken answers access_token invalid, and that
        // text becomes the failure message.
        Matrix.choices.put(257, -1);
        login();
        assertEquals(asList("LoginFail:access_token invalid"), game.calls);
    }

    @Test
    public void antiAddictionStatusReachesGetToken() throws Exception {
        startServer();
        // Statuses 2 and 1 count as authenticated and 0 does not. Only status 2 should give an
        // adult birthday; birthdayGenera sets it 30 years back for an adult and 10 years back for
        // a minor.
        for (int status : new int[]{2, 1, 0}) {
            game.calls.clear();
            Matrix.choices.put(2052, status);
            login();
            assertEquals(asList("LoginSuccess"), game.calls);
            // The server keeps the form of the latest getToken post, so this is the form from the
            // current round.
            Map<String, String> form = server.lastGetToken;
            assertEquals("10001", form.get("uid"));
            assertEquals(String.valueOf(status != 0), form.get("isAuthenticated"));
            if (status != 0) {
                // Takes the age from the posted yyyy-MM-dd birthday. For example, a date 10 years
                // back gives 10, under 18, as status 1 expects.
                int age = Period.between(LocalDate.parse(form.get("birthday")), LocalDate.now()).getYears();
                assertEquals(status == 2, age >= 18);
            }
        }
    }

    @Test
    public void payOpensSdkPayWithTheLoggedInUserAndReportsTheResult() throws Exception {
        startServer();
        login();
        GamePayInfo payInfo = new GamePayInfo();
        payInfo.setMoney("6");
        payInfo.setProductName("60 gems");
        payInfo.setProductId("gems60");
        payInfo.setExtInfo("ext");

        game.calls.clear();
        platform.pay(activity, payInfo, "order-1", new GameInfo(), "gems", game);
        // With no choice for 1025, Matrix answers not paid. The intent it saw is then checked for
        // the logged-in user and this order.
        assertEquals(asList("onFail:not paid"), game.calls);
        Bundle bundle = Matrix.lastIntent.getExtras();
        assertEquals(1025, bundle.getInt("function_code"));
        assertEquals("10001", bundle.getString("qihoo_user_id"));
        assertEquals("order-1", bundle.getString("app_order_id"));
        assertEquals("Dralato Game", bundle.getString("app_name"));
        assertTrue(bundle.getBoolean("screen_orientation"));

        game.calls.clear();
        // A choice of 1 makes Matrix answer error_code 0, so success is expected with an empty
        // message.
        Matrix.choices.put(1025, 1);
        platform.pay(activity, payInfo, "order-2", new GameInfo(), "gems", game);
        assertEquals(asList("onSuccess:"), game.calls);
    }

    @Test
    public void roleReportsCallTheListenerAndUploadOnceEach() {
        GameInfo role = new GameInfo();
        // The first round uses an empty name and a numeric level; the level then changes to 12a
        // before levelUpdate.
        role.setRoleName("");
        role.setRoleLevel("12");
        platform.createRole(activity, role, game);
        platform.setGameInfo(activity, role, game);
        role.setRoleLevel("12a");
        platform.levelUpdate(activity, role, game);
        // Repeating each report must neither call the listener again nor upload another event.
        platform.createRole(activity, role, game);
        platform.setGameInfo(activity, role, game);
        platform.levelUpdate(activity, role, game);

        assertEquals(asList("onSuccess", "onSuccess", "LevelUpdateSuccess"), game.calls);
        assertEquals(3, Matrix.events.size());
        assertEquals(asList("createRole", "enterServer", "levelUp"), asList(Matrix.events.get(0).get("type"),
                Matrix.events.get(1).get("type"), Matrix.events.get(2).get("type")));
        // The create report carries level 12, while the levelUp event made with 12a is expected to
        // show 0; the empty role name is expected to arrive as a fixed placeholder.
        assertEquals("12", Matrix.events.get(0).get("rolelevel"));
        assertEquals("0", Matrix.events.get(2).get("rolelevel"));
        assertEquals("无", Matrix.events.get(0).get("rolename"));
    }

    @Test
    public void exitDialogAndBackKeyActOnlyOnExitGame() {
        // With no choice set, Matrix says the dialog was closed (button 0), so neither the exit
        // listener nor exitGame runs and nothing is reported.
        platform.exit(activity, game, new GameInfo());
        platform.onBackKey(activity, game);
        assertTrue(game.calls.isEmpty());
        assertTrue(Matrix.events.isEmpty());

        Matrix.choices.put(2050, 2);
        // Button 2 means leaving the game, so the exit listener hears onSuccess and an exitServer
        // event is uploaded.
        platform.exit(activity, game, new GameInfo());
        assertEquals(asList("onSuccess"), game.calls);
        assertEquals("exitServer", Matrix.events.get(0).get("type"));

        // The earlier choice was used up, so it is set again for the back key; this path calls
        // exitGame but adds no event.
        Matrix.choices.put(2050, 2);
        platform.onBackKey(activity, game);
        assertEquals(asList("onSuccess", "exitGame"), game.calls);
        assertEquals(1, Matrix.events.size());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // Clears the logs written during setUp, such as the application init, so only these six
        // calls count.
        ShadowLog.reset();
        platform.onCreate(activity);
        platform.onStart(activity);
        platform.onResume(activity);
        platform.onPause(activity);
        platform.onStop(activity);
        platform.onDestory(activity);
        List<String> sdkCalls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Matrix")) {
            sdkCalls.add(item.msg);
        }
        // onCreate is expected to write no Matrix log, and onDestory is expected to reach destroy.
        assertEquals(asList("onStart", "onResume", "onPause", "onStop", "destroy"), sdkCalls);
    }

    /** The game: hears of each job's end. */
    static class Game implements InitService.GameInitListener, LoginService.GameLoginListener, ICallback,
            LogOutService.GameLogoutListener, ExitService.GameExitListener, OnKeyPress,
            OrderGenerateService.OrderGenerateListener, CreateRoleService.CreateRoleListener,
            SetGameInfoService.SetGameInfoListener, LevelUpdateService.LevelUpdateListener {
        /**
         * Holds each callback's name in arrival order, with its message after a colon where the
         * callback has one.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Holds the last user handed to LoginSuccess.
         */
        UserInfoModel user;

        @Override
        public void initSuccess(boolean flag, String data) {
            calls.add("initSuccess");
        }

        @Override
        public void LoginSuccess(UserInfoModel userInfo) {
            user = userInfo;
            calls.add("LoginSuccess");
        }

        @Override
        public void LoginFail(String msg) {
            calls.add("LoginFail:" + msg);
        }

        @Override
        public void logoutSuccess() {
            calls.add("logoutSuccess");
        }

        @Override
        public void onSuccess() {
            calls.add("onSuccess");
        }

        @Override
        public void exitGame() {
            calls.add("exitGame");
        }

        @Override
        public void onSuccess(String msg) {
            calls.add("onSuccess:" + msg);
        }

        @Override
        public void onFail(String msg) {
            calls.add("onFail:" + msg);
        }

        @Override
        public void LevelUpdateSuccess() {
            calls.add("LevelUpdateSuccess");
        }
    }
}
