/*
 * Shows an analog speedometer and an odometer driven by GPS fixes. onResume starts three
 * background threads that only sleep and post runnables to main-thread handlers: rotateNeedle
 * every 30 ms, toggleUnit every 2 s and updateDistance every 1 s. onPause, onDestroy and the
 * switch button interrupt those threads and remove the location listeners. The needle first plays
 * a startup sweep, and GPS fixes turn it only after rotateNeedle sets sweepState to 112. Each
 * fix's speed also reaches updateDistance through an AtomicInteger, and the running total is kept
 * in the "metal" preferences under "m" (meters) and "km".
 */
package brasalia.allsmarttools.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class speedanolog extends AppCompatActivity {



    /**
     * Posted by the needle thread every 30 ms; running it through needleHandler puts the view
     * animation on the UI thread instead of the background thread.
     */
    private Runnable        needleUpdater = new Runnable() {
        @Override
        public void run() {

            rotateNeedle();
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; unitHandler and distanceHandler work the same way.
     */
    private Handler         needleHandler = new Handler();

    private Runnable        unitUpdater = new Runnable() {
        @Override
        public void run() {

            toggleUnit();

        }
    };
    private Handler         unitHandler = new Handler();

    private Runnable        distanceUpdater = new Runnable() {
        @Override
        public void run() {

            updateDistance();

        }
    };
    private Handler         distanceHandler = new Handler();

    private float           angle = 0;
    /**
     * 1 during the startup sweep and 112 once it has ended; GpsLocationListener moves the needle
     * only at 112.
     */
    private float           sweepState = 1.0f;
    /**
     * Sweep angle in degrees, stepped by 2 on each needle tick.
     */
    private float           rotatedTillNow = 0;
    /**
     * Upper end of the sweep. It becomes -3 once the needle starts falling, so the rising branch
     * is never taken again.
     */
    private float           sweepTarget = 331;
    private float           currentSpeed = 0;
    private float           speedMetersPerSecond;
    private float           scaledSpeed;
    private float           degreeToRotate = -5;
    private float           needRotation;
    /**
     * Start angle of the next RotateAnimation, so each animation continues from where the previous
     * one left the needle.
     */
    private float           previousDegreeToRotate;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private  ScrollView scroll;
    private  TextView kilometerTextView,unit;
    private  Button resetButton;
    private  Button changeToDigiButton;

    /**
     * 0 for km/h and 1 for mph; toggleUnit sets it and each GPS fix reads it.
     */
    private int unitMode = 0; // kilometer


    /**
     * The three thread flags use 1 for stopped and 0 for running. Teardown interrupts only a
     * thread marked 0 and sets its flag back to 1, so the next onResume builds a fresh thread.
     */
    private int unitThreadRunning = 1;
    private int needleThreadRunning = 1;
    private Thread unitThread;
    private Thread distanceThread;
    private Thread needleThread;
    private int distanceThreadRunning = 1;
    private ImageView needleImageView;
    private int gpsUpdatesRequested = 0; //0 for not connected, 1 for connected
    private int networkUpdatesRequested = 0; // 1 for connected, 0 for not connected
    private LocationListener gpsLocationListener;
    private LocationListener networkLocationListener;
    private TextView gpsWaitingText;
    private LocationManager locationManager;
    private String waitingForGpsMessage, enablegps,enableLocationMessage,setting, cancel, nowifi, somethingWentWrongMessage;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.speedanolog);
        initFBInterstitial(this);
        loadFBInterstitial();


        waitingForGpsMessage = getString(R.string.waitfogp);
        enablegps = getString(R.string.turngpson);
        enableLocationMessage = getString(R.string.turnlocon);
        setting = getString(R.string.settings);
        cancel = getString(R.string.cancel);
        nowifi = getString(R.string.trninternet);
        somethingWentWrongMessage = getString(R.string.smwntwrong);




        needleImageView = (ImageView)findViewById(R.id.needle);
        needleImageView.bringToFront();

        changeToDigiButton = (Button) findViewById(R.id.chtodigi);
        gpsWaitingText = (TextView) findViewById(R.id.plsano);

        scroll = (ScrollView)findViewById(R.id.scrvo);
        unit = (TextView)findViewById(R.id.anomph);
        kilometerTextView = (TextView) findViewById(R.id.kilometer);
        resetButton = (Button) findViewById(R.id.mrset);




        // Shows the last km value written by updateDistance or by the reset button, or 0 on first
        // run.
        prefs = getSharedPreferences("metal", MODE_PRIVATE);
       float odometer=  prefs.getFloat("km",0);
        kilometerTextView.setText(" "+odometer+" Km ");



    }

    @Override
    protected void onDestroy() {

        // Same teardown as onPause, repeated here in case the activity is destroyed without
        // pausing through it.
        if (needleThreadRunning != 1) {
            needleThread.interrupt();
            needleThreadRunning = 1;
        }
        if (unitThreadRunning != 1) {
            unitThread.interrupt();
            unitThreadRunning = 1;
        }
        if (distanceThreadRunning == 0) {
            distanceThread.interrupt();
            distanceThreadRunning = 1;
        }

        if (locationManager != null) {
            if (gpsUpdatesRequested == 1) {
                locationManager.removeUpdates(gpsLocationListener);
                gpsUpdatesRequested = 0;
            }
            if (networkUpdatesRequested == 1) {
                locationManager.removeUpdates(networkLocationListener);
                networkUpdatesRequested = 0;
            }
            if (gpsLocationListener != null) {
                gpsLocationListener = null;
            }
            if (networkLocationListener != null) {
                networkLocationListener = null;
            }
            locationManager = null;
        }

        finish();

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {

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



        // Stops the tick threads so nothing is posted to the handlers while paused; the flags go
        // back to 1 so onResume creates new threads.
        if (needleThreadRunning != 1) {
            needleThread.interrupt();
            needleThreadRunning = 1;
        }
        if (unitThreadRunning != 1) {
            unitThread.interrupt();
            unitThreadRunning = 1;
        }
        if (distanceThreadRunning == 0) {
            distanceThread.interrupt();
            distanceThreadRunning = 1;
        }

        // A listener is removed only if its updates were requested. The listeners are then
        // dropped, and locationManager is nulled and fetched again in onResume.
        if (locationManager != null) {
            if (gpsUpdatesRequested == 1) {
                locationManager.removeUpdates(gpsLocationListener);
                gpsUpdatesRequested = 0;
            }
            if (networkUpdatesRequested == 1) {
                locationManager.removeUpdates(networkLocationListener);
                networkUpdatesRequested = 0;
            }
            if (gpsLocationListener != null) {
                gpsLocationListener = null;
            }
            if (networkLocationListener != null) {
                networkLocationListener = null;
            }
            locationManager = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {


        // Fetched on every resume because onPause and the teardown paths set it to null.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        changeToDigiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				// Fades the button in as click feedback before the screen switches.
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
				changeToDigiButton.startAnimation(anim);
				anim.setDuration(600);


                // Records the choice in the "speepref" preferences before typspeed starts. The
                // teardown below then stops the ticks and listeners, so nothing reaches this
                // finishing activity.
                SharedPreferences pref = getSharedPreferences("speepref", MODE_PRIVATE);
                SharedPreferences.Editor ed = pref.edit();
                ed.putInt("name",2 );
                ed.commit();
                startActivity(new Intent(speedanolog.this,typspeed.class));


                if (needleThreadRunning != 1) {
                    needleThread.interrupt();
                    needleThreadRunning = 1;
                }
                if (unitThreadRunning != 1) {
                    unitThread.interrupt();
                    unitThreadRunning = 1;
                }
                if (distanceThreadRunning == 0) {
                    distanceThread.interrupt();
                    distanceThreadRunning = 1;
                }

                if (locationManager != null) {
                    if (gpsUpdatesRequested == 1) {
                        locationManager.removeUpdates(gpsLocationListener);
                        gpsUpdatesRequested = 0;
                    }
                    if (networkUpdatesRequested == 1) {
                        locationManager.removeUpdates(networkLocationListener);
                        networkUpdatesRequested = 0;
                    }
                    if (gpsLocationListener != null) {
                        gpsLocationListener = null;
                    }
                    if (networkLocationListener != null) {
                        networkLocationListener = null;
                    }
                    locationManager = null;
                }
                // Shown only if an ad has already finished loading; otherwise the switch simply
                // goes ahead.
                showFBInterstitial();

                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the km and m keys are zeroed. updateDistance rereads "m" on its next tick,
                // so counting resumes from 0.
                editor = prefs.edit();
                editor.putFloat("km",0);
                editor.commit();
                editor = prefs.edit();
                editor.putFloat("m",0);
                editor.commit();
                kilometerTextView.setText(" 000 Km ");

            }
        });

        // Starts a needle ticker only when the flag says none is running, which prevents duplicate
        // threads after repeated resumes.
        if (needleThreadRunning == 1) {

            needleThread = new Thread()
            {
                @Override
                public void run() {

                    while (!Thread.currentThread().isInterrupted())
                    {
                        try
                        {

                            // The sleep comes before the post, so the first tick lands 30 ms after
                            // start. An interrupt during the sleep throws InterruptedException,
                            // which clears the interrupt flag; setting it again is what ends the
                            // loop.
                            Thread.sleep(30);
                            needleHandler.post(needleUpdater);
                        }

                        catch (InterruptedException e) {

                            Thread.currentThread().interrupt();
                        }

                        catch (Exception e) {

                        }
                    }
                }
            };

            needleThread.start();

            needleThreadRunning = 0;
        }


        // Unit ticker: every 2 s toggleUnit reads the scroll position, with the same interrupt
        // handling as the needle thread.
        if (unitThreadRunning == 1) {

            unitThread = new Thread() {

                @Override
                public void run() {

                    while (!Thread.currentThread().isInterrupted()) {
                        try {

                            Thread.sleep(2000);
                            unitHandler.post(unitUpdater);
                        } catch (InterruptedException ie) {

                            Thread.currentThread().interrupt();
                        } catch (Exception e) {

                        }
                    }
                }
            };
            unitThread.start();

            unitThreadRunning = 0;
        }
        // Distance ticker: every 1 s updateDistance adds one second of travel at the latest speed.
        if (distanceThreadRunning == 1) {

            distanceThread = new Thread() {

                @Override
                public void run() {

                    while (!Thread.currentThread().isInterrupted()) {
                        try {

                            Thread.sleep(1000);
                            distanceHandler.post(distanceUpdater);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {

                        }
                    }
                }
            };
            distanceThread.start();

            distanceThreadRunning = 0;
        }
        // If the GPS provider is off, no listener is registered; the settings dialog and a toast
        // are shown instead, and both request flags stay 0.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            if (Alltools.hasNetworkLocationFeature) {
                networkLocationListener = new NetworkLocationListener();

                // runtime location permission is required before requesting updates
                if(ActivityCompat.checkSelfPermission(speedanolog.this,Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(speedanolog.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    super.onResume();
                    return;
                }

                // Network updates are asked for at most every 100 ms with no distance threshold.
                // Their listener callbacks are empty, so these fixes change nothing on screen.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0, networkLocationListener);
                networkUpdatesRequested = 1;

            }
            if (Alltools.hasGpsFeature) {
                if(ActivityCompat.checkSelfPermission(speedanolog.this,Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(speedanolog.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    super.onResume();
                    return;
                }
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                gpsLocationListener = new GpsLocationListener();
                // GPS updates come at least 100 ms and 1 m apart; each fix drives the needle and
                // feeds the odometer.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, gpsLocationListener);
                gpsUpdatesRequested = 1;
            }

            // The waiting text stays until the first GPS fix clears it.
            gpsWaitingText.setText(waitingForGpsMessage);
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getNetworkInfo returns null for a network type the device lacks, which counts
                // as not connected.
                connected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                        && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();

                wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                        && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            } catch (NullPointerException np) {
                Toast.makeText(getApplicationContext(),somethingWentWrongMessage, Toast.LENGTH_LONG).show();
            }
            // Only a toast; listener registration above has already happened either way.
            if (!connected && !wifi) {
                Toast.makeText(getBaseContext(), nowifi, Toast.LENGTH_LONG).show();
            }


        } else {
            showGpsDialog();
            Toast.makeText(getBaseContext(), enablegps, Toast.LENGTH_LONG).show();
            networkUpdatesRequested = 0;
            gpsUpdatesRequested = 0;
        }

        super.onResume();
    }



    /**
     * Receives GPS fixes on the main thread. Each fix clears the waiting text, stores the speed
     * for updateDistance and, after the sweep, turns the needle to the speed in the current unit.
     */
    private class GpsLocationListener implements LocationListener {
        speedanolog shatspeedano;

        private GpsLocationListener(speedanolog activity) {
            shatspeedano = activity;
        }

        public GpsLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {

            gpsWaitingText.setText("");
            needleImageView.setVisibility(View.VISIBLE);

            // getSpeed is in meters per second; 5.25 m/s becomes 5250 mm/s, stored for the next
            // distance tick.
            speedMetersPerSecond = location.getSpeed();
            speedMillimetersPerSecond = Math.round(speedMetersPerSecond * 1000);
            millimetersPerSecond.set(speedMillimetersPerSecond);

            // 10 m/s gives 36 km/h in kilometer mode, or 22 mph in mile mode (22.369, rounded).
            if (unitMode == 0) {

                currentSpeed = Math.round(speedMetersPerSecond * 3.6);

            }
            else {
                currentSpeed = Math.round(speedMetersPerSecond * 2.2369);
            }

            // While the sweep is running, fixes still feed the odometer but leave the needle
            // alone.
            if (sweepState == 112) {
                // 3 degrees per unit: 36 km/h turns the needle to 108 degrees. The sweep's top of
                // 332 degrees is about 110 units.
                scaledSpeed = Math.round(currentSpeed * 3.0f);

                degreeToRotate = scaledSpeed;

                // A reading of 0 is drawn at -2, the same rest angle that the sweep ends at.
                if (degreeToRotate == 0) {
                    degreeToRotate = -2;
                }
                Animation rotateAnimation = new RotateAnimation(
                        previousDegreeToRotate, degreeToRotate,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                // Keeps the needle at the end angle after the animation instead of letting it snap
                // back to the image's own orientation.
                rotateAnimation.setFillAfter(true);

                needleImageView.startAnimation(rotateAnimation);

                previousDegreeToRotate = degreeToRotate;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Every callback is empty, so network fixes have no effect on the needle or the odometer.
     */
    private class NetworkLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Builds a dialog that can't be cancelled by tapping outside or pressing back. It offers the
     * system location settings, and returning from there runs onResume again, which rechecks the
     * GPS provider.
     */
    private void showGpsDialog() {

        final AlertDialog.Builder gpsDialog = new AlertDialog.Builder(
                this);
        gpsDialog.setMessage(enableLocationMessage).setCancelable(false);


        gpsDialog.setPositiveButton(setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                    }
                });
        gpsDialog.setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.cancel();
                    }
                });
        gpsDialog.create().show();
    }
    /**
     * Startup sweep in 2-degree steps, one step per 30 ms tick. It rises from 0 to 332, then falls
     * to -2, about 333 ticks or roughly 10 s. It then sets sweepState to 112 and stops its
     * thread. A later call, for example after onResume restarts the thread, takes the falling
     * branch, draws nothing and stops the thread again.
     */
    public void rotateNeedle() {

        // startup sweep: needle moves up to the end of the dial, then back to zero
        if (rotatedTillNow < sweepTarget) {
            // needRotation 1 means this tick draws an animation; 2 marks the last step of the
            // sweep, where nothing is drawn.
            needRotation = 1;
            rotatedTillNow += 2;
            angle = rotatedTillNow;
        } else {
            rotatedTillNow -= 2;
            angle = rotatedTillNow;
            sweepTarget = -3;
            needRotation = 1;
            if (rotatedTillNow < 0) {
                needRotation = 2;
                angle = -2;
                sweepState = 112;
            }

        }

        if (needRotation == 1) {
            degreeToRotate = angle;
            Animation rotateAnimation = new RotateAnimation(
                    previousDegreeToRotate, degreeToRotate,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setFillAfter(true);
            needleImageView.startAnimation(rotateAnimation);
            previousDegreeToRotate = degreeToRotate;
        }

        // Marks the thread stopped before interrupting it, so a later onResume can start a new
        // needle thread.
        if (sweepState == 112) //stop the thread
        {
            needleThreadRunning = 1;
            needleThread.interrupt();
        }
    }

    /**
     * Every 2 s the scroll position picks the unit: past height/2.5 the view snaps to the bottom
     * and shows Mph, otherwise it snaps to the top and shows Kmph. For example, a height of 500
     * gives 200, so a scrollY of 250 selects Mph. The new unit applies from the next GPS fix.
     */
    public void toggleUnit() {
        int y = scroll.getScrollY();
        int height = scroll.getHeight();
        int half = Math.round((height / 2.5f));
        if (y > half) {

            scroll.scrollTo(0, scroll.getBottom());

            unit.setText("Mph");
            unitMode = 1; // mile
        } else {

            scroll.fullScroll(View.FOCUS_UP);
            unit.setText("Kmph");
            unitMode = 0; // kilometer
        }
    }
   /**
    * Scratch values that updateDistance refills on every tick.
    */
   private float storedMeters = 0,millimeters=0;
    private float totalMeters =0;
    private float KiloM = 0;
    private boolean connected=false,wifi=false;
    private int speedMillimetersPerSecond=0;

    /**
     * Hand-off from the GPS callback to updateDistance: the latest fix's speed in mm/s, or 0 once
     * a tick has consumed it.
     */
    private AtomicInteger millimetersPerSecond = new AtomicInteger(0);

    /**
     * Counts the latest fix's speed as one second of travel per tick; a millimetersPerSecond value of 5250 adds
     * 5.25 m. millimetersPerSecond is cleared when read, so a fix's speed is counted once.
     */
    public void updateDistance() {

            // The total is reread on each tick, so a zero written by the reset button takes effect
            // on the next tick.
            storedMeters = prefs.getFloat("m",0);



            millimeters = millimetersPerSecond.getAndSet(0);

            totalMeters = millimeters /1000;
        totalMeters = totalMeters + storedMeters;


        // Meters are saved on every tick, so the odometer keeps its value across restarts.
        editor =prefs.edit();
        editor.putFloat("m",totalMeters);
        editor.commit();

        // Rounds kilometers to two decimals: 1234.5 m gives 1.2345, then 123.45, then 123, then
        // 1.23.
        KiloM= totalMeters / 1000;

        KiloM = KiloM * 100;
        KiloM = Math.round(KiloM);
        KiloM = KiloM / 100;
        editor =prefs.edit();
        editor.putFloat("km",KiloM);
        editor.commit();
        kilometerTextView.setText(" "+KiloM+" Km ");


    }

    //ads
    private void initFBInterstitial(Context context) {
        // The ad placement id comes from the fb_inter string resource; loading starts right after,
        // in onCreate.
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression logged
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing a shown ad loads the next one, so a later showFBInterstitial call has
                // one ready.
                loadFBInterstitial();
            }

        });

    }

    private void loadFBInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public void showFBInterstitial() {
        // Does nothing while the ad is still loading or failed to load.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

}
