/*
 * Shows a protractor screen whose needle, number and range indicator follow the gravity sensor's
 * x-axis, and puts a Continue step behind the camera permission before opening smartpro. The
 * listener is registered in onResume and removed in onPause, onDestroy and on Continue, so
 * readings drive the views only while the screen is in front. A help dialog appears on each launch
 * until the user opts out through the "metal" preferences. AdMob and Facebook interstitials load
 * in onCreate; the first is offered on Back or Up, the second after moving to smartpro, and each
 * reloads when closed.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import brasalia.allsmarttools.R;

public class protractor  extends AppCompatActivity implements SensorEventListener {

    /**
     * Count of sensor updates while the tilt hint is visible; it only grows by 1 and stops once
     * the hint is hidden.
     */
    private float count = 0 ;
    /**
     * 0 while the tilt hint shows, 1 after it is hidden; nothing here resets it.
     */
    private float tiltHintHidden = 0;
    /**
     * Holds "protrachelp"; a value of 1 suppresses the help dialog at later launches.
     */
    private SharedPreferences metal;

    private SharedPreferences.Editor proedit;
    private SharedPreferences.Editor metaleditor;
    /**
     * The "protractor" preferences, which receive "abcde" = 1 when Continue is pressed.
     */
    private SharedPreferences protrac;

    /**
     * Loaded from string resources in onCreate before any dialog can be built.
     */
    private String OkMsg , dntMsg , popermsg , finapermsg , setting , cancel ,helpMsg;
    private float sensval;
    private float sclSenVal;
    private float angle;
    private ImageView needle;
    private TextView angleview;
    private ImageView sixty;
    private ImageView ninty;
    private ImageView onethirty;
    private ImageView tilt;
    /**
     * Target rotation of the needle for the current event: the negative of the shown angle.
     */
    private float negatedAngle;
    /**
     * Rotation the needle was left at after the previous event; it starts at 0.
     */
    private float presentAngle;
    private Button buttoncontinue;

    /**
     * Facebook interstitial, shown after moving on to smartpro and destroyed in onDestroy.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * AdMob interstitial, offered when leaving through Back or Up.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Assigned in onResume, so the other methods that use it rely on onResume having run first.
     */
    private SensorManager sensorManager;
    /**
     * OK only closes the dialog, so it returns on the next launch. The negative button stores
     * protrachelp = 1, and onCreate then stops showing it.
     */
    public void AlertforHELP(){
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        alertdialogbuilder.setMessage(helpMsg);
        alertdialogbuilder.setCancelable(true);
        alertdialogbuilder.setPositiveButton(OkMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertdialogbuilder.setNegativeButton(dntMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                metaleditor = metal.edit();
                metaleditor.putInt("protrachelp", 1);
                metaleditor.commit();
                dialog.cancel();
            }
        });
        AlertDialog alert = alertdialogbuilder.create();
        // Adds the protracalert layout to the dialog together with the help message.
        alert.setView(getLayoutInflater().inflate(R.layout.protracalert,null));
        alert.show();
    }

    /**
     * Shown when the shared denial count reaches 2; it cannot be dismissed except through OK.
     */
    public void AlertforPermission(){
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        alertdialogbuilder.setMessage(popermsg)
                .setCancelable(false);
        alertdialogbuilder.setNeutralButton(OkMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertdialogbuilder.create();
        alertDialog.show();

    }

    /**
     * Shown from the fourth denied tap onward. Settings opens the system application list
     * (ACTION_APPLICATION_SETTINGS) so the camera permission can be granted there.
     */
    public void AlertforFinalPermission(){
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
        alertdialogbuilder.setMessage(finapermsg)
                .setCancelable(false);
        alertdialogbuilder.setPositiveButton(setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(i);
                dialog.cancel();

            }
        });
        alertdialogbuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertdialogbuilder.create();
        alertDialog.show();
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // The activity has already finished by this point; the ad appears only if it has loaded.
        showAdmobIntrestitial();


    }

    @Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Keeps the layout fixed while the phone is tilted for measuring.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_protractor);
        // The ad objects are created first, since loading is skipped for a null ad object.
        initAdmobInterstitial(this);
        initFBInterstitial(this);
        loadAdmobInterstitial();
        loadFBInterstitial();

        helpMsg = getString(R.string.foprocale);
        OkMsg = getString(R.string.ok);
        dntMsg = getString(R.string.dntshag);
        popermsg = getString(R.string.popermission);
        finapermsg = getString(R.string.finapermission);
        setting = getString(R.string.settings);
        cancel = getString(R.string.cancel);

        metal = getSharedPreferences("metal", MODE_PRIVATE);
        protrac = getSharedPreferences("protractor", MODE_PRIVATE);
        angleview = (TextView) findViewById(R.id.tempinc);
        sixty = (ImageView) findViewById(R.id.sixty);
        ninty = (ImageView) findViewById(R.id.ninty);
        onethirty = (ImageView) findViewById(R.id.onethirty);
        tilt = (ImageView) findViewById(R.id.tilt);
        needle = (ImageView) findViewById(R.id.proneedle);
        buttoncontinue = (Button) findViewById(R.id.chtodis);


        // 0 is the default, so the help dialog shows until the user opts out.
        if (metal.getInt("protrachelp", 0) == 0) {
            AlertforHELP();
        }
        // Continue: records "abcde" = 1, then opens smartpro either at once or after the camera
        // permission steps.
        buttoncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proedit =  protrac.edit();
                proedit.putInt("abcde", 1);
                proedit.commit();

                // API 22 and below grant permissions at install and lack requestPermissions, so
                // the screen moves on directly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    sensorManager.unregisterListener(protractor.this);
                    finish();
                    Intent i = new Intent(protractor.this, smartpro.class);

                    startActivity(i);
                    // Does nothing unless the Facebook ad has loaded.
                    showFBInterstitial();
                } else {
                    if (ContextCompat.checkSelfPermission(protractor.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Each denied attempt escalates: request, explain, request again, then point to settings
                        Alltools.cameraPermissionCount += 1;
                        // The count in Alltools is shared with the other protractor screen and not
                        // reset here. For example, a third denied tap across both screens requests
                        // again, and a fourth shows the settings dialog.
                        if (Alltools.cameraPermissionCount > 3) {
                            AlertforFinalPermission();
                        } else if (Alltools.cameraPermissionCount > 2) {
                            // Request code 2. No result callback exists here, so the user taps
                            // Continue again after granting and the check below passes.
                            protractor.this.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 2);
                        } else if (Alltools.cameraPermissionCount > 1) {
                            AlertforPermission();
                        } else if (Alltools.cameraPermissionCount > 0) {
                            protractor.this.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 2);
                        }
                    } else {
                        // With the permission held, this takes the same exit as on older Android.
                        sensorManager.unregisterListener(protractor.this);
                        finish();
                        Intent i = new Intent(protractor.this, smartpro.class);
                        startActivity(i);
                        showFBInterstitial();
                    }

                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        sensorManager.unregisterListener(this);
        finish();
        if (interstitialAd != null) {
            // Releases the Facebook ad object.
            interstitialAd.destroy();
        }
        super.onDestroy();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The Up arrow is routed through onBackPressed so it behaves like the hardware Back, ad
        // included.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Listens to TYPE_GRAVITY, whose x-axis value holds only the gravity part of acceleration,
        // at the fastest rate the sensor allows.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_FASTEST);
        super.onResume();
    }



    @Override
    public void onSensorChanged(SensorEvent event) {
        // Hide the tilt hint after a number of sensor updates
        if (tiltHintHidden == 0) {
            // Counting stops once tiltHintHidden becomes 1, so the hint disappears on the 381st update and
            // is not touched again.
            count = count + 1;
            if (count > 380) {
                tiltHintHidden = 1;
                tilt.setVisibility(View.INVISIBLE);
            }

        }
        // values[0] is in m/s²; scaling by 10 puts gravity along x near 98.
        sensval = event.values[0];
        sclSenVal = sensval * 10;

        // Worked values: x = 1.0 gives 10 > 3, so 92. x = 0.3 gives 3, so 93. x = -1.0 gives -10,
        // so 88. x = 9.81 gives 180.1, rounded to 180.
        if (sclSenVal > 3) {
            angle = Math.round(sclSenVal + 82);
        } else if (sclSenVal >= 0) {
            angle = Math.round(sclSenVal + 90);
        } else if (sclSenVal < 0) {
            angle = Math.round(sclSenVal + 98);
        }
        // Only readings below about -9.8 get here: x = -9.9 gives -99 + 98 = -1, which is shown as
        // 1.
        if (angle < 0) {
            angle = angle * -1;
        }
        angleview.setText(String.valueOf(angle));
        // Negated because positive RotateAnimation degrees turn clockwise.
        negatedAngle = angle * -1;
        // Rotates about the view's centre, starting from where the previous animation ended.
        Animation rotate = new RotateAnimation(presentAngle, negatedAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Holds the needle at the end angle instead of snapping back to the layout's rotation.
        rotate.setFillAfter(true);
        needle.startAnimation(rotate);
        presentAngle = negatedAngle;
        // Below 60 shows onethirty, 60 to 129 shows ninty, 130 to 179 shows sixty. An angle of 180
        // or more matches no branch, so the indicators keep their previous state.
        if (angle < 60) {
            sixty.setVisibility(View.INVISIBLE);
            ninty.setVisibility(View.INVISIBLE);
            onethirty.setVisibility(View.VISIBLE);
        } else if (angle < 130) {
            sixty.setVisibility(View.INVISIBLE);
            ninty.setVisibility(View.VISIBLE);
            onethirty.setVisibility(View.INVISIBLE);
        } else if (angle < 180) {
            sixty.setVisibility(View.VISIBLE);
            ninty.setVisibility(View.INVISIBLE);
            onethirty.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Uses the admob_inter unit id. onAdClosed reloads so another ad is ready for the next Back;
     * the other callbacks only call super.
     */
    private void initAdmobInterstitial(Context mContext) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.admob_inter));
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

    /**
     * A new request is built on each call, including the reload from onAdClosed.
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the ad only once it has loaded.
     */
    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Uses the fb_inter placement id. Dismissal starts loading the next ad; the other callbacks do
     * nothing.
     */
    private void initFBInterstitial(Context mContext) {
        interstitialAd = new com.facebook.ads.InterstitialAd(this, mContext.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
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

    /**
     * Skips loading if the ad object was never created.
     */
    private void loadFBInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Shows the ad only once it has loaded; it is called after Continue opens smartpro.
     */
    public void showFBInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

}
