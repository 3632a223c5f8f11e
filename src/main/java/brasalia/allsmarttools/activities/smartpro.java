/*
 * Shows a live camera preview behind a protractor image and reports the angle of a finger drag
 * around the image's center in degrees. onCreate opens the shared camera held in Alltools.camera,
 * or reuses it if it is already open. It also prepares and loads both interstitial ads, starts a
 * background thread that hides the swipe hint through the main-thread handler, and wires a button
 * that switches to a sensor-based protractor screen. onPause releases the camera, but only if
 * opening it succeeded, then interrupts the timer thread and finishes the activity, so this screen
 * never outlives a pause. Drags keep the last angle in PrevDegreees so each rotation animation
 * starts where the previous one ended.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import brasalia.allsmarttools.R;

public class smartpro extends AppCompatActivity implements View.OnTouchListener {

    private ImageView image, swipe;
    private float degrees, currentDegrees, centerX, centerY, y, x;
    private TextView text;
    private CameraPreview2 mCamPreview;
    private Button changeButton;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SensorManager smanager;
    /**
     * Message loaded from resources in onCreate and shown in a toast when the camera cannot be
     * opened.
     */
    private String Alert = "";
    /**
     * Set to 1 when opening or attaching the camera threw; onPause then skips releasing it.
     */
    private int fail = 0;
    private Thread timerThread;
    /**
     * Posted by the timer thread every 3 seconds so that updatetxtv, which changes a view, runs on
     * the handler's thread.
     */
    private Runnable updatetimer = new Runnable() {
        public void run() {
            updatetxtv();
        }
    };
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and runs
     * posted runnables there.
     */
    private Handler handler = new Handler();
    /**
     * Start angle of the next rotation animation; 0 until the first drag, then the angle reached
     * by the last one.
     */
    private float PrevDegreees = 0;

    private int tickCount = 0, swipeHidden = 0;

    /**
     * interstitial fullscreen ad
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.facebook.ads.InterstitialAd interstitialfb;

    /**
     * On the first tick tickCount goes 0 → 1, which meets the threshold, so the hint is hidden
     * about 3 seconds after start. Later ticks skip the increment because swipeHidden is 1, but
     * tickCount stays at 100, so each tick hides the hint again.
     */
    public void updatetxtv() {
        if (swipeHidden == 0) {
            tickCount = tickCount + 1;
        }
        if (tickCount >= 1) {
            swipeHidden = 1;
            tickCount = 100;
            swipe.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_smartpro);


        // Both ads are created before they are loaded; each load method does nothing while its ad
        // field is still null.
        initAdmobInterstitial(smartpro.this);
        initFBInterstitial(smartpro.this);
        loadAdmobInterstitial();
        loadFBInterstitial();


        Alert = (String) getResources().getString(R.string.camisusd);
        fail = 0;
        try {
            // Reuses a camera another screen left open, because opening it twice would throw.
            if (Alltools.camera == null)
                Alltools.camera = Camera.open();
            mCamPreview = new CameraPreview2(this, Alltools.camera);
            RelativeLayout preview = (RelativeLayout) findViewById(R.id.pgfdb);
            preview.addView(mCamPreview);


        } catch (RuntimeException e) {
            Toast.makeText(this.getBaseContext(),
                    Alert,
                    Toast.LENGTH_LONG).show();
            fail = 1;
            // Clears the shared reference so a later screen tries to open the camera again.
            Alltools.camera = null;


        }
        swipe = (ImageView) findViewById(R.id.swipe);
        changeButton = (Button) findViewById(R.id.cngtoanlg);
        prefs = getSharedPreferences("protractor", 0);
        smanager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The button is hidden only when neither a gravity sensor nor an accelerometer exists,
        // because both target screens need one of them.
        if (smanager.getDefaultSensor(Sensor.TYPE_GRAVITY) == null)
            if (smanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                changeButton.setEnabled(false);
                changeButton.setVisibility(View.INVISIBLE);
            }
        image = (ImageView) findViewById(R.id.image);
        image.bringToFront();
        image.setOnTouchListener(this);
        changeButton.bringToFront();
        text = (TextView) findViewById(R.id.text);
        if (timerThread == null) {
            timerThread = new Thread() {
                public void run() {
                    // The loop ends only through an interrupt; resetting the flag in the catch
                    // below makes this test fail on the next pass.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(3000);
                            handler.post(updatetimer);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            timerThread.start();
        }
        changeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores 2 under "abcde" in the "protractor" preferences before switching screens;
                // commit writes synchronously.
                prefsEditor = prefs.edit();
                prefsEditor.putInt("abcde", 2);
                prefsEditor.commit();
                // A gravity sensor selects protractor; otherwise the button is visible only
                // because an accelerometer exists, so protaccel is used.
                if (smanager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
                    startActivity(new Intent(smartpro.this, protractor.class));
                    showFBInterstitial();
                } else {
                    startActivity(new Intent(smartpro.this, protaccel.class));
                    showFBInterstitial();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        finish();
        if (interstitialfb != null) {
            interstitialfb.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Skips the release after a failed open, because the shared reference was already cleared.
        if (fail == 0) {
            if (Alltools.camera != null) {
                Alltools.camera.release();
                Alltools.camera = null;
            }
        }
        if (timerThread != null) {
            timerThread.interrupt();
        }
        // Finishing here means that coming back always builds a new activity, which opens the
        // camera again in onCreate.
        finish();
        super.onPause();
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent evt) {


        // Center in the image's own coordinates, matching evt.getX and getY; the int division
        // drops the half pixel, so a width of 301 gives 150.
        centerX = image.getWidth() / 2;
        centerY = image.getHeight() / 2;
        x = evt.getX();
        y = evt.getY();
        switch (evt.getAction()) {
            case MotionEvent.ACTION_MOVE:
                image.setVisibility(View.VISIBLE);
                // Angle measured clockwise from straight up: a touch right of center gives
                // atan2(+, 0) = 90, above gives 0, left gives -90, below gives ±180.
                degrees = (float) Math.toDegrees(Math.atan2(x - centerX, centerY - y));
                currentDegrees = degrees;
                RotateAnimation rotateAnimation = new RotateAnimation(
                        PrevDegreees, currentDegrees, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // Keeps the image at the end angle after the animation instead of snapping back to
                // 0.
                rotateAnimation.setFillAfter(true);
                image.startAnimation(rotateAnimation);
                PrevDegreees = currentDegrees;
                // Rounds to whole degrees and maps negatives into 0–360, so -90 becomes 270, shown
                // as "270.0°" because degrees is a float.
                degrees = Math.round(currentDegrees);
                if (degrees < 0)
                    degrees = 360 + degrees;

                text.setText(String.valueOf(degrees) + "\u00b0");
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Returning true for every event, ACTION_DOWN included, is what keeps the MOVE events
        // coming to this listener.
        return true;
    }


    /**
     * goes back and shows the admob interstitial ad if it is loaded
     */
    @Override
    public void onBackPressed() {
        // The activity finishes first, then the Admob ad shows if one is already loaded; otherwise
        // nothing appears.
        super.onBackPressed();
        showAdmobIntrestitial();
    }


    /**
     * init admob interstitial ad
     *
     * @param context
     */
    private void initAdmobInterstitial(Context context) {
        // init admob interstitial
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        // set ad unit id
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        // Reloading on close means the next back press can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();// load admob interstitial again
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


    /**
     * load interstiyial ad of admob
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * ad.show show method  of admob interstitial ad
     */
    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * @param context init interstitial Ad of facebook
     */
    private void initFBInterstitial(Context context) {
        // Uses the activity itself rather than the passed context to build the Facebook ad.
        interstitialfb = new InterstitialAd(smartpro.this, context.getResources().getString(R.string.fb_inter));
        interstitialfb.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Loads the next ad after dismissal so a later button press can show one.
                loadFBInterstitial();

                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    /**
     * load facebook  interstitial ad
     */
    private void loadFBInterstitial() {
        if (interstitialfb != null) {
            interstitialfb.loadAd();
        }
    }


    /**
     * shows the facebook full screen ad
     * once it is loaded
     */
    public void showFBInterstitial() {
        // Does nothing if the ad is not loaded yet, so the screen switch then happens without an
        // ad.
        if (interstitialfb != null && interstitialfb.isAdLoaded())
            interstitialfb.show();
    }
}
