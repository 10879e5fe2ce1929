package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.view.View;

import com.lenovo.smartedu.core.account.service.AccountManagerService;
import com.lenovo.teachingaio.MainActivity;
import com.lenovo.teachingaio.common.PAUtil;
import com.lenovo.teachingaio.common.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Plays the parts of Android that Robolectric leaves to a test: launching, binding and running services, screenshots. */
public final class Phone {
    private static final Map<String, Service> services = new HashMap<>();

    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent of this package, as the home screen sends it. */
    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * A later start of the app by a teacher who agreed to the privacy terms, granted storage and is logged in to the
     * running cloud stand-in (testsupport.Cloud.start()): MainActivity from the launcher intent, its tabs built.
     */
    public static MainActivity startLoggedIn() {
        PAUtil.agreePA(app());
        shadowOf(app()).grantPermissions(PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
        Cloud.login(Cloud.TEACHER, Cloud.PASSWORD);
        serveAccountBinding();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Lets bindService reach the account service, as the system would. */
    public static void serveAccountBinding() {
        services.clear();
        Service service = service(AccountManagerService.class.getName());
        Intent bind = new Intent("com.lenovo.smartedu.action.ACTION_BIND_ACCOUNT")
                .setClassName(app().getPackageName(), AccountManagerService.class.getName());
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), AccountManagerService.class), service.onBind(bind));
    }

    private static Service service(String name) {
        return services.computeIfAbsent(name, n -> {
            try {
                return Robolectric.setupService(Class.forName(n).asSubclass(Service.class));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Hands each service intent started so far to its service's onStartCommand. */
    public static void runStartedServices() {
        ShadowApplication shadow = shadowOf(app());
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            if (intent.getComponent() != null) {
                service(intent.getComponent().getClassName()).onStartCommand(intent, 0, 0);
            }
        }
    }

    /** Starts the activity that the given one asked for last, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, copy(intent)).setup().get();
    }

    /** The intent as the system hands it to another activity: its extras copied through a Parcel. */
    public static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Draws a window into a PNG under target/screens and returns the file. */
    public static File shot(View decor, String name) throws IOException {
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
        return file;
    }
}
