/*
 * Shows heart-rate sensor readings as a number and a progress bar after a timed intro. When a
 * heart-rate sensor exists, onResume turns on the camera torch through the shared Alltools.camera.
 * It then starts a background thread that posts advanceAnimation to the UI thread every 50 ms, and
 * registers for sensor events. onSensorChanged ignores readings until advanceAnimation sets stage
 * to 112 and stops the thread. onPause turns the torch off, releases the camera, stops the thread
 * and finishes the activity. An interstitial ad is requested at creation, shown after Back, and
 * requested again whenever it is closed.
 */
package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import brasalia.allsmarttools.R;

public class heart extends AppCompatActivity implements SensorEventListener {
    private TextView valueText;
    private ImageView heartImage;
    private ProgressBar progressBar;
    private int roundedValue;
    private int targetProgress;
    private int animateStep;
    private float sensorValue;
    private int progressValue;
    private int pendingTicks = 0;
    private boolean flashOn = false;
    private InterstitialAd mInterstitialAd;
    private Runnable tickRunnable = new Runnable() {
        public void run() {
            advanceAnimation();
        }
    };
    /**
     * Created along with the activity on the main thread, so runnables posted from tickerThread
     * run on the UI thread, where views can be changed.
     */
    private Handler uiHandler = new Handler();
    private int elapsedTicks = 0;
    /**
     * Set to 1 while tickerThread runs. onResume checks it so that it never starts a second
     * thread.
     */
    private int threadRunning = 0;
    private int risingSteps = 0;
    private int peakReached = 0;
    private SensorManager sensorManager;
    /**
     * 1 during the intro and 112 once live readings are shown.
     */
    private int stage = 1;
    private Thread tickerThread;
    private String errorMessage;

    public void advanceAnimation() {
        // stage 112 marks the end of the intro animation; live readings take over
        if (stage != 112) {
            elapsedTicks += 1;
        }
        // Trace from the start: risingSteps and peakReached are both 0. The first tick past 120,
        // about 6 s at 50 ms per tick, therefore takes the else branch and drops risingSteps to
        // -1. Because -1 is below 2, the else branch sets animateStep 2, targetProgress 1 and
        // stage 112 in that same tick.
        if (elapsedTicks > 120) {
            heartImage.setVisibility(View.INVISIBLE);
            if (risingSteps < peakReached) {
                animateStep = 1;
                risingSteps += 1;
                targetProgress = risingSteps;
            } else {
                risingSteps -= 1;
                targetProgress = risingSteps;
                peakReached = 1;
                animateStep = 1;
                if (risingSteps < 2) {
                    animateStep = 2;
                    targetProgress = 1;
                    stage = 112;
                }
            }
        }
        // In that trace, animateStep is 0 before tick 121 and 2 from then on, so this block starts
        // no animation there. When it does run, it animates the bar from progressValue and records
        // the target as the next starting point.
        if (Build.VERSION.SDK_INT > 14 && animateStep == 1) {
            ObjectAnimator anim = ObjectAnimator.ofInt( progressBar, "progress", new int[]{progressValue, targetProgress});
            anim.setInterpolator( new DecelerateInterpolator());
            anim.start();
            progressValue = targetProgress;
        }
        // Ends the 50 ms posts. Setting threadRunning to 0 lets onPause skip a second interrupt.
        if (stage == 112) {
            threadRunning = 0;
            tickerThread.interrupt();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView( R.layout.activity_heart);
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        errorMessage = getString(R.string.smwntwrong);
        valueText = (TextView) findViewById( R.id.emfind);
        heartImage = (ImageView) findViewById( R.id.heroff);
        progressBar = (ProgressBar) findViewById( R.id.probar);
    }

    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected( item);
    }

    protected void onPause() {
        sensorManager.unregisterListener( this);
        // The torch is switched off only if onResume turned it on, before the shared camera is
        // released below.
        if (flashOn) {
            Camera.Parameters param = Alltools.camera.getParameters();
            param.setFlashMode( Camera.Parameters.FLASH_MODE_OFF);
            Alltools.camera.setParameters( param);
            Alltools.camera.stopPreview();
            flashOn = false;
        }
        try {
            // Releasing and nulling the shared Alltools.camera means any later user has to open it
            // again, as onResume does when it finds null.
            if (Alltools.camera != null) {
                Alltools.camera.release();
                Alltools.camera = null;
            }
        } catch (RuntimeException e) {
            // camera release failures are ignored
        }
        if (threadRunning == 1) {
            tickerThread.interrupt();
            threadRunning = 0;
        }
        // Finishing here closes the screen whenever it leaves the foreground.
        finish();
        super.onPause();
    }

    protected void onResume() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Without a heart-rate sensor the torch stays off, but the ticker thread and the listener
        // registration below still run.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE) != null) {
            try {
                if (Alltools.camera == null) {
                    Alltools.camera = Camera.open();
                }
                if (!flashOn) {
                    Camera.Parameters param = Alltools.camera.getParameters();
                    param.setFlashMode( Camera.Parameters.FLASH_MODE_TORCH);
                    Alltools.camera.setParameters( param);
                    Alltools.camera.startPreview();
                    flashOn = true;
                }
            } catch (RuntimeException e) {
                Toast.makeText( getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
        if (threadRunning == 0) {
            // Posts tickRunnable every 50 ms. An interrupt ends the loop either at the while test
            // or, during sleep, through InterruptedException, which restores the flag and returns.
            // Any other exception is ignored and the loop continues.
            tickerThread = new Thread() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep( 50);
                            uiHandler.post( tickRunnable);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        } catch (Exception e2) {
                        }
                    }
                }
            };
            tickerThread.start();
            threadRunning = 1;
        }
        sensorManager.registerListener( this, sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE), SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    public void onSensorChanged(SensorEvent event) {
        sensorValue = event.values[0];
        roundedValue = Math.round(sensorValue);
        // Readings that arrive before the intro ends are stored but neither shown nor plotted.
        if (stage == 112) {
            // A reading of 0 leaves the text unchanged, and negative readings are shown as their
            // magnitude.
            if (roundedValue > 0) {
                valueText.setText( String.valueOf( roundedValue));
            }
            if (roundedValue < 0) {
                roundedValue *= -1;
                valueText.setText( String.valueOf( roundedValue));
            }
            // Integer math: 72 becomes 7 and then 49, 79 also gives 49, and readings under 10 give
            // 0.
            roundedValue /= 10;
            roundedValue *= 7;
            targetProgress = roundedValue;
            if (Build.VERSION.SDK_INT > 14) {
                ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", new int[]{progressValue, targetProgress});
                anim.setInterpolator(new DecelerateInterpolator());
                anim.start();
                progressValue = targetProgress;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The interstitial is then shown only if one has
        // finished loading; otherwise nothing more happens.
        super.onBackPressed();
        showAdmobIntrestitial();
    }

    /**
     * The ad unit id comes from resources. The only added listener behavior is requesting a fresh
     * ad after one closes, so another is ready for the next Back press; the other overrides just
     * call super.
     */
    private void initAdmobInterstitial(final Context mContext) {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.admob_inter));
        final AdListener adListener = new AdListener() {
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
        };
        mInterstitialAd.setAdListener(adListener);
    }

    private void loadAdmobInterstitial() {
        // Does nothing until initAdmobInterstitial has created the ad object.
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showAdmobIntrestitial() {
        // Skips showing while the requested ad has not finished loading.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

}
