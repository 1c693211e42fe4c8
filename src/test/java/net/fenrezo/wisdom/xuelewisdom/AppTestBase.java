package net.fenrezo.wisdom.xuelewisdom;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Login;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

/**
 * Runs the backend stand-in on this machine and points the app at it, as the start command does.
 */
public abstract class AppTestBase {
    protected BackendServer backend;

    /** Singletons that keep the previous test's application or state (Robolectric keeps statics). */
    private static final String[] SINGLETONS = {
            "net.fenrezo.wisdom.xuelewisdom.utils.Api",
            "net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper",
            "net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper",
            "net.fenrezo.wisdom.xuelewisdom.utils.XLMainControlCenter",
            "net.fenrezo.wisdom.xuelewisdom.utils.URLWhiteListManager",
            "net.fenrezo.commons.datacache.SettingProperties",
            "net.fenrezo.commons.manager.RxBusManager",
            "net.fenrezo.commons.protocol.ReqManager",
            "net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient",
            "net.fenrezo.wisdom.xuelewisdom.tcp.AssistRemoteTcpClient",
            "net.fenrezo.wisdom.xuelewisdom.tcp.LockHelper",
            "net.fenrezo.wisdom.xuelewisdom.utils.LockScreen",
            "net.fenrezo.ensentol.XLEnSentContext",
            "net.fenrezo.ensentol.database.DBManager",
            "net.fenrezo.ensentol.utils.DownloadManager",
            "net.fenrezo.ensentol.chivox.XLEnSentHelper",
            "net.fenrezo.commons.database.XLDBManager",
            "net.fenrezo.commons.task.TaskManager",
            "com.zhangke.websocket.WebSocketHandler",
            "net.fenrezo.wisdom.xuelewisdom.tool.AIEngineRecordHelper",
            "net.fenrezo.wisdom.xuelewisdom.tcp.LocalTcpClient",
            "net.fenrezo.wisdom.xuelewisdom.ui.customview.FloatVideoView",
            "net.fenrezo.commons.manager.LoginManager",
    };

    @Before
    public void startBackend() throws Exception {
        newProcess();
        backend = new BackendServer("stubs/server/seed.json").start();
        System.setProperty(ServerSetting.PROPERTY, backend.baseUrl());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Forgets what the app keeps in memory, as a new start of its process would; stored preferences stay. */
    protected static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // FileProvider keeps the folders of the first test's app in a static cache
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Api.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        System.clearProperty(ServerSetting.PROPERTY);
        backend.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    /** The backend holds its answers to this path until the returned latch is opened (10 s at most). */
    protected CountDownLatch holdReplies(String path) {
        CountDownLatch open = new CountDownLatch(1);
        Function<BackendServer.Request, Object> handler = backend.handler(path);
        backend.route(path, r -> {
            try {
                open.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return handler.apply(r);
        });
        return open;
    }

    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The login the backend grants a seed user, stored as the login screen stores it. */
    protected RE_Login logIn(String userId, String password) {
        BackendServer.Request r = new BackendServer.Request("system/login");
        r.params.put("userId", userId);
        r.params.put("password", password);
        JsonObject answer = (JsonObject) backend.handle(r);
        RE_Login login = new Gson().fromJson(answer, RE_Login.class);
        login.setKey = true;
        login.key = password;
        XLLoginHelper.getInstance().setLoginInfo(login);
        return login;
    }
}
