/*
 * Turns the change in the averaged accelerometer reading into a distance, scaled by a reference
 * distance the user enters, while a camera preview is shown. onCreate binds the views and attaches
 * the camera preview. onResume wires the unit buttons, registers for accelerometer events and
 * starts a background thread that posts tickTask to the UI handler every 600 ms. onSensorChanged
 * stores the latest averaged reading and installs the start and stop listeners. Each tick runs
 * updateMeasurement, which first plays the indicator countdown and then, while measuring is 1,
 * recomputes the meters and feet shown. onPause unregisters, interrupts the thread, releases the
 * shared camera and finishes the activity.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

import brasalia.allsmarttools.R;

public class typlength extends AppCompatActivity implements SensorEventListener {

    private CameraPreview2 cameraPreview;
    private SensorManager sensorManager;
    private TextView metersView, feetView, maxView, infoView;
    private ImageView firstIndicator, secondIndicator, thirdIndicator;
    private Button metersButton, feetButton, startButton, stopButton;
    private EditText distanceInput;
    private String metersHint, feetHint, metersSetMessage, feetSetMessage, enterDistanceMessage, cameraErrorMessage, calculatingText;
    private Thread sensorThread;
    private Handler uiHandler;
    /**
     * The last nonzero distances shown; the stop button reports one of them, chosen by unitIndex.
     */
    private double lastMeters, lastFeet, meters, feet;
    private float currentReading, latestReading, baseReading, startReading, delta, scaledDelta, baseDistance, enteredDistance, axisX, axisY, axisZ;
    /**
     * Mean of the three axes from the latest sensor event; each tick reads it, and a start click
     * records it as the baseline.
     */
    private volatile float averageReading;
    /**
     * 0 means the distance field is read as meters and 1 as feet; the unit buttons set it.
     */
    private int unitIndex = 0;
    /**
     * Set to 1 once the countdown finishes, after which ticks skip the countdown block.
     */
    private int countdownDone = 0;
    private AlphaAnimation metersAnimation, feetAnimation;
    /**
     * 1 when opening or previewing the camera threw; it stops onPause from releasing a camera this
     * activity never held.
     */
    private int cameraUnavailable = 0;
    private float fullAlpha = 1;
    private float dimAlpha = 0.4f;
    /**
     * 1 from a start click until a stop click; only then do ticks update the distance views.
     */
    private int measuring = 0;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Counts ticks during the countdown; at 600 ms per tick the controls appear on the fifth tick,
     * about 3 s after the thread starts.
     */
    private int countdownTicks = 0;

    /**
     * Runs on the UI thread through uiHandler.post, so updateMeasurement can change views
     * directly.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            updateMeasurement();
        }
    };

    public void updateMeasurement() {
        // Hide the countdown indicators one by one, then enable the controls
        if (countdownDone == 0) {
            countdownTicks++;
            // Tick 2 hides the third indicator, tick 3 the second and tick 4 the first; tick 1
            // hides none.
            if (countdownTicks > 1) thirdIndicator.setVisibility(ImageView.INVISIBLE);
            if (countdownTicks > 2) secondIndicator.setVisibility(ImageView.INVISIBLE);
            if (countdownTicks > 3) firstIndicator.setVisibility(ImageView.INVISIBLE);
            // On tick 5 the controls appear; the meters button stays disabled because meters is
            // the default unit.
            if (countdownTicks > 4) {
                countdownDone = 1;
                startButton.setEnabled(true);
                startButton.setVisibility(Button.VISIBLE);
                feetButton.setEnabled(true);
                metersButton.setVisibility(Button.VISIBLE);
                feetButton.setVisibility(Button.VISIBLE);
                distanceInput.setHint(metersHint);
            }
        }

        if (measuring == 1) {
            currentReading = averageReading;
            latestReading = currentReading;
            // Difference from the baseline taken at start, scaled by the reference distance in
            // meters.
            delta = latestReading - baseReading;
            scaledDelta = delta * baseDistance;
            // Example: delta 0.5 with baseDistance 2 gives scaledDelta 1.0, times 1.6 is 1.6; that
            // value becomes feet, and meters is 1.6 / 3.28 ≈ 0.4878, rounded to 0.49.
            meters = scaledDelta * 1.6;
            feet = meters;
            meters = meters / 3.28;
            // Multiplying by 100, rounding and dividing again keeps two decimals.
            meters *= 100;
            meters = Math.round(meters);
            meters /= 100;
            // A negative result is shown as its magnitude; an exact 0 updates neither the text nor
            // lastMeters, so the previous value stays on screen.
            if (meters > 0) {
                metersView.setText(String.valueOf(meters) + "  m");
                lastMeters = meters;
            }
            if (meters < 0) {
                meters = meters * -1.0;
                metersView.setText(String.valueOf(meters) + "  m");
                lastMeters = meters;
            }
            // Feet get the same two-decimal rounding and sign handling as meters.
            feet *= 100;
            feet = Math.round(feet);
            feet /= 100;
            if (feet > 0) {
                feetView.setText(String.valueOf(feet) + " ft");
                lastFeet = feet;
            }
            if (feet < 0) {
                feet = feet * -1.0;
                feetView.setText(String.valueOf(feet) + " ft");
                lastFeet = feet;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Orientation ignores the sensor, so tilting the phone while measuring does not rotate the
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_typlength);
        uiHandler = new Handler();
        // The ad is created and loaded at once so it may be ready by the time back is pressed.
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        metersHint = getString(R.string.distinm);
        cameraErrorMessage = getString(R.string.camisusd);
        metersSetMessage = getString(R.string.entdistinm);
        feetHint = getString(R.string.distinft);
        feetSetMessage = getString(R.string.entdistinft);
        enterDistanceMessage = getString(R.string.plsentdist);
        calculatingText = getString(R.string.calculating);
        cameraUnavailable = 0;
        startButton = (Button) findViewById(R.id.start);
        stopButton = (Button) findViewById(R.id.stop);
        metersButton = (Button) findViewById(R.id.m);
        feetButton = (Button) findViewById(R.id.f);
        stopButton.setEnabled(false);
        stopButton.setVisibility(Button.INVISIBLE);
        metersView = (TextView) findViewById(R.id.tempinc);
        feetView = (TextView) findViewById(R.id.tempinft);
        infoView = (TextView) findViewById(R.id.info);
        maxView = (TextView) findViewById(R.id.max);
        distanceInput = (EditText) findViewById(R.id.jaya);
        // Meters is the default unit, so its button starts disabled and held at 40% opacity;
        // setFillAfter keeps that alpha after the animation ends.
        metersButton.setEnabled(false);
        metersAnimation = new AlphaAnimation(dimAlpha, dimAlpha);
        metersAnimation.setFillAfter(true);
        metersButton.startAnimation(metersAnimation);
        firstIndicator = (ImageView) findViewById(R.id.lenhf);
        firstIndicator.bringToFront();
        secondIndicator = (ImageView) findViewById(R.id.lenht);
        secondIndicator.bringToFront();
        thirdIndicator = (ImageView) findViewById(R.id.lenho);
        thirdIndicator.bringToFront();
        try {
            // The camera lives in the static Alltools.camera, shared with other screens; an
            // instance that is already open is reused.
            if (Alltools.camera == null) {
                Alltools.camera = Camera.open();
            }
            cameraPreview = new CameraPreview2(this, Alltools.camera);
            RelativeLayout preview = (RelativeLayout) findViewById(R.id.cam_preview);
            preview.addView(cameraPreview);
        } catch (RuntimeException ex) {
            Toast.makeText(getBaseContext(), cameraErrorMessage, Toast.LENGTH_LONG).show();
            cameraUnavailable = 1;
            Alltools.camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        finish();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // sensorManager is assigned in onResume, which always runs before onPause.
        sensorManager.unregisterListener(this);
        if (sensorThread != null) {
            sensorThread.interrupt();
        }
        // Released only if this activity's open succeeded; clearing the static lets the next
        // screen open it again.
        if (cameraUnavailable == 0 && Alltools.camera != null) {
            Alltools.camera.release();
            Alltools.camera = null;
        }
        // The activity finishes whenever it pauses, so each visit runs onCreate again with a fresh
        // countdown.
        finish();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Choosing meters disables and dims its own button and restores the feet button, so only
        // the other unit can be picked next.
        metersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metersButton.setEnabled(false);
                feetButton.setEnabled(true);
                metersAnimation = new AlphaAnimation(dimAlpha, dimAlpha);
                metersAnimation.setFillAfter(true);
                metersButton.startAnimation(metersAnimation);
                feetAnimation = new AlphaAnimation(fullAlpha, fullAlpha);
                feetAnimation.setFillAfter(true);
                feetButton.startAnimation(feetAnimation);
                distanceInput.setHint(metersHint);
                Toast.makeText(getBaseContext(), metersSetMessage, Toast.LENGTH_LONG).show();
                unitIndex = 0;
            }
        });
        // Mirror of the meters handler: feet becomes the input unit and the meters button is
        // enabled again.
        feetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feetButton.setEnabled(false);
                metersButton.setEnabled(true);
                feetAnimation = new AlphaAnimation(dimAlpha, dimAlpha);
                feetAnimation.setFillAfter(true);
                feetButton.startAnimation(feetAnimation);
                metersAnimation = new AlphaAnimation(fullAlpha, fullAlpha);
                metersAnimation.setFillAfter(true);
                metersButton.startAnimation(metersAnimation);
                distanceInput.setHint(feetHint);
                Toast.makeText(getBaseContext(), feetSetMessage, Toast.LENGTH_LONG).show();
                unitIndex = 1;
            }
        });
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Without an accelerometer the indicators are hidden and no tick thread starts, so
        // updateMeasurement never runs.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            firstIndicator.setVisibility(ImageView.INVISIBLE);
            secondIndicator.setVisibility(ImageView.INVISIBLE);
            thirdIndicator.setVisibility(ImageView.INVISIBLE);
        } else {
            // The null check stops a second thread from being created if onResume runs again.
            if (sensorThread == null) {
                // Posts a UI update every 600 ms until interrupted
                sensorThread = new Thread() {
                    @Override
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            try {
                                Thread.sleep(600);
                                uiHandler.post(tickTask);
                            } catch (InterruptedException e) {
                                // sleep clears the interrupt flag when it throws; setting it again
                                // ends the while loop.
                                Thread.currentThread().interrupt();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                sensorThread.start();
            }
        }
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showAdmobIntrestitial();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        axisX = event.values[0];
        axisY = event.values[1];
        axisZ = event.values[2];
        // Averages the three axes into one number; for example, values (0, 9, 3) give 4.
        averageReading = (axisX + axisY + axisZ) / 3;
        // The listeners are installed again on every sensor event, so start and stop respond only
        // after the first event arrives.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoView.setVisibility(View.VISIBLE);
                // measuring and the baseline are set before the distance is checked.
                measuring = 1;
                lastMeters = 0;
                lastFeet = 0;
                startReading = averageReading;
                baseReading = startReading;
                try {
                    String distTxt = distanceInput.getText().toString();
                    // An unparseable entry sets enteredDistance to 0.
                    enteredDistance = Float.valueOf(distTxt);
                    if (unitIndex == 1) {
                        // Entries in feet are multiplied by 0.3048; for example, 10 ft becomes
                        // 3.048.
                        enteredDistance = enteredDistance * 0.3048f;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    enteredDistance = 0;
                }
                baseDistance = enteredDistance;
                // A zero distance only shows a prompt; measuring stays 1, but each tick then
                // computes 0 and leaves the views unchanged.
                if (enteredDistance == 0) {
                    Toast.makeText(getBaseContext(), enterDistanceMessage, Toast.LENGTH_LONG).show();
                } else {
                    metersView.setText(calculatingText);
                    feetView.setText("");
                    startButton.setEnabled(false);
                    startButton.setVisibility(Button.INVISIBLE);
                    stopButton.setEnabled(true);
                    stopButton.setVisibility(Button.VISIBLE);
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoView.setVisibility(View.INVISIBLE);
                // The stored result is shown in the same unit that was chosen for the entered
                // distance.
                if (unitIndex == 1) {
                    maxView.setText(String.valueOf(lastFeet) + " ft");
                } else {
                    maxView.setText(String.valueOf(lastMeters) + " m");
                }
                metersView.setText("0.0 m");
                feetView.setText("0.0 ft");
                measuring = 0;
                startButton.setEnabled(true);
                startButton.setVisibility(Button.VISIBLE);
                stopButton.setEnabled(false);
                stopButton.setVisibility(Button.INVISIBLE);
            }
        });
    }

    /**
     * Sets up the Google interstitial; closing it starts a new load so a later back press can show
     * another ad.
     */
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showAdmobIntrestitial() {
        // Shown only after a load has finished; otherwise back just closes the screen.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
