/*
 * Shows the magnetometer field strength and flags metal when the reading leaves a window around a
 * reference value. onSensorChanged turns each magnetic event into a rounded mean of the absolute
 * axis values, stored in average, and keeps the peak in maxd. Two background threads post work to
 * the main thread. One posts elv every 100 ms, which compares average with the limits set by the
 * automatic or calibrate button. The other posts FF every second, which hands over to metalnet
 * when x stays 0. onResume starts the threads and registers the listener, and onPause and
 * onDestroy interrupt the threads and unregister it.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import brasalia.allsmarttools.R;

public class metal extends AppCompatActivity implements SensorEventListener {

    private Vibrator vibrator;
    private Button calibrateButton, resetButton, changeButton;
    private TextView tvEM, tvStatus, tvMax;
    /**
     * Rounded mean of the three absolute axis values from the last event. Math.round yields a
     * whole number, so average and maxd always hold values such as 40.0.
     */
    private volatile float result = 0.0f;
    private String metalPresentText, normalFieldText, okText;
    /**
     * 1 while sensorThread1 (the 100 ms poller) is running. sensorThreadRunning does the same for sensorThread.
     */
    private int sensorThread1Running = 0;
    /**
     * 0 until elv has applied the one-time narrowing for automatic mode. Both mode buttons set it
     * back to 0, so the next automatic selection narrows again from fresh limits.
     */
    private float windowNarrowed;
    /**
     * Counts one-second ticks on which x was exactly 0. It is never reset, so the ticks need not
     * be consecutive, and FF stops raising it at 5.
     */
    private float zeroReadingChecks;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Button automaticButton;
    private Thread sensorThread;
    private Thread sensorThread1;
    private InterstitialAd interstitialAd;

    /**
     * Absolute axis values of the latest magnetic event. x starts at 0, so if no event ever
     * arrives, FF sees 0 on every tick.
     */
    private volatile float x;
    private volatile float y;
    private volatile float z;
    private SensorManager sensorManager;
    /**
     * Set by the automatic and calibrate buttons from the current average. Reset keeps them, and
     * elv ignores them while detectionActive is 0.
     */
    private float lowerLimit;
    private float upperlimit;
    /**
     * Never negative, because the three axes are made positive before they are averaged.
     */
    private volatile float average = 0.0f;

    // 1 = automatic mode, 2 = calibrated mode
    private int modeFlag = 0;

    private int sensorThreadRunning = 0;
    // non-zero once a detection mode is active
    private float detectionActive;

    /**
     * Both handlers are created with the activity on the main thread, so the runnables the worker
     * threads post run there and may touch views.
     */
    private Handler sensorthread1handler = new Handler();
    private Handler sensorthread2handler = new Handler();

    /**
     * Help dialog. Its negative button stores metalhelp = 1 in the "metal" preferences. metalnet
     * reads the same file and key, so that choice hides the dialog on both screens, while the
     * positive button only closes it.
     */
    public void showDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(metal.this);
        dialog.setMessage(helpText);

        dialog.setCancelable(true);
        dialog.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        dialog.setNegativeButton(dontShowText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                prefsEditor = prefs.edit();
                prefsEditor.putInt("metalhelp", 1);
                prefsEditor.commit();
                dialog.cancel();

            }
        });

        AlertDialog alert = dialog.create();
        LayoutInflater li = LayoutInflater.from(metal.this);
        // The metalalert layout is inflated without a parent and set as the dialog's custom view,
        // shown along with the message.
        View view = li.inflate(R.layout.metalalert, null);

        alert.setView(view);
        alert.show();
    }

    /**
     * Runs every 100 ms. In automatic mode a reading of 40 at the tap gives limits 56 and 23,
     * which are narrowed here to 52 and 26. In calibrated mode both limits stay at the reading.
     * A calibration taken at an average of 0 leaves detectionActive at 0, and then no detection runs.
     */
    public void elv() {
        if (detectionActive > 0) {

            // narrow the detection window once after automatic mode was selected
            if (windowNarrowed == 0 && modeFlag == 1) {
                upperlimit = upperlimit - 4.0f;
                lowerLimit = lowerLimit + 3.0f;
                windowNarrowed = 1;
            }

            // A reading above upperlimit always alerts. A reading below lowerLimit alerts only in
            // automatic mode.
            if (!(average > upperlimit) && (!(average < lowerLimit) || modeFlag != 1)) {
                tvStatus.setText(normalFieldText);
                tvStatus.setTextColor(Color.parseColor("#ff06ba00"));
            } else {
                tvStatus.setText(metalPresentText);
                tvStatus.setTextColor(Color.RED);
                try {
                    // Pulses for 20 ms on every 100 ms tick while the alert holds, so the phone
                    // buzzes in short bursts. Any Throwable from the vibrator is swallowed, so the
                    // red status text still stands.
                    vibrator.vibrate(20);
                } catch (Throwable E) {
                }
            }

        }
    }


    /**
     * Runs every second on the main thread. Each tick with x exactly 0 raises zeroReadingChecks,
     * and the third such tick (value 3) opens metalnet and tears this screen down the way onPause
     * does, then finishes it. Example: with no sensor events at all, x stays 0, so the switch
     * happens about 3 s after onResume.
     */
    public void FF() {
        // no magnetometer readings: switch to the network based detector
        if (x == 0 && zeroReadingChecks < 5) {
            zeroReadingChecks++;
            if (zeroReadingChecks > 2) {
                this.startActivity(new Intent(this, metalnet.class));
                // Interrupting wakes each poller from its sleep, and its catch sets the flag
                // again, so the while test ends the loop.
                if (sensorThreadRunning == 1) {
                    sensorThread.interrupt();
                    sensorThreadRunning = 0;

                }
                if (sensorThread1Running == 1) {
                    sensorThread1.interrupt();
                    sensorThread1Running = 0;
                }
                sensorManager.unregisterListener(this);
                try {
                    vibrator.cancel();
                } catch (Throwable e) {

                }
                finish();
            }
        }
    }

    /**
     * Posted by sensorThread1 every 100 ms. The same runnable object is reused for every post.
     */
    private Runnable elvRunnable = new Runnable() {

        @Override
        public void run() {
            elv();


        }
    };

    private Runnable ffRunnable = new Runnable() {

        @Override
        public void run() {
            FF();


        }
    };

    private String helpText, dontShowText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Orientation ignores the rotation sensor, so turning the phone does not rebuild the
        // activity and lose the limits, mode and maxd held in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_metal);

        initFBInterstitial(this);
        loadFBInterstitial();


        metalPresentText = getString(R.string.metpress);
        normalFieldText = getString(R.string.normemf);

        helpText = getString(R.string.fometaler);
        okText = getString(R.string.ok);

        dontShowText = getString(R.string.dntshag);

        prefs = getSharedPreferences("metal", MODE_PRIVATE);
        automaticButton = findViewById(R.id.automat);
        tvEM = findViewById(R.id.emfind);
        tvMax = findViewById(R.id.max);
        tvStatus = findViewById(R.id.emp);
        calibrateButton = findViewById(R.id.calibrate);
        resetButton = findViewById(R.id.reset);
        changeButton = findViewById(R.id.change);
        // Starts in the idle state: calibrate and automatic are usable and reset is hidden, which
        // is the same state the reset button restores.
        calibrateButton.setEnabled(true);
        calibrateButton.setVisibility(View.VISIBLE);
        resetButton.setEnabled(false);
        resetButton.setVisibility(View.INVISIBLE);
        tvStatus.setText("micro Teslas");

        windowNarrowed = 0;

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if (prefs.getInt("metalhelp", 0) == 0) {
            showDialog();
        }
    }


    @Override
    protected void onResume() {

        // onPause interrupts both threads and clears sensorThreadRunning and sensorThread1Running, so each resume builds new
        // Thread objects. A Thread that has ended cannot be started again.
        if (sensorThreadRunning == 0) {
            sensorThread = new Thread() {

                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {

                        try {

                            Thread.sleep(1000);
                            // The sleep comes before the post, so the first FF check runs one
                            // second after resume.
                            sensorthread2handler.post(ffRunnable);

                        } catch (InterruptedException e) {
                            // Restores the interrupt flag that the exception cleared, so the loop
                            // condition sees it and the thread ends.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            sensorThread.start();
            sensorThreadRunning = 1;
        }

        // Listeners are assigned again on each resume and replace the earlier ones. Automatic mode
        // sets detectionActive to a fixed 2, so detection starts even at an average of 0. With an
        // average of 10, the limits are 26 and -7, and elv narrows them to 22 and -4. Because
        // average is never negative, only the upper side can alert in that case.
        automaticButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upperlimit = average + 16.0f;
                lowerLimit = average - 17.0f;
                windowNarrowed = 0;
                detectionActive = 2;
                automaticButton.setEnabled(false);
                automaticButton.setVisibility(View.INVISIBLE);
                calibrateButton.setEnabled(false);
                calibrateButton.setVisibility(View.INVISIBLE);
                resetButton.setEnabled(true);
                resetButton.setVisibility(View.VISIBLE);
                modeFlag = 1;

            }

        });

        calibrateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calibrated mode: detectionActive takes the reading itself, so detection runs only if that
                // reading is above 0.
                upperlimit = average;
                // Both limits equal the reading, but elv tests lowerLimit only in automatic mode,
                // so here only a rise alerts. Since readings are whole numbers, a step from 40 to
                // 41 already triggers it.
                lowerLimit = average;
                detectionActive = upperlimit;
                windowNarrowed = 0;

                calibrateButton.setEnabled(false);
                calibrateButton.setVisibility(View.INVISIBLE);
                resetButton.setEnabled(true);
                resetButton.setVisibility(View.VISIBLE);
                automaticButton.setEnabled(false);
                automaticButton.setVisibility(View.INVISIBLE);
                modeFlag = 2;
            }

        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A detectionActive of 0 stops elv from updating the text. The limits and maxd are kept.
                detectionActive = 0;
                tvStatus.setText("micro Teslas");
                calibrateButton.setEnabled(true);
                calibrateButton.setVisibility(View.VISIBLE);
                resetButton.setEnabled(false);
                resetButton.setVisibility(View.INVISIBLE);

                automaticButton.setEnabled(true);
                automaticButton.setVisibility(View.VISIBLE);
            }

        });

        // Switches to metalanalog. It stores abc = 2 in the metal preferences, starts that screen,
        // stops sensor updates, shows the interstitial only if one has loaded, and finishes. The
        // onPause that follows interrupts the pollers.
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                changeButton.startAnimation(myFadeInAnimation);
                myFadeInAnimation.setDuration(600);

                prefsEditor = prefs.edit();
                prefsEditor.putInt("abc", 2);
                prefsEditor.commit();
                Intent intent = new Intent(metal.this, metalanalog.class);
                startActivity(intent);
                sensorManager.unregisterListener(metal.this);
                showFBInterstitial();

                finish();

            }

        });

        // Registered on every resume at game rate and removed in onPause, so readings arrive only
        // while the screen is in front. If no event arrives, x stays 0 and FF moves to metalnet.
        sensorManager = (SensorManager) super.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);

        if (sensorThread1Running == 0) {

            sensorThread1 = new Thread() {

                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {

                            Thread.sleep(100);
                            // elv is posted ten times a second, so the status text and vibration
                            // can trail a new reading by up to 100 ms.
                            sensorthread1handler.post(elvRunnable);

                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            sensorThread1.start();
            sensorThread1Running = 1;

        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Same teardown as onPause. The running flags skip the threads onPause already stopped,
        // and then the interstitial is destroyed.
        if (sensorThreadRunning == 1) {
            sensorThread.interrupt();
            sensorThreadRunning = 0;

        }
        if (sensorThread1Running == 1) {
            sensorThread1.interrupt();
            sensorThread1Running = 0;
        }
        sensorManager.unregisterListener(this);
        try {
            vibrator.cancel();
        } catch (Throwable e) {

        }
        finish();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, acts as the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (sensorThreadRunning == 1) {
            sensorThread.interrupt();
            sensorThreadRunning = 0;

        }
        if (sensorThread1Running == 1) {
            sensorThread1.interrupt();
            sensorThread1Running = 0;
        }
        sensorManager.unregisterListener(this);
        try {
            vibrator.cancel();
        } catch (Throwable e) {

        }
        super.onPause();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private volatile float maxd = 0;

    /**
     * Example: values -30, 20 and 10 become 30, 20 and 10, with a mean of 20, so average is 20.0.
     * Values 31, 20 and 10 give 20.33, which rounds to 20.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        x = event.values[0];
        y = event.values[1];
        z = event.values[2];

        if (x < 0) {
            x = x * -1;
        }
        if (y < 0) {
            y = y * -1;
        }
        if (z < 0) {
            z = z * -1;
        }

        // Math.round rounds to the nearest whole number, with ties going up: sums of 61 and 62
        // give 20 and 21.
        result = Math.round(((x) + (y) + (z)) / 3);

        if (result < 0) {
            average = result * -1;

        } else {
            average = result;
        }

        // maxd only grows and nothing resets it, so tvMax shows the highest average since this
        // activity was created.
        if (maxd < average) {
            maxd = average;
        }
        tvMax.setText("   " + String.valueOf(maxd));
        tvEM.setText(String.valueOf(average));


    }


    /**
     * Builds the interstitial with the fb_inter placement id. After the ad is dismissed, another
     * one is loaded so the next showFBInterstitial can display it. Load errors are ignored, which
     * leaves isAdLoaded false.
     */
    private void initFBInterstitial(Context cx) {
        interstitialAd = new InterstitialAd(this, cx.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFBInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    private void loadFBInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Does nothing unless an ad has finished loading, so the caller carries on without waiting.
     */
    public void showFBInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }

}
