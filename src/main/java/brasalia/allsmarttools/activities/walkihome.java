/*
 * Runs the entry screen for a voice feature over local Wi-Fi that either creates or joins a
 * session. onCreate loads the dialog strings, turns the Wi-Fi radio on, drops any current Wi-Fi
 * network connection, shows a one-time help dialog and starts loading two interstitial ads. Each
 * onResume re-attaches the create and join listeners. A tap goes on only when neither mobile data
 * nor a Wi-Fi network is connected and RECORD_AUDIO is granted, and then starts walkicreate or
 * walkijoin. Static counters and flags on Alltools, plus the "metal" preferences, hold state that
 * outlives this activity.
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
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import brasalia.allsmarttools.R;

public class walkihome extends AppCompatActivity
{
    private ConnectivityManager connectivityManager;
    private NotificationManager notificationManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Public and static so other classes can reach it; it is assigned only in onCreate, so it is
     * null until this activity has been created once.
     */
    public static WifiManager wifiManager;
    private boolean mobileDataConnected;
    private boolean wifiConnected;
    /**
     * Set to 1 when Wi-Fi was already on at onCreate; onDestroy turns Wi-Fi off only while this is
     * 0, so the radio ends in the state it had before the screen opened.
     */
    private int wifiWasEnabled=0;
    /**
     * Holds 0 for none, 1 for create or 2 for join; a click sets it just before
     * requestPermissions, and the next onResume reads it and clears it.
     */
    private int pendingPermissionAction=0;
    /**
     * Set in onPause and never reset, so after the first pause every later onResume checks the
     * Wi-Fi radio again.
     */
    private int paused=0;

    /**
     * All the dialog strings are filled in onCreate, so the show methods below must not run before
     * onCreate.
     */
    private String dataUsageMessage;
    private String okLabel;
    private String cancelLabel;
    private String permissionMessage;
    private String finalPermissionMessage;
    private String finalPermissionSettingsLabel;
    private String finalPermissionCancelLabel;
    private String noWifiMessage;
    private String noDataToast;
    private String helpMessage;
    private String helpPositiveLabel;
    private String helpNegativeLabel;

    private Button createButton;
    private Button joinButton;

    /**
     * The create button shows the second ad object and the join button shows this one; both are
     * loaded in onCreate and reloaded after they are dismissed.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Shown when a click finds mobile data connected. Only on API above 15 does it get an OK
     * button, which checks mobile data again and, if it is still on, opens the data usage screen
     * of the system Settings app. Below that the dialog has no button and can only be cancelled.
     */
    public void showDataUsageDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dataUsageMessage);
        builder.setCancelable(true);

        if (Build.VERSION.SDK_INT>15)
        {
            builder.setNeutralButton(okLabel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    mobileDataConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();

                    if (mobileDataConnected)
                    {
                        try
                        {
                            Intent intent = new Intent();
                            // The screen is named by an explicit component, so on a Settings app
                            // without that activity startActivity throws and the catch shows a
                            // toast instead.
                            intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivity(intent);
                        }
                        catch(ActivityNotFoundException e)
                        {
                            Toast.makeText(getApplicationContext(),noDataToast, Toast.LENGTH_LONG).show();
                        }
                    }
                    dialog.cancel();
                }
            });
        }
        AlertDialog myalert = builder.create();
        // The custom layout is set on the built dialog, after create, so it shows together with
        // the message.
        myalert.setView(getLayoutInflater().inflate(R.layout.witransalert, null));
        myalert.show();
    }

    /**
     * Shown when a click finds a Wi-Fi network connected. It cannot be cancelled, so the user must
     * choose: OK opens the Wi-Fi settings, and Cancel closes this whole activity.
     */
    public void showNoWifiDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(noWifiMessage).setCancelable(false);
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dialog.cancel();
            }
        });

        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown by onCreate while the "walkihelp" preference is 0. The positive button only dismisses,
     * so the dialog shows again on the next launch; the negative button stores 1, so it never
     * shows again.
     */
    public void showHelpDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(helpMessage);
        builder.setCancelable(true);
        builder.setPositiveButton(helpPositiveLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        builder.setNegativeButton(helpNegativeLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                prefsEditor = prefs.edit();
                prefsEditor.putInt("walkihelp",1);
                // commit writes synchronously, so the stored value is in place before the dialog
                // closes.
                prefsEditor.commit();
                dialog.cancel();
            }
        });

        AlertDialog myalert=builder.create();
        myalert.setView(getLayoutInflater().inflate(R.layout.walkialert, null));
        myalert.show();
    }

    /**
     * The explanation step, used on the second denied attempt; OK only dismisses and requests
     * nothing, so the next tap raises the counter to 3 and asks the system again.
     */
    public void showPermissionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(permissionMessage).setCancelable(false);

        builder.setNeutralButton(okLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used once more than three attempts have been counted; the settings button opens the general
     * application settings list, where the user can grant the permission by hand.
     */
    public void showFinalPermissionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(finalPermissionMessage).setCancelable(false);
        builder.setPositiveButton(finalPermissionSettingsLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                dialog.cancel();
            }
        });

        builder.setNegativeButton(finalPermissionCancelLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // NOSENSOR ignores device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_walkihome);

        // Both ads start loading at once so that one may be ready by the first button tap, because
        // the show methods skip an ad that is not loaded.
        initFBInterstitial(walkihome.this);
        loadFBInterstitial();
        initAdmobInterstitial(walkihome.this);
        loadAdmobInterstitial();

        helpMessage=getString(R.string.walkihelp);
        helpPositiveLabel=getString(R.string.ok);
        helpNegativeLabel=getString(R.string.dntshag);

        dataUsageMessage=getString(R.string.trnmdata);
        okLabel=getString(R.string.ok);
        cancelLabel=getString(R.string.cancel);
        permissionMessage=getString(R.string.popermission);
        finalPermissionMessage=getString(R.string.finapermission);
        finalPermissionSettingsLabel=getString(R.string.settings);
        finalPermissionCancelLabel=getString(R.string.cancel);

        noWifiMessage=getString(R.string.trnofwifi);
        noDataToast=getString(R.string.trnofdrp);

        prefs = getSharedPreferences("metal", MODE_PRIVATE);

        // Cancels notification 889 only the first time this screen opens; "opndwal" is then set to
        // 1, so later launches skip the cancel.
        if (prefs.getInt("opndwal", 0) == 0)
        {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(889);
        }

        prefsEditor = prefs.edit();
        prefsEditor.putInt("opndwal",1);
        prefsEditor.commit();

        createButton = (Button) findViewById(R.id.create);
        joinButton = (Button) findViewById(R.id.join);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Records the radio's prior state before forcing Wi-Fi on, and onDestroy reads it back.
        if (wifiManager.isWifiEnabled())
        {
            wifiWasEnabled=1;
        }
        else
        {
            wifiManager.setWifiEnabled(true);
        }

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (prefs.getInt("walkihelp",0)==0)
        {
            showHelpDialog();
        }

        // A connected Wi-Fi network would block both buttons with the no-Wi-Fi dialog, so this
        // drops the connection while keeping the radio on and records that in
        // Alltools.wifiReconnectFlag.
        wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

        if (wifiConnected)
        {
            Alltools.wifiReconnectFlag = 1;
            wifiManager.disconnect();
        }
        pendingPermissionAction=0;
        Alltools.ratingPromptFlag=1;
    }

    @Override
    protected void onDestroy()
    {
        // Wi-Fi is turned off here only when this screen turned it on; a user who had Wi-Fi on
        // keeps it on.
        if (wifiWasEnabled==0)
        {
            if (wifiManager.isWifiEnabled())
            {
                wifiManager.setWifiEnabled(false);
            }
        }
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        paused=1;
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Runs only on a resume after a pause, for example back from Wi-Fi settings or a session
        // screen, and turns the radio back on if it was switched off meanwhile.
        if (paused==1)
        {
            if (!wifiManager.isWifiEnabled())
            {
                wifiManager.setWifiEnabled(true);
            }
        }

        // The listeners are set again on each resume and replace the previous ones; they capture
        // nothing that changes between resumes.
        createButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The null check covers devices with no mobile network, where getNetworkInfo for
                // TYPE_MOBILE can return null.
                mobileDataConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

                // Mobile data is checked first, so when mobile data and Wi-Fi are both connected
                // the data usage dialog wins; the session starts only when neither is connected.
                if (mobileDataConnected)
                {
                    showDataUsageDialog();
                }
                else if (wifiConnected)
                {
                    showNoWifiDialog();
                }
                else
                {
                    // Runtime permissions apply from API 23, so older versions go straight to the
                    // session screen.
                    if (Build.VERSION.SDK_INT>22)
                    {
                        if (ContextCompat.checkSelfPermission(walkihome.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                        {
                            // First and third attempts ask the system, the second explains why, later ones point to app settings
                            Alltools.audioPermissionCount++;
                            // The counter is static and shared with the join button and is not
                            // reset here. Example: a denied tap on create makes it 1, then a tap
                            // on join makes it 2 and shows the explanation; a third tap of either
                            // button asks again.
                            if (Alltools.audioPermissionCount>3)
                            {
                                showFinalPermissionDialog();
                            }
                            else if (Alltools.audioPermissionCount>2)
                            {
                                pendingPermissionAction=1;
                                // Request code 4 is not read by this class; the result is picked
                                // up in onResume through pendingPermissionAction, which works
                                // because the system permission dialog pauses and then resumes
                                // this activity.
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},4);
                            }
                            else if (Alltools.audioPermissionCount>1)
                            {
                                showPermissionDialog();
                            }
                            else if (Alltools.audioPermissionCount>0)
                            {
                                pendingPermissionAction=1;
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},4);
                            }
                        }
                        else
                        {
                            // Alltools.dataPromptFlag is set before each start of a session
                            // screen.
                            Alltools.dataPromptFlag=1;
                            startActivity(new Intent(walkihome.this, walkicreate.class));

                            // The create path uses the second ad object; nothing is shown if it
                            // has not finished loading.
                            showAdmobIntrestitial();
                        }
                    }
                    else
                    {
                        Alltools.dataPromptFlag=1;
                        startActivity(new Intent(walkihome.this, walkicreate.class));

                        showAdmobIntrestitial();
                    }
                }
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mobileDataConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

                if (mobileDataConnected)
                {
                    showDataUsageDialog();
                }
                else if (wifiConnected)
                {
                    showNoWifiDialog();
                }
                else
                {
                    if (Build.VERSION.SDK_INT>22)
                    {
                        if (ContextCompat.checkSelfPermission(walkihome.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                        {
                            // Same counter as the create button, so attempts on either button
                            // count toward the same 1 to 4 sequence.
                            Alltools.audioPermissionCount++;
                            if (Alltools.audioPermissionCount>3)
                            {
                                showFinalPermissionDialog();
                            }
                            else if (Alltools.audioPermissionCount>2)
                            {
                                // The value 2 makes onResume open walkijoin rather than
                                // walkicreate once the permission is granted.
                                pendingPermissionAction=2;
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},4);
                            }
                            else if (Alltools.audioPermissionCount>1)
                            {
                                showPermissionDialog();
                            }
                            else if (Alltools.audioPermissionCount>0)
                            {
                                pendingPermissionAction=2;
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},4);
                            }
                        }
                        else
                        {
                            Alltools.dataPromptFlag=1;
                            startActivity(new Intent(walkihome.this, walkijoin.class));

                            // The join path uses the first ad object, shown only when isAdLoaded
                            // is true.
                            showFBInterstitial();
                        }
                    }
                    else
                    {
                        Alltools.dataPromptFlag=1;
                        startActivity(new Intent(walkihome.this, walkijoin.class));

                        showFBInterstitial();
                    }
                }
            }
        });

        // Open the screen the user asked for once the permission has been granted
        if (Build.VERSION.SDK_INT>22)
        {
            // The pending value is cleared even when the permission was denied, so the user must
            // tap again, which moves the counter on to the next step.
            if (pendingPermissionAction==1)
            {
                pendingPermissionAction=0;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                {
                    Alltools.dataPromptFlag=1;
                    startActivity(new Intent(walkihome.this, walkicreate.class));
                }
            }
            else if (pendingPermissionAction==2)
            {
                pendingPermissionAction=0;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                {
                    Alltools.dataPromptFlag=1;
                    startActivity(new Intent(walkihome.this, walkijoin.class));
                }
            }
        }
        super.onResume();
    }

    /**
     * Builds the first interstitial from a string resource; after each dismissal it loads a new ad
     * so the next show has one ready. Load errors are ignored, so isAdLoaded stays false and
     * showFBInterstitial does nothing.
     */
    private void initFBInterstitial(Context context) {

        interstitialAd = new com.facebook.ads.InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                loadFBInterstitial ();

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
     * The null check lets this run before initFBInterstitial without failing.
     */
    private void loadFBInterstitial () {

        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Shows only a fully loaded ad; otherwise the call returns and nothing is shown.
     */
    public void showFBInterstitial () {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Builds the second interstitial and reloads it each time it is closed, because a shown
     * interstitial cannot be shown again; a failed load only leaves isLoaded false.
     */
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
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
     * Each call builds a fresh empty request with no targeting.
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows only when isLoaded is true, so a tap before the load finishes starts the session
     * screen without an ad.
     */
    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
