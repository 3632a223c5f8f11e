/*
 * Estimates a distance from the tilt read on the accelerometer's Y axis while a camera preview is
 * shown. onSensorChanged stores the absolute Y value for the ticks and the signed value for a
 * direction check, and installs the start and stop listeners. A background thread started in
 * onResume posts tickTask to the UI handler every 600 ms. updateMeasurement first runs the
 * indicator countdown, then, while measuring is 1, maps the reading through a square-root formula
 * and a piecewise correction to feet and meters. Stop shows the last values written and clears the
 * running maximum; onPause tears everything down and finishes the activity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

import brasalia.allsmarttools.R;

public class typlengthaccel extends AppCompatActivity implements SensorEventListener {

    private CameraPreview2 cameraPreview;
    private SensorManager sensorManager;
    private TextView metersView, feetView, maxView, infoView;
    private ImageView firstIndicator, secondIndicator, thirdIndicator;
    private Button startButton, stopButton;
    private String cameraErrorMessage, calculatingText;
    private Thread sensorThread;
    private Handler uiHandler;
    private double lastMeters, lastFeet, squaredMagnitude, squaredExcess, estimatedFeet, estimatedMeters, absAxis;
    /**
     * Largest corrected estimate since the last stop; the number views update only when a tick
     * beats it.
     */
    private double maxFeet = 0;
    private int unitIndex = 0;
    private int countdownDone = 0;
    private int cameraUnavailable = 0;
    private int measuring = 0;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Absolute Y reading from the latest sensor event; each tick reads it.
     */
    private volatile double latestAbsAxis;
    private int countdownTicks = 0;
    /**
     * Signed Y reading; a tick records a new maximum only while it is positive.
     */
    private double axisY;
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            updateMeasurement();
        }
    };

    public void updateMeasurement() {
        // Hide the countdown indicators one by one, then show the start button
        if (countdownDone == 0) {
            countdownTicks++;
            if (countdownTicks > 1) thirdIndicator.setVisibility(ImageView.INVISIBLE);
            if (countdownTicks > 2) secondIndicator.setVisibility(ImageView.INVISIBLE);
            if (countdownTicks > 3) firstIndicator.setVisibility(ImageView.INVISIBLE);
            if (countdownTicks > 4) {
                countdownDone = 1;
                startButton.setVisibility(Button.VISIBLE);
                startButton.setEnabled(true);
            }
        }
        if (measuring == 1) {
            // Subtracts 16 from the squared reading; for example, 9 gives 81 - 16 = 65, whose root
            // is about 8.06.
            squaredMagnitude = latestAbsAxis * latestAbsAxis;
            squaredExcess = squaredMagnitude - 16;
            estimatedFeet = Math.sqrt(squaredExcess);
            // Readings below 4 make the excess negative, where sqrt gives NaN, so -1 is used; -1
            // then scales to -0.95 and reaches the "<1" branch below.
            if (squaredExcess < 0) {
                estimatedFeet = -1;
            }
            // Piecewise correction with factors from 0.95 below 7 up to 2 just under 8.5; 8.5 and
            // above pass unchanged. The 8.06 above falls in the 8 to 8.2 band: 8.06 × 1.6 ≈ 12.9.
            if (estimatedFeet < 7) {
                estimatedFeet = estimatedFeet * 0.95;
            } else if (estimatedFeet < 8) {
                estimatedFeet = estimatedFeet * 1.2;
            } else if (estimatedFeet < 8.2) {
                estimatedFeet = estimatedFeet * 1.6;
            } else if (estimatedFeet < 8.3) {
                estimatedFeet = estimatedFeet * 1.7;
            } else if (estimatedFeet < 8.4) {
                estimatedFeet = estimatedFeet * 1.8;
            } else if (estimatedFeet < 8.5) {
                estimatedFeet = estimatedFeet * 2;
            }
            // A value is written only when Y is positive and it exceeds maxFeet, so the display
            // holds the peak of the current run.
            if (axisY > 0 && estimatedFeet > maxFeet) {
                maxFeet = estimatedFeet;
                // Below 15 the value is rounded to two decimals and kept for stop; 12.8996 becomes
                // 12.9.
                if (estimatedFeet < 15) {
                    estimatedFeet = estimatedFeet * 100;
                    estimatedFeet = Math.round(estimatedFeet);
                    estimatedFeet = estimatedFeet / 100;
                    lastFeet = estimatedFeet;
                    feetView.setText(String.valueOf(estimatedFeet) + " ft");
                } else if (estimatedFeet > 10) {
                    feetView.setText(">15" + " ft");
                } else {
                    feetView.setText("<1" + " ft");
                }
                // Meters use 0.305 per foot: 12.9 × 0.305 = 3.9345, rounded to 3.93, which is
                // within 4.5 and so shown.
                estimatedMeters = estimatedFeet * 0.305;
                estimatedMeters = estimatedMeters * 100;
                estimatedMeters = Math.round(estimatedMeters);
                estimatedMeters = estimatedMeters / 100;
                if (estimatedMeters <= 4.5) {
                    lastMeters = estimatedMeters;
                    metersView.setText(String.valueOf(estimatedMeters) + " m");
                } else if (estimatedMeters > 3.5) {
                    metersView.setText(">4.5" + " m");
                } else {
                    metersView.setText("<1" + " m");
                }
            } else if (estimatedFeet >= 15) {
                feetView.setText(">15" + " ft");
                metersView.setText(">4.5" + " m");
            } else if (estimatedFeet < 2) {
                feetView.setText("<1" + " ft");
                metersView.setText("<1" + " m");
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
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.typlengthaccel);
        uiHandler = new Handler();
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        cameraErrorMessage = getString(R.string.camisusd);
        calculatingText = getString(R.string.calculating);
        cameraUnavailable = 0;
        startButton = (Button) findViewById(R.id.start);
        stopButton = (Button) findViewById(R.id.stop);
        metersView = (TextView) findViewById(R.id.tempinc);
        feetView = (TextView) findViewById(R.id.tempinft);
        maxView = (TextView) findViewById(R.id.max);
        infoView = (TextView) findViewById(R.id.info);
        firstIndicator = (ImageView) findViewById(R.id.lenhf);
        secondIndicator = (ImageView) findViewById(R.id.lenht);
        thirdIndicator = (ImageView) findViewById(R.id.lenho);
        // The start button stays hidden until the countdown reveals it.
        startButton.setVisibility(Button.INVISIBLE);
        stopButton.setEnabled(false);
        stopButton.setVisibility(Button.INVISIBLE);
        try {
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
        firstIndicator.bringToFront();
        secondIndicator.bringToFront();
        thirdIndicator.bringToFront();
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
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Without an accelerometer the indicators are hidden and no tick thread starts, so the
        // start button is never revealed.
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
    public void onSensorChanged(SensorEvent event) {
        axisY = event.values[1];
        // Only the Y axis is used, and the formula takes its magnitude: -9 and 9 both give 9.
        if (axisY < 0) {
            absAxis = axisY * -1;
        } else {
            absAxis = axisY;
        }
        latestAbsAxis = absAxis;
        // The listeners are installed again on every sensor event, so start and stop respond only
        // after the first event arrives.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoView.setVisibility(View.VISIBLE);
                metersView.setText(calculatingText);
                feetView.setText("");
                startButton.setEnabled(false);
                startButton.setVisibility(Button.INVISIBLE);
                stopButton.setEnabled(true);
                stopButton.setVisibility(Button.VISIBLE);
                // Start leaves maxFeet as it is; stop clears it, so each run after a stop starts
                // from 0.
                measuring = 1;
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoView.setVisibility(View.INVISIBLE);
                maxFeet = 0;
                // Shows the last numbers written inside the display range; ticks that only
                // produced range labels leave the earlier numbers.
                maxView.setText(String.valueOf(lastMeters) + " m" + "   " + String.valueOf(lastFeet) + " ft");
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showAdmobIntrestitial();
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
