package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.core.account.BaseUserManager;
import com.lenovo.smartedu.core.account.model.LoginRequestV2;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;
import com.lenovo.teachingaio.cloud.SmartDownloadManager;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.database.SmartDBManager;
import com.lenovo.teachingaio.floating.FloatingManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;

/** Runs the SDK against the cloud stand-in, which the app finds through env.json. */
public final class Cloud {
    public static final String TEACHER = "teacher01", PASSWORD = "Teach@2023";
    public static final File ENV_JSON = new File("/sdcard/TeachingAIO/env.json");

    private Cloud() {
    }

    /** Starts the stand-in on a free port, points env.json at it, then starts the SDK as the app does. */
    public static CloudServer start() throws IOException {
        CloudServer cloud = CloudServer.start(0);
        writeEnv("standin", "http://127.0.0.1:" + cloud.port());
        startSdk();
        return cloud;
    }

    public static void stop(CloudServer cloud) {
        cloud.stop();
        ENV_JSON.delete();
    }

    public static void writeEnv(String name, String root) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("name", name);
        for (String key : new String[]{"classUrl", "mdmUrl", "udmpUrl", "spaceUrl"}) {
            env.addProperty(key, root);
        }
        ENV_JSON.getParentFile().mkdirs();
        Files.write(ENV_JSON.toPath(), env.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * SmartEduSDK.initialize on this test's application, clearing the statics an earlier test left (the SDK, EventBus,
     * the app's singletons); external storage stays where Params found it when it loaded.
     */
    public static void startSdk() {
        ShadowEnvironment.setExternalStorageDirectory(new File(Params.APP_DIR).getParentFile().toPath());
        try {
            for (Field f : new Field[]{SmartEduSDK.class.getDeclaredField("instance"), EventBus.class.getDeclaredField("defaultInstance"),
                    GlobalData.class.getDeclaredField("mInstance"), SmartDBManager.class.getDeclaredField("mInstance"),
                    SmartDownloadManager.class.getDeclaredField("mInstance"), AssistantManager.class.getDeclaredField("mInstance"),
                    FloatingManager.class.getDeclaredField("mInstance")}) {
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SmartEduLogUtil.isOpenLog = false;
        SmartEduSDK.initialize(RuntimeEnvironment.getApplication());
    }

    public static IUserService users() {
        return SmartEduSDK.getInstance().navigation(IUserService.class);
    }

    /** Logs in through BaseUserManager.login, as the login form does. */
    public static void login(String account, String password) {
        LoginRequestV2 request = new LoginRequestV2();
        request.account = account;
        request.originAccessWord = password;
        request.deviceId = SmartEduSDK.getInstance().getDeviceId();
        Calls calls = new Calls();
        BaseUserManager.login(request, calls.of(BaseUserManager.LoginCallback.class));
        calls.await("onLoginSuccess");
    }

    /** Runs the main looper, its clock moving on (delayed posts, layout passes), until the condition holds; fails after twenty seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next service intent started with this action; others started before it are dropped. */
    public static Intent nextStarted(String action) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (action.equals(intent.getAction())) return intent;
        }
        throw new AssertionError("no service started for " + action);
    }

    /** Callbacks of any listener interface that keep each call but the ...Start ones. */
    public static final class Calls {
        private final List<Object[]> calls = new CopyOnWriteArrayList<>();

        public <T> T of(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (!method.getName().endsWith("Start")) calls.add(new Object[]{method.getName(), args});
                return null;
            }));
        }

        /** Waits for the next call, checks its name and returns its arguments. */
        public Object[] await(String name) {
            until(() -> !calls.isEmpty());
            Object[] call = calls.remove(0);
            assertEquals(Arrays.toString((Object[]) call[1]), name, call[0]);
            return (Object[]) call[1];
        }
    }
}
