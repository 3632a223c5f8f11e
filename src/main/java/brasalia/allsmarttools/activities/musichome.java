/*
 * Gates entry to the music group screens: it turns Wi-Fi on, drops any current Wi-Fi network
 * connection, and lets the create and join buttons open crtmusgrp or jnmusgrp only when neither
 * mobile data nor a Wi-Fi network is connected and, on API 23 and above, storage permission is
 * granted. onCreate sets up the ads, texts, preferences and Wi-Fi state. onResume attaches the
 * button handlers and finishes any navigation left pending by a permission request. onDestroy
 * turns Wi-Fi back off when it was off at start. Each show…Dialog method builds a new AlertDialog
 * from texts loaded in onCreate.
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
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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

public class musichome extends AppCompatActivity {

    /**
     * Held at class level and assigned in onCreate from the application context; onResume and
     * onDestroy read it to restore the Wi-Fi state, so both rely on onCreate having run first.
     */
    public static WifiManager wifiManager;
    /**
     * Dialog and toast texts are filled from string resources in onCreate and read only when a
     * dialog is built, so every dialog depends on onCreate having loaded them.
     */
    private String helpMessage, helpOkButtonText, dontShowAgainText, transferDataMessage, okButtonText, wifiCancelText;
    private String permissionMessage, finalPermissionMessage, settingsButtonText, appCancelText, wifiOffMessage, noDataToastText;
    /**
     * Preferences file "metal" holds two 0/1 flags here: opndwal, which marks that this screen has
     * been opened, and mushelp, which hides the help dialog.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private NotificationManager notificationManager;
    private ConnectivityManager connectivityManager;
    /**
     * Refreshed on each button tap and inside the data usage dialog rather than tracked
     * continuously.
     */
    private boolean wifiConnected, mobileConnected;
    private Button createGroupButton, joinGroupButton;
    /**
     * wifiWasOn is 1 when Wi-Fi was already enabled at onCreate, so onDestroy turns off only a
     * radio this activity switched on; paused becomes 1 at the first onPause and is never reset,
     * so every later onResume re-checks the radio.
     */
    private int wifiWasOn = 0, paused = 0;
    /**
     * 0 when nothing is pending, 1 after a create tap asked for storage permission, 2 after a join
     * tap did; onResume acts on it once and clears it.
     */
    private int pendingPermissionAction = 0;
    /**
     * One interstitial from each ad network: the create path shows the AdMob one and the join path
     * shows the Facebook one.
     */
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Shown when a tap finds mobile data connected. On API 16 and above its OK button re-checks
     * mobile data and, if it is still connected, opens the system data usage screen; on older
     * versions the dialog has no button and can only be cancelled.
     */
    public void showDataUsageDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(transferDataMessage);
        builder.setCancelable(true);
        if (Build.VERSION.SDK_INT > 15) {
            builder.setNeutralButton(okButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    mobileConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                    if (mobileConnected) {
                        try {
                            Intent i = new Intent();
                            // Targets the settings activity by package and class name; on a device
                            // without that activity, the catch below shows a toast instead of
                            // crashing.
                            i.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), noDataToastText, Toast.LENGTH_LONG).show();
                        }
                    }
                    dialog.cancel();
                }
            });
        }
        AlertDialog alert = builder.create();
        // The witransalert layout is set on the built dialog, after create(), so it appears in
        // addition to the message.
        alert.setView(getLayoutInflater().inflate(R.layout.witransalert, null));
        alert.show();
    }

    /**
     * Shown when a tap finds a Wi-Fi network connected. Back cannot dismiss it. OK opens Wi-Fi
     * settings so the user can disconnect. Cancel also closes this activity, and onDestroy may
     * then switch Wi-Fi off.
     */
    public void showWifiSettingsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(wifiOffMessage).setCancelable(false);

        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dialog.cancel();
            }
        });
        builder.setNegativeButton(wifiCancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown from onCreate until the user picks the don't-show-again button, which stores mushelp =
     * 1 so later opens skip it; the plain OK button stores nothing.
     */
    public void showHelpDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(helpMessage);
        builder.setCancelable(true);
        builder.setPositiveButton(helpOkButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(dontShowAgainText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                prefsEditor = prefs.edit();
                prefsEditor.putInt("mushelp", 1);
                // commit writes synchronously, so the flag is saved before the dialog closes.
                prefsEditor.commit();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setView(getLayoutInflater().inflate(R.layout.musalert, null));
        alert.show();
    }

    /**
     * Second step of the storage permission sequence: on the second denied attempt this OK-only
     * explanation appears instead of the system prompt.
     */
    public void showPermissionInfoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(permissionMessage).setCancelable(false);
        builder.setNeutralButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Last step of the storage permission sequence, reached from the fourth denied attempt onward.
     * The system prompt is no longer requested; instead this dialog can open the system
     * application settings.
     */
    public void showAppSettingsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(finalPermissionMessage).setCancelable(false);

        builder.setPositiveButton(settingsButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                dialog.cancel();
            }
        });
        builder.setNegativeButton(appCancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_musichome);

        // Both interstitials start loading straight away so one may be ready by the first button
        // tap; the show methods skip any ad that has not finished loading.
        initFBInterstitial(this);
        loadFBInterstitial();
        initAdmobInterstitial(this);
        loadAdmobInterstitial();

        helpMessage = getString(R.string.mushelp);
        helpOkButtonText = getString(R.string.ok);
        dontShowAgainText = getString(R.string.dntshag);
        transferDataMessage = getString(R.string.trnmdata);
        okButtonText = getString(R.string.ok);
        wifiCancelText = getString(R.string.cancel);
        permissionMessage = getString(R.string.popermission);
        finalPermissionMessage = getString(R.string.finapermission);
        settingsButtonText = getString(R.string.settings);
        appCancelText = getString(R.string.cancel);
        wifiOffMessage = getString(R.string.trnofwifi);
        noDataToastText = getString(R.string.trnofdrp);

        // opndwal is 0 only on the first open of this screen, so notification 889 is cancelled
        // just that once; the flag is then set to 1 on every open.
        prefs = getSharedPreferences("metal", Context.MODE_PRIVATE);
        if (prefs.getInt("opndwal", 0) == 0) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(889);
        }
        prefsEditor = prefs.edit();
        prefsEditor.putInt("opndwal", 1);
        prefsEditor.commit();
        createGroupButton = (Button) findViewById(R.id.crtgrp);
        joinGroupButton = (Button) findViewById(R.id.jngrp);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // If Wi-Fi is off, it is switched on here and wifiWasOn stays 0, which tells onDestroy to
        // switch it back off.
        if (wifiManager.isWifiEnabled()) {
            wifiWasOn = 1;
        } else {
            wifiManager.setWifiEnabled(true);
        }
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (prefs.getInt("mushelp", 0) == 0) {
            showHelpDialog();
        }
        // A connected Wi-Fi network is dropped with disconnect(), which leaves the radio on but
        // unassociated, and a static flag on Alltools is set to 1.
        wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        if (wifiConnected) {
            Alltools.wifiReconnectFlag = 1;
            wifiManager.disconnect();
        }

        // Starts with no pending permission action and sets another static flag on Alltools.
        pendingPermissionAction = 0;
        Alltools.ratingPromptFlag = 1;
    }

    @Override
    protected void onDestroy() {
        // Only undoes the switch-on from onCreate; if Wi-Fi was already on at start, it is left as
        // it is.
        if (wifiWasOn == 0) {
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

    @Override
    protected void onPause() {
        // Marks that the activity has left the foreground, for example when the Wi-Fi settings
        // dialog opens settings, so onResume re-enables Wi-Fi if the user turned it off there.
        paused = 1;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On the first resume after onCreate, paused is still 0, so this check only runs after an
        // onPause.
        if (paused == 1) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
        // Listeners are set again on every resume, replacing the previous ones; both handlers
        // follow the same order of checks.
        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Mobile is checked first, so with both mobile data and Wi-Fi connected only the
                // data usage dialog shows; the mobile NetworkInfo is null-checked because a device
                // without a mobile network can return null.
                mobileConnected = mobileInfo != null && mobileInfo.isConnected();
                wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                if (mobileConnected) {
                    showDataUsageDialog();
                } else if (wifiConnected) {
                    showWifiSettingsDialog();
                } else if (Build.VERSION.SDK_INT <= 22) {
                    // Sets a static flag on Alltools, opens the create screen, then shows the
                    // AdMob interstitial if one has loaded.
                    Alltools.dataPromptFlag = 1;
                    startActivity(new Intent(musichome.this, crtmusgrp.class));
                    showAdmobIntrestitial();
                } else {
                    // Counts as denied only when both the read and the write checks fail.
                    if (ContextCompat.checkSelfPermission(musichome.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat
                            .checkSelfPermission(musichome.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The attempt count is static on Alltools, so both buttons share it and it
                        // lasts across reopenings of this screen in the same process. Tap by tap:
                        // 1 asks the system, 2 shows the explanation dialog, 3 asks the system
                        // again, and 4 onward show the app settings dialog.
                        Alltools.storagePermissionCount++;
                        if (Alltools.storagePermissionCount > 3) {
                            showAppSettingsDialog();
                        } else if (Alltools.storagePermissionCount > 2) {
                            // Lets onResume open crtmusgrp once the system permission prompt
                            // closes.
                            pendingPermissionAction = 1; // 1 for create group, 2 for join group
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else if (Alltools.storagePermissionCount > 1) {
                            showPermissionInfoDialog();
                        } else if (Alltools.storagePermissionCount > 0) {
                            pendingPermissionAction = 1; // 1 for create group, 2 for join group
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    } else {
                        Alltools.dataPromptFlag = 1;
                        startActivity(new Intent(musichome.this, crtmusgrp.class));
                        showAdmobIntrestitial();
                    }
                }
            }
        });
        // Same order of checks as the create button, but leads to jnmusgrp, records 2 as the
        // pending action and shows the Facebook interstitial.
        joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                mobileConnected = mobileInfo != null && mobileInfo.isConnected();
                wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                if (mobileConnected) {
                    showDataUsageDialog();
                } else if (wifiConnected) {
                    showWifiSettingsDialog();
                } else if (Build.VERSION.SDK_INT <= 22) {
                    Alltools.dataPromptFlag = 1;
                    startActivity(new Intent(musichome.this, jnmusgrp.class));
                    showFBInterstitial();
                } else {
                    if (ContextCompat.checkSelfPermission(musichome.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat
                            .checkSelfPermission(musichome.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Alltools.storagePermissionCount++;
                        if (Alltools.storagePermissionCount > 3) {
                            showAppSettingsDialog();
                        } else if (Alltools.storagePermissionCount > 2) {
                            pendingPermissionAction = 2; // 1 for create group, 2 for join group
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else if (Alltools.storagePermissionCount > 1) {
                            showPermissionInfoDialog();
                        } else if (Alltools.storagePermissionCount > 0) {
                            pendingPermissionAction = 2; // 1 for create group, 2 for join group
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    } else {
                        Alltools.dataPromptFlag = 1;
                        startActivity(new Intent(musichome.this, jnmusgrp.class));
                        showFBInterstitial();
                    }
                }
            }
        });
        // Finishes a navigation left pending by a permission request: the system prompt pauses
        // this activity, so this runs when it returns. The pending value is cleared before the
        // check, so a denial drops the action and the next tap starts over.
        if (Build.VERSION.SDK_INT > 22) {
            if (pendingPermissionAction == 1) {
                pendingPermissionAction = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // No interstitial is shown on this route, unlike the direct tap route.
                    Alltools.dataPromptFlag = 1;
                    startActivity(new Intent(musichome.this, crtmusgrp.class));
                }
            } else if (pendingPermissionAction == 2) {
                pendingPermissionAction = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Alltools.dataPromptFlag = 1;
                    startActivity(new Intent(musichome.this, jnmusgrp.class));
                }
            }
        }
        super.onResume();
    }

    // Facebook Interstitial Code Starts
    private void initFBInterstitial(Context context) {
        // Uses the Facebook placement id from the fb_inter string resource.
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadFBInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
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
        /**
         * Load facebook interstitial
         */
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * With no loaded ad this does nothing; the navigation it follows has already started either
     * way.
     */
    public void showFBInterstitial() {
        /**
         * show facebook interstitial/full screen ad
         */
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
    // Facebook Interstitial Code Ends here

    //Admob Interstitial Code Starts
    private void initAdmobInterstitial(Context context) {
        // The ad unit id comes from the admob_inter string resource and is set before any loadAd
        // call.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads after each close so the next create tap can have an ad ready.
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
        /**
         * show admob interstitial/full screen ad
         */
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    // Admob Interstitial Code Ends here
}
