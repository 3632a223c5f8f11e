/*
 * Runs a screen with one button that starts cctvserver and four buttons that start cctvcamera with
 * cameraId 1 to 4, after checking the network and, above API 22, the camera permission. onCreate
 * switches Wi-Fi on and drops any current Wi-Fi connection; onDestroy switches Wi-Fi off again
 * only if it was off at entry, and onResume turns it back on after a pause. Each button click
 * reads the network state live, and a mobile data connection or a Wi-Fi connection leads to a
 * dialog instead of the next screen. A permission request stores the chosen camera in showCamera
 * so the following onResume can open it. Facebook and AdMob interstitials are loaded in onCreate,
 * shown after a screen is started, and reloaded when closed.
 */
package brasalia.allsmarttools.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import brasalia.allsmarttools.R;

public class cctvhome extends AppCompatActivity
{
    /**
     * Assigned once in onCreate, before onResume installs the click listeners that read live Wi-Fi
     * and mobile state through it.
     */
    private ConnectivityManager connMgr;
    /**
     * Opened on the "metal" preferences file in onCreate; holds the opndwal and cctvhelp integers,
     * which read as 0 until first written as 1.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private NotificationManager mNotifyMgr;
    /**
     * Public and static, so it outlives this instance; assigned in onCreate and used again in
     * onResume and onDestroy to switch Wi-Fi.
     */
    public static WifiManager wifiManager;
    /**
     * Last read connection states; every click rereads both before choosing a branch, so an
     * earlier reading does not decide the path.
     */
    private boolean mWifi, isMobileConn;
    /**
     * Set to 1 by onPause and never reset, so only the very first onResume after onCreate skips
     * the Wi-Fi restore.
     */
    private int restart = 0;
    private Button create,cama,camb,camc,camd;
    private String helpmsg, positive, negative,datamsg,ok,cancel,grantper,finalgrantper,finalset,finalcan,wifimsg,mobmsg;
    private int wifiWasEnabled=0;
    /**
     * Static number, 1 to 4, of the camera button last used to start cctvcamera; assigned just
     * before each startActivity for that screen.
     */
    public static int cameraId;
    /**
     * 0 means no camera is waiting; 1 to 4 records which camera button led to a permission
     * request, so the next onResume can open that camera if the permission was granted.
     */
    private int showCamera=0;

