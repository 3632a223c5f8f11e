/*
 * Hosts a screen whose two buttons open the voice receiver or voice sender screens, after first
 * forcing Wi-Fi on and dropping any current Wi-Fi connection. onCreate records whether Wi-Fi and
 * mobile data were on, and it shows a help dialog unless the stored "voicemhelp" flag is set;
 * onDestroy turns Wi-Fi off again only if this screen switched it on. The button listeners are
 * attached in onResume. While mobile data is connected, the buttons show a prompt pointing at the
 * data usage settings instead of launching anything, and on Android 6 and later they step through
 * a RECORD_AUDIO permission sequence. The int flags paused, launchedActivity, noMobileData and
 * dataPromptConfirmed are shared by onPause, onResume and the listeners to decide when to ask the
 * user to turn mobile data back on.
 */
package brasalia.allsmarttools.activities;

import android.Manifest;
import android.app.AlertDialog;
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import brasalia.allsmarttools.R;

public class voicewifihome extends AppCompatActivity {
    private Button createButton = null;
    private Button joinButton = null;
    private boolean mobileConnected = false;
    private boolean wifiConnected = false;
    private ConnectivityManager connectivityManager = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set to 1 when Wi-Fi was already on at onCreate; onDestroy then leaves Wi-Fi alone and
     * otherwise switches it off.
     */
    private int wifiWasEnabled = 0;
    /**
     * Set to 1 by onPause and cleared by onResume, so the resume-time checks run only on a return
     * from a pause and not on the first resume after onCreate.
     */
    private int paused = 0;
    private int dataPromptConfirmed = 0;
    /**
     * Set to 1 only in onCreate, when mobile data was not connected; onResume then never offers to
     * turn data back on, since there was none to restore.
     */
    private int noMobileData = 0;
    /**
     * Set to 1 once the receiver or sender screen has been started and reset only in onCreate, so
     * after the first launch every later resume from a pause may show the data prompt.
     */
    private int launchedActivity = 0;
    /**
     * Dialog texts are loaded from resources once in onCreate, and the dialog methods read these
     * fields, so no dialog can be shown before onCreate has filled them.
     */
    private String helpMessage = null;
    private String okLabel = null;
    private String dontShowLabel = null;
    private String dataMessage = null;
    private String confirmLabel = null;
    private String cancelLabel = null;
    private String dataOnMessage = null;
    private String permissionMessage = null;
    private String finalPermissionMessage = null;
    private String settingsLabel = null;
    private String negativeLabel = null;
    private String dataOffToast = null;

