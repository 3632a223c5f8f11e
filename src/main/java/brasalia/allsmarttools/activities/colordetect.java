/*
 * Shows the color at the center of the live camera preview. Each preview frame is converted from
 * NV21 to JPEG and decoded to a bitmap, and its center pixel's red, green and blue values go to
 * three labels, a hex field and a background. The camera lives in the shared static
 * Alltools.camera. onCreate opens it only when that field is empty, and onPause or onDestroy,
 * whichever runs first, releases it. Three fields (cameraFailed, cameraReleased, releasedByThis)
 * decide whether a release runs. An AdMob interstitial is loaded at creation, offered after back
 * is pressed, and reloaded each time it closes.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;

import brasalia.allsmarttools.R;

public class colordetect extends AppCompatActivity {

    /*
    Declarations.
     */
    private String hexColor;
    private int pixelColor;
    private int redValue;
    private int greenValue;
    private int blueValue;
    private int rgbColor;
    /**
     * Static, so every instance shares it. A release sets it to 1 so that a later release call
     * skips the camera. onCreate sets it back to 0 at its end, even when opening failed.
     */
    public static int cameraReleased = 0;
    private EditText hexEditText;
    private LinearLayout colorBackgroundLayout;
    private TextView redText;
    private TextView greenText;
    private TextView blueText;
    private CameraPreview3 cameraPreview;
    private int previewWidth;
    private int previewHeight;
    /**
     * Set to 1 when opening or setting up the camera throws. The catch has already released and
     * cleared the camera, so both release paths skip it.
     */
    private int cameraFailed = 0;
    /**
     * Set once this instance has released the camera, so it never releases one opened later.
     */
    private boolean releasedByThis = false;
    /**
     * Pixel sampled in each frame, at half the preview size in each direction; a 640x480 preview
     * gives (320, 240).
     */
    private int centerX;
    private int centerY;
    private String cameraErrorMessage;
    private RelativeLayout previewLayout;
    private String redLabel;
    private String blueLabel;
    private String greenLabel;
    private String wentWrongMessage;
    private BitmapFactory.Options decodeOptions;
    private Bitmap frameBitmap;
    private YuvImage yuvImage;
    private ByteArrayOutputStream jpegStream;
    private InterstitialAd mInterstitialAd;

    // Android preview frame callback.
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Each frame is converted three times: NV21 bytes into a YuvImage, compressed to JPEG
            // at quality 100, then decoded to a bitmap. Exceptions other than running out of
            // memory are swallowed, so a frame that fails leaves the last reading on screen.
            try {
                yuvImage = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
                jpegStream = new ByteArrayOutputStream();
                yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, jpegStream);
                byte[] jpegBytes = jpegStream.toByteArray();
                frameBitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, decodeOptions);
                // Coordinates are in preview-frame pixels, not screen pixels, so the sample stays
                // at the frame's center whatever size the preview view is drawn at.
                pixelColor = frameBitmap.getPixel(centerX, centerY);
                // Getting RGB values from bitmaps pixel.
                redValue = Color.red(pixelColor);
                greenValue = Color.green(pixelColor);
                blueValue = Color.blue(pixelColor);
                // Color.rgb sets alpha to 255, so the background color is always opaque.
                rgbColor = Color.rgb(redValue, greenValue, blueValue);
                redText.setText(redLabel + String.valueOf(redValue));
                greenText.setText(greenLabel + String.valueOf(greenValue));
                blueText.setText(blueLabel + String.valueOf(blueValue));
                // Two uppercase hex digits per channel; red 255, green 128, blue 0 gives
                // "#FF8000".
                hexColor = String.format("#%02X%02X%02X", redValue, greenValue, blueValue);
                hexEditText.setText(hexColor);
                colorBackgroundLayout.setBackgroundColor(rgbColor);
                /*
                When Out Of Memory exception occurs.
                 */
            } catch (OutOfMemoryError e) {
                // Show error message.
                Toast.makeText(getApplicationContext(), wentWrongMessage, Toast.LENGTH_LONG).show();
            } catch (Exception e){
                // Do nothing.
            }
        }
    };

    /*
    Activity life cycle.
     */
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation settings.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Action bar settings.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_colordetect);

        // Initialize interstitial ad.
        initAdmobInterstitial(this);
        loadAdmobInterstitial();

        // Getting string text from string.xml file.
        cameraErrorMessage = this.getString(R.string.camisusd);
        redLabel = this.getString(R.string.red);
        greenLabel = this.getString(R.string.green);
        blueLabel = this.getString(R.string.blue);
        wentWrongMessage = this.getString(R.string.smwntwrong);

    /*
    Getting id from xml.
     */
        colorBackgroundLayout = (LinearLayout)findViewById(R.id.lvone);
        hexEditText = (EditText)findViewById(R.id.jaya);
        redText = (TextView) findViewById(R.id.redtxt);
        greenText = (TextView)findViewById(R.id.greentxt);
        blueText = (TextView)findViewById(R.id.bluetxt);
        cameraFailed = 0;
   /*
   If any exception occurs when camera will be unable to open at that time below code will execute.
    */
        try {
            // Open the default i.e. the first rear facing camera.
            if(Alltools.camera == null) {
                Alltools.camera = Camera.open();
            }
            // Create our Preview view.
            cameraPreview = new CameraPreview3(this, Alltools.camera);
            // Set the Preview view as the content of our activity.
            previewLayout = (RelativeLayout) findViewById(R.id.pgfdb);
            previewLayout.addView(cameraPreview);
            // Getting camera preview height and width.
            Camera.Size previewSize = Alltools.camera.getParameters().getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            // Getting real time center x,y coordinates.
            centerX = (previewWidth/2);
            centerY = (previewHeight/2);
            // Decoding settings.
            decodeOptions = new BitmapFactory.Options();
            // RGB_565 takes two bytes a pixel instead of four. Red and blue keep only 5 bits and
            // green 6, so the reported values move in steps rather than by single units.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            // Camera reading frame bitmap continuously.
            Alltools.camera.setPreviewCallback(previewCallback);
        }
        catch (RuntimeException e) {
            // Showing camera error information to user.
            Toast.makeText(getBaseContext(), cameraErrorMessage,
                    Toast.LENGTH_LONG).show();
            // Releasing and nulling the shared camera here leaves the next opener to call
            // Camera.open afresh.
            cameraFailed = 1;
            if (Alltools.camera != null) {
                Alltools.camera.release();
            }
            Alltools.camera = null;
        }
       cameraReleased = 0;
    }

    @Override
    protected void onDestroy() {
        // Same release as in onPause. releasedByThis makes whichever of the two runs second skip
        // it.
        if ( cameraFailed == 0 && cameraReleased == 0 && !releasedByThis) {
            releasedByThis = true;
            try {
                // A failure to stop the preview is ignored so that clearing the callback and
                // releasing still run.
                Alltools.camera.stopPreview();
            } catch (Exception e) {
                // nothing to do here
            }
            // The callback is cleared before release so that no frame reaches it after the camera
            // is gone.
            Alltools.camera.setPreviewCallback(null);
            if (Alltools.camera != null) {
                Alltools.camera.release();
                Alltools.camera = null;
            }
            cameraReleased = 1;
        }
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if ( cameraFailed == 0 && cameraReleased == 0 && !releasedByThis) {
            releasedByThis = true;
            try {
                Alltools.camera.stopPreview();
            } catch (Exception e) {
                // nothing to do here
            }
            Alltools.camera.setPreviewCallback(null);
            if (Alltools.camera != null) {
                Alltools.camera.release();
                Alltools.camera = null;
            }
            cameraReleased = 1;
        }
        // Leaving the screen ends the activity, so coming back runs onCreate again and reopens the
        // camera.
        finish();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished first and the ad is then shown over whatever screen comes next.
        showAdmobIntrestitial();
    }

    // Intitialize AdMob interstitial.
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loading again after each close keeps an ad ready for the next back press.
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

    // Load interstitial.
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    // This method will call for show interstitial ad.
    private void showAdmobIntrestitial() {
        // When no ad has loaded yet, nothing is shown and the back press only finishes the
        // activity.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
