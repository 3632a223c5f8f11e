/*
 * Shows live GPS speed as a number in km/h or mph, a 17-bar gauge, a running maximum and a
 * travelled distance kept in shared preferences. onResume registers location listeners and starts
 * three background threads that sleep and then post to main-thread handlers. A 300 ms tick plays a
 * start-up sweep of the bars, a 2 s tick snaps the scroll view to the km/h or mph panel and sets
 * unitMode, and a 1 s tick adds the latest speed to the stored distance. The GPS listener writes
 * the speed into pendingTick and, once the sweep has ended (animStage 112), updates the texts and
 * bars. onPause, onDestroy and the analog button interrupt the threads, reset their flags to 1 so
 * the next onResume builds new ones, and remove location updates.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;

import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class typspeed extends AppCompatActivity {
    /**
     * Obtained anew in each onResume and set to null by onPause, onDestroy and the analog button
     * handler, so it is non-null only between a resume and the next teardown.
     */
    private LocationManager locationManager;

    /**
     * Shows the current speed on the top panel; it is written only while unitMode is 0, and it
     * reads "loading." until the start-up sweep ends.
     */
    private TextView speedText;

    //speedmile show how much speed in mile
    private TextView mphText;

    //plsgps is for telling user to turn on GPS
    private TextView gpsStatusText;

    //max is for displaying maximum speed
    private TextView maxText;

    //distance for showing distance
    private TextView kmText;

    /**
     * The 17 gauge segments, filled in order from bar1; both updateNeedle and the GPS listener
     * show bar1 to barN for a value in the range [7(N-1), 7N), and show all 17 from 112 up, so
     * bar1 is visible in every band.
     */
    private ImageView bar1, bar2, bar3, bar4, bar5, bar6, bar7, bar8, bar9, bar10,
            bar11, bar12, bar13, bar14, bar15, bar16, bar17;

    // Panels of the scroll view (km/h and mph).
    private RelativeLayout topLayout, bottomLayout;


    // Buttons for the analog speedometer and for resetting the distance.
    private Button analogButton, resetButton;
    /**
     * Localised texts read once in onCreate from string resources; the dialog and the toasts in
     * onResume use them, and onCreate always runs before the first onResume.
     */
    private String enableLocationMessage, settingsLabel, cancelLabel, enableGpsMessage, noInternetMessage,
            errorMessage, waitGpsMessage;
    // Shared preferences for the chosen speedometer and the travelled distance.
    private SharedPreferences speedPrefs, distancePrefs;
    /**
     * Editors are fetched with edit() before each batch of puts and committed at once; commit
     * writes synchronously on the calling thread, which here is the main thread.
     */
    private SharedPreferences.Editor speedPrefsEditor, distancePrefsEditor;
    private ImageButton toggleButton;

    /**
     * Raw speed of the latest GPS fix in metres per second, from Location.getSpeed; the km/h, mph
     * and mm/s values are all derived from it.
     */
    private float speedMps;
    /**
     * Created in onResume and dropped on teardown; calls to removeUpdates are driven by
     * gpsListening and networkListening, and the null checks on teardown only clear these
     * references.
     */
    private LocationListener gpsListener = null, networkListener = null;
    // Latest speed in millimetres per second.
    private AtomicInteger pendingTick = new AtomicInteger(0);
    /**
     * animPhase is 1 while the sweep should redraw the bars and 2 on its last tick, when the
     * redraw is skipped; distanceRunning uses the same scheme as animRunning and toggleRunning,
     * where 1 means no distance thread is running and 0 means one was started.
     */
    private float animPhase, distanceRunning = 1;
    // Checking threads to check if they are activated.
    private Thread animThread, toggleThread, distanceThread;
    // Handlers to periodically update the speedometer elements.
    private Handler animHandler = new Handler(), toggleHandler = new Handler(), distanceHandler = new Handler();
    /**
     * unitMode is 0 while the km/h panel is shown and 1 for the mph panel, and only
     * toggleScrollPanel sets it; speedMilli holds the last speed in mm/s; each listening flag is 1
     * while the matching listener is registered with the location manager.
     */
    private int unitMode = 0, speedMilli = 0, networkListening = 0, gpsListening = 0;
    /**
     * Inside updateDistance, totalKm first holds the new total in metres and is then turned into
     * kilometres in place; savedDistance and tickValue are that method's inputs from preferences
     * and pendingTick, and onCreate also uses savedDistance for the stored km value.
     */
    private float savedDistance = 0.0f, totalKm = 0.0f, tickValue = 0.0f, speedKmph, speedMph; // save distances
    /**
     * Refreshed in onResume only when the GPS provider is enabled; they drive the no-internet
     * toast and nothing else.
     */
    private boolean mobileConnected = false, wifiConnected = false;
    // State of the start-up sweep of the bar gauge, and the maximum speeds.
    private float needleDisplay = 0.0f, gaugeValue = 0.0f, maxKmph = 0.0f, maxMph = 0.0f, animStage = 1.0f, needleAngle = 1.0f, needleTarget = 121.0f;

    /**
     * 1 means the thread is not running and onResume may start one, 0 means it was started; exact
     * float comparison with 0.0f and 1.0f works because only those two literals are ever assigned.
     */
    private float animRunning = 1.0f, toggleRunning = 1.0f;


    private InterstitialAd interstitialAd;
    /**
     * Posted every 300 ms by animThread; wrapping updateNeedle in a Runnable lets the background
     * thread hand view work to the handler, which runs it on the main thread.
     */
    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            updateNeedle();
        }
    };
    /**
     * Posted every 2 s by toggleThread, so the panel snap and unitMode follow the user's scroll
     * position with up to about two seconds of delay.
     */
    private Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            toggleScrollPanel();
        }
    };
    /**
     * Posted every second by distanceThread; that one-second period is what makes a speed in mm/s,
     * divided by 1000, a distance in metres.
     */
    private Runnable distanceRunnable = new Runnable() {
        @Override
        public void run() {
            updateDistance();
        }
    };
    /**
     * toggleScrollPanel reads its scroll offset to decide which of the two panels is shown, and
     * through that the value of unitMode.
     */
    private ScrollView scrollView;

    /**
     * Modal prompt shown from onResume when the GPS provider is off; setCancelable(false) stops
     * Back or an outside touch from closing it, so the user must pick one of the two buttons.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(enableLocationMessage).setCancelable(false);
        builder.setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Opens the system location settings; when the user comes back, onResume runs
                // again and checks the provider afresh.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only closes the dialog; the toast and the zeroed listening flags from onResume
                // stay, and the three threads keep running without location input.
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Start-up sweep driven by the 300 ms tick: needleAngle climbs from 1 in steps of 7 until it
     * passes needleTarget 121, then falls by 7 until it drops below -5, and each value picks how
     * many bars show. Trace: 8, 15, …, 127 in 18 ticks going up, then 120, 113, …, 1, -6 in 19
     * ticks going down, about 11 s in all. At -6 animStage becomes 112, which lets the GPS
     * listener show live values, and this thread is stopped.
     */
    public void updateNeedle() {
        // Once the top is passed, the else branch sets needleTarget to -14, so this test stays
        // false for the rest of the descent and the needle cannot turn back up.
        if (needleAngle < needleTarget) {
            animPhase = 1.0f;
            needleAngle = needleAngle + 7.0f;
            needleDisplay = needleAngle;
        } else {
            // Descent step; the first time here needleAngle is 127, so the first value shown on
            // the way down is 120.
            needleAngle = needleAngle - 7.0f;
            needleDisplay = needleAngle;
            // Placing the target below the stop threshold of -5 keeps the climb test false all the
            // way down, including while the angle is still positive.
            needleTarget = -14.0f;
            animPhase = 1.0f;
            // With steps of 7 starting from 1 the angle goes 8, 1, -6, so this fires at -6, and
            // the bars keep the one-bar state drawn for the value 1.
            if (needleAngle < -5.0f) {
                animPhase = 2.0f;
                needleDisplay = 2.0f;
                animStage = 112.0f;
            }
        }
        // Skipped on the final tick (animPhase 2), so the band logic never sees a negative angle.
        if (animPhase == 1.0f) {
            // Show one more bar for every 7 units.
            if (needleDisplay < 7.0f) {
                // Band below 7 shows bar1 only; each later branch adds the next bar. For example
                // 36 falls in the band from 35 to 42 and shows bar1 to bar6, and 106 shows bar1 to
                // bar16.
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.INVISIBLE);
                bar3.setVisibility(View.INVISIBLE);
                bar4.setVisibility(View.INVISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 14.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.INVISIBLE);
                bar4.setVisibility(View.INVISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);

            } else if (needleDisplay < 21.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.INVISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 28.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 35.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 42.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 49.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 56.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 63.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 70.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 77.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 84.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 91.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 98.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 105.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.VISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (needleDisplay < 112.0f) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.VISIBLE);
                bar16.setVisibility(View.VISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else {
                // At 112 and above all 17 bars show; the sweep reaches this band with the values
                // 113, 120 and 127.
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.VISIBLE);
                bar16.setVisibility(View.VISIBLE);
                bar17.setVisibility(View.VISIBLE);
            }

        }
        // animStage is set to 112 only in the final descent branch above and is never reset, so it
        // stays 112 for the life of the activity. Interrupting ends the animThread loop, and
        // animRunning 1 tells the teardown code there is nothing left to stop. If a later onResume
        // starts the thread again, its first tick moves the angle from -6 to -13, lands here again
        // and stops it, so the sweep is not replayed.
        if (animStage == 112.0f) {
            animRunning = 1.0f;
            animThread.interrupt();
        }
    }

    /**
     * Runs every 2 s on the main thread and snaps the scroll view to whichever panel the user has
     * scrolled nearer, setting unitMode to match. Example: a height of 1000 px gives a threshold
     * of 400, so a scrollY of 450 snaps to the mph panel and 300 snaps back to km/h.
     */
    public void toggleScrollPanel() {
        // The threshold is 40 % of the view's height (height / 2.5), rounded to whole pixels.
        if (scrollView.getScrollY() > Math.round((float) scrollView.getHeight() / 2.5f)) {
            // Requests an offset equal to the view's bottom edge; ScrollView.scrollTo clamps to
            // the child's scrollable range, so this lands at the end of the content.
            scrollView.scrollTo(0, scrollView.getBottom());
            topLayout.setVisibility(View.INVISIBLE);
            // Only one panel is visible at a time; onCreate hides this lower one at start to match
            // unitMode 0.
            bottomLayout.setVisibility(View.VISIBLE);
            unitMode = 1;
        }
        else {
            // fullScroll(FOCUS_UP) jumps to the top; with unitMode 0 the GPS listener writes
            // speedText and tracks maxKmph.
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            unitMode = 0;
        }
    }

    /**
     * Runs every second from distanceThread: takes the mm/s speed left by the last GPS fix, adds
     * it as metres to the total stored under "m", then saves and shows that total in km, rounded
     * to two decimals, under "km". "m" is the running sum; "km" is a derived copy that onCreate
     * reads for the first display.
     */
    public void updateDistance() {
        // Read back from preferences on each tick rather than kept in memory, so a reset from
        // resetButton, which writes "m" as 0, takes effect on the next tick.
        savedDistance = distancePrefs.getFloat("m", 0.0f);
        tickValue = pendingTick.getAndSet(0);
        // Example: pendingTick 5000 (5 m/s) gives 5.0 m added for this tick. pendingTick is
        // cleared when read, so a fix's speed is added once and later ticks add nothing until the
        // next fix arrives.
        totalKm = tickValue / 1000.0f; // Metres covered in the last second.
        // New metre total; for example 1234.5 stored plus 5.0 from this tick gives 1239.5.
        totalKm = totalKm + savedDistance;
        distancePrefsEditor = distancePrefs.edit();
        distancePrefsEditor.putFloat("m", totalKm); // The distance in metres.
        distancePrefsEditor.commit(); // Commit the value.

        // Rounds to two decimals: 1239.5 m becomes 1.2395 km, then 123.95, which Math.round turns
        // into 124, then 1.24 km.
        totalKm = totalKm / 1000;
        totalKm = totalKm * 100;
        totalKm = Math.round(totalKm);
        totalKm = totalKm / 100;

        // Stores the rounded km copy that onCreate shows before the first tick; the text below
        // uses the same rounded value.
        distancePrefsEditor = distancePrefs.edit();
        distancePrefsEditor.putFloat("km", totalKm); // The distance in km.
        distancePrefsEditor.commit(); // Commit the value.
        // Float to string concatenation, so 1.24 shows as " 1.24 Km " and a whole value keeps one
        // decimal, as in " 0.0 Km ".
        kmText.setText(" " + totalKm + " " + "Km" + " ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the Up arrow; a press on it arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // NOSENSOR ignores the rotation sensor, so turning the device does not recreate the
        // activity, and the fields, thread flags and sweep state survive.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_typspeed);
        waitGpsMessage = getString(R.string.waitfogp);
        enableGpsMessage = getString(R.string.turngpson);
        enableLocationMessage = getString(R.string.turnlocon);
        settingsLabel = getString(R.string.settings);
        cancelLabel = getString(R.string.cancel);
        noInternetMessage = getString(R.string.trninternet);
        errorMessage = getString(R.string.smwntwrong);

        // connect layout to code
        speedText = (TextView) findViewById(R.id.speed);
        mphText = (TextView) findViewById(R.id.speedmile);
        gpsStatusText = (TextView) findViewById(R.id.plsgps);
        maxText = (TextView) findViewById(R.id.max);
        kmText = (TextView) findViewById(R.id.kilometer);
        toggleButton = (ImageButton) findViewById(R.id.switcho);
        scrollView = (ScrollView) findViewById(R.id.scrvo);
        topLayout = (RelativeLayout) findViewById(R.id.rvt);
        bottomLayout = (RelativeLayout) findViewById(R.id.rvf);
        // Hide the second panel.
        bottomLayout.setVisibility(View.INVISIBLE);
        analogButton = (Button) findViewById(R.id.chtoano);
        resetButton = (Button) findViewById(R.id.mrset);

        // The band code lights these from bar1 upward, so the order of the ids here is the order
        // in which the gauge fills.
        bar1 = (ImageView) findViewById(R.id.la);
        bar2 = (ImageView) findViewById(R.id.lb);
        bar3 = (ImageView) findViewById(R.id.lc);
        bar4 = (ImageView) findViewById(R.id.ld);
        bar5 = (ImageView) findViewById(R.id.le);
        bar6 = (ImageView) findViewById(R.id.lf);
        bar7 = (ImageView) findViewById(R.id.lg);
        bar8 = (ImageView) findViewById(R.id.lh);
        bar9 = (ImageView) findViewById(R.id.li);
        bar10 = (ImageView) findViewById(R.id.lm);
        bar11 = (ImageView) findViewById(R.id.ln);
        bar12 = (ImageView) findViewById(R.id.lo);
        bar13 = (ImageView) findViewById(R.id.lp);
        bar14 = (ImageView) findViewById(R.id.lq);
        bar15 = (ImageView) findViewById(R.id.lr);
        bar16 = (ImageView) findViewById(R.id.ls);
        bar17 = (ImageView) findViewById(R.id.lt);


        // The "metal" file holds the distance under "m" (metres, the running sum) and "km" (the
        // rounded copy); MODE_PRIVATE limits it to this app.
        distancePrefs = getSharedPreferences("metal", Context.MODE_PRIVATE);
        // Only the rounded km copy is read here; updateDistance reads "m" again on each tick. On
        // first run the 0.0 default shows " 0.0 Km ".
        savedDistance = distancePrefs.getFloat("km", 0.0f);
        // The corresponding string.
        kmText.setText(" " + savedDistance + " " + "Km" + " ");

    }


    /**
     * Same teardown as onPause, guarded by the flags; when onPause has already run, the flags are
     * 1 and locationManager is null, so those blocks are skipped.
     */
    @Override
    protected void onDestroy() {
        // 0 means the thread was started and has not been stopped; interrupting it ends its sleep
        // loop.
        if (animRunning == 0.0f) {
            animThread.interrupt();
            animRunning = 1.0f;
        }
        if (toggleRunning == 0.0f) {
            toggleThread.interrupt();
            toggleRunning = 1.0f;
        }
        if (distanceRunning == 0.0f) {
            distanceThread.interrupt();
            distanceRunning = 1.0f;
        }
        // removeUpdates is called only for listeners marked as registered; the null checks after
        // it only drop the references.
        if (locationManager != null) {
            if (gpsListening == 1) {
                locationManager.removeUpdates(gpsListener);
                gpsListening = 0;
            }
            if (networkListening == 1) {
                locationManager.removeUpdates(networkListener);
                networkListening = 0;
            }
            if (gpsListener != null) {
                gpsListener = null;
            }
            if (networkListener != null) {
                networkListener = null;
            }
            locationManager = null;
        }
        finish();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses in the action bar.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is handled like Back; the call then still falls through to super, whose
                // result is returned.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the three threads and location updates each time the activity leaves the foreground,
     * and resets the run flags to 1 so the next onResume builds new threads; a Java Thread cannot
     * be started again once it has ended.
     */
    @Override
    protected void onPause() {
        // Interrupting does not remove runnables already posted to a handler, so one more
        // updateNeedle, toggleScrollPanel or updateDistance call can still run after this.
        if (animRunning == 0.0f) {
            animThread.interrupt();
            animRunning = 1.0f;
        }
        if (toggleRunning == 0.0f) {
            toggleThread.interrupt();
            toggleRunning = 1.0f;
        }
        if (distanceRunning == 0.0f) {
            distanceThread.interrupt();
            distanceRunning = 1.0f;
        }
        // Unregisters before nulling, so the manager keeps no reference to the listeners; onResume
        // later creates new listeners and a new manager reference.
        if (locationManager != null) {
            if (gpsListening == 1) {
                locationManager.removeUpdates(gpsListener);
                gpsListening = 0;
            }
            if (networkListening == 1) {
                locationManager.removeUpdates(networkListener);
                networkListening = 0;
            }
            if (gpsListener != null) {
                gpsListener = null;
            }
            if (networkListener != null) {
                networkListener = null;
            }
            // After this, any use of locationManager before the next onResume needs a null check,
            // as the teardown blocks have.
            locationManager = null;
        }
        super.onPause();
    }


    /**
     * Wires the buttons, starts each ticker thread whose flag is 1, then registers location
     * listeners if the GPS provider is on, and otherwise prompts the user to enable it. Runs on
     * every return to the foreground; the click listeners are replaced each time, while the run
     * flags keep threads from being doubled.
     */
    @Override
    protected void onResume() {
        // Obtain the location manager.
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);

        // When the analog speedometer is clicked.
        analogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.abc_fade_in);
                analogButton.startAnimation(animation);
                animation.setDuration(600);
                // Remember that the analog speedometer was chosen.
                speedPrefs = getSharedPreferences("speepref", Context.MODE_PRIVATE);
                speedPrefsEditor = speedPrefs.edit();
                // Stores 1 under "name" in "speepref" to record the analog speedometer as the
                // chosen view; nothing in this class reads that value back.
                speedPrefsEditor.putInt("name", 1);
                speedPrefsEditor.commit(); // Commit the value.
                // Change the activity.
                Intent intent = new Intent(typspeed.this,
                        speedanolog.class);
                // Starts the analog activity first; the teardown below mirrors onPause, so nothing
                // here keeps running once finish() is called.
                startActivity(intent);
                // Stop the threads and location updates of this activity.

                if (animRunning != 1.0f) {
                    // animRunning only takes 0 or 1, so != 1 is the same test as the == 0 used for
                    // the other two threads.
                    animThread.interrupt();
                    animRunning = 1.0f;
                }
                if (toggleRunning == 0.0f) {
                    toggleThread.interrupt();
                    toggleRunning = 1.0f;
                }
                if (distanceRunning == 0.0f) {
                    distanceThread.interrupt();
                    distanceRunning = 1.0f;
                }
                if (locationManager != null) {
                    if (gpsListening == 1) {
                        locationManager.removeUpdates(gpsListener);
                        gpsListening = 0;
                    }
                    if (networkListening == 1) {
                        locationManager.removeUpdates(networkListener);
                        networkListening = 0;
                    }
                    if (gpsListener != null) {
                        gpsListener = null;
                    }
                    if (networkListener != null) {
                        networkListener = null;
                    }
                    locationManager = null;
                }
                // finish() removes this activity, so Back from the analog view does not return
                // here; onPause and onDestroy still follow but find the flags reset and skip their
                // teardown.
                finish();

            }
        });

        // When the reset button is clicked.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset the stored distance.
                distancePrefsEditor = distancePrefs.edit();
                // Both keys are zeroed because the next updateDistance tick rebuilds "km" from
                // "m"; zeroing "km" alone would be overwritten by the old metre total a second
                // later.
                distancePrefsEditor.putFloat("km", 00.00f);
                distancePrefsEditor.commit(); // Commit the value.
                distancePrefsEditor = distancePrefs.edit();
                distancePrefsEditor.putFloat("m", 000.0f);
                distancePrefsEditor.commit(); // Commit the value.
                // Shows "000" until the next distance tick, about a second later, replaces it with
                // the computed value, such as " 0.0 Km " when no fix has arrived in the meantime.
                kmText.setText(" " + "000" + " " + "Km" + " ");
            }
        });

        // Start the animation thread if it is not running.
        if (animRunning == 1.0f) {
            // Ticker: sleeps 300 ms, then posts updateNeedle; because it sleeps first, the first
            // sweep step appears about 300 ms after resume.
            animThread = new Thread() {
                @Override
                public void run() {
                    // The loop exits once the interrupt flag is set, whether the interrupt came
                    // during the sleep (the flag is restored in the catch) or between sleeps.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(300);
                            animHandler.post(animRunnable);
                        } catch (InterruptedException e) {

                            // Catching InterruptedException clears the flag, so it is set again
                            // here; without that the loop condition would stay true and the thread
                            // would keep ticking.
                            Thread.currentThread().interrupt();

                        } catch (Exception e) { } } } };
            animThread.start();

            // Mark the thread as running.
            animRunning = 0.0f;
        }

        // Start the toggle thread if it is not running.
        if (toggleRunning == 1.0f) {
            toggleThread = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // Same loop pattern with a 2 s period, so a change in scroll position
                            // takes up to about two seconds to snap and switch units.
                            Thread.sleep(2000);
                            toggleHandler.post(toggleRunnable);
                        } catch (InterruptedException e) {

                            Thread.currentThread().interrupt();
                        } catch (Exception e) { } } } };
            toggleThread.start();

            // Mark the thread as running.
            toggleRunning = 0.0f;
        }

        // Start the distance thread if it is not running.
        if (distanceRunning == 1.0f) {
            distanceThread = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // Same loop with a 1 s period; updateDistance depends on it, since it
                            // counts the mm/s speed as metres for one tick.
                            Thread.sleep(1000);
                            distanceHandler.post(distanceRunnable);
                        } catch (InterruptedException e) {
                            // Essential to interrupt the thread.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) { } } } };
            distanceThread.start();

            // Mark the thread as running.
            distanceRunning = 0.0f;
        }

        // If the user has enabled the GPS.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Request location updates to the listener.
            if (Alltools.hasNetworkLocationFeature) {
                // Network updates are requested at 100 ms with no distance filter, but this
                // listener ignores every fix it gets.
                networkListener = new NetworkLocationListener();
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 100, 0, networkListener);
                networkListening = 1; // Mark that we're listening.
            }
            if (Alltools.hasGpsFeature) {
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // A new listener on each resume; requestLocationUpdates without a Looper delivers
                // to the calling thread's looper, here the main thread, so the callbacks may touch
                // views directly.
                gpsListener = new GpsLocationListener();
                // GPS updates are requested every 100 ms, and only after a move of at least 1 m.
                // While the device stays put, no callback arrives, so the shown speed keeps its
                // last value.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 100, 1, gpsListener);
                gpsListening = 1; // Mark that we're listening.
            }
            // Cleared by the GPS listener on its first fix.
            gpsStatusText.setText(waitGpsMessage); // The corresponding string.
            // The connectivity manager class.
            try {
                // getNetworkInfo returns null for a network type the device does not support. A
                // missing mobile network counts as not connected; for Wi-Fi the catch turns that
                // into the error toast, and the flags then keep their earlier values.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Check if the mobile network is connected.
                mobileConnected = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                        && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                // Check if the wifi network is connected.
                wifiConnected = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            }
            catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
            // Shown on each resume that passes the provider check while neither mobile nor Wi-Fi
            // is flagged as connected.
            if ((mobileConnected == false) && (wifiConnected == false)) {
                Toast.makeText(getBaseContext(), noInternetMessage,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Provider off: the dialog and a toast are shown and no listener is registered, yet
            // the three threads above are already started, so the sweep still plays and the
            // distance tick adds nothing while pendingTick stays 0.
            showGpsDisabledDialog();
            // The corresponding string.
            Toast.makeText(getBaseContext(), enableGpsMessage,
                    Toast.LENGTH_LONG).show();
            // Zeroed flags keep the teardown code from calling removeUpdates for listeners that
            // were not registered on this pass.
            networkListening = 0;
            gpsListening = 0;
        }
        super.onResume();
    }

    // Inner classes.
    private class NetworkLocationListener implements LocationListener {

        /**
         * Network fixes are received but dropped; speed, gauge, maximum and distance come only
         * from GpsLocationListener.
         */
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * Handles each GPS fix: converts the speed to mm/s for the distance tick and to km/h and mph
     * for display, then updates the texts, bars and maximum for the current unit.
     */
    private class GpsLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Clears the waiting message set in onResume once the first fix arrives.
            gpsStatusText.setText("");

            speedMps = location.getSpeed();
            // Example: 10 m/s gives 10000 mm/s, 36 km/h and round(22.369) = 22 mph.
            speedMilli = Math.round(speedMps * 1000);
            // Overwrites any value the distance tick has not yet taken, so two fixes within one
            // second count as a single second at the later speed.
            pendingTick.set(speedMilli);
            // Math.round of a double returns a long, here stored in a float, so the shown speed
            // carries a ".0" suffix, such as "36.0".
            speedKmph = Math.round(speedMps * 3.6);
            speedMph = Math.round(speedMps * 2.2369);
            // Before the sweep ends, the bars belong to updateNeedle and both texts show
            // "loading."; pendingTick and the maximum are still updated.
            if (animStage == 112.0f) {
                // Only the text of the visible panel is written; the other keeps its last value
                // until the user scrolls to it and the next fix arrives.
                if (unitMode == 0){
                    speedText.setText(String.valueOf(speedKmph));
                }
                else if (unitMode == 1){
                    mphText.setText(String.valueOf(speedMph));
                }
                // The gauge uses km/h on both panels; 36 km/h falls in the band from 35 to 42 and
                // shows bar1 to bar6.
                gaugeValue = (float) speedKmph;

                // Same band layout as updateNeedle; bar1 stays visible even at 0 km/h.
                if (gaugeValue < 7.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.INVISIBLE);
                    bar3.setVisibility(View.INVISIBLE);
                    bar4.setVisibility(View.INVISIBLE);
                    bar5.setVisibility(View.INVISIBLE);
                    bar6.setVisibility(View.INVISIBLE);
                    bar7.setVisibility(View.INVISIBLE);
                    bar8.setVisibility(View.INVISIBLE);
                    bar9.setVisibility(View.INVISIBLE);
                    bar10.setVisibility(View.INVISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 14.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.INVISIBLE);
                    bar4.setVisibility(View.INVISIBLE);
                    bar5.setVisibility(View.INVISIBLE);
                    bar6.setVisibility(View.INVISIBLE);
                    bar7.setVisibility(View.INVISIBLE);
                    bar8.setVisibility(View.INVISIBLE);
                    bar9.setVisibility(View.INVISIBLE);
                    bar10.setVisibility(View.INVISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);

                } else if (gaugeValue < 21.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.INVISIBLE);
                    bar5.setVisibility(View.INVISIBLE);
                    bar6.setVisibility(View.INVISIBLE);
                    bar7.setVisibility(View.INVISIBLE);
                    bar8.setVisibility(View.INVISIBLE);
                    bar9.setVisibility(View.INVISIBLE);
                    bar10.setVisibility(View.INVISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 28.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.INVISIBLE);
                    bar6.setVisibility(View.INVISIBLE);
                    bar7.setVisibility(View.INVISIBLE);
                    bar8.setVisibility(View.INVISIBLE);
                    bar9.setVisibility(View.INVISIBLE);
                    bar10.setVisibility(View.INVISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 35.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.INVISIBLE);
                    bar7.setVisibility(View.INVISIBLE);
                    bar8.setVisibility(View.INVISIBLE);
                    bar9.setVisibility(View.INVISIBLE);
                    bar10.setVisibility(View.INVISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 42.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.INVISIBLE);
                    bar8.setVisibility(View.INVISIBLE);
                    bar9.setVisibility(View.INVISIBLE);
                    bar10.setVisibility(View.INVISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 49.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.INVISIBLE);
                    bar9.setVisibility(View.INVISIBLE);
                    bar10.setVisibility(View.INVISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 56.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.INVISIBLE);
                    bar10.setVisibility(View.INVISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 63.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.VISIBLE);
                    bar10.setVisibility(View.INVISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 70.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.VISIBLE);
                    bar10.setVisibility(View.VISIBLE);
                    bar11.setVisibility(View.INVISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 77.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.VISIBLE);
                    bar10.setVisibility(View.VISIBLE);
                    bar11.setVisibility(View.VISIBLE);
                    bar12.setVisibility(View.INVISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 84.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.VISIBLE);
                    bar10.setVisibility(View.VISIBLE);
                    bar11.setVisibility(View.VISIBLE);
                    bar12.setVisibility(View.VISIBLE);
                    bar13.setVisibility(View.INVISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 91.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.VISIBLE);
                    bar10.setVisibility(View.VISIBLE);
                    bar11.setVisibility(View.VISIBLE);
                    bar12.setVisibility(View.VISIBLE);
                    bar13.setVisibility(View.VISIBLE);
                    bar14.setVisibility(View.INVISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 98.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.VISIBLE);
                    bar10.setVisibility(View.VISIBLE);
                    bar11.setVisibility(View.VISIBLE);
                    bar12.setVisibility(View.VISIBLE);
                    bar13.setVisibility(View.VISIBLE);
                    bar14.setVisibility(View.VISIBLE);
                    bar15.setVisibility(View.INVISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 105.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.VISIBLE);
                    bar10.setVisibility(View.VISIBLE);
                    bar11.setVisibility(View.VISIBLE);
                    bar12.setVisibility(View.VISIBLE);
                    bar13.setVisibility(View.VISIBLE);
                    bar14.setVisibility(View.VISIBLE);
                    bar15.setVisibility(View.VISIBLE);
                    bar16.setVisibility(View.INVISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else if (gaugeValue < 112.0f) {
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.VISIBLE);
                    bar10.setVisibility(View.VISIBLE);
                    bar11.setVisibility(View.VISIBLE);
                    bar12.setVisibility(View.VISIBLE);
                    bar13.setVisibility(View.VISIBLE);
                    bar14.setVisibility(View.VISIBLE);
                    bar15.setVisibility(View.VISIBLE);
                    bar16.setVisibility(View.VISIBLE);
                    bar17.setVisibility(View.INVISIBLE);
                } else {
                    // 112 km/h and up fills all 17 bars; higher speeds look the same on the gauge.
                    bar1.setVisibility(View.VISIBLE);
                    bar2.setVisibility(View.VISIBLE);
                    bar3.setVisibility(View.VISIBLE);
                    bar4.setVisibility(View.VISIBLE);
                    bar5.setVisibility(View.VISIBLE);
                    bar6.setVisibility(View.VISIBLE);
                    bar7.setVisibility(View.VISIBLE);
                    bar8.setVisibility(View.VISIBLE);
                    bar9.setVisibility(View.VISIBLE);
                    bar10.setVisibility(View.VISIBLE);
                    bar11.setVisibility(View.VISIBLE);
                    bar12.setVisibility(View.VISIBLE);
                    bar13.setVisibility(View.VISIBLE);
                    bar14.setVisibility(View.VISIBLE);
                    bar15.setVisibility(View.VISIBLE);
                    bar16.setVisibility(View.VISIBLE);
                    bar17.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Written on each fix during the sweep; the first fix after it replaces this text
                // only for the active unit.
                speedText.setText("loading.");
                mphText.setText("loading.");
            }
            // Each maximum grows only while its unit's panel is active, so maxKmph and maxMph
            // cover separate stretches of time and are not conversions of each other. Both start
            // at 0 and are not saved, so a new activity instance starts from zero.
            if (unitMode ==0){
                // Strict comparison: a maximum of 36 and a new 36 leave it unchanged, though the
                // text is written again anyway.
                if (maxKmph < speedKmph) {
                    maxKmph = (float) speedKmph;
                }
                // The corresponding string.
                maxText.setText(String.valueOf(maxKmph) + "   " + "Kmph");
            }
            else if (unitMode == 1){
                if (maxMph < speedMph) {
                    maxMph = (float) speedMph;
                }
                // Shows, for example, "22.0   Mph", since String.valueOf of a float keeps one
                // decimal.
                maxText.setText(String.valueOf(maxMph) + "   " + "Mph");
            }

        }

        /**
         * Status and provider changes are ignored; GPS being turned off while this screen is open
         * is only noticed on the next onResume.
         */
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }
}