    /**
     * Shown when a button is pressed while mobile data is connected. The button re-reads the
     * mobile state and, if data is still connected, opens the system data usage screen by explicit
     * component name; if no such activity exists, the ActivityNotFoundException is caught and a
     * toast is shown instead.
     */
    public void showDataUsageDialog() {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(voicewifihome.this);
        infoDialog.setMessage(dataMessage);
        infoDialog.setCancelable(true);
        infoDialog.setNeutralButton(confirmLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (connectivityManager != null) {
                    try {
                        mobileConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                    } catch (NullPointerException e) {
                    }
                }
                if (mobileConnected) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), dataOffToast, Toast.LENGTH_LONG).show();
                    }
                }
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = infoDialog.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.witransalert, null);
        alertDialog.setView(dialoglayout);
        alertDialog.show();
    }

    /**
     * Shown from onResume to ask the user to turn mobile data back on. It opens the settings only
     * when data is still off, the reverse test of showDataUsageDialog. It cannot be dismissed with
     * back or an outside touch, so the user must pick a button; Cancel leaves dataPromptConfirmed
     * at 0, so the prompt can return on the next resume.
     */
    public void showDataEnableDialog() {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(voicewifihome.this);
        infoDialog.setMessage(dataOnMessage).setCancelable(false);
        infoDialog.setPositiveButton(confirmLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (connectivityManager != null) {
                    try {
                        mobileConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                    } catch (NullPointerException e) {
                    }
                }
                if (!mobileConnected) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), dataOffToast, Toast.LENGTH_LONG).show();
                    }
                }
                // Confirming sets dataPromptConfirmed to 1, which keeps the prompt from returning on
                // later resumes until a button press resets it.
                dataPromptConfirmed = 1;
                dialog.cancel();
            }
        });
        infoDialog.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = infoDialog.create();
        alert.show();
    }

    /**
     * The negative button stores 1 under "voicemhelp", which onCreate checks so this dialog is
     * skipped on later visits; the positive button only closes it.
     */
    public void showHelpDialog() {
        AlertDialog.Builder helpDialog = new AlertDialog.Builder(voicewifihome.this);
        helpDialog.setMessage(helpMessage);
        helpDialog.setCancelable(true);
        helpDialog.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        helpDialog.setNegativeButton(dontShowLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prefsEditor = prefs.edit();
                prefsEditor.putInt("voicemhelp", 1);
                // commit writes synchronously, so the flag is saved before the dialog closes.
                prefsEditor.commit();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = helpDialog.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.walkialert, null);
        alertDialog.setView(dialoglayout);
        alertDialog.show();
    }

    /**
     * Second step of the microphone permission sequence: it only explains the request, and the
     * next button press asks the system again.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(voicewifihome.this);
        infoDialog.setMessage(permissionMessage).setCancelable(false);
        infoDialog.setNeutralButton(confirmLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = infoDialog.create();
        alert.show();
    }

    /**
     * Last step, reached on the fourth denied press and every one after it: it offers the
     * application settings screen, where the permission can be granted by hand.
     */
    public void showPermissionSettingsDialog() {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(voicewifihome.this);
        infoDialog.setMessage(finalPermissionMessage).setCancelable(false);
        infoDialog.setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
                dialog.cancel();
            }
        });
        infoDialog.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = infoDialog.create();
        alert.show();
    }

    /**
     * Assigned in onCreate from the application context and used by onResume and onDestroy, which
     * the lifecycle always runs after onCreate.
     */
    public static WifiManager wifiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Fixing the orientation stops sensor rotation from recreating the activity, which would
        // rerun the Wi-Fi setup below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        this.setContentView(R.layout.voicewifihome);
        helpMessage = getString(R.string.voicemhelp);
        okLabel = getString(R.string.ok);
        dontShowLabel = getString(R.string.dntshag);
        dataMessage = getString(R.string.trnmdata);
        confirmLabel = getString(R.string.ok);
        dataOnMessage = getString(R.string.trnmdataon);
        cancelLabel = getString(R.string.cancel);
        permissionMessage = getString(R.string.popermission);
        finalPermissionMessage = getString(R.string.finapermission);
        settingsLabel = getString(R.string.settings);
        negativeLabel = getString(R.string.cancel);
        dataOffToast = getString(R.string.trnofdrp);
        prefs = getSharedPreferences("metal", 0);
        createButton = (Button) findViewById(R.id.create);
        joinButton = (Button) findViewById(R.id.join);
        // Wi-Fi is switched on if it is off, and wifiWasEnabled keeps the starting state so that
        // onDestroy can restore it.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiWasEnabled = 1;
        } else {
            wifiManager.setWifiEnabled(true);
        }
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null on devices without that network type; the caught
            // exception leaves that flag false.
            mobileConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (NullPointerException e) {
        }
        // If getSystemService gave null above, this call throws the same exception, and
        // wifiConnected stays false.
        try {
            wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (NullPointerException e) {
        }
        if (!mobileConnected) {
            noMobileData = 1;
        }
        if (prefs.getInt("voicemhelp", 0) == 0) {
            showHelpDialog();
        }
        // An active Wi-Fi connection is dropped while the radio stays on, and the shared flag
        // Alltools.wifiReconnectFlag is set to 1 only in that case.
        if (wifiConnected) {
            Alltools.wifiReconnectFlag = 1;
            wifiManager.disconnect();
        }
        launchedActivity = 0;
        Alltools.ratingPromptFlag = 1;
    }

    @Override
    protected void onDestroy() {
        // Wi-Fi is turned off only when it was off at onCreate and is still on, which puts the
        // starting state back.
        if (wifiWasEnabled == 0 && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        paused = 1;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On a return from a pause, Wi-Fi is switched on again if it was turned off while this
        // screen was hidden.
        if (paused == 1 && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        if (paused == 1) {
            if (connectivityManager != null) {
                // devices without a mobile radio return no network info
                try {
                    mobileConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                } catch (NullPointerException e) {
                }
            }
            // The data prompt appears only on return from the receiver or sender, only if mobile
            // data was on when this screen opened (noMobileData 0), not already confirmed
            // (dataPromptConfirmed 0), and now off.
            if (launchedActivity == 1 && noMobileData == 0 && dataPromptConfirmed == 0 && !mobileConnected) {
                showDataEnableDialog();
            }
            paused = 0;
        }
        // The listeners are set again on every resume, replacing the earlier ones. The
        // mobileConnected value they test is the one last stored by onCreate, onResume or a dialog
        // button.
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mobileConnected) {
                    showDataUsageDialog();
                } else {
                    // Devices at API 22 or lower grant RECORD_AUDIO at install time, so the
                    // receiver starts without a runtime check.
                    if (android.os.Build.VERSION.SDK_INT <= 22) {
                        startActivity(new Intent(voicewifihome.this, brasalia.allsmarttools.activities.voicereceiver.class));
                        launchedActivity = 1;
                    } else {
                        if (ContextCompat.checkSelfPermission(voicewifihome.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            // Alltools.audioPermissionCount is static, is shared by both buttons
                            // and only grows in this class. Press 1 requests the permission, press
                            // 2 shows the explanation, press 3 requests again, and press 4 and
                            // later show the settings dialog.
                            Alltools.audioPermissionCount++;
                            if (Alltools.audioPermissionCount > 3) {
                                showPermissionSettingsDialog();
                            } else if (Alltools.audioPermissionCount > 2) {
                                // After the system dialog the user must press the button again; if
                                // access was granted, the check above passes and the screen
                                // starts.
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 4);
                            } else if (Alltools.audioPermissionCount > 1) {
                                showPermissionDialog();
                            } else if (Alltools.audioPermissionCount > 0) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 4);
                            }
                        } else {
                            startActivity(new Intent(voicewifihome.this, brasalia.allsmarttools.activities.voicereceiver.class));
                            launchedActivity = 1;
                        }
                    }
                    // This reset runs on every press made while mobile data is off, including
                    // presses that only advance the permission sequence.
                    dataPromptConfirmed = 0;
                }
            }
        });
        // Same flow as the create button, but it starts the sender screen and advances the same
        // permission counter.
        joinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mobileConnected) {
                    showDataUsageDialog();
                } else {
                    if (android.os.Build.VERSION.SDK_INT <= 22) {
                        startActivity(new Intent(voicewifihome.this, brasalia.allsmarttools.activities.voicesender.class));
                        launchedActivity = 1;
                    } else {
                        if (ContextCompat.checkSelfPermission(voicewifihome.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            Alltools.audioPermissionCount++;
                            if (Alltools.audioPermissionCount > 3) {
                                showPermissionSettingsDialog();
                            } else if (Alltools.audioPermissionCount > 2) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 4);
                            } else if (Alltools.audioPermissionCount > 1) {
                                showPermissionDialog();
                            } else if (Alltools.audioPermissionCount > 0) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 4);
                            }
                        } else {
                            startActivity(new Intent(voicewifihome.this, brasalia.allsmarttools.activities.voicesender.class));
                            launchedActivity = 1;
                        }
                    }
                    dataPromptConfirmed = 0;
                }
            }
        });
        super.onResume();
    }
}
