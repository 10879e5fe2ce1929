package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.lenovo.teachingaio.MainActivity;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.activity.home.LeftDrawActivity;
import com.lenovo.teachingaio.common.SharedPreferencesUtil;
import com.lenovo.teachingaio.connection.AssistantManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import org.robolectric.shadows.ShadowWifiInfo;

import standin.cloud.CloudServer;
import standin.pc.ClassroomPc;

/**
 * The app logged in to the cloud stand-in and linked to the classroom PC stand-in through its own connect path: the
 * phone's Wi-Fi is on 127.0.0.1 (so the subnet's ".50" guess stays on loopback) and the saved PC address is typed in.
 */
public final class Classroom implements AutoCloseable {
    public static final String PC_IP = "127.0.0.1";
    public final CloudServer cloud;
    public final ClassroomPc pc;
    public final MainActivity main;

    private Classroom(CloudServer cloud, ClassroomPc pc, MainActivity main) {
        this.cloud = cloud;
        this.pc = pc;
        this.main = main;
    }

    /** Starts both stand-ins and the logged-in app, not yet connected. */
    public static Classroom open() throws IOException {
        CloudServer cloud = Cloud.start();
        ClassroomPc pc = new ClassroomPc(PC_IP, 20001, new File("stubs/data/pc")).start();
        onWifi(PC_IP);
        return new Classroom(cloud, pc, Phone.startLoggedIn());
    }

    /** Opens the app and connects it to the PC by the home tab's button, with the PC address saved. */
    public static Classroom connected() throws IOException {
        return open().connect();
    }

    private Classroom connect() {
        SharedPreferencesUtil.setTeacherPCIP(main, PC_IP);
        main.findViewById(R.id.tv_connected_or_disconnected).performClick();
        Cloud.until(() -> pc.connected() && main.findViewById(R.id.iv_bottom_desktop_screen).isShown());
        return this;
    }

    /**
     * The app connected after its home tab showed the cloud's latest chapter, then that chapter picked again in the
     * drawer: the list now comes from the PC (2005, 2006).
     */
    public static Classroom lessonsFromPc() throws Exception {
        Classroom room = open();
        Cloud.until(() -> ((TextView) room.main.findViewById(R.id.tv_newchapter)).length() > 0);
        room.connect();
        Thread.sleep(1100);
        room.main.findViewById(R.id.iv_left).performClick();
        LeftDrawActivity drawer = Phone.startNext(room.main, LeftDrawActivity.class);
        Cloud.until(() -> App.find(drawer.getWindow().getDecorView(), "1.1.1 认识负数") != null);
        App.find(drawer.getWindow().getDecorView(), "1.1.1 认识负数").performClick();
        Cloud.until(() -> App.find(room.main.findViewById(R.id.recycle_home_lessons), "Shapes") != null);
        return room;
    }

    /** Taps the home list's lesson with this title. */
    public void tapLesson(String title) {
        ((View) App.find(main.findViewById(R.id.recycle_home_lessons), title).getParent()).performClick();
    }

    public static void onWifi(String ip) throws IOException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        byte[] b = InetAddress.getByName(ip).getAddress();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(b));
        WifiManager wifi = (WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Override
    public void close() {
        AssistantManager.getInstance(main).disconnect();
        pc.stop();
        Cloud.stop(cloud);
    }
}
