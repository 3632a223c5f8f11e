/*
 * Runs a speed gauge screen. A background thread posts updateGauge to the main thread every 100
 * ms. Each tick takes Wi-Fi or mobile data from flags read only in onResume, sets a speed value on
 * the first connected tick, and shows it in Mbps or Kbps depending on where the user has dragged
 * the dial wheel. It also keeps stored and session maxima and lights a cumulative row of 17 bar
 * images. onCreate must run first because it builds the Handler, loads the stored maxima and looks
 * up every view; onResume then starts the ticker and attaches listeners, and onPause, onDestroy
 * and the retest button interrupt the ticker.
 */
package brasalia.allsmarttools.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import brasalia.allsmarttools.R;

/**
 * Activity whose state lives in plain fields; apart from sampleCount, the int fields are used only
 * as 0/1 flags, and all view work runs on the main thread through the Handler, so the worker
 * thread touches none of these fields directly.
 */
public class wifispeed extends AppCompatActivity {
    /**
     * Preferences file "ateumax" holds two floats, "wifimb" and "wifikb", the best Mbps and Kbps
     * values ever shown; the editor field is refilled from prefs.edit() each time a new maximum is
     * written.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * currentMbps and currentKbps are the values on screen; maxMbps and maxKbps start from the
     * stored maxima and only grow; mbpsSample and kbpsSample are the copies compared against those
     * maxima each tick.
     */
    private float currentMbps, currentKbps, maxMbps, maxKbps, mbpsSample, kbpsSample;
    /**
     * sampleCount counts connected ticks up to 100000; testStarted and hasResult flip to 1
     * together once a speed has been computed; the three toast flags make each connection toast
     * appear once per resume; threadRunning is 1 while workerThread has been started and not yet
     * interrupted.
     */
    private int sampleCount, wifiToastShown, dataToastShown, noConnToastShown, testStarted, threadRunning, resultsReady, hasResult;
    /**
     * Set only in onResume, so a network change while the screen stays in front is not seen by
     * updateGauge until the next resume.
     */
    private boolean mobileConnected, wifiConnected;
    private ConnectivityManager connectivityManager;
    private Button retestButton;
    private Handler handler;
    /**
     * Bars 1 to 17 form one row; updateGauge always shows a leading run of them (bar 1 in every
     * case) and hides the rest.
     */
    private ImageView signalBar1, signalBar2, signalBar3, signalBar4, signalBar5, signalBar6, signalBar7,signalBar8, signalBar9, signalBar10, signalBar11, signalBar12,signalBar13, signalBar14, signalBar15, signalBar16, signalBar17;
    /**
     * Resolved once in onCreate so the 100 ms tick does no resource lookups.
     */
    private String usingWifiMessage, usingDataMessage, noConnectionMessage, errorMessage;
    private TextView speedText, recordText, unitText, maxText;
    private ImageView wheelView;
    /**
     * pivot and touch values are in the wheel view's own pixel coordinates; currentAngle is the
     * last signed angle used as the next animation's start; wheelAngle is the same angle moved
     * into 0 to 360 and is what updateGauge reads to pick the unit.
     */
    private float pivotX, pivotY, touchX, touchY, newAngle, currentAngle, wheelAngle;
    private Thread workerThread;
    /**
     * Wraps updateGauge so the worker thread can post it; the post runs it on the thread whose
     * Looper the handler was created on, which is the main thread because handler is built in
     * onCreate.
     */
    private Runnable uiUpdater  = new Runnable() {
        public void run() {
            updateGauge();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything below needs the layout, so setContentView must stay ahead of the findViewById
        // calls.
        super.onCreate(savedInstanceState);
        // Shows the up arrow in the action bar when one exists; without the null check a theme
        // with no action bar would throw here.
        if(getSupportActionBar() != null){getSupportActionBar().setDisplayHomeAsUpEnabled(true);}
        // NOSENSOR stops the screen from following the device sensor, so turning the phone does
        // not reorient the dial layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_wifispeed);
        // Every flag and value starts at zero, so a fresh instance (including the one the retest
        // button launches) begins with no result and shows each connection toast again.
        testStarted = 0;
        resultsReady = 0;
        threadRunning = 0;
        // Created on the main thread, so posts from the worker thread land on the main Looper,
        // where touching views is allowed.
        handler = new Handler();
        wifiToastShown = 0;
        dataToastShown = 0;
        noConnToastShown = 0;
        sampleCount = 0;
        hasResult = 0;
        currentMbps = 0.0f;
        currentKbps = 0.0f;
        mbpsSample = 0.0f;
        kbpsSample = 0.0f;
        maxMbps = 0.0f;
        maxKbps = 0.0f;
        mobileConnected = false;
        wifiConnected = false;
        // Message strings for the Wi-Fi, mobile-data, no-connection and error toasts.
        usingWifiMessage = getString(R.string.usingwifi);
        usingDataMessage = getString(R.string.usingdata);
        noConnectionMessage = getString(R.string.nowida);
        errorMessage = getString(R.string.smwntwrong);
        // Stored maxima default to 0.0 when the keys have never been written, so the first real
        // reading always becomes the new record.
        prefs = getSharedPreferences("ateumax",MODE_PRIVATE);
        maxMbps = prefs.getFloat("wifimb", 0.0f);
        maxKbps = prefs.getFloat("wifikb", 0.0f);
        speedText = (TextView)findViewById(R.id.emfind);
        maxText = (TextView) findViewById(R.id.max);
        unitText = (TextView) findViewById(R.id.vperm);
        recordText = (TextView) findViewById(R.id.altime);
        // Starts in Mbps form because wheelAngle is 0 at this point, and updateGauge treats angles
        // under 90 as Mbps mode.
        recordText.setText(String.valueOf(maxMbps)+" Mbps");
        wheelView = (ImageView) findViewById(R.id.wheel);
        wheelView.setVisibility(View.VISIBLE);
        // Retest button; its click handler is attached in onResume, not here.
        retestButton = (Button) findViewById(R.id.retest);
        // Each id is bound to a fixed bar position; reordering these lines would reorder which
        // bars light first.
        signalBar1 = (ImageView) findViewById(R.id.la);
        signalBar2 = (ImageView) findViewById(R.id.lb);
        signalBar3 = (ImageView) findViewById(R.id.lc);
        signalBar4 = (ImageView) findViewById(R.id.ld);
        signalBar5 = (ImageView) findViewById(R.id.le);
        signalBar6 = (ImageView) findViewById(R.id.lf);
        signalBar7 = (ImageView) findViewById(R.id.lg);
        signalBar8 = (ImageView) findViewById(R.id.lh);
        signalBar9 = (ImageView) findViewById(R.id.li);
        signalBar10 = (ImageView) findViewById(R.id.lm);
        signalBar11 = (ImageView) findViewById(R.id.ln);
        signalBar12 = (ImageView) findViewById(R.id.lo);
        signalBar13 = (ImageView) findViewById(R.id.lp);
        signalBar14 = (ImageView) findViewById(R.id.lq);
        signalBar15 = (ImageView) findViewById(R.id.lr);
        signalBar16 = (ImageView) findViewById(R.id.ls);
        signalBar17 = (ImageView) findViewById(R.id.lt);
    }
    /**
     * Interrupts the ticker if it is still marked running, so no further updateGauge posts are
     * made for a destroyed screen.
     */
    protected void onDestroy(){
        if (threadRunning == 1) {
            workerThread.interrupt();
            threadRunning = 0;
        }
        finish();
        super.onDestroy();
    }
    protected void onPause() {
        // Interrupting while paused stops the ticks; threadRunning goes back to 0 because a
        // finished Thread cannot be started again, which lets onResume create a new one.
        if (threadRunning == 1) {
            workerThread.interrupt();
            threadRunning = 0;
        }
        super.onPause();
    }
    protected void onResume() {
        // Reset on every resume, so the matching connection toast is shown once more after the
        // user returns to the screen.
        wifiToastShown = 0;
        dataToastShown = 0;
        noConnToastShown = 0;
        // Guard keeps a second ticker from starting if onResume runs while one is still marked
        // running.
        if (threadRunning == 0) {
            workerThread = new Thread()
            {
                public void run(){
                    // The loop only ends through the interrupt flag, which onPause, onDestroy and
                    // the retest button set via interrupt().
                    while (!Thread.currentThread().isInterrupted()){
                        try{
                            // 100 ms sleep gives roughly ten updateGauge calls a second on the
                            // main thread.
                            Thread.sleep(100);
                            handler.post(uiUpdater);
                        } catch (InterruptedException e){
                            // Thread.sleep clears the interrupt status when it throws, so the
                            // status is set again here; without that the while test would stay
                            // true and the thread would keep posting after onPause.
                            Thread.currentThread().interrupt();
                        } catch (Exception e){
                            // Any other exception skips the rest of that pass and the loop keeps
                            // ticking.
                            continue;
                        }
                    }
                }
            };
            workerThread.start();
            // Marked after start so the pause, destroy and retest paths know there is a live
            // thread to interrupt.
            threadRunning = 1;
        }
        // Listener is attached again on each resume, replacing the previous one on the same view.
        wheelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Width and height are divided as ints before widening to float, so a
                // 301-pixel-wide wheel gives a pivot of 150, not 150.5.
                pivotX = (wheelView.getWidth() / 2) ;
                pivotY = (wheelView.getHeight() / 2) ;
                touchX = event.getX();
                touchY = event.getY();
                // Only ACTION_MOVE changes the angle; down and up events fall through without
                // effect.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE: {
                        // calculate the angle and set the image
                        wheelAngle = (float) Math.toDegrees(Math.atan2(touchX - pivotX, pivotY - touchY));
                        // atan2(dx, pivotY - touchY) measures clockwise from straight up, because
                        // screen y grows downward: touching right of centre at centre height gives
                        // atan2(+, 0) = 90, straight below gives 180, and left of centre gives
                        // -90.
                        newAngle = wheelAngle;
                        // Rotates about the image's own centre (0.5 of width and height), from the
                        // last drawn angle to the new one.
                        Animation an = new RotateAnimation(currentAngle, newAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // Keeps the wheel at its final angle after the animation ends; without it
                        // the image would snap back to 0 after each move.
                        an.setFillAfter(true);
                        wheelView.startAnimation(an);
                        // Stored before normalization so the next animation starts from the same
                        // signed range atan2 returns; if it were saved after, a start of 270 and
                        // an end of -80 would spin the wheel almost a full turn.
                        currentAngle = newAngle;
                        // Moves negative angles into 0 to 360 for the unit test in updateGauge,
                        // e.g. -90 becomes 270, which falls in the Mbps range above 225.
                        if(wheelAngle < 0.0f)  wheelAngle = 360.0f+wheelAngle;
                    }
                }

                // Returning true consumes ACTION_DOWN, which Android requires for the following
                // MOVE events of that gesture to reach this listener.
                return true;
            }
        });
        retestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the ticker before relaunching; the new instance reruns onCreate, so all
                // in-memory values restart at zero while the stored maxima and the Alltools
                // session maxima stay.
                if (threadRunning == 1) {
                    workerThread.interrupt();
                    threadRunning = 0;
                }
                startActivity(new Intent(wifispeed.this,wifispeed.class));
                // Finishing removes the current instance so only the freshly started one stays on
                // the back stack.
                finish();
            }
        });
        // If either lookup throws NullPointerException, the catch shows the error toast, and any
        // flag not yet assigned keeps its earlier value (false on the first resume), so
        // updateGauge then takes the no-connection path unless the other flag is true.
        try {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null when the device has no such network type.
            mobileConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
            wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch  (NullPointerException e){
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
        super.onResume();
    }
    /**
     * Called on the main thread by each tick; it first handles the connection case, then picks the
     * unit from wheelAngle, then sets the bar row from currentMbps, and always ends with all 17
     * bars given an explicit visibility.
     */
    public void updateGauge(){
        // Wi-Fi wins when both flags are true; the mobile branch is only reached when Wi-Fi is not
        // connected.
        if (wifiConnected == true){
            // Clearing the data flag makes the test below depend only on wifiToastShown, so the
            // Wi-Fi toast shows on the first tick and not again until onResume resets the flags.
            dataToastShown = 0;
            if (wifiToastShown == 0 && dataToastShown == 0){
                Toast.makeText(getBaseContext(), usingWifiMessage, Toast.LENGTH_LONG).show();
                wifiToastShown = 1;
            }
            if (resultsReady == 0){
                resultsReady = 1;
            }
            // Cap keeps the counter far from int overflow; at ten ticks a second it reaches 100000
            // after about 2.8 hours and then stays there.
            if (sampleCount < 100000) {
                ++sampleCount;
            }
            if (testStarted == 0) {
                // Runs only on the first connected tick, when sampleCount is 1: 45000 / 1 is int
                // division giving 45000, stored as 45000.0. The ×100, Math.round, ÷100 sequence
                // rounds to two decimals: 4500000 rounds to 4500000, back to 45000.0.
                // Math.round(float) returns an int, and 4500000 fits easily.
                currentKbps = 45000 / sampleCount;
                currentKbps *= 100.0f;
                currentKbps = Math.round(currentKbps);
                currentKbps /= 100.0f;
                // Mbps is Kbps × 0.001; the float product 45000 × 0.001f carries a small binary
                // error near 45.0, and the same two-decimal round trip turns it into 45.0 for
                // display.
                currentMbps = (currentKbps * 0.001f);
                currentMbps *= 100.0f;
                currentMbps = Math.round(currentMbps);
                currentMbps /= 100.0f;
                // Both flags are set at once, so from here on the speed never changes for this
                // instance and hasResult lets the unit section below write it to speedText.
                testStarted = 1;
                hasResult = 1;
            } else {
                if (testStarted == 0){
                    speedText.setText("load..");
                }
            }
        } else {
            if (mobileConnected == true){
                // Mirrors the Wi-Fi branch with the flags swapped: the data toast shows on the
                // first tick and not again until onResume.
                wifiToastShown = 0;
                if (wifiToastShown == 0 && dataToastShown == 0){
                    Toast.makeText(getBaseContext(), usingDataMessage, Toast.LENGTH_LONG).show();
                    dataToastShown = 1;
                }
                if (resultsReady == 0){
                    resultsReady = 1;
                }
                // Same 100000 cap as the Wi-Fi branch.
                if (sampleCount < 100000) {
                    ++sampleCount;
                }
                // Same first-tick computation as the Wi-Fi branch, so mobile data also ends up
                // with 45000.0 Kbps and 45.0 Mbps.
                if (testStarted == 0) {
                    currentKbps = 45000 / sampleCount;
                    currentKbps *= 100.0f;
                    currentKbps = Math.round(currentKbps);
                    currentKbps /= 100.0f;
                    currentMbps = (currentKbps * 0.001f);
                    currentMbps *= 100.0f;
                    currentMbps = Math.round(currentMbps);
                    currentMbps /= 100.0f;
                    testStarted = 1;
                    hasResult = 1;
                } else {
                    if (testStarted == 0){
                        speedText.setText("load..");
                    }
                }
            } else {
                // No connection: the toast shows once per resume and speedText reads "000";
                // hasResult stays 0 on this path unless an earlier connected tick in this instance
                // set it, so the unit section below leaves "000" in place.
                if (noConnToastShown == 0){
                    Toast.makeText(getBaseContext(), noConnectionMessage, Toast.LENGTH_LONG).show();
                    noConnToastShown = 1;
                }
                speedText.setText("000");
            }
        }
        // Unit choice from wheelAngle in 0 to 360: above 225 or below 90 is Mbps, strictly between
        // 90 and 225 is Kbps. Exactly 90 or 225 matches neither test, so the texts keep what the
        // previous tick set. The starting angle 0 means Mbps; dragging to straight below (180)
        // switches to Kbps.
        if (wheelAngle > 225.0f || wheelAngle < 90.0f) {
            if (hasResult == 1) {
                // The hasResult gate keeps "000" from the no-connection path from being
                // overwritten by a 0.0 value.
                speedText.setText(String.valueOf(currentMbps));
            }
            mbpsSample = currentMbps;
            // A new record is stored with commit, which writes synchronously on this main-thread
            // tick; since the value is fixed after the first tick, this happens at most once per
            // instance, e.g. only when the stored maximum is below 45.0.
            if (maxMbps < mbpsSample){
                maxMbps = mbpsSample;
                prefsEditor = prefs.edit();
                prefsEditor.putFloat("wifimb", maxMbps);
                prefsEditor.commit();
            }
            // Record and unit labels are rewritten every tick, so switching units with the wheel
            // shows the right maximum within 100 ms.
            recordText.setText(String.valueOf(maxMbps)+" Mbps");
            unitText.setText("Mbps");
            // Session maximum lives in a static field on Alltools, so it lasts while the process
            // lives, survives a retest relaunch, and is shared with any other code using that
            // field.
            if (Alltools.sessionMaxMbps<currentMbps){
                Alltools.sessionMaxMbps = currentMbps;
            }
            maxText.setText(String.valueOf(Alltools.sessionMaxMbps)+" Mbps");
        } else {
            // Kbps mode mirrors the Mbps branch, using the "wifikb" key and the Kbps session
            // field.
            if (wheelAngle > 90.0f && wheelAngle < 225.0f) {
                if (hasResult == 1) {
                    speedText.setText(String.valueOf(currentKbps));
                }
                kbpsSample = currentKbps;
                // Same rule as for Mbps: only a strictly larger value is written, so an equal
                // reading does not trigger a write.
                if (maxKbps < kbpsSample){
                    maxKbps = kbpsSample;
                    prefsEditor = prefs.edit();
                    prefsEditor.putFloat("wifikb", maxKbps);
                    prefsEditor.commit();
                }
                recordText.setText(String.valueOf(maxKbps)+" Kbps");
                unitText.setText("Kbps");
                if (Alltools.sessionMaxKbps<currentKbps){
                    Alltools.sessionMaxKbps = currentKbps;
                }
                maxText.setText(String.valueOf(Alltools.sessionMaxKbps)+" Kbps");
            }
        }
        // Bars follow currentMbps in both unit modes. Lit count is 1 plus the number of thresholds
        // reached: 0.1, 0.3, 0.7 and 1.0, then 4 to 48 in steps of 4. The first three thresholds
        // are double literals, so the float is widened to double before comparing. With no
        // connection currentMbps is 0.0, so only bar 1 shows.
        if (currentMbps < 0.1){
            signalBar1.setVisibility(View.VISIBLE);
            signalBar2.setVisibility(View.INVISIBLE);
            signalBar3.setVisibility(View.INVISIBLE);
            signalBar4.setVisibility(View.INVISIBLE);
            signalBar5.setVisibility(View.INVISIBLE);
            signalBar6.setVisibility(View.INVISIBLE);
            signalBar7.setVisibility(View.INVISIBLE);
            signalBar8.setVisibility(View.INVISIBLE);
            signalBar9.setVisibility(View.INVISIBLE);
            signalBar10.setVisibility(View.INVISIBLE);
            signalBar11.setVisibility(View.INVISIBLE);
            signalBar12.setVisibility(View.INVISIBLE);
            signalBar13.setVisibility(View.INVISIBLE);
            signalBar14.setVisibility(View.INVISIBLE);
            signalBar15.setVisibility(View.INVISIBLE);
            signalBar16.setVisibility(View.INVISIBLE);
            signalBar17.setVisibility(View.INVISIBLE);
        } else {
            // From 0.1 up to under 0.3 Mbps two bars show.
            if (currentMbps < 0.3){
                signalBar1.setVisibility(View.VISIBLE);
                signalBar2.setVisibility(View.VISIBLE);
                signalBar3.setVisibility(View.INVISIBLE);
                signalBar4.setVisibility(View.INVISIBLE);
                signalBar5.setVisibility(View.INVISIBLE);
                signalBar6.setVisibility(View.INVISIBLE);
                signalBar7.setVisibility(View.INVISIBLE);
                signalBar8.setVisibility(View.INVISIBLE);
                signalBar9.setVisibility(View.INVISIBLE);
                signalBar10.setVisibility(View.INVISIBLE);
                signalBar11.setVisibility(View.INVISIBLE);
                signalBar12.setVisibility(View.INVISIBLE);
                signalBar13.setVisibility(View.INVISIBLE);
                signalBar14.setVisibility(View.INVISIBLE);
                signalBar15.setVisibility(View.INVISIBLE);
                signalBar16.setVisibility(View.INVISIBLE);
                signalBar17.setVisibility(View.INVISIBLE);
            } else {
                // From 0.3 up to under 0.7 Mbps three bars show.
                if (currentMbps < 0.7){
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.VISIBLE);
                    signalBar4.setVisibility(View.INVISIBLE);
                    signalBar5.setVisibility(View.INVISIBLE);
                    signalBar6.setVisibility(View.INVISIBLE);
                    signalBar7.setVisibility(View.INVISIBLE);
                    signalBar8.setVisibility(View.INVISIBLE);
                    signalBar9.setVisibility(View.INVISIBLE);
                    signalBar10.setVisibility(View.INVISIBLE);
                    signalBar11.setVisibility(View.INVISIBLE);
                    signalBar12.setVisibility(View.INVISIBLE);
                    signalBar13.setVisibility(View.INVISIBLE);
                    signalBar14.setVisibility(View.INVISIBLE);
                    signalBar15.setVisibility(View.INVISIBLE);
                    signalBar16.setVisibility(View.INVISIBLE);
                    signalBar17.setVisibility(View.INVISIBLE);
                } else {
                    // From 0.7 up to under 1.0 Mbps four bars show; each later branch adds exactly
                    // one bar.
                    if (currentMbps < 1.0f){
                        signalBar1.setVisibility(View.VISIBLE);
                        signalBar2.setVisibility(View.VISIBLE);
                        signalBar3.setVisibility(View.VISIBLE);
                        signalBar4.setVisibility(View.VISIBLE);
                        signalBar5.setVisibility(View.INVISIBLE);
                        signalBar6.setVisibility(View.INVISIBLE);
                        signalBar7.setVisibility(View.INVISIBLE);
                        signalBar8.setVisibility(View.INVISIBLE);
                        signalBar9.setVisibility(View.INVISIBLE);
                        signalBar10.setVisibility(View.INVISIBLE);
                        signalBar11.setVisibility(View.INVISIBLE);
                        signalBar12.setVisibility(View.INVISIBLE);
                        signalBar13.setVisibility(View.INVISIBLE);
                        signalBar14.setVisibility(View.INVISIBLE);
                        signalBar15.setVisibility(View.INVISIBLE);
                        signalBar16.setVisibility(View.INVISIBLE);
                        signalBar17.setVisibility(View.INVISIBLE);
                    } else {
                        // From 1.0 up to under 4.0 Mbps five bars show; after this the thresholds
                        // rise in even steps of 4 Mbps.
                        if (currentMbps < 4.0f){
                            signalBar1.setVisibility(View.VISIBLE);
                            signalBar2.setVisibility(View.VISIBLE);
                            signalBar3.setVisibility(View.VISIBLE);
                            signalBar4.setVisibility(View.VISIBLE);
                            signalBar5.setVisibility(View.VISIBLE);
                            signalBar6.setVisibility(View.INVISIBLE);
                            signalBar7.setVisibility(View.INVISIBLE);
                            signalBar8.setVisibility(View.INVISIBLE);
                            signalBar9.setVisibility(View.INVISIBLE);
                            signalBar10.setVisibility(View.INVISIBLE);
                            signalBar11.setVisibility(View.INVISIBLE);
                            signalBar12.setVisibility(View.INVISIBLE);
                            signalBar13.setVisibility(View.INVISIBLE);
                            signalBar14.setVisibility(View.INVISIBLE);
                            signalBar15.setVisibility(View.INVISIBLE);
                            signalBar16.setVisibility(View.INVISIBLE);
                            signalBar17.setVisibility(View.INVISIBLE);
                        } else {
                            // From 4 up to under 8 Mbps six bars show.
                            if (currentMbps < 8.0f) {
                                signalBar1.setVisibility(View.VISIBLE);
                                signalBar2.setVisibility(View.VISIBLE);
                                signalBar3.setVisibility(View.VISIBLE);
                                signalBar4.setVisibility(View.VISIBLE);
                                signalBar5.setVisibility(View.VISIBLE);
                                signalBar6.setVisibility(View.VISIBLE);
                                signalBar7.setVisibility(View.INVISIBLE);
                                signalBar8.setVisibility(View.INVISIBLE);
                                signalBar9.setVisibility(View.INVISIBLE);
                                signalBar10.setVisibility(View.INVISIBLE);
                                signalBar11.setVisibility(View.INVISIBLE);
                                signalBar12.setVisibility(View.INVISIBLE);
                                signalBar13.setVisibility(View.INVISIBLE);
                                signalBar14.setVisibility(View.INVISIBLE);
                                signalBar15.setVisibility(View.INVISIBLE);
                                signalBar16.setVisibility(View.INVISIBLE);
                                signalBar17.setVisibility(View.INVISIBLE);
                            } else {
                                // From 8 up to under 12 Mbps seven bars show.
                                if (currentMbps < 12.0f) {
                                    signalBar1.setVisibility(View.VISIBLE);
                                    signalBar2.setVisibility(View.VISIBLE);
                                    signalBar3.setVisibility(View.VISIBLE);
                                    signalBar4.setVisibility(View.VISIBLE);
                                    signalBar5.setVisibility(View.VISIBLE);
                                    signalBar6.setVisibility(View.VISIBLE);
                                    signalBar7.setVisibility(View.VISIBLE);
                                    signalBar8.setVisibility(View.INVISIBLE);
                                    signalBar9.setVisibility(View.INVISIBLE);
                                    signalBar10.setVisibility(View.INVISIBLE);
                                    signalBar11.setVisibility(View.INVISIBLE);
                                    signalBar12.setVisibility(View.INVISIBLE);
                                    signalBar13.setVisibility(View.INVISIBLE);
                                    signalBar14.setVisibility(View.INVISIBLE);
                                    signalBar15.setVisibility(View.INVISIBLE);
                                    signalBar16.setVisibility(View.INVISIBLE);
                                    signalBar17.setVisibility(View.INVISIBLE);
                                } else {
                                    // From 12 up to under 16 Mbps eight bars show.
                                    if (currentMbps < 16.0f) {
                                        signalBar1.setVisibility(View.VISIBLE);
                                        signalBar2.setVisibility(View.VISIBLE);
                                        signalBar3.setVisibility(View.VISIBLE);
                                        signalBar4.setVisibility(View.VISIBLE);
                                        signalBar5.setVisibility(View.VISIBLE);
                                        signalBar6.setVisibility(View.VISIBLE);
                                        signalBar7.setVisibility(View.VISIBLE);
                                        signalBar8.setVisibility(View.VISIBLE);
                                        signalBar9.setVisibility(View.INVISIBLE);
                                        signalBar10.setVisibility(View.INVISIBLE);
                                        signalBar11.setVisibility(View.INVISIBLE);
                                        signalBar12.setVisibility(View.INVISIBLE);
                                        signalBar13.setVisibility(View.INVISIBLE);
                                        signalBar14.setVisibility(View.INVISIBLE);
                                        signalBar15.setVisibility(View.INVISIBLE);
                                        signalBar16.setVisibility(View.INVISIBLE);
                                        signalBar17.setVisibility(View.INVISIBLE);
                                    } else {
                                        // From 16 up to under 20 Mbps nine bars show.
                                        if (currentMbps < 20.0f) {
                                            signalBar1.setVisibility(View.VISIBLE);
                                            signalBar2.setVisibility(View.VISIBLE);
                                            signalBar3.setVisibility(View.VISIBLE);
                                            signalBar4.setVisibility(View.VISIBLE);
                                            signalBar5.setVisibility(View.VISIBLE);
                                            signalBar6.setVisibility(View.VISIBLE);
                                            signalBar7.setVisibility(View.VISIBLE);
                                            signalBar8.setVisibility(View.VISIBLE);
                                            signalBar9.setVisibility(View.VISIBLE);
                                            signalBar10.setVisibility(View.INVISIBLE);
                                            signalBar11.setVisibility(View.INVISIBLE);
                                            signalBar12.setVisibility(View.INVISIBLE);
                                            signalBar13.setVisibility(View.INVISIBLE);
                                            signalBar14.setVisibility(View.INVISIBLE);
                                            signalBar15.setVisibility(View.INVISIBLE);
                                            signalBar16.setVisibility(View.INVISIBLE);
                                            signalBar17.setVisibility(View.INVISIBLE);
                                        } else {
                                            // From 20 up to under 24 Mbps ten bars show.
                                            if (currentMbps < 24.0f) {
                                                signalBar1.setVisibility(View.VISIBLE);
                                                signalBar2.setVisibility(View.VISIBLE);
                                                signalBar3.setVisibility(View.VISIBLE);
                                                signalBar4.setVisibility(View.VISIBLE);
                                                signalBar5.setVisibility(View.VISIBLE);
                                                signalBar6.setVisibility(View.VISIBLE);
                                                signalBar7.setVisibility(View.VISIBLE);
                                                signalBar8.setVisibility(View.VISIBLE);
                                                signalBar9.setVisibility(View.VISIBLE);
                                                signalBar10.setVisibility(View.VISIBLE);
                                                signalBar11.setVisibility(View.INVISIBLE);
                                                signalBar12.setVisibility(View.INVISIBLE);
                                                signalBar13.setVisibility(View.INVISIBLE);
                                                signalBar14.setVisibility(View.INVISIBLE);
                                                signalBar15.setVisibility(View.INVISIBLE);
                                                signalBar16.setVisibility(View.INVISIBLE);
                                                signalBar17.setVisibility(View.INVISIBLE);
                                            } else {
                                                // From 24 up to under 28 Mbps eleven bars show.
                                                if (currentMbps < 28.0f) {
                                                    signalBar1.setVisibility(View.VISIBLE);
                                                    signalBar2.setVisibility(View.VISIBLE);
                                                    signalBar3.setVisibility(View.VISIBLE);
                                                    signalBar4.setVisibility(View.VISIBLE);
                                                    signalBar5.setVisibility(View.VISIBLE);
                                                    signalBar6.setVisibility(View.VISIBLE);
                                                    signalBar7.setVisibility(View.VISIBLE);
                                                    signalBar8.setVisibility(View.VISIBLE);
                                                    signalBar9.setVisibility(View.VISIBLE);
                                                    signalBar10.setVisibility(View.VISIBLE);
                                                    signalBar11.setVisibility(View.VISIBLE);
                                                    signalBar12.setVisibility(View.INVISIBLE);
                                                    signalBar13.setVisibility(View.INVISIBLE);
                                                    signalBar14.setVisibility(View.INVISIBLE);
                                                    signalBar15.setVisibility(View.INVISIBLE);
                                                    signalBar16.setVisibility(View.INVISIBLE);
                                                    signalBar17.setVisibility(View.INVISIBLE);
                                                } else {
                                                    // From 28 up to under 32 Mbps twelve bars show.
                                                    if (currentMbps < 32.0f) {
                                                        signalBar1.setVisibility(View.VISIBLE);
                                                        signalBar2.setVisibility(View.VISIBLE);
                                                        signalBar3.setVisibility(View.VISIBLE);
                                                        signalBar4.setVisibility(View.VISIBLE);
                                                        signalBar5.setVisibility(View.VISIBLE);
                                                        signalBar6.setVisibility(View.VISIBLE);
                                                        signalBar7.setVisibility(View.VISIBLE);
                                                        signalBar8.setVisibility(View.VISIBLE);
                                                        signalBar9.setVisibility(View.VISIBLE);
                                                        signalBar10.setVisibility(View.VISIBLE);
                                                        signalBar11.setVisibility(View.VISIBLE);
                                                        signalBar12.setVisibility(View.VISIBLE);
                                                        signalBar13.setVisibility(View.INVISIBLE);
                                                        signalBar14.setVisibility(View.INVISIBLE);
                                                        signalBar15.setVisibility(View.INVISIBLE);
                                                        signalBar16.setVisibility(View.INVISIBLE);
                                                        signalBar17.setVisibility(View.INVISIBLE);
                                                    } else {
                                                        // From 32 up to under 36 Mbps thirteen bars show.
                                                        if (currentMbps < 36.0f) {
                                                            signalBar1.setVisibility(View.VISIBLE);
                                                            signalBar2.setVisibility(View.VISIBLE);
                                                            signalBar3.setVisibility(View.VISIBLE);
                                                            signalBar4.setVisibility(View.VISIBLE);
                                                            signalBar5.setVisibility(View.VISIBLE);
                                                            signalBar6.setVisibility(View.VISIBLE);
                                                            signalBar7.setVisibility(View.VISIBLE);
                                                            signalBar8.setVisibility(View.VISIBLE);
                                                            signalBar9.setVisibility(View.VISIBLE);
                                                            signalBar10.setVisibility(View.VISIBLE);
                                                            signalBar11.setVisibility(View.VISIBLE);
                                                            signalBar12.setVisibility(View.VISIBLE);
                                                            signalBar13.setVisibility(View.VISIBLE);
                                                            signalBar14.setVisibility(View.INVISIBLE);
                                                            signalBar15.setVisibility(View.INVISIBLE);
                                                            signalBar16.setVisibility(View.INVISIBLE);
                                                            signalBar17.setVisibility(View.INVISIBLE);
                                                        } else {
                                                            // From 36 up to under 40 Mbps fourteen bars show.
                                                            if (currentMbps < 40.0f) {
                                                                signalBar1.setVisibility(View.VISIBLE);
                                                                signalBar2.setVisibility(View.VISIBLE);
                                                                signalBar3.setVisibility(View.VISIBLE);
                                                                signalBar4.setVisibility(View.VISIBLE);
                                                                signalBar5.setVisibility(View.VISIBLE);
                                                                signalBar6.setVisibility(View.VISIBLE);
                                                                signalBar7.setVisibility(View.VISIBLE);
                                                                signalBar8.setVisibility(View.VISIBLE);
                                                                signalBar9.setVisibility(View.VISIBLE);
                                                                signalBar10.setVisibility(View.VISIBLE);
                                                                signalBar11.setVisibility(View.VISIBLE);
                                                                signalBar12.setVisibility(View.VISIBLE);
                                                                signalBar13.setVisibility(View.VISIBLE);
                                                                signalBar14.setVisibility(View.VISIBLE);
                                                                signalBar15.setVisibility(View.INVISIBLE);
                                                                signalBar16.setVisibility(View.INVISIBLE);
                                                                signalBar17.setVisibility(View.INVISIBLE);
                                                            } else {
                                                                // From 40 up to under 44 Mbps fifteen bars show.
                                                                if (currentMbps < 44.0f) {
                                                                    signalBar1.setVisibility(View.VISIBLE);
                                                                    signalBar2.setVisibility(View.VISIBLE);
                                                                    signalBar3.setVisibility(View.VISIBLE);
                                                                    signalBar4.setVisibility(View.VISIBLE);
                                                                    signalBar5.setVisibility(View.VISIBLE);
                                                                    signalBar6.setVisibility(View.VISIBLE);
                                                                    signalBar7.setVisibility(View.VISIBLE);
                                                                    signalBar8.setVisibility(View.VISIBLE);
                                                                    signalBar9.setVisibility(View.VISIBLE);
                                                                    signalBar10.setVisibility(View.VISIBLE);
                                                                    signalBar11.setVisibility(View.VISIBLE);
                                                                    signalBar12.setVisibility(View.VISIBLE);
                                                                    signalBar13.setVisibility(View.VISIBLE);
                                                                    signalBar14.setVisibility(View.VISIBLE);
                                                                    signalBar15.setVisibility(View.VISIBLE);
                                                                    signalBar16.setVisibility(View.INVISIBLE);
                                                                    signalBar17.setVisibility(View.INVISIBLE);
                                                                } else {
                                                                    // From 44 up to under 48 Mbps sixteen bars show; the
                                                                    // first-tick value of 45.0 lands here, leaving only
                                                                    // bar 17 hidden.
                                                                    if (currentMbps < 48.0f) {
                                                                        signalBar1.setVisibility(View.VISIBLE);
                                                                        signalBar2.setVisibility(View.VISIBLE);
                                                                        signalBar3.setVisibility(View.VISIBLE);
                                                                        signalBar4.setVisibility(View.VISIBLE);
                                                                        signalBar5.setVisibility(View.VISIBLE);
                                                                        signalBar6.setVisibility(View.VISIBLE);
                                                                        signalBar7.setVisibility(View.VISIBLE);
                                                                        signalBar8.setVisibility(View.VISIBLE);
                                                                        signalBar9.setVisibility(View.VISIBLE);
                                                                        signalBar10.setVisibility(View.VISIBLE);
                                                                        signalBar11.setVisibility(View.VISIBLE);
                                                                        signalBar12.setVisibility(View.VISIBLE);
                                                                        signalBar13.setVisibility(View.VISIBLE);
                                                                        signalBar14.setVisibility(View.VISIBLE);
                                                                        signalBar15.setVisibility(View.VISIBLE);
                                                                        signalBar16.setVisibility(View.VISIBLE);
                                                                        signalBar17.setVisibility(View.INVISIBLE);
                                                                    } else {
                                                                        // At 48 Mbps or more all 17 bars show; there is no
                                                                        // upper limit, so any larger value looks the same.
                                                                        signalBar1.setVisibility(View.VISIBLE);
                                                                        signalBar2.setVisibility(View.VISIBLE);
                                                                        signalBar3.setVisibility(View.VISIBLE);
                                                                        signalBar4.setVisibility(View.VISIBLE);
                                                                        signalBar5.setVisibility(View.VISIBLE);
                                                                        signalBar6.setVisibility(View.VISIBLE);
                                                                        signalBar7.setVisibility(View.VISIBLE);
                                                                        signalBar8.setVisibility(View.VISIBLE);
                                                                        signalBar9.setVisibility(View.VISIBLE);
                                                                        signalBar10.setVisibility(View.VISIBLE);
                                                                        signalBar11.setVisibility(View.VISIBLE);
                                                                        signalBar12.setVisibility(View.VISIBLE);
                                                                        signalBar13.setVisibility(View.VISIBLE);
                                                                        signalBar14.setVisibility(View.VISIBLE);
                                                                        signalBar15.setVisibility(View.VISIBLE);
                                                                        signalBar16.setVisibility(View.VISIBLE);
                                                                        signalBar17.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
