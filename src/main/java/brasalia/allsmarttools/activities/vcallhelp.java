/*
 * Walks the user into a state where mobile data is off and wifi is enabled but not connected, then
 * hands over to voicecallhome. onCreate records whether wifi was already on, switches it on if
 * not, drops any current wifi connection and builds a runnable that calls checkNetwork. onResume
 * starts a background thread that posts that runnable to the main thread once a second, and
 * onPause stops it. checkNetwork shows a data dialog while mobile data is connected, a wifi dialog
 * while wifi is connected, and opens voicecallhome once neither is. When the user leaves any other
 * way, onPause switches wifi back off if it was off at the start.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import brasalia.allsmarttools.R;

public class vcallhelp extends AppCompatActivity {

    private ConnectivityManager connectivityManager;
    private boolean wifiConnected;
    private boolean mobileConnected;
    private Handler handler;
    private Runnable checkRunnable;
    private Thread pollThread;
    /**
     * Counts checkNetwork calls; the full check runs only once this passes 2, so on every third
     * call after a reset, roughly every three seconds.
     */
    private int pollTicks;
    private WifiManager wifiManager;
    private NotificationManager notificationManager;

    /**
     * dataDialogShown stays 1 while the data dialog is up, so that dialog is shown only once until OK or
     * resume clears it.
     */
    private int dataDialogShown = 0;
    /**
     * Set to 1 just before voicecallhome is started, so onPause leaves wifi on for that screen;
     * onResume clears it again.
     */
    private int openedCallHome = 0;
    /**
     * 1 while pollThread is live; onResume checks it so it never starts a second thread, and pause
     * or handover interrupt only a running one.
     */
    private int pollThreadRunning = 0;
    // Set once the wifi dialog has been shown, cleared on resume
    private int wifiDialogShown = 0;
    private String dataMessage;
    private String okay;
    private String cancelit;
    private String disconnectWifiMessage;
    private String loadtxt;
    private String dataOffToast;

    private SharedPreferences prefs;
    private SharedPreferences.Editor ed;
    /**
     * Static, so every instance shares it and it outlives a recreated activity. onCreate records
     * it only while Alltools.resumeFlag is 0 and then sets that flag to 1, so later creations keep
     * the first reading.
     */
    public static int wifiInitiallyOn = 0;

    private TextView statustxt;

    /**
     * Runs on the main thread through handler. Every call resets the status text to black loading
     * text while mobile data is off, and every third call picks the next step. Mobile data is
     * tested first, so with both networks connected the data dialog wins, and the wifi branches
     * are reached only with mobile data off.
     */
    public void checkNetwork()
    {
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        mobileConnected = mobileInfo != null && mobileInfo.isConnected();

        if(mobileConnected==false)
        {
            /** Reset to Black */
            statustxt.setTextColor(Color.BLACK);
            statustxt.setText(loadtxt);
        }

        pollTicks++;

        if(pollTicks>2) {
            pollTicks = 0;

            mobileInfo = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            mobileConnected = mobileInfo != null && mobileInfo.isConnected();

            wifiConnected = connectivityManager.
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

            if(mobileConnected==true)
            {
                if(dataDialogShown==0)
                {
                    dataDialogShown = 1;

                    statustxt.setText(dataMessage);
                    statustxt.setTextColor(Color.RED);

                    showDataDialog();
                }
            }else if(wifiConnected==false)
            {
                // The thread is stopped before leaving so it posts no more checks to a finishing
                // activity, and openedCallHome tells onPause to keep wifi on.
                if(pollThreadRunning==1)
                {
                    pollThread.interrupt();
                    pollThreadRunning = 0;
                }
                openedCallHome = 1;

                Intent screenManual = new Intent(vcallhelp.this, voicecallhome.class);
                startActivity(screenManual);
                finish();
            }else if(wifiDialogShown==0)
            {
                wifiDialogShown = 1;

                showWifiDialog();
            }
        }
    }

    /**
     * On its OK button the dialog reads mobile state again and, if data is still on, opens the
     * system data usage screen by explicit component. It shows dataOffToast when that screen
     * cannot be found. Either way the flag is cleared, so the next full check shows the dialog
     * again if data is still connected.
     */
    public void showDataDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(dataMessage);
        alertDialog.setCancelable(true);

        // Up to SDK 15 the dialog gets no button and can only be closed by cancelling it, so
        // dataDialogShown stays 1 until resume.
        if(android.os.Build.VERSION.SDK_INT>15) {
            alertDialog.setNeutralButton(okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    mobileConnected = connectivityManager.getNetworkInfo(
                            ConnectivityManager.TYPE_MOBILE).isConnected();

                    if(mobileConnected==true)
                    {
                        try{
                            Intent it = new Intent();
                            ComponentName cn = new ComponentName("com.android.settings",
                                    "com.android.settings.Settings$DataUsageSummaryActivity");
                            it.setComponent(cn);
                            startActivity(it);

                        }catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(getApplicationContext(), dataOffToast, Toast.LENGTH_LONG).show();
                        }
                    }
                    dataDialogShown = 0;
                    dialog.cancel();
                }
            });
        }

        AlertDialog helpDialog = alertDialog.create();
        LayoutInflater inflater = getLayoutInflater();
        // The witransalert layout is set as the dialog's view and is shown along with the message.
        View view = inflater.inflate(R.layout.witransalert, null);
        helpDialog.setView(view);
        helpDialog.show();
    }

    /**
     * Not cancelable, so the user must choose: OK opens wifi settings, and Cancel closes the
     * dialog and finishes this activity. Neither button resets wifiDialogShown, so the dialog
     * appears once while this screen stays in front; returning from wifi settings runs onResume,
     * which clears the flag.
     */
    public void showWifiDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(disconnectWifiMessage)
                .setCancelable(false);
        alertDialog.setPositiveButton(okay,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.cancel();
                    }
                });
        alertDialog.setNegativeButton(cancelit,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog helpDialog = alertDialog.create();
        helpDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        setContentView(R.layout.vcallhelp);

        // Notification 889 is cancelled only while the stored "opndwal" value is 0; commit then
        // writes 1 synchronously, so later creations skip the cancel.
        prefs = getSharedPreferences("metal", 0);

        if (prefs.getInt("opndwal", 0) == 0) {
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(889);
        }

        ed = prefs.edit();
        ed.putInt("opndwal", 1);
        ed.commit();

        loadtxt = getString(R.string.load);
        dataMessage = getString(R.string.trnmdata);
        okay = getString(R.string.ok);
        cancelit = getString(R.string.cancel);
        disconnectWifiMessage = getString(R.string.trnofwifi);
        dataOffToast = getString(R.string.trnofdrp);

        statustxt = (TextView)findViewById(R.id.jwtr);

        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Example: wifi off on entry gives wifiInitiallyOn 0 and turns wifi on, and onPause later
        // turns it off again; wifi on gives 1, and wifi is left alone.
        if(Alltools.resumeFlag==0)
        {
            if(wifiManager.isWifiEnabled()){
                wifiInitiallyOn = 1;
            }else{
                wifiInitiallyOn = 0;
                wifiManager.setWifiEnabled(true);
            }

            Alltools.resumeFlag = 1;
        }

        connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        wifiConnected = connectivityManager.
                getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

        // disconnect drops the current connection but keeps wifi enabled, so the checks can reach
        // the no-connection state; Alltools.wifiReconnectFlag records that a connection existed.
        if (wifiConnected == true) {
            // Remember that wifi was connected, then disconnect it
            Alltools.wifiReconnectFlag = 1;
            wifiManager.disconnect();
        }

        // The handler is created on the main thread, so the runnable posted from pollThread runs
        // checkNetwork there, where updating statustxt and showing dialogs is allowed. It exists
        // before onResume starts the thread because onCreate always runs first.
        handler = new Handler();
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                checkNetwork();
            }
        };
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Interrupting ends the poll loop, so no checks run while the screen is paused.
        if(pollThreadRunning==1)
        {
            pollThread.interrupt();
            pollThreadRunning = 0;
        }

        // Example: entered with wifi off and left for the home screen means wifi is switched off;
        // left for voicecallhome means openedCallHome is 1 and wifi stays on.
        if (openedCallHome == 0) {
            if (wifiInitiallyOn == 0) {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Clearing both dialog flags lets a resumed screen show each dialog again if the network
        // state still calls for it.
        openedCallHome = 0;
        dataDialogShown = 0;
        wifiDialogShown = 0;

        // Turns wifi on again if onPause turned it off.
        if (wifiInitiallyOn == 0 && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        if(pollThreadRunning==0)
        {
            // Polls the network state once a second on the main thread
            pollThread = new Thread(){
                @Override
                public void run(){
                    while(!Thread.currentThread().isInterrupted()){
                        try
                        {
                            // Sleeping first puts the first check one second after resume. An
                            // interrupt during sleep clears the thread's interrupt flag, so the
                            // catch sets it again; without that the while loop would keep running.
                            Thread.sleep(1000);
                            handler.post(checkRunnable);
                        }catch(InterruptedException e){
                            Thread.currentThread().interrupt();
                        }catch(Exception e){}
                    }
                }
            };
            pollThread.start();
            pollThreadRunning = 1;
        }

        super.onResume();
    }
}
