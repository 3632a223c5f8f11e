/*
 * Takes one photo with the device camera and saves it as a timestamped JPEG under ATEU/Images on
 * external storage. onCreate opens the camera into the shared static Alltools.camera unless one is
 * already held, adds a CameraPreview2 built from it to the layout, and wires the take button to
 * takePicture. pictureCallback writes the bytes and asks the media scanner to index the file. On
 * success it releases the camera and opens camclass, which returns to this screen after a short
 * wait. onPause, onDestroy and a successful save each release and null Alltools.camera, so the
 * next instance opens it again.
 */
package brasalia.allsmarttools.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import brasalia.allsmarttools.R;

public class camera extends Activity {

    private CameraPreview2 preview;
    private Button takeButton;
    private TextView savedText;
    /**
     * Stays null until onCreate builds it, and pictureCallback saves nothing while it is null.
     */
    private String photoPath = null;
    private String cameraErrorMessage;
    private String takePictureErrorMessage;

    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        //Fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature and flags are set before setContentView, since requestWindowFeature
        // is rejected once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera);
        initAdmobInterstitial(camera.this);
        loadAdmobInterstitial();

        cameraErrorMessage=getString(R.string.camisusd);
        takePictureErrorMessage= getString(R.string.smwntwrong);
        takeButton = (Button) findViewById(R.id.take);
        takeButton.bringToFront();
        takeButton.setEnabled(true);
        savedText = (TextView) findViewById(R.id.saved);
        savedText.bringToFront();


        //Check savefolder
        File outFile = new File(Environment.getExternalStorageDirectory() + "/ATEU/Images");
        // mkdirs also creates any missing parent folders. Its result is not checked, so a failure
        // only shows up later, when the file is written.
        if (!outFile.exists()) {
            outFile.mkdirs();
        }


        //Check if camera is used
        try {
            // The camera is opened only if no earlier screen still holds it in the shared field.
            // Camera.open throws RuntimeException when the camera is busy or absent, and the catch
            // below handles that.
            if (Alltools.camera == null) {
                Alltools.camera = Camera.open();
            }
            preview = new CameraPreview2(this, Alltools.camera);
            RelativeLayout preview2 = (RelativeLayout) findViewById(R.id.pgfdb);
            preview2.addView(preview);
        } catch (RuntimeException e) {
            //Camera not available?
            Toast.makeText(getBaseContext(),cameraErrorMessage
                    , Toast.LENGTH_LONG).show();
            // With no camera the button stays disabled, and the field is cleared so later null
            // checks leave the camera alone.
            takeButton.setEnabled(false);
            Alltools.camera = null;
        }


        // The name is fixed once per activity instance, so a photo taken on this screen gets the
        // time the screen opened, in the pattern yyyyMMdd_HHmmss.
        photoPath = Environment.getExternalStorageDirectory() + "/ATEU/Images/"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date())+ ".jpg";
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before takePicture so a second tap cannot start another
                // capture while one is pending. It is enabled again only where the capture or the
                // save fails.
                takeButton.setEnabled(false);
                try {
                    // If the camera failed to open, Alltools.camera is null here, and the
                    // resulting NullPointerException is a RuntimeException, so it ends in the
                    // error toast.
                    Alltools.camera.takePicture(null, null, pictureCallback);
                } catch (RuntimeException e) {
                    Toast.makeText(getBaseContext(),takePictureErrorMessage
                            , Toast.LENGTH_LONG).show();
                    takeButton.setEnabled(true);
                }
            }
        });
    }






    //Saves the taken picture, then returns to camclass
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //Save picture only if there's an address
            if (photoPath != null) {
                // saved becomes true only after both write and close succeed; any exception leaves
                // it false.
                boolean saved = false;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(photoPath);
                    fos.write(data);
                    fos.close();
                    saved = true;
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } finally {
                    // This closes the stream when the write threw before the close in the try
                    // block could run.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // The scan broadcast is sent whether or not the write succeeded.
                Uri uri= Uri.fromFile(new File(photoPath));
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanFileIntent.setData(uri);
                sendBroadcast(scanFileIntent);
                if (!saved) {
                    Toast.makeText(getBaseContext(), takePictureErrorMessage
                            , Toast.LENGTH_LONG).show();
                    takeButton.setEnabled(true);
                    // The camera preview stops once a picture is taken, so it is restarted here to
                    // allow another attempt.
                    camera.startPreview();
                    return;
                }
                Toast.makeText(getBaseContext(), "Saved in/sdcard/ATEU/Images"
                        , Toast.LENGTH_LONG).show();


                    //Release the camera
                    if (Alltools.camera != null) {
                        // The camera is released before moving on, so camclass and the next camera
                        // instance start without a held camera.
                        Alltools.camera.release();
                        Alltools.camera = null;
                    }
                //After that Goto camclass
                startActivity(new Intent(camera.this, camclass.class));
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the camera here in case onPause has not already done so.
        if (Alltools.camera != null) {
            Alltools.camera.release();
            Alltools.camera = null;

        }
        finish();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
            //Release the camera when paused
            if (Alltools.camera != null) {
                Alltools.camera.release();
                Alltools.camera = null;
            }
        // Finishing on pause ends this screen whenever it is left, so onCreate runs again the next
        // time it is opened.
        finish();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is requested after super has handled the back press, and it appears only if one
        // has already loaded.
        showAdmobIntrestitial();

    }



    //Admob
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The next ad is loaded as soon as one is closed, so a later back press can show
                // it.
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
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdmobIntrestitial() {
        // isLoaded keeps show from being called before a load has completed.
        if (mInterstitialAd!= null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
