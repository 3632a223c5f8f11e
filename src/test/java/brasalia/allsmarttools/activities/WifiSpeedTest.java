/*
 * Checks the network speed screen for each connection state the ConnectivityManager shadow can
 * report: mobile data, wifi and none. Each test opens the screen, calls updateGauge to take a
 * reading, and reads the toast, the labels and the bar count. The wheel sets the unit, and the
 * ateumax preferences keep a separate record for each unit (wifimb and wifikb). Static app state
 * is reset before each test.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.ToolScreens.bars;
import static brasalia.allsmarttools.activities.ToolScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class WifiSpeedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file in which the screen keeps its per-unit records.
     */
    private final SharedPreferences records = app.getSharedPreferences("ateumax", Context.MODE_PRIVATE);

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    /**
     * Sets the shadow's network info for one type as fully connected or disconnected, which
     * decides the toast the screen shows.
     */
    private void network(int type, boolean connected) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Sends a press and then a move at the same point to turn the wheel there.
     */
    private static void turnWheelTo(View wheel, float x, float y) {
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    @Test
    public void mobileDataSpeedShowsInTheUnitTheWheelPicksAndRecordsOnlyRise() {
        // A stored 60 Mbps record above the measured 45.0 must survive, so the record only rises.
        records.edit().putFloat("wifimb", 60f).commit();
        ActivityController<wifispeed> screen = Readings.open(R.id.netspeed, wifispeed.class);
        wifispeed test = screen.get();
        test.updateGauge();
        // With no network set up, the default connection is reported as mobile data.
        assertEquals(app.getString(R.string.usingdata), ShadowToast.getTextOfLatestToast());
        assertEquals("45.0", text(test, R.id.emfind));
        assertEquals("Mbps", text(test, R.id.vperm));
        assertEquals("45.0 Mbps", text(test, R.id.max));
        assertEquals("60.0 Mbps", text(test, R.id.altime));
        assertEquals(16, bars(test));

        View wheel = test.findViewById(R.id.wheel);
        // The bottom centre selects Kbps: 45.0 Mbps reads 45000.0, and since no Kbps record
        // existed, wifikb becomes 45000 while wifimb stays 60; the bar count does not change with
        // the unit.
        turnWheelTo(wheel, wheel.getWidth() / 2f, wheel.getHeight());
        test.updateGauge();
        assertEquals("45000.0", text(test, R.id.emfind));
        assertEquals("Kbps", text(test, R.id.vperm));
        assertEquals("45000.0 Kbps", text(test, R.id.max));
        assertEquals("45000.0 Kbps", text(test, R.id.altime));
        assertEquals(45000f, records.getFloat("wifikb", 0), 0);
        assertEquals(60f, records.getFloat("wifimb", 0), 0);
        assertEquals(16, bars(test));

        // The left middle switches back to Mbps.
        turnWheelTo(wheel, 0, wheel.getHeight() / 2f);
        test.updateGauge();
        assertEquals("Mbps", text(test, R.id.vperm));
        screen.pause().stop().destroy();
    }

    @Test
    public void wifiIsAnnouncedAndRetestStartsAFreshTest() {
        network(ConnectivityManager.TYPE_WIFI, true);
        ActivityController<wifispeed> screen = Readings.open(R.id.netspeed, wifispeed.class);
        screen.get().updateGauge();
        assertEquals(app.getString(R.string.usingwifi), ShadowToast.getTextOfLatestToast());
        // Retest starts a new wifispeed screen and finishes the current one.
        screen.get().findViewById(R.id.retest).performClick();
        assertEquals(wifispeed.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void withoutAConnectionItSaysSoAndShowsZero() {
        // A disconnected mobile network gives the no-data toast, a zero reading shown as 000 and a
        // single bar.
        network(ConnectivityManager.TYPE_MOBILE, false);
        ActivityController<wifispeed> screen = Readings.open(R.id.netspeed, wifispeed.class);
        screen.get().updateGauge();
        assertEquals(app.getString(R.string.nowida), ShadowToast.getTextOfLatestToast());
        assertEquals("000", text(screen.get(), R.id.emfind));
        assertEquals(1, bars(screen.get()));
        screen.pause().stop().destroy();
    }
}
