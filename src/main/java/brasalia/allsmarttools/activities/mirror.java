package brasalia.allsmarttools.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import brasalia.allsmarttools.R;

/**
 * Front-camera mirror with a timed capture. The Camera is held in Alltools.camera, and this class
 * opens, releases and clears it.
 */
public class mirror extends Activity {

    private CameraPreview2 mPreview;
    private Button capture;
    private String photo_path = null;
    private Thread timerThread = null;


    @Override
    protected void onDestroy() {

        // timerStopped is 0 until the timer is stopped, here or after a picture. Interrupting a thread that
        // was never started has no effect.
        if (timerStopped != 1) {
            timerThread.interrupt();
            timerStopped = 1;
        }
        // cameraOpenFailed is 1 when opening failed, so a camera this screen did not open is not released.
        if (cameraOpenFailed == 0 && Alltools.camera != null) {
            //Release the Camera so other applications can use it
            Alltools.camera.release();
            Alltools.camera = null;
        }


        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (timerStopped != 1) {

            timerThread.interrupt();
            timerStopped = 1;
        }
        if (cameraOpenFailed == 0 && Alltools.camera != null) {
            //Release the Camera so other applications can use it
            Alltools.camera.release();
            Alltools.camera = null;
        }

        // Leaving the screen always finishes it, so timerThread, which can be started only once, is never
        // reused after a pause.
        finish();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        requestWindowFeature(Window.FEATURE_NO_TITLE); //Removing title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Setting to fullscreen - hiding status bar
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Full brightness for this window only. The system level is unchanged.
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);
        setContentView(R.layout.activity_mirror);

        initAdmobInterstitial(this);
        loadAdmobInterstitial();


