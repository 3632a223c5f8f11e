/*
 * Turns the default camera into a magnifier. onCreate opens the camera kept in the static
 * Alltools.camera field unless one is already there, attaches a CameraPreview2 view to the layout,
 * picks a focus mode and wires two buttons that step the zoom between 0 and the camera's maximum.
 * The button listeners share one captured Camera.Parameters object and reapply it after each
 * change, while currentZoom tracks the level. onPause and onDestroy release and clear the shared
 * camera unless opening failed, and onPause also finishes the activity. An interstitial ad is
 * loaded on creation and shown after a back press if it has finished loading.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import brasalia.allsmarttools.R;

public class magnifi extends AppCompatActivity {

	/**
	 * Set to 1 when opening or configuring the camera threw, which makes onPause and onDestroy
	 * skip the release.
	 */
	private int cameraFailed = 0;
	private Button zoomInButton;
	private Button zoomOutButton;
	private String cameraErrorMessage;
	private String tryAgainMessage;
	private int maxZoom;
	private int currentZoom;
	/**
	 * Zoom units added or removed per button press, chosen from maxZoom in onCreate.
	 */
	private int zoomStep;
	/**
	 * Opacities pinned on the zoom buttons to show the enabled (1) and disabled (0.4) states.
	 */
	private float enabledAlpha=(float)1;
	private float disabledAlpha=(float)0.4;
	private AlphaAnimation zoomInAnimation;
	private AlphaAnimation zoomOutAnimation;
    private InterstitialAd mInterstitialAd;
	private CameraPreview2 cameraPreview;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
		setContentView(R.layout.activity_magnifi);

        // The ad object must exist before loading, because loadAdmobInterstitial does nothing
        // while mInterstitialAd is null.
        initAdmobInterstitial(this);
        loadAdmobInterstitial();

		cameraErrorMessage = getString(R.string.camisusd);
		tryAgainMessage = getString(R.string.rettry);

		zoomInButton = (Button) findViewById(R.id.plus);
        zoomOutButton = (Button) findViewById(R.id.minus);
		
		cameraFailed = 0;
		
		// Camera.open throws a RuntimeException when the camera is unavailable, and the catch
		// below handles it. A camera already held in the shared field is reused rather than
		// reopened.
		try {

			// If camera is free
			if (Alltools.camera == null) {
				// Open it and take it
				Alltools.camera = Camera.open();
			}
			
			// CameraPreview on the RelativeLayout
			cameraPreview = new CameraPreview2(this, Alltools.camera);
			RelativeLayout preview = (RelativeLayout) findViewById(R.id.pgfdb);
			preview.addView(cameraPreview);
			
			// Get camera parameters
			final Camera.Parameters parameters = Alltools.camera.getParameters();
			
			// If android version is newer than 4.0 then checks if it supports auto-focus
			if (Build.VERSION.SDK_INT > 14) {
				
				final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
				
				// Continuous-picture focus is preferred and auto focus is the fallback; with
				// neither, the camera's default mode is left unchanged.
				if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					Alltools.camera.setParameters(parameters);
					
				} else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					Alltools.camera.setParameters(parameters);

				}
			}
			
			// Get max camera zoom and adjust zoom steps
			maxZoom=parameters.getMaxZoom();
			
			// A maximum of 6–10 gives a step of 2, 11–20 gives 4, and 21–40 gives 5; anything
			// else, including 5 or less and above 40, gives 6. With maxZoom 30 and step 5, presses
			// reach 5, 10, 15, 20 and 25. The sixth press gives 30, which is not below the
			// maximum, so the zoom is set to 30 and zoom-in is disabled.
			if (maxZoom>5&&maxZoom<11){
				
				zoomStep=2;
				
			} else if (maxZoom>10&&maxZoom<21){
				
				zoomStep=4;
				
			} else if (maxZoom>20&&maxZoom<41){
				
				zoomStep=5;
				
			} else {
				
				zoomStep=6;
				
			}
			
			// If zoom in button is pressed
			zoomInButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						currentZoom = currentZoom + zoomStep;

						// Reaching or passing maxZoom takes the else branch, which sets the camera
						// to maxZoom but leaves currentZoom at the summed value. With maxZoom 18
						// and step 4, currentZoom becomes 20, and the next zoom-out gives 16.
						if (parameters.isZoomSupported()&&currentZoom<maxZoom){
							
							zoomInButton.setEnabled(true);
							zoomOutButton.setEnabled(true);
							
							// An alpha animation from and to the same value with fill-after pins
							// the button's opacity; here both buttons are shown as enabled.
							zoomInAnimation = new AlphaAnimation(enabledAlpha, enabledAlpha);
							zoomInAnimation.setFillAfter(true);
							zoomInButton.startAnimation(zoomInAnimation);
							zoomOutButton.startAnimation(zoomInAnimation);
								
							parameters.setZoom(currentZoom);
							Alltools.camera.setParameters(parameters);
							Alltools.camera.startPreview();
	
						} else {
							
							parameters.setZoom(maxZoom);
							Alltools.camera.setParameters(parameters);
							Alltools.camera.startPreview();
							
							zoomInButton.setEnabled(false);
							
							zoomInAnimation = new AlphaAnimation(disabledAlpha, disabledAlpha);
							zoomInAnimation.setFillAfter(true);
							zoomInButton.startAnimation(zoomInAnimation);
							
							zoomOutButton.setEnabled(true);
							
							zoomOutAnimation = new AlphaAnimation(enabledAlpha, enabledAlpha);
							zoomOutAnimation.setFillAfter(true);
							zoomOutButton.startAnimation(zoomOutAnimation);
							
						}
						
					} catch (NullPointerException e){
						
						// A NullPointerException in the zoom-in steps, for example once
						// Alltools.camera has been cleared, lands here and shows the retry message
						// instead of crashing.
						Toast.makeText(getApplicationContext(), tryAgainMessage, Toast.LENGTH_LONG).show();
						
					}
					
					
				}
			});

			// If zoom out button is pressed
			zoomOutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						
					try{

						currentZoom = currentZoom - zoomStep;

						// Zoom out stops at 0, the unzoomed view. At 0 or below, the zoom is set
						// to 0 and the zoom-out button is disabled.
						if (parameters.isZoomSupported()&&currentZoom>0){
													
							zoomOutButton.setEnabled(true);
							zoomInButton.setEnabled(true);
							
							zoomInAnimation = new AlphaAnimation(enabledAlpha, enabledAlpha);
							zoomInAnimation.setFillAfter(true);
							zoomOutButton.startAnimation(zoomInAnimation);
							zoomInButton.startAnimation(zoomInAnimation);
								
							parameters.setZoom(currentZoom);
							Alltools.camera.setParameters(parameters);
							Alltools.camera.startPreview();
	
						} else {
							
							currentZoom = 0;
							parameters.setZoom(0);
							Alltools.camera.setParameters(parameters);
							Alltools.camera.startPreview();
							
							zoomOutButton.setEnabled(false);
							
							zoomInAnimation = new AlphaAnimation(disabledAlpha, disabledAlpha);
							zoomInAnimation.setFillAfter(true);
							zoomOutButton.startAnimation(zoomInAnimation);
							
							zoomInButton.setEnabled(true);
							
							zoomOutAnimation = new AlphaAnimation(enabledAlpha, enabledAlpha);
							zoomOutAnimation.setFillAfter(true);
							zoomInButton.startAnimation(zoomOutAnimation);
							
						}	
						
					} catch (NullPointerException e) {
						
						Toast.makeText(getApplicationContext(), tryAgainMessage, Toast.LENGTH_LONG).show();
						
					}
						

					
				}
			});

		} catch (RuntimeException e) {
			
			// If camera is used by another application
			Toast.makeText(getBaseContext(), cameraErrorMessage, Toast.LENGTH_LONG).show();
			// Marks the failure and clears the shared field, so the lifecycle methods skip the
			// release and the next onCreate calls Camera.open again.
			cameraFailed = 1;
			Alltools.camera = null;
		}

	}

	@Override
	protected void onDestroy() {
		 // If camera didn't fail to open (that happened in onCreate) then stop & release camera
		if (cameraFailed == 0 && Alltools.camera != null) {
			
			Alltools.camera.release();
			// Clearing the field after release makes the next onCreate open a fresh camera instead
			// of reusing the released one.
			Alltools.camera = null;

		}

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
		
		 // If camera didn't fail to open (that happened in onCreate) then stop & release camera
				if (cameraFailed == 0 && Alltools.camera != null) {
					
					Alltools.camera.release();
					Alltools.camera = null;

				}

				// Finishing on pause means leaving this screen ends it, so coming back goes
				// through onCreate, which reopens the camera.
				finish();		
		super.onPause();
	}

	@Override
	public void onBackPressed() {

		// The ad appears after the back navigation, and only if it has finished loading; otherwise
		// nothing is shown.
		super.onBackPressed();
        showAdmobIntrestitial();

	}
	
	private void initAdmobInterstitial(Context context) {
        // Prepare the Interstitial Ad Being careful to use the Context of the Activity that shows the ad
        mInterstitialAd = new InterstitialAd(context);
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));

        // Only onAdClosed does more than the superclass: it reloads so a fresh ad is ready for the
        // next back press.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Load the next ad once this one is closed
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
        // Initiate a general request for an interstitial ad
        if (mInterstitialAd != null)
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


}