    /**
     * Facebook interstitial, created in initFBInterstitial, shown after cctvserver starts and
     * destroyed in onDestroy.
     */
    private InterstitialAd interstitialAd;
    /**
     * AdMob interstitial, shown after a cctvcamera start; its listener reloads it after each close
     * so one can be ready for the next start.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Mobile data dialog with the witransalert layout. Above API 15 its single button acts; at API
     * 15 and below no button is added, and the dialog closes only by cancelling, which
     * setCancelable(true) allows.
     */
    public void cnctAlertBox()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(datamsg);
        builder.setCancelable(true);
        if (Build.VERSION.SDK_INT > 15)
        {
            builder.setNeutralButton(ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Rechecked at tap time because mobile data may have been turned off while the
                    // dialog was open; in that case no settings screen is opened and the dialog
                    // just closes.
                    isMobileConn = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                    if (isMobileConn)
                    {
                        try
                        {
                            Intent i = new Intent();
                            // The data usage screen is named by explicit component, so a device
                            // whose settings app lacks that class throws
                            // ActivityNotFoundException, which the catch turns into a toast with
                            // mobmsg.
                            i.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivity(i);
                        }
                        catch (ActivityNotFoundException activity)
                        {
                            Toast.makeText(getApplicationContext(), mobmsg, Toast.LENGTH_LONG).show();
                        }

                    }

                    dialog.cancel();
                }
            });
        }
        android.app.AlertDialog alertDialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.witransalert, null);
        alertDialog.setView(dialogLayout);
        alertDialog.show();
    }

    /**
     * Shown when a Wi-Fi network is connected and cannot be dismissed by back or outside taps: OK
     * opens the Wi-Fi settings so the user can disconnect, while cancel closes the dialog and
     * finishes this activity, which leads to onDestroy and its Wi-Fi restore.
     */
    public void cnctAlertBox1()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(wifimsg).setCancelable(false);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                dialog.cancel();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Help dialog with the walkialert layout, called from onCreate while cctvhelp is 0; the
     * positive button only closes it, so it appears again on the next entry.
     */
    public void cnctAlertBox2()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(helpmsg);
        builder.setCancelable(true);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Once cctvhelp is 1, onCreate no longer shows this help dialog.
                prefsEditor = prefs.edit();
                prefsEditor.putInt("cctvhelp", 1);
                prefsEditor.commit();
                arg0.cancel();
            }

        });
        AlertDialog alertdialog1 = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.walkialert, null);
        alertdialog1.setView(dialogLayout);
        alertdialog1.show();
    }

    /**
     * Shown on the second click with the permission missing (cameraPermissionCount 2) in place of
     * a system request; its only button closes it, and the next click asks the system again.
     */
    public void appper()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(grantper).setCancelable(false);
        builder.setNeutralButton(ok,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1)
            {
                arg0.cancel();
            }
        });
        AlertDialog alertdialog2 = builder.create();
        alertdialog2.show();

    }

    /**
     * Shown from the fourth click with the permission missing onward; the positive button opens
     * the system application settings list, where the permission can be granted by hand, and the
     * negative button only closes the dialog.
     */
    public void appsettings()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(finalgrantper).setCancelable(false);
        builder.setPositiveButton(finalset, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS));
                arg0.cancel();

            }
        });


        builder.setNegativeButton(finalcan, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int id) {

                arg0.cancel();
            }
        });

        AlertDialog alertdialog3 = builder.create();
        alertdialog3.show();
    }


    /**
     * Steps run in this order: ads, strings, first-open notification handling, buttons, Wi-Fi
     * state, help dialog, Wi-Fi disconnect. The strings must be loaded before cnctAlertBox2 is
     * called here, since it reads helpmsg, positive and negative.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rotation is ignored, so turning the device does not recreate the activity and rerun the
        // Wi-Fi setup below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_cctvhome);

        // Each ad object is created before its load call; the load methods skip a null ad, so
        // loading first would load nothing.
        initFBInterstitial(this);
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        loadFBInterstitial();

        helpmsg = getString(R.string.cctvhelp);
        positive = getString(R.string.ok);
        negative = getString(R.string.dntshag);
        datamsg = getString(R.string.trnmdata);
        ok = getString(R.string.ok);
        cancel =getString(R.string.cancel);
        grantper = getString(R.string.popermission);
        finalgrantper =getString(R.string.finapermission);
        finalset =getString(R.string.settings);
        finalcan =getString(R.string.cancel);
        wifimsg =getString(R.string.trnofwifi);
        mobmsg = getString(R.string.trnofdrp);


        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("metal",0);
        // opndwal reads 0 only before the first entry ever, so notification 889 is cancelled only
        // then; the flag is written as 1 on every entry right after.
        if(prefs.getInt("opndwal",0) == 0)
        {
            mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(889);
        }
        prefsEditor = prefs.edit();
        prefsEditor.putInt("opndwal",1);
        prefsEditor.commit();
        create = (Button) findViewById(R.id.create);

        cama = (Button) findViewById(R.id.cama);
        camb = (Button) findViewById(R.id.camb);
        camc = (Button) findViewById(R.id.camc);
        camd = (Button) findViewById(R.id.camd);

        // Taken from the application context, so the static field does not hold this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // wifiWasEnabled is 1 when Wi-Fi was already on at entry and 0 when it was switched on here.
        // onDestroy turns Wi-Fi off only in the second case.
        if (wifiManager.isWifiEnabled())
        {
            wifiWasEnabled = 1;
        }
        else
            {
            // Enabling is asynchronous; the Wi-Fi connection check below runs right after and
            // reflects the state at that moment.
            wifiManager.setWifiEnabled(true);
            }
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The help dialog shows on every entry until the user picks its negative button, which
        // stores cctvhelp as 1.
        if (prefs.getInt("cctvhelp",0) == 0)
        {

            cnctAlertBox2();
        }
        // When a Wi-Fi network is already connected, a shared static flag is set to 1 and the
        // connection is dropped, so the buttons can proceed without the Wi-Fi dialog; nothing is
        // set when no network was connected.
        mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        if(mWifi==true)
        {
            Alltools.wifiReconnectFlag =1;
            wifiManager.disconnect();
        }
        // Cleared so no camera is pending when the first onResume runs.
        showCamera =0;

        Alltools.ratingPromptFlag =1;
    }

    /**
     * Releases the Facebook interstitial before super.onDestroy, after the Wi-Fi restore.
     */
    @Override
    protected void onDestroy()
    {
        if (wifiWasEnabled == 0)
        {
            // Checked first so a Wi-Fi radio that is already off is not switched again.
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
        }
        finish();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Marks that the activity has been paused at least once, so onResume can restore Wi-Fi turned
     * off while away, such as from the Wi-Fi settings opened by cnctAlertBox1.
     */
    protected void onPause()
    {
        restart = 1;
        super.onPause();
    }

    /**
     * Reinstalls all five click listeners on each resume, replacing the previous ones, then opens
     * any camera left pending by a permission request. Each listener checks mobile data first,
     * then Wi-Fi, and proceeds only when neither is connected; with both connected, only the
     * mobile data dialog appears.
     */
    protected void onResume()
    {

        if (restart == 1)
        {
            // Only after a pause: Wi-Fi may have been turned off in the settings screen, so the on
            // state set by onCreate is restored.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
        create.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                isMobileConn = mobileConnected();
                mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                if (isMobileConn)
                {
                    cnctAlertBox();
                }
                else if (mWifi)
                {
                    cnctAlertBox1();
                }

                else
                {
                    // Both checks passed: the flag is set before starting cctvserver, and the
                    // Facebook ad is shown over the newly started screen only if one has loaded.
                    Alltools.dataPromptFlag =1;
                    Intent intent = new Intent(cctvhome.this, cctvserver.class);
                    startActivity(intent);
                    showFBInterstitial();
                }
            }
        });

        cama.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
                isMobileConn = mobileConnected();
                mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                if (isMobileConn)
                {
                    cnctAlertBox();
                }
                else if (mWifi)
                {
                    cnctAlertBox1();
                }
                else
                    {
                    // Up to API 22 the camera permission is granted at install time, so camera 1
                    // opens directly.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                    {
                        Alltools.dataPromptFlag =1;
                        cameraId =1;
                        Intent intent = new Intent(cctvhome.this, cctvcamera.class);
                        startActivity(intent);
                        showAdmobIntrestitial();
                    }
                    else
                    {

                        // Above API 22, each click with the permission missing raises the shared
                        // static count, and the count picks the step: 1 requests the permission, 2
                        // shows the appper dialog, 3 requests again, 4 and above show the settings
                        // dialog. For example the third such click sets showCamera to 1 and asks
                        // the system once more.
                        if(ContextCompat.checkSelfPermission(cctvhome.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED )
                        {
                            Alltools.cameraPermissionCount++;

                            // Checked from the highest value down so each count value takes
                            // exactly one branch.
                            if(Alltools.cameraPermissionCount>3)
                            {
                                appsettings();
                            }
                            else if (Alltools.cameraPermissionCount >2)
                            {
                                // Set before the request so the onResume that follows the system
                                // dialog knows which camera to open.
                                showCamera =1;
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        2);
                            }
                            else if (Alltools.cameraPermissionCount >1)
                            {
                                appper();
                            }
                            else if(Alltools.cameraPermissionCount >0)
                            {
                                showCamera =1;
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        2);
                            }

                        }

                        else
                        {
                            // Permission already granted: camera 1 opens directly and the count is
                            // not touched.
                            Alltools.dataPromptFlag =1;
                            cameraId =1;
                            Intent intent = new Intent(cctvhome.this, cctvcamera.class);
                            startActivity(intent);
                            showAdmobIntrestitial();
                        }
                }

                }
            }
        });

        // Same flow as camera 1 with cameraId and showCamera set to 2; the permission count is
        // shared by all four camera buttons, so missing-permission clicks on any of them move the
        // same sequence forward.
        camb.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                isMobileConn = mobileConnected();
                mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                if (isMobileConn)
                {
                    cnctAlertBox();
                }
                else if (mWifi)
                {
                    cnctAlertBox1();
                }
                else
                {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                    {
                        Alltools.dataPromptFlag =1;
                        cameraId =2;
                        Intent intent = new Intent(cctvhome.this, cctvcamera.class);
                        startActivity(intent);
                        showAdmobIntrestitial();
                    }
                    else
                    {

                        if(ContextCompat.checkSelfPermission(cctvhome.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED )
                        {
                            Alltools.cameraPermissionCount++;

                            if(Alltools.cameraPermissionCount>3)
                            {
                                appsettings();
                            }
                            else if (Alltools.cameraPermissionCount >2)
                            {
                                showCamera =2;
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        2);
                            }
                            else if (Alltools.cameraPermissionCount >1)
                            {
                                appper();
                            }
                            else if(Alltools.cameraPermissionCount >0)
                            {
                                showCamera =2;
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        2);
                            }

                        }

                        else
                        {
                            Alltools.dataPromptFlag =1;
                            cameraId =2;
                            Intent intent = new Intent(cctvhome.this, cctvcamera.class);
                            startActivity(intent);
                            showAdmobIntrestitial();
                        }
                }

                }
            }
        });

        // Same flow with camera number 3.
        camc.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                isMobileConn = mobileConnected();
                mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                if (isMobileConn)
                {
                    cnctAlertBox();
                }
                else if (mWifi)
                {
                    cnctAlertBox1();
                }
                else
                {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                    {
                        Alltools.dataPromptFlag =1;
                        cameraId =3;
                        Intent intent = new Intent(cctvhome.this, cctvcamera.class);
                        startActivity(intent);
                        showAdmobIntrestitial();
                    }
                        else
                        {

                             if(ContextCompat.checkSelfPermission(cctvhome.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED )
                            {
                                Alltools.cameraPermissionCount++;

                                if(Alltools.cameraPermissionCount>3)
                                {
                                    appsettings();
                                }
                                else if (Alltools.cameraPermissionCount >2)
                                {
                                    showCamera =3;
                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                            2);
                                }
                                else if (Alltools.cameraPermissionCount >1)
                                {
                                    appper();
                                }
                                else if(Alltools.cameraPermissionCount >0)
                                {
                                    showCamera =3;
                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                            2);
                                }

                            }

                            else
                            {
                                Alltools.dataPromptFlag =1;
                                cameraId =3;
                                Intent intent = new Intent(cctvhome.this, cctvcamera.class);
                                startActivity(intent);
                                showAdmobIntrestitial();
                            }
                    }

                }
            }
        });

        // Same flow with camera number 4.
        camd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                isMobileConn = mobileConnected();
                mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                if (isMobileConn)
                {
                    cnctAlertBox();
                }
                else if (mWifi)
                {
                    cnctAlertBox1();
                }

                else
                {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                    {
                        Alltools.dataPromptFlag =1;
                        cameraId =4;
                        Intent intent = new Intent(cctvhome.this, cctvcamera.class);
                        startActivity(intent);
                        showAdmobIntrestitial();
                    }

                    else
                    {

                        if(ContextCompat.checkSelfPermission(cctvhome.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED )
                        {
                            Alltools.cameraPermissionCount++;

                            if(Alltools.cameraPermissionCount>3)
                            {
                                appsettings();
                            }
                            else if (Alltools.cameraPermissionCount >2)
                            {
                                showCamera =4;
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        2);
                            }
                            else if (Alltools.cameraPermissionCount >1)
                            {
                                appper();
                            }
                            else if(Alltools.cameraPermissionCount >0)
                            {
                                showCamera =4;
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        2);
                            }

                        }

                        else
                        {
                            Alltools.dataPromptFlag =1;
                            cameraId =4;
                            Intent intent = new Intent(cctvhome.this, cctvcamera.class);
                            startActivity(intent);
                            showAdmobIntrestitial();
                        }
                }

                }
            }
        });

        // Open the camera that was chosen before the permission request
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // showCamera is set just before requestPermissions. The system permission dialog
            // pauses this activity, so this resume opens the chosen camera once, if the permission
            // was granted, and then resets the flag to 0, so that later resumes do not open it again.
            if (ContextCompat.checkSelfPermission(cctvhome.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                // Denied or dismissed: the pending camera is dropped, and the next click continues
                // the permission count instead.
                showCamera =0;
            }
            // Each branch repeats the granted-click steps with cameraId taken from showCamera; for
            // example showCamera 3 starts cctvcamera with cameraId 3 and then shows the AdMob ad
            // if loaded.
            if (showCamera == 1)
            {
                showCamera =0;
                Alltools.dataPromptFlag =1;
                cameraId =1;
                Intent intent1 = new Intent(cctvhome.this, cctvcamera.class);
                startActivity(intent1);
                showAdmobIntrestitial();
            }
            else if (showCamera == 2)
            {
                showCamera =0;
                Alltools.dataPromptFlag =1;
                cameraId =2;
                Intent intent1 = new Intent(cctvhome.this, cctvcamera.class);
                startActivity(intent1);
                showAdmobIntrestitial();
            }
            else if (showCamera == 3)
            {
                showCamera =0;
                Alltools.dataPromptFlag =1;
                cameraId =3;
                Intent intent1 = new Intent(cctvhome.this, cctvcamera.class);
                startActivity(intent1);
                showAdmobIntrestitial();
            }

            else if (showCamera == 4)
            {
                showCamera =0;
                Alltools.dataPromptFlag =1;
                cameraId =4;
                Intent intent1 = new Intent(cctvhome.this, cctvcamera.class);
                startActivity(intent1);
                showAdmobIntrestitial();
            }
        }
        // The superclass call runs last, after the listeners are installed and any pending camera
        // has started.
        super.onResume();
    }

    /**
     * Returns false when the device reports no mobile network info at all, such as on a device
     * without mobile data, instead of failing on null.
     */
    private boolean mobileConnected()
    {
        NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    /**
     * Creates the AdMob interstitial with the admob_inter unit id; only onAdClosed does work,
     * loading the next ad so a later show has one ready. A failed load is not retried by this
     * listener.
     */
    private void initAdmobInterstitial(Context context){
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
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
     * Builds a new AdRequest on each call; does nothing if initAdmobInterstitial has not run.
     */
    private void loadAdmobInterstitial(){
        if(mInterstitialAd!=null){
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows only a loaded ad, so a click made before loading finishes opens the next screen
     * without an ad.
     */
    private void showAdmobIntrestitial(){
        if(mInterstitialAd!=null && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    /**
     * Facebook interstitial with the fb_inter placement id; only the dismissal callback does work,
     * reloading so a later cctvserver start can show another ad.
     */
    private void initFBInterstitial(Context context){
        interstitialAd = new InterstitialAd(this, context.getResources().getString(
                R.string.fb_inter));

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
     * Starts loading into the same object; skipped when the object is null.
     */
    private void loadFBInterstitial(){
        if(interstitialAd!=null){
            interstitialAd.loadAd();
        }
    }
    /**
     * Public, unlike the AdMob show method; shows only an ad that has finished loading.
     */
    public void showFBInterstitial(){
        if(interstitialAd!=null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }
    }
}
