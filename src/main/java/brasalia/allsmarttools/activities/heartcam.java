/*
 * Estimates a heart rate from a fingertip held over the lit camera. onResume opens the shared
 * Alltools.camera, turns on the torch when the device has a flash and registers previewCallback,
 * which stores the red, green and blue of each frame's centre pixel in fields. A background thread
 * posts frameRunnable every 30 ms, and updateHeartRate reads those fields: first a waiting phase,
 * then it counts colour changes over samples to derive, show and animate a rate. onPause turns the
 * torch off, releases the camera and finishes the activity, so each visit starts from the initial
 * field values.
 */
package brasalia.allsmarttools.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;

import brasalia.allsmarttools.R;

public class heartcam extends AppCompatActivity {

    /**
     * Set to 1 once onPause has released the shared camera and cleared to 0 by onResume; onPause
     * only releases while it is 0.
     */
    public static int cameraReleased = 0;

    private RelativeLayout previewContainer;
    private CameraPreview3 previewView;
    private Bitmap previewBitmap;
    private TextView heartRateText;
    private TextView fingerHintText;
    private TextView fingerHintTextTwo;
    private TextView placeFingerText;
    private ImageView heroOffImage;
    private Boolean hasFlash;
    private PackageManager packageManager;
    private ProgressBar progressBar;

    /**
     * Makes the place-finger toast appear once per run of frames without a finger; it is cleared
     * after each completed rate calculation.
     */
    private int warningShown = 0;
    private int previewWidth;
    private int previewHeight;
    private int centerX;
    private int centerY;
    private int pixelColor;
    /**
     * The three colour fields below are written by previewCallback and read by updateHeartRate;
     * they keep their last values when a frame fails to decode.
     */
    private int redValue;
    private int greenValue;
    private int blueValue;
    /**
     * Previous blue and red values, compared with the current frame to decide whether the colour
     * changed.
     */
    private int lastRed = 0;
    private int lastBlue = 0;
    private Boolean flashOn = false;
    private int frameCounter = 0;
    private Thread animationThread;
    /**
     * 0 while animationThread is running, 1 before it starts or once onPause has interrupted it.
     */
    private int animationState = 1;
    private ObjectAnimator progressAnimator;
    /**
     * Both start at 0, so updateHeartRate's else branch runs on the first tick after the wait and
     * ends the intro at once.
     */
    private int progressLevel = 0;
    private int levelLimit = 0;
    private int progressTarget = 0;
    /**
     * 1 during the intro wait and 112 once measuring starts; nothing resets it to 1.
     */
    private int phase = 1;
    private ByteArrayOutputStream jpegStream;
    private BitmapFactory.Options decodeOptions;
    private YuvImage yuvImage;
    private int cameraError = 0;
    private int heartRate = 0;
    /**
     * Number of frames whose colour differed from the previous one since the last reset.
     */
    private int changeCount;
    private int lastHeartRate = 0;
    private int toastShown = 0;
    /**
     * Number of finger-present frames since the last reset.
     */
    private int sampleCount;
    private float rawValue;
    private float scaledValue;
    private String calculatingMessage;
    private String holdStillMessage;
    private String shakeWarningMessage;
    private String placeFingerMessage;
    private String noCameraMessage;
    /**
     * Progress value the last animation ended on, used as the start of the next one.
     */
    private int lastProgress;

    private RelativeLayout topLayout;

    private int cameraAlreadyOpen = 1;

    /**
     * Runs updateHeartRate on the handler's thread each time animationThread posts it.
     */
    private Runnable frameRunnable = new Runnable() {
        public void run() {
            heartcam.this.updateHeartRate();
        }
    };

    /**
     * Created while the activity is constructed, so posted runnables run on the main thread, where
     * views may be touched.
     */
    private Handler handler = new Handler();

