/*
 * Shows a one-axis bubble level: a gravity sensor listener slides a bubble image sideways in
 * proportion to the first gravity value, scaled by a pixel factor computed from the screen width
 * in onCreate. The listener is registered in onResume and removed in onPause, in onDestroy and
 * before switching to the levelsusp activity. A help dialog appears on each start until the user
 * picks its don't-show option, which saves a flag in the "metal" preferences. An interstitial ad
 * is created and loaded in onCreate, shown (if loaded) when the switch button starts the other
 * activity, and reloaded each time one is dismissed.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import brasalia.allsmarttools.R;

public class level extends AppCompatActivity implements SensorEventListener {
    private ImageView bubbleImage, tiltHint;
    /**
     * Counts sensor callbacks only while the tilt hint is visible, and stops growing once it is
     * hidden.
     */
    private float updateCount = 0;

    private ImageButton switchButton;

    private float screenWidth;
    private String helpMessage,okLabel,dontShowLabel;
    private SharedPreferences sharpref;
    private SharedPreferences.Editor editor;
    /**
     * 0 until the hint is hidden, then 1 for the life of the activity, which stops both the
     * counting and the visibility call.
     */
    private float hintHidden = 0;

    private SensorManager sensorManager;

    private float pixelsPerUnit;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Hide the tilt hint after a number of sensor updates
        if (hintHidden == 0) {
            updateCount++;
            // At SENSOR_DELAY_FASTEST the callback rate depends on the device, so 360 is a count
            // of events rather than a fixed time.
            if (updateCount > 360) {
                tiltHint.setVisibility(View.INVISIBLE);
                hintHidden = 1;
            }
        }
        // Rounds the x-axis gravity value to one decimal: 2.347 * 10 = 23.47, which rounds to 23
        // and then becomes 2.3. Math.round(float) returns an int, which is widened back to float
        // here.
        float degree = Math.round(event.values[0] * 10);
        degree = degree / 10;

        // Move the bubble from its previous position to the new one
        Animation bubbleAnimation = new TranslateAnimation(lastDegree * pixelsPerUnit, pixelsPerUnit * degree, 0, 0);
        // With fill-after, the bubble stays at the animation's end offset. The next animation
        // starts from the offset for lastDegree, so each one begins where the previous one ended.
        bubbleAnimation.setFillAfter(true);
        bubbleImage.startAnimation(bubbleAnimation);
        // Updated after starting the animation, so the next event animates from this position.
        lastDegree = degree;

    }

    /**
     * Builds a cancelable help dialog with a custom layout. OK only closes it. The negative button
     * writes levelhelp = 1 with commit, and onCreate checks that value to skip the dialog on later
     * starts.
     */
    public void showdia() {
        AlertDialog.Builder builder = new AlertDialog.Builder(level.this);
        builder.setMessage(helpMessage);

        builder.setCancelable(true);
        builder.setPositiveButton(
                okLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                dontShowLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        editor = sharpref.edit();
                        editor.putInt("levelhelp", 1);
                        editor.commit();
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        alert.setView(inflater.inflate(R.layout.levelalert, null));
        alert.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_level);

        initFBInterstitial(this);

        loadFBInterstitial();

        helpMessage = getString(R.string.folevelaler);
        okLabel = getString(R.string.ok);
        dontShowLabel = getString(R.string.dntshag);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // One unit of gravity moves the bubble pixelsPerUnit pixels, which is width / 25 rounded. For
        // example, 1080 / 25 = 43.2 becomes 43, so a value of 2.3 moves about 99 px.
        pixelsPerUnit = screenWidth;
        pixelsPerUnit = screenWidth / 25;
        pixelsPerUnit = Math.round(pixelsPerUnit);


        bubbleImage = (ImageView) findViewById(R.id.bub);
        tiltHint = (ImageView) findViewById(R.id.tilt);

        switchButton = (ImageButton) findViewById(R.id.chngto);
        // Mode 0 is MODE_PRIVATE. levelhelp defaults to 0 when absent, so the dialog shows until
        // the flag is stored.
        sharpref = getSharedPreferences("metal",0);
        if (sharpref.getInt("levelhelp",0) == 0) {
            showdia();
        }

        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // sensorManager is assigned in onResume, which always runs before a click can arrive, so it
                // is set here.
                sensorManager.unregisterListener(level.this);
                // The listener is removed before the other activity starts. onPause removes it
                // again, and onResume registers it anew when the user returns.
                startActivity(new Intent(level.this, levelsusp.class));
                // The ad shows only if one has finished loading; otherwise nothing appears, and
                // the switch still happens.
                showFBInterstitial();

            }
        });

    }


    @Override
    protected void onDestroy() {
        sensorManager.unregisterListener(level.this);
        if (interstitialAd != null) {
            interstitialAd.destroy();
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

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        sensorManager.unregisterListener(level.this);
        super.onPause();


    }

    @Override
    protected void onResume() {
        // The manager and gravity sensor are looked up again on every resume. FASTEST delivers
        // events as fast as the device allows, and those events drive both the bubble and the hint
        // counter.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_FASTEST);



        super.onResume();
    }

    private InterstitialAd interstitialAd;

    private void initFBInterstitial(Context context) {
        // The placement ID comes from the fb_inter string resource.
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Loads the next ad as soon as one is dismissed, so a later switch click can show
                // it.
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
            // Loading completes asynchronously; showFBInterstitial checks isAdLoaded before
            // showing.
            interstitialAd.loadAd();
        }
    }

    public void showFBInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }

    // Previous bubble position, in tenths rounded units
    private float lastDegree = 0;
}
