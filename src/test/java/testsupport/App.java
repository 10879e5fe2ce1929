package testsupport;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.smartedu.account.aidl.IAccountInterface;
import com.lenovo.smartedu.core.account.service.AccountManagerService;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.common.GlobalData;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** The app after a login against the cloud stand-in, for screens reached without MainActivity too. */
public final class App {
    private App() {
    }

    /** Starts the cloud stand-in and logs the teacher in, handing the account service to GlobalData as MainActivity does. */
    public static CloudServer start() throws IOException {
        CloudServer cloud = Cloud.start();
        Cloud.login(Cloud.TEACHER, Cloud.PASSWORD);
        AccountManagerService service = Robolectric.setupService(AccountManagerService.class);
        GlobalData.getInstance().setAccountService(IAccountInterface.Stub.asInterface(service.onBind(null)));
        return cloud;
    }

    /** The fragment of this class that the activity shows, at any depth. */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            F found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The TextView showing this text, at any depth below the view, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Lays the view out on a tall screen, so that a list binds all its rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The text of the last CustomToast shown, or null. */
    public static String toast() {
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_custom_toast)).getText().toString();
    }

    /** Waits until the last toast is this one. */
    public static void awaitToast(String text) {
        Cloud.until(() -> text.equals(toast()));
    }
}