    /**
     * Called once per tick; it owns all counters and only reads the colour fields written by
     * previewCallback.
     */
    public void updateHeartRate() {
        // intro animation runs until the measuring phase (112) starts
        if (phase != 112) {
            frameCounter++;
            // 162 ticks of 30 ms is roughly 4.9 s of waiting before anything besides the counter
            // changes.
            if (frameCounter > 162) {
                heroOffImage.setVisibility(View.INVISIBLE);
                // Traced from the initial values: 0 < 0 is false, so progressLevel becomes -1,
                // which is below 3, so progressTarget becomes 1 and phase becomes 112 on tick 163.
                if (progressLevel < levelLimit) {
                    progressLevel++;
                    progressTarget = progressLevel;
                } else {
                    progressLevel--;
                    progressTarget = progressLevel;
                    levelLimit = 1;
                    if (progressLevel < 3) {
                        progressTarget = 1;
                        phase = 112;
                    }
                }
                // A finger over the torch is taken to be a pixel with red at least 160, green at
                // most 30 and blue at most 70; anything else counts as no finger.
                if (redValue < 160 || greenValue > 30 || blueValue > 70) {
                    placeFingerText.setVisibility(View.VISIBLE);
                    fingerHintText.setVisibility(View.INVISIBLE);
                    fingerHintTextTwo.setVisibility(View.INVISIBLE);
                }
            }
        } else if (redValue < 160 || greenValue > 30 || blueValue > 70) {
            // centre pixel is not the red of a finger lit by the flash
            if (warningShown == 0) {
                Toast.makeText(getBaseContext(), placeFingerMessage, Toast.LENGTH_SHORT).show();
                warningShown = 1;
            }
            placeFingerText.setVisibility(View.VISIBLE);
            fingerHintText.setVisibility(View.INVISIBLE);
            fingerHintTextTwo.setVisibility(View.INVISIBLE);
            // Clearing every accumulator makes the next count start from zero once the finger is
            // back.
            sampleCount = 0;
            changeCount = 0;
            rawValue = 0;
            scaledValue = 0;
            lastBlue = 0;
            lastRed = 0;
        } else {
            sampleCount++;
            // Blue is checked first and red only when blue is unchanged, so a frame adds at most
            // one to changeCount.
            if (lastBlue != blueValue) {
                changeCount++;
                lastBlue = blueValue;
            } else if (lastRed != redValue) {
                changeCount++;
                lastRed = redValue;
            }
            // Worked example: 10 changes over 333 samples gives 1998 / 333 = 6.0, times 10 = 60,
            // shown as 60; 10 changes over 100 samples gives 199.8, rounded to 200, which the
            // branches below reduce.
            if (changeCount > 9) {
                rawValue = 1998.0f / (float) sampleCount;
                scaledValue = rawValue * changeCount;
                heartRate = Math.round(scaledValue);
                // Results below 40 are rejected with a hold-still toast and the last accepted rate
                // is kept.
                if (heartRate < 40) {
                    if (toastShown == 0) {
                        Toast.makeText(getBaseContext(), holdStillMessage, Toast.LENGTH_SHORT).show();
                        toastShown = 1;
                    }
                    heartRate = lastHeartRate;
                } else if (heartRate < 100) {
                    heartRateText.setText(String.valueOf(heartRate));
                    lastHeartRate = heartRate;
                    toastShown = 0;
                } else if (heartRate < 150) {
                    // For example 130 / 1.6 = 81.25, rounded to 81.
                    heartRate = Math.round(heartRate / 1.6f);
                    heartRateText.setText(String.valueOf(heartRate));
                    lastHeartRate = heartRate;
                    toastShown = 0;
                } else if (heartRate < 200) {
                    // Integer division, so 171 becomes 85.
                    heartRate /= 2;
                    heartRateText.setText(String.valueOf(heartRate));
                    lastHeartRate = heartRate;
                    toastShown = 0;
                } else if (heartRate < 250) {
                    // 200 from the second example above becomes 66 by integer division.
                    heartRate /= 3;
                    heartRateText.setText(String.valueOf(heartRate));
                    lastHeartRate = heartRate;
                    toastShown = 0;
                } else if (heartRate < 300) {
                    // For example 280 / 3.65 = 76.7, rounded to 77.
                    heartRate = Math.round(heartRate / 3.65f);
                    heartRateText.setText(String.valueOf(heartRate));
                    lastHeartRate = heartRate;
                    toastShown = 0;
                } else {
                    // Results of 300 or more are rejected with a shake warning and the last
                    // accepted rate is kept.
                    if (toastShown == 0) {
                        Toast.makeText(getBaseContext(), shakeWarningMessage, Toast.LENGTH_SHORT).show();
                        toastShown = 1;
                    }
                    heartRate = lastHeartRate;
                }
                // Counters restart after every calculation, but lastRed and lastBlue keep their
                // values for the next comparison.
                sampleCount = 0;
                changeCount = 0;
                warningShown = 0;
            }
            placeFingerText.setVisibility(View.INVISIBLE);
            fingerHintText.setVisibility(View.VISIBLE);
            fingerHintTextTwo.setVisibility(View.VISIBLE);
            if (heartRate != 0) {
                // Integer division happens first, so a rate of 72 gives 7 * 7 = 49.
                progressTarget = heartRate / 10;
                progressTarget *= 7;
            }
        }
        // On API 14 and below the progress bar is never animated, and lastProgress stays
        // unchanged.
        if (Build.VERSION.SDK_INT > 14) {
            // Animates the bar's progress property from where the last animation ended to the new
            // target, then remembers the target as the next start.
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", new int[]{lastProgress, progressTarget});
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
            lastProgress = progressTarget;
        }
    }

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle _icicle) {
        // Only views, strings and the flash check are set up here; the camera is opened in
        // onResume.
        super.onCreate(_icicle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.heartcam);
        //admob interstitial
        initAdmobInterstitial(this);
        loadAdmobInterstitial();


        noCameraMessage = getString(R.string.camisusd);
        placeFingerMessage = getString(R.string.placefing);
        holdStillMessage = getString(R.string.dntprshar);
        shakeWarningMessage = getString(R.string.dntshkdev);
        calculatingMessage = getString(R.string.calculating);
        cameraError = 0;
        topLayout = (RelativeLayout) findViewById(R.id.rvone);
        topLayout.bringToFront();
        heartRateText = (TextView) findViewById(R.id.emfind);
        fingerHintText = (TextView) findViewById(R.id.hmsg);
        fingerHintText.setVisibility(View.INVISIBLE);
        fingerHintTextTwo = (TextView) findViewById(R.id.hmsg2);
        fingerHintTextTwo.setVisibility(View.INVISIBLE);
        placeFingerText = (TextView) findViewById(R.id.hmsgtwo);
        placeFingerText.setVisibility(View.INVISIBLE);
        heroOffImage = (ImageView) findViewById(R.id.heroff);
        progressBar = (ProgressBar) findViewById(R.id.probar);
        packageManager = getPackageManager();
        // onResume reads this to decide whether to switch the torch on.
        hasFlash = packageManager.hasSystemFeature("android.hardware.camera.flash");
        Alltools.skipRatingFlag = 1;
    }

    protected void onDestroy() {
        super.finish();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        // Interrupting ends the thread's sleep loop; setting animationState to 1 keeps it from
        // being interrupted twice.
        if (animationState != 1) {
            animationThread.interrupt();
            animationState = 1;
        }
        // Skipped when onResume failed, since that path already released the camera, or when it
        // was already released.
        if (cameraError == 0 && cameraReleased == 0) {
            // Exceptions while turning off the torch are swallowed so the release below still
            // runs.
            try {
                if (flashOn) {
                    Parameters parameters = Alltools.camera.getParameters();
                    parameters.setFlashMode("off");
                    Alltools.camera.setParameters(parameters);
                    Alltools.camera.stopPreview();
                    flashOn = false;
                }
            } catch (Exception e) {
            }
            // Removing the callback before release stops further frames from reaching
            // previewCallback.
            Alltools.camera.setPreviewCallback(null);
            if (Alltools.camera != null) {
                Alltools.camera.release();
                Alltools.camera = null;
            }
            cameraReleased = 1;
        }
        // The activity is finished on every pause, so a return always builds a new instance.
        finish();
        super.onPause();
    }

    protected void onResume() {
        cameraReleased = 0;
        try {
            // Opens the camera only when the shared static field does not already hold one.
            if (Alltools.camera == null) {
                Alltools.camera = Camera.open();
                cameraAlreadyOpen = 0;
            }
            if (hasFlash) {
                Parameters parameters = Alltools.camera.getParameters();
                parameters.setFlashMode("torch");
                Alltools.camera.setParameters(parameters);
                // The torch is switched on together with startPreview.
                Alltools.camera.startPreview();
                flashOn = true;
            }
            previewView = new CameraPreview3(this, Alltools.camera);
            previewContainer = (RelativeLayout) findViewById(R.id.pgfdb);
            previewContainer.addView(previewView);
            Size size = Alltools.camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // The sampled pixel is the centre of the preview frame, derived from the camera's
            // current preview size.
            centerX = previewWidth / 2;
            centerY = previewHeight / 2;
            decodeOptions = new Options();
            // RGB_565 decoding uses two bytes per pixel, half of ARGB_8888, which is enough to
            // read one colour.
            decodeOptions.inPreferredConfig = Config.RGB_565;
            Alltools.camera.setPreviewCallback(previewCallback);
        } catch (RuntimeException e) {
            Toast.makeText(getBaseContext(), noCameraMessage, Toast.LENGTH_LONG).show();
            cameraError = 1;
            if (Alltools.camera != null) {
                Alltools.camera.release();
            }
            Alltools.camera = null;
        }
        // Created once per instance; it posts frameRunnable about every 30 ms until interrupted,
        // restores the interrupt flag and exits, while ignoring any other exception.
        if (animationThread == null) {
            animationThread = new Thread() {
                public void run() {
                    while (!currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(30);
                            handler.post(frameRunnable);
                        } catch (InterruptedException ex) {
                            currentThread().interrupt();
                            return;
                        } catch (Exception e) {
                        }
                    }
                }
            };
            animationThread.start();
            animationState = 0;
        }
        super.onResume();

    }

    private PreviewCallback previewCallback = new PreviewCallback() {
        // Each frame's data is wrapped as format 17 (NV21), compressed to a full-frame JPEG at
        // quality 100, decoded and sampled at the centre; any failure, such as a null bitmap, is
        // swallowed and the old colours stay.
        public void onPreviewFrame(byte[] _data, Camera _camera) {
            try {
                yuvImage = new YuvImage(_data, 17, previewWidth, previewHeight, null);
                jpegStream = new ByteArrayOutputStream();
                yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, jpegStream);
                byte[] jpegByteArray = jpegStream.toByteArray();
                previewBitmap = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length, decodeOptions);
                pixelColor = previewBitmap.getPixel(centerX, centerY);
                redValue = Color.red(pixelColor);
                greenValue = Color.green(pixelColor);
                blueValue = Color.blue(pixelColor);
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The ad is shown only after the normal back handling has run.
        super.onBackPressed();
        showAdmobIntrestitial();
    }

    //admob interstitial
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        // A new ad is requested each time one is closed so a later back press can show it; the
        // other callbacks only call super.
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
        // Does nothing if the interstitial was never created.
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showAdmobIntrestitial() {
        // Shows nothing when no ad has finished loading yet.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