        noFrontCameraMessage = getString(R.string.nofrontcam);
        cameraInUseMessage = getString(R.string.camisusd);
        screenFlashMessage = getString(R.string.scrasfls);
        somethingWentWrongMessage = getString(R.string.smwntwrong);
        cameraOpenFailed = 0;
        // The result of mkdirs is not checked. photo_path below points into this folder.
        File file = new File(Environment.getExternalStorageDirectory() + "/ATEU/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        capture = findViewById(R.id.frontclick);
        capture.bringToFront();

        redIndicator = findViewById(R.id.raone);
        redIndicator.setVisibility(View.INVISIBLE);

        yellowIndicator = findViewById(R.id.gone);
        yellowIndicator.setVisibility(View.INVISIBLE);

        (Toast.makeText(getBaseContext(), screenFlashMessage, Toast.LENGTH_LONG)).show();

        // Created here but started only by the capture button. Once running, it posts
        // countdownTimer every 250 ms.
        if (timerThread == null) {
            timerThread = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {

                            Thread.sleep(250);
                            mHandler2.post(runRunnable);

                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
        }

        //try catch to
        //1. Check if camera exists on phone
        //2. Determine the camera index
        //3. Initilize camera
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras(); //Get number of cameras

            if (cameraCount <= 1) //If there is one camera or less
            {
                (Toast.makeText(getBaseContext(), noFrontCameraMessage, Toast.LENGTH_SHORT)).show(); //Alert user
                capture.setEnabled(false); //Disable capture button
                capture.setVisibility(View.INVISIBLE);
            }

            // This loop still runs when capture was disabled above, so a single front camera is
            // still opened for the preview.
            for (cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) //Loop to determine camera Index
            {
                Camera.getCameraInfo(cameraIndex, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (Alltools.camera == null) {
                        Alltools.camera = Camera.open(cameraIndex); //Initilize camera
                        mPreview = new CameraPreview2(this, Alltools.camera);
                        RelativeLayout preview = findViewById(R.id.camera_preview); //Creates layout for camera preview
                        preview.addView(mPreview); //Add the camera preview to the layout
                    } else {
                        capture.setEnabled(false); //Disable "Capture" button if the camera is already open
                        capture.setVisibility(View.INVISIBLE);

                    }
                }
            }


        } catch (RuntimeException ex) {
            (Toast.makeText(getBaseContext(), cameraInUseMessage, Toast.LENGTH_LONG)).show(); //Alert user
            // Marks the failure so onPause and onDestroy skip releasing the camera.
            cameraOpenFailed = 1;
            capture.setEnabled(false); //Disable capture button
            Alltools.camera = null;
        }

        // The name is fixed when the screen opens, not when the picture is taken.
        photo_path = Environment.getExternalStorageDirectory() + "/ATEU/Images/" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";

        //When the capture button is clicked
        capture.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Code to prevent users from spamming capture button
                        capture.setEnabled(false);

                        // A Thread can be started only once. The button is disabled just before
                        // this, so a second tap cannot reach start again.
                        timerThread.start();
                        timerStopped = 0;
                        redIndicator.setVisibility(View.VISIBLE);
                        redIndicator.bringToFront();

                    }
                }
        );
        trig = 0;
    }

    //Runnable that will update the timer and take a picture when the timer reaches the trigger time
    private Runnable runRunnable = new Runnable() {
        @Override
        public void run() {
            countdownTimer();
        }
    };

    private Handler mHandler2 = new Handler();
    private Camera.PictureCallback mPicture2 = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) //Method to save the picture into a file
        {
            if (photo_path != null) {
                boolean saved = false;
                try {
                    // After a failed write the scan broadcast is skipped. The release and restart
                    // below still happen.
                    FileOutputStream fos = new FileOutputStream(photo_path);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    saved = true;
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
                if (saved) {
                    //Broadcast to scan the SD card so the picture can show in the gallery
                    File savedPicture = new File(photo_path);
                    Uri contentUri = Uri.fromFile(savedPicture);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(contentUri);
                    mirror.this.sendBroadcast(mediaScanIntent);
                    (Toast.makeText(getBaseContext(), "Saved in/sdcard/ATEU/Images", Toast.LENGTH_LONG)).show();
                } else {
                    (Toast.makeText(getBaseContext(), somethingWentWrongMessage, Toast.LENGTH_LONG)).show();
                }
                //Release the camera
                if (Alltools.camera != null)
                    Alltools.camera.release();
                Alltools.camera = null;
                //Stops the timer thread
                timerStopped = 1;
                // timerStopped is set first so onPause and onDestroy do not interrupt again.
                timerThread.interrupt();

                // mirclass reopens this screen about 1.8 s later for the next picture.
                startActivity(new Intent(mirror.this, mirclass.class));
                finish();
            }
        }
    };
    private int errmsg = 0;

    //Method that will perform a countdown in the timer
    public void countdownTimer() {

        // counter starts at 1 and is raised before the checks. The first tick, 250 ms after the
        // tap, sees 2 and requests the picture, and trig stops a second request. Counter 7 shows yellowIndicator
        // and 8 shows redIndicator; from 9 on, yellowIndicator stays shown.
        counter++;

        try {
            if (counter > 9) {
                redIndicator.setVisibility(View.INVISIBLE);

                yellowIndicator.setVisibility(View.INVISIBLE);

            }

            if (counter > 8) {
                redIndicator.setVisibility(View.INVISIBLE);
                yellowIndicator.setVisibility(View.VISIBLE);
                yellowIndicator.bringToFront();
            } else {
                if (counter > 7) {
                    redIndicator.setVisibility(View.VISIBLE);
                    redIndicator.bringToFront();
                    yellowIndicator.setVisibility(View.INVISIBLE);
                } else {
                    if (counter > 6) {
                        redIndicator.setVisibility(View.INVISIBLE);
                        yellowIndicator.setVisibility(View.VISIBLE);
                        yellowIndicator.bringToFront();
                    } else {
                        if (counter > 0 && trig == 0) {
                            redIndicator.setVisibility(View.VISIBLE);
                            redIndicator.bringToFront();
                            yellowIndicator.setVisibility(View.INVISIBLE);
                            //Takes the picture and stores it into an image file
                            Alltools.camera.takePicture(null, null, mPicture2);
                            trig = 1;

                        }

                    }
                }
            }

        } catch (NullPointerException ex) {
            // A null camera makes takePicture throw. trig stays 0, so the call is retried every
            // tick, but the message is shown only once.
            if (errmsg == 0) {
                (Toast.makeText(getApplicationContext(), somethingWentWrongMessage, Toast.LENGTH_LONG)).show();
                errmsg = 1;
            }
        }
    }

    //Set once the timer thread has been stopped
    private int timerStopped = 0;
    //Integer that will continuously increase to keep track of the time
    private int counter = 1;
    //Set once the picture has been requested
    private int trig = 0;
    private String noFrontCameraMessage, cameraInUseMessage, screenFlashMessage, somethingWentWrongMessage;

    //Loop variable for the camera index; cameraOpenFailed is set when the camera could not be opened
    private int cameraIndex;
    private int cameraOpenFailed = 0;

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. The interstitial is then shown only if one
        // has loaded.
        super.onBackPressed();
        showAdmobIntrestitial();

    }


    private ImageView redIndicator;
    private ImageView yellowIndicator;


    private InterstitialAd mInterstitialAd;

    /**
     * After an ad is closed, the next one is loaded.
     */
    private void initAdmobInterstitial(Context cx) {
        mInterstitialAd = new InterstitialAd(cx);
        mInterstitialAd.setAdUnitId(cx.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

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

        });

    }

    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialRequest);
        }
    }

    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }
}
