package brasalia.allsmarttools.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import brasalia.allsmarttools.R;

/**
 * Torch screen that drives the flash through the android.hardware.Camera handle kept in the static
 * Alltools.camera. A non-null handle means the camera is held. Every path that switches the torch
 * off also releases it and sets the field back to null, so the next open can succeed.
 */
public class torch extends AppCompatActivity {

    private ImageButton torchOnButton, torchOffButton;
    private TextView statusView;
    private PackageManager packageManager;
    /**
     * Boxed and null until onCreate sets it. onResume unboxes it, which relies on onCreate always
     * running first.
     */
    private Boolean hasFlash;
    private Boolean torchOn = false;
    private String noFlashMessage;
    private String cameraInUseMessage;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

// Check if the support action bar is available
        if (getSupportActionBar() != null) {
            // Display the back button (home button) in the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ignore the orientation sensor for the torch screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Set the layout for the activity to activity_torch.xml
        setContentView(R.layout.activity_torch);

        // Initialize Facebook interstitial ad and load it
        initFBInterstitial(torch.this);
        // Loaded up front so an ad may be ready by the first toggle. showFBInterstitial skips
        // silently while nothing is loaded.
        loadFBInterstitial();

        // Retrieve strings for no flash message and camera in use message from resources
        noFlashMessage = getString(R.string.noflash);
        cameraInUseMessage = getString(R.string.camisusd);

        // Find and initialize UI components (TextView, ImageButtons, Button)
        statusView = (TextView) findViewById(R.id.torchview);
        torchOnButton = (ImageButton) findViewById(R.id.ledon);
        torchOffButton = (ImageButton) findViewById(R.id.ledoff);

// Find the 'screenlight' button
        Button screenLightButton = (Button) findViewById(R.id.screenlight);

        // Set a click listener for the 'screenLightButton'
        screenLightButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Intent to open the WhiteScreen activity
                Intent intentOpenWhiteScreen = new Intent(torch.this, whitescreen.class);
                torch.this.startActivity(intentOpenWhiteScreen);
            }
        });

        // Check if the device has a flash feature
        packageManager = this.getPackageManager();
        // Decides in onResume whether the torch is switched on automatically or the buttons are
        // disabled with a message.
        hasFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    protected void onDestroy() {
        if (Alltools.camera != null) {  // Check if the camera is in use
            try {
                // Flash is turned off and the preview stopped before release only when this screen
                // lit it. Otherwise the handle is released as is.
                if (torchOn) {  // Ensure torch is off before releasing camera
                    Camera.Parameters p = Alltools.camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    Alltools.camera.setParameters(p);
                    Alltools.camera.stopPreview();
                    torchOn = false;
                }
                Alltools.camera.release();
                // Nulling after release keeps the released handle from being reused by the open
                // checks in onResume and the On button.
                Alltools.camera = null;  // Ensure the camera object is released

            } catch (RuntimeException e) {
                // Handle the exception if camera operation fails (e.g., hardware issues)
            }
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        finish();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();  // Handle the action when the back button is pressed
                break;
            default:
                break;  // No action for other items
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listeners are reassigned on each resume, replacing the previous ones. When the device has
     * flash and the torch is off, it is switched on automatically on entering or returning to the
     * screen.
     */
    @Override
    public void onResume() {
        // Set the listener for the torch ON button
        torchOnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Safely check if camera is available before opening it
                    if (Alltools.camera == null) {
                        // A non-null handle is reused without reopening, and the screen is still
                        // marked as on. Camera.open() throws RuntimeException when another app
                        // holds the camera. It returns null on devices without a back camera, so
                        // the next call throws NullPointerException. Both land in the catch below.
                        Alltools.camera = Camera.open(); // Attempt to open camera
                        Camera.Parameters p = Alltools.camera.getParameters();
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        Alltools.camera.setParameters(p);
                        Alltools.camera.startPreview();
                    }
                    // Update UI and state
                    torchOnButton.setEnabled(false);
                    torchOnButton.setVisibility(View.INVISIBLE);
                    torchOffButton.setEnabled(true);
                    torchOffButton.setVisibility(View.VISIBLE);
                    torchOn = true;

                    // Show the interstitial ad
                    showFBInterstitial();

                } catch (RuntimeException e) {
                    // Show message when camera is in use or another app is using it
                    Toast.makeText(getBaseContext(), cameraInUseMessage, Toast.LENGTH_LONG).show();
                    // Release the camera if it was opened, then drop the reference
                    if (Alltools.camera != null) {
                        Alltools.camera.release();
                    }
                    Alltools.camera = null;
                }
            }
        });


        // Set the listener for the torch OFF button
        torchOffButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // Safely turn OFF the camera flash and release camera
                    if (Alltools.camera != null) {
                        // Releasing here, not just switching the flash mode, frees the camera for
                        // other apps while the torch is off.
                        Camera.Parameters p = Alltools.camera.getParameters();
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        Alltools.camera.setParameters(p);
                        Alltools.camera.stopPreview();
                        Alltools.camera.release();
                        Alltools.camera = null;
                    }

                    // Update UI and state
                    torchOnButton.setEnabled(true);
                    torchOnButton.setVisibility(View.VISIBLE);
                    torchOffButton.setEnabled(false);
                    torchOffButton.setVisibility(View.INVISIBLE);
                    torchOn = false;

                    // Show the interstitial ad
                    showFBInterstitial();

                } catch (RuntimeException e) {
                    // Show message when camera is in use or another app is using it
                    Toast.makeText(getBaseContext(), cameraInUseMessage, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Check if the device has a flash feature
        if (hasFlash && !torchOn) {
            // Same open sequence as the On button. On success torchOn becomes true, so the final
            // block takes its "on" branch.
            try {
                // Attempt to turn on the torch (if the device has a flash)
                if (Alltools.camera == null) {
                    Alltools.camera = Camera.open(); // Open the camera
                    Camera.Parameters p = Alltools.camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // Set flash mode to torch
                    Alltools.camera.setParameters(p);
                    Alltools.camera.startPreview(); // Start the camera preview
                }

                // Update UI elements to reflect the torch state
                torchOnButton.setEnabled(false);
                torchOnButton.setVisibility(View.INVISIBLE);
                torchOffButton.setEnabled(true);
                torchOffButton.setVisibility(View.VISIBLE);
                torchOn = true;

            } catch (RuntimeException e) {
                // If camera is in use or another app is using it, show a toast and set Alltools.camera to null
                Toast.makeText(getBaseContext(), cameraInUseMessage, Toast.LENGTH_LONG).show();
                if (Alltools.camera != null) {
                    Alltools.camera.release(); // Release the camera if it was opened
                }
                Alltools.camera = null; // Drop the camera reference after the failure
            }

        } else if (!hasFlash) {
            // If no flash hardware is available, show a message and disable the torch buttons
            statusView.setText(noFlashMessage);
            Toast.makeText(getBaseContext(), noFlashMessage, Toast.LENGTH_LONG).show();
            // Without flash both buttons stay hidden and disabled. The final block below is
            // skipped because hasFlash is false.
            torchOnButton.setEnabled(false);
            torchOffButton.setEnabled(false);
            torchOnButton.setVisibility(View.INVISIBLE);
            torchOffButton.setVisibility(View.INVISIBLE);
        }

        // Update UI to reflect the current state of torch
        if (hasFlash && !torchOn) {
            // Reached only when the automatic switch-on above failed, so the user can retry with
            // the On button.
            torchOnButton.setEnabled(true);
            torchOnButton.setVisibility(View.VISIBLE);
            torchOffButton.setEnabled(false);
            torchOffButton.setVisibility(View.INVISIBLE);
        } else if (hasFlash) {
            // Torch already on, either from this resume or because it stayed on across the pause.
            torchOnButton.setEnabled(false);
            torchOffButton.setEnabled(true);
            torchOnButton.setVisibility(View.INVISIBLE);
            torchOffButton.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }


    /**
     * context is only used to read the placement id. The ad itself is bound to this activity.
     */
    private void initFBInterstitial(Context context) {
        // Initialize the FB Interstitial Ad
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            // Starts a fresh load after each dismissal so a later toggle can show another ad.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback, load a new ad
                loadFBInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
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

    private void loadFBInterstitial() {
        // Load the FB Interstitial Ad if it's initialized
        if (interstitialAd != null) {
            // loadAd is asynchronous, so isAdLoaded stays false until the load completes.
            interstitialAd.loadAd();
        }
    }

    /**
     * Shows nothing when no ad has loaded yet, so toggling never waits on the network.
     */
    public void showFBInterstitial() {
        // Show the FB Interstitial Ad if it's loaded
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

}
