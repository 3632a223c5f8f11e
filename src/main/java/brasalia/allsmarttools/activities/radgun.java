/*
 * Estimates a speed from the change in the accelerometer's x-axis reading, scaled by a distance
 * the user enters in metres or feet, and shows it over a live camera preview with a running
 * maximum. onCreate binds the views, opens or reuses the camera and prepares both interstitial
 * ads. onResume wires the buttons, registers the accelerometer and starts a thread that posts
 * tickRunnable every 600 ms. Each tick runs updateSpeed, which plays a five-tick countdown and
 * then, while measuring is 1, converts the latest sensorValue to Kmph and Mph. onPause stops all
 * of this, releases the camera and finishes the activity.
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class radgun extends AppCompatActivity implements SensorEventListener {

    private EditText distanceInput;
    private ImageView startIndicator;
    private ImageView middleIndicator;
    private ImageView endIndicator;
    private Button startButton;
    private Button stopButton;
    private Button meterButton;
    private Button feetButton;
    private TextView infoText;
    private TextView speedKmphText;
    private TextView speedMphText;
    private TextView maxSpeedText;
    /**
     * 0 selects metres and 1 selects feet; the start handler converts a feet entry to metres.
     */
    private int unitMode = 0;
    private AlphaAnimation meterButtonAnimation;
    private AlphaAnimation feetButtonAnimation;
    /**
     * Latest x-axis value from onSensorChanged, read by updateSpeed; it is volatile so the write
     * is visible to the read whichever thread each runs on.
     */
    private volatile float sensorValue;
    private float currentSensorValue;
    private float previousSensorValue;
    private float valueDelta;
    private float speedKmph;
    private float speedMph;
    /**
     * Copy of targetDistance, used as the distance multiplier in the speed formula.
     */
    private volatile float distanceFactor;
    private SensorManager sensorManager;
    private Thread timerThread;
    /**
     * Set to 1 once the countdown in updateSpeed has run five ticks, after which the countdown
     * branch is skipped.
     */
    private int countdownDone = 0;
    private int countdownTicks = 0;
    /**
     * Counts the first ticks after start; readings are shown only once it has reached 2.
     */
    private int sampleCount = 0;
    /**
     * 1 when the camera could not be opened, which tells onPause there is nothing to release.
     */
    private int cameraUnavailable = 0;
    private float targetDistance = 0.0f;
    /**
     * Highest rounded speeds seen since the last start or stop, shown in maxSpeedText.
     */
    private AtomicInteger maxKmph = new AtomicInteger(0);
    private AtomicInteger maxMph = new AtomicInteger(0);
    private CameraPreview2 cameraPreview;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Alpha values held by the fill-after animations: 1.0 for the unit button that can be picked,
     * 0.4 for the one already in use.
     */
    private float enabledAlpha = 1.0f;
    private float disabledAlpha = 0.4f;
    /**
     * 1 between a start with a non-zero distance and the next stop; updateSpeed only samples while
     * it is 1.
     */
    private int measuring = 0;
    private String metersHint;
    private String cameraErrorMessage;
    private String metersEntryMessage;
    private String feetHint;
    private String feetEntryMessage;
    private String missingDistanceMessage;
    /**
     * Created with the activity on the main thread, so runnables posted from timerThread run there
     * and may touch views.
     */
    private Handler handler = new Handler();

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateSpeed();
        }
    };

    /**
     * Called on each 600 ms tick. The countdown steps are cumulative: tick 2 hides startIndicator,
     * tick 3 the middle one, tick 4 the end one, and tick 5 (about 3 s after the thread starts)
     * marks it done and shows the start, metre and feet buttons with the metre hint.
     */
    public void updateSpeed() {
        if (countdownDone == 0) {
            countdownTicks++;
            if (countdownTicks > 1) {
                startIndicator.setVisibility(View.INVISIBLE);
            }
            if (countdownTicks > 2) {
                middleIndicator.setVisibility(View.INVISIBLE);
            }
            if (countdownTicks > 3) {
                endIndicator.setVisibility(View.INVISIBLE);
            }
            if (countdownTicks > 4) {
                countdownDone = 1;
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                feetButton.setEnabled(true);
                meterButton.setVisibility(View.VISIBLE);
                feetButton.setVisibility(View.VISIBLE);
                distanceInput.setHint(metersHint);
            }
        }
        if (measuring == 1) {
            currentSensorValue = sensorValue;
            // Speed comes from the absolute change in the x-axis reading between two ticks, not
            // from the reading itself.
            valueDelta = currentSensorValue - previousSensorValue;
            if (valueDelta < 0) {
                valueDelta = valueDelta * (-1);
            }
            // The constant factors reduce to 1.44 × delta × distance: a delta of 0.5 with 10 m
            // gives 0.5 × 3.6 × 2 × 10 × 0.2 = 7.2 Kmph.
            speedKmph = ((float) valueDelta) * 3.6f * 2.0f * distanceFactor * 0.2f;
            // Multiplying by 100, rounding and dividing keeps two decimals, e.g. 7.234 becomes
            // 723.4, then 723, then 7.23.
            speedKmph = speedKmph * 100;
            speedKmph = Math.round(speedKmph);
            speedKmph = speedKmph / 100;
            // Mph is derived from the already rounded Kmph: 7.2 × 0.6213 = 4.473, which rounds to
            // 4.47.
            speedMph = (float) speedKmph * 0.6213f;
            speedMph = speedMph * 100;
            speedMph = Math.round(speedMph);
            speedMph = speedMph / 100;
            // The first two ticks after start only store previousSensorValue, so the first speed
            // shown compares two readings both taken while measuring.
            if (sampleCount > 1) {
                speedKmphText.setText("" + speedKmph + "" + "\n Kmph");
                speedMphText.setText("" + speedMph + "" + "\n Mph  ");
                // Both maxima are replaced together when either rounded speed is higher, so the
                // shown pair comes from one tick; the check uses whole numbers, so 7.2 after a
                // maximum of 7 changes nothing.
                if ((maxKmph.get() < Math.round(speedKmph)) || (maxMph.get() < Math.round(speedMph))) {
                    maxKmph.set(Math.round(speedKmph));
                    maxMph.set(Math.round(speedMph));
                    maxSpeedText.setText("" + maxKmph.get() + "" + " Kmph  " + "\n" + maxMph.get() + "" + " Mph  ");
                }
            } else {
                sampleCount++;
            }
            // Saved on every measuring tick, including the two skipped ones, so each delta spans
            // exactly one tick.
            previousSensorValue = currentSensorValue;
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_radgun);
        // Both interstitials are created and requested up front; the Facebook one is shown on
        // start and the AdMob one on back.
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        initFBInterstitial(this);
        loadFBInterstitial();
        metersHint = getString(R.string.distinm);
        cameraErrorMessage = getString(R.string.camisusd);
        metersEntryMessage = getString(R.string.entdistinm);
        feetHint = getString(R.string.distinft);
        feetEntryMessage = getString(R.string.entdistinft);
        missingDistanceMessage = getString(R.string.plsentdist);
        cameraUnavailable = 0;
        startButton = (Button) findViewById(R.id.start);
        stopButton = (Button) findViewById(R.id.stop);
        meterButton = (Button) findViewById(R.id.m);
        feetButton = (Button) findViewById(R.id.f);
        stopButton.setEnabled(false);
        stopButton.setVisibility(View.INVISIBLE);
        speedKmphText = (TextView) findViewById(R.id.tempinc);
        speedMphText = (TextView) findViewById(R.id.tempinft);
        infoText = (TextView) findViewById(R.id.info);
        maxSpeedText = (TextView) findViewById(R.id.max);
        distanceInput = (EditText) findViewById(R.id.jaya);
        meterButton.setEnabled(false);
        // Metres is the default unit, so the metre button starts disabled; the zero-length
        // AlphaAnimation with fill-after keeps its 0.4 alpha applied.
        meterButtonAnimation = new AlphaAnimation(disabledAlpha, disabledAlpha);
        meterButtonAnimation.setFillAfter(true);
        meterButton.startAnimation(meterButtonAnimation);
        endIndicator = (ImageView) findViewById(R.id.lenhf);
        endIndicator.bringToFront();
        middleIndicator = (ImageView) findViewById(R.id.lenht);
        middleIndicator.bringToFront();
        startIndicator = (ImageView) findViewById(R.id.lenho);
        try {
            // The camera is kept in the static Alltools.camera; an already open one is reused and
            // Camera.open is called only when it is null.
            if (Alltools.camera == null) {
                Alltools.camera = Camera.open();
            }
            cameraPreview = new CameraPreview2(this,  Alltools.camera);
            ((RelativeLayout) findViewById(R.id.cam_preview)).addView(cameraPreview);
        } catch (RuntimeException Err1) {// failed to connect to camera service
            Toast.makeText(getBaseContext(), cameraErrorMessage, Toast.LENGTH_LONG).show();
            // Marks the failure for onPause and clears the shared field so the next onCreate tries
            // Camera.open again.
            cameraUnavailable = 1;
            Alltools.camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Sensor callbacks and the tick thread are stopped before the camera is released.
        sensorManager.unregisterListener(this);
        if (timerThread != null) {
            timerThread.interrupt();
        }
        // Releasing and nulling the shared camera lets the next onCreate open it afresh; this is
        // skipped when opening failed.
        if ((cameraUnavailable == 0) && (Alltools.camera != null)) {
            Alltools.camera.release();
            Alltools.camera = null;
        }
        // The activity finishes whenever it leaves the foreground, so returning to it starts again
        // from onCreate.
        finish();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Click handlers are attached here rather than in onCreate; each call replaces the earlier
        // listeners.
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                infoText.setVisibility(View.VISIBLE);
                try {
                    // If parsing fails, targetDistance becomes 0, which shows the missing-distance
                    // toast.
                    targetDistance = new Float(Float.valueOf(distanceInput.getText().toString()));
                    if (unitMode == 1) {
                        // A feet entry is multiplied by 0.3048, e.g. 30 ft becomes 9.14.
                        targetDistance = 0.3048f * targetDistance;
                    }
                } catch (NumberFormatException Err1) {
                    targetDistance = 0.0f;
                }
                // A negative entry such as -10 becomes 10, so only a zero distance is rejected
                // below.
                if (targetDistance < 0) {
                    targetDistance = targetDistance * (-1.0f);
                }
                distanceFactor = targetDistance;
                if (targetDistance == 0.0f) {
                    Toast.makeText(getBaseContext(), missingDistanceMessage, Toast.LENGTH_LONG).show();
                } else {
                    // Turning measuring on lets the next ticks sample; the readouts show cal..
                    // until the third tick prints a speed.
                    measuring = 1;
                    speedKmphText.setText("cal..");
                    speedMphText.setText("cal..");
                    startButton.setEnabled(false);
                    startButton.setVisibility(View.INVISIBLE);
                    stopButton.setEnabled(true);
                    stopButton.setVisibility(View.VISIBLE);
                    showFBInterstitial();
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                infoText.setVisibility(View.INVISIBLE);
                // Resetting sampleCount and the maxima makes the next start skip two ticks again
                // and track a fresh maximum.
                measuring = 0;
                sampleCount = 0;
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                stopButton.setEnabled(false);
                stopButton.setVisibility(View.INVISIBLE);
                maxKmph.set(0);
                maxMph.set(0);
            }
        });
        meterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                meterButton.setEnabled(false);
                feetButton.setEnabled(true);
                meterButtonAnimation = new AlphaAnimation(disabledAlpha, disabledAlpha);
                meterButtonAnimation.setFillAfter(true);
                meterButton.startAnimation(meterButtonAnimation);
                feetButtonAnimation = new AlphaAnimation(enabledAlpha, enabledAlpha);
                feetButtonAnimation.setFillAfter(true);
                feetButton.startAnimation(feetButtonAnimation);
                distanceInput.setHint(metersHint);
                Toast.makeText(getBaseContext(), metersEntryMessage, Toast.LENGTH_LONG).show();
                // Only the stored mode changes here; a distance already applied by start keeps its
                // unit until start is pressed again.
                unitMode = 0;
            }
        });
        feetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                feetButton.setEnabled(false);
                meterButton.setEnabled(true);
                feetButtonAnimation = new AlphaAnimation(disabledAlpha, disabledAlpha);
                feetButtonAnimation.setFillAfter(true);
                feetButton.startAnimation(feetButtonAnimation);
                meterButtonAnimation = new AlphaAnimation(enabledAlpha, enabledAlpha);
                meterButtonAnimation.setFillAfter(true);
                meterButton.startAnimation(meterButtonAnimation);
                distanceInput.setHint(feetHint);
                Toast.makeText(getBaseContext(), feetEntryMessage, Toast.LENGTH_LONG).show();
                unitMode = 1;
            }
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) { // no accelerometer present on this phone
            // Without an accelerometer the indicators are hidden and no timer is started, so
            // updateSpeed never runs and its countdown does not reveal the controls.
            endIndicator.setVisibility(View.INVISIBLE);
            middleIndicator.setVisibility(View.INVISIBLE);
            startIndicator.setVisibility(View.INVISIBLE);
        } else if (timerThread == null) {
            timerThread = new Thread() {
                public void run() {
                    // The loop ends only once the thread is interrupted; each pass waits 600 ms
                    // and posts one tick to the main thread.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(600);
                            handler.post(tickRunnable);
                        } catch (InterruptedException e) {
                            // sleep clears the interrupt flag when it throws, so the flag is set
                            // again here to end the loop; onPause triggers this through
                            // interrupt().
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            // no action
                        }
                    }
                }
            };
            timerThread.start();
        }
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    public void onSensorChanged(SensorEvent event) {
        // Only the x-axis component of the accelerometer event is kept.
        sensorValue = event.values[0];
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The AdMob interstitial is shown only if one has finished loading; otherwise back simply
        // leaves.
        showAdmobIntrestitial();
    }

    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        // A new ad is requested each time one is closed, so a later back press can show another
        // once it has loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void initFBInterstitial(Context context) {
        interstitialAd = new com.facebook.ads.InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        // The ad is reloaded after each dismissal so a later start can show another; errors and
        // other events are ignored.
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
     * Called on each accepted start; nothing is shown while no ad has loaded.
     */
    public void showFBInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
