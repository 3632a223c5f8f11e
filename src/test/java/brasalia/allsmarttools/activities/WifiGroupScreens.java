package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Drives the two phones of a Wi-Fi Direct pair (both screens in this one test, see the ShadowWifiDirect stand-in). */
final class WifiGroupScreens {
    private WifiGroupScreens() {
    }

    static void network(int type, boolean connected) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Opens a screen with the intent its caller gave; closeAll destroys it. */
    static <T extends Activity> T start(List<ActivityController<?>> open, Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        open.add(controller);
        return controller.get();
    }

    static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting until " + what);
    }

    /** The joiner's staged tick: discover, list the group owners, pick the first, connect. */
    static void joinFirstOwner(Runnable tick) {
        tick.run();
        shadowOf(Looper.getMainLooper()).idle();
        tick.run();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        tick.run();
    }

    /** Destroys the screens, last opened first, and checks that none of their threads lives on. */
    static void closeAll(List<ActivityController<?>> open) throws InterruptedException {
        List<Thread> threads = new ArrayList<>();
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity screen = (Activity) open.get(i).get();
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (Thread.class.isAssignableFrom(field.getType())) {
                    threads.add(ReflectionHelpers.getField(screen, field.getName()));
                }
            }
            open.get(i).pause().stop().destroy();
        }
        open.clear();
        for (Thread thread : threads) {
            if (thread != null) {
                thread.join(3000);
                assertFalse("a thread of a screen outlived it", thread.isAlive());
            }
        }
    }
}
