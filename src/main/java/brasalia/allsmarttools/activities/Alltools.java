/*
 * Shows a grid of tool tiles, greys out the tiles whose sensor or hardware feature the device
 * lacks, and starts the matching tool activity when a tile is tapped. Tile taps, apart from those
 * on the heart and mike tiles, first pass a shared gate made of firstRunFlag and clickCount. Each
 * tap then picks a tool variant from sensors or stored preferences. On API 23 and up, a tap that
 * needs a runtime permission walks a ladder of request, explanation dialog, second request and app
 * settings dialog, and stores the tile in pendingPermissionTarget so onResume can start its tool
 * once the grant is seen. onResume also prepares the ATEU folder on external storage, chooses
 * between the data-usage dialog, the rating screen and the rating dialog from counters kept in
 * SharedPreferences, and wires the switch that posts or cancels the quick-launch notification.
 * Interstitial and native ads are requested in onCreate, and the interstitial is shown after many
 * tool launches.
 */
package brasalia.allsmarttools.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.List;

import brasalia.allsmarttools.R;

/**
 * Holds the tile views, the preference handles and a set of static flags that other screens can
 * read or set. Static fields belong to the class rather than the instance, so their values carry
 * over when the activity is destroyed and created again in the same process, while instance fields
 * start over.
 */
public class Alltools extends AppCompatActivity {
    /**
     * Tool tiles. onCreate gives each one a click listener that starts one tool activity, and for
     * many of them sets the enabled state from the device's sensors and features.
     */
    private ImageView torchView, campassView, clipboardView, mirrorView, watchView, levelView, converterView, metalView, recorderView, lightView,
            tempView, pressureView, lengthView, speedView, humidityView, protractorView, decibelsView, wicallsView;
    /**
     * Notice icons laid over the tiles. onCreate makes one VISIBLE when its tool cannot run on
     * this device and INVISIBLE otherwise, and hides them all when the "ineed" preference is not
     * 1.
     */
    private ImageView campassNoticeView, levelNoticeView, metalNoticeView, tempNoticeView, lightNoticeView, pressureNoticeView, lengthNoticeView, humidityNoticeView,
            protractorNoticeView, emfNoticeView, heartNoticeView, gmeterNoticeView, speedNoticeView, altitudeNoticeView, latlongNoticeView,
            rpmNoticeView, caloriesNoticeView, distanceNoticeView, vibroNoticeView, kmphNoticeView, walkieNoticeView, musicNoticeView, cctvNoticeView,
            wicallsNoticeView;
    private ImageView altitudeView, emfView, cameraView, heartView, gmeterView, latlongView;
    private ImageView rulerView, counterView, scriblerView, colordetView, rpmView, caloriesView, distanceView, vibrometerView;
    private ImageView mikeView, magnifiView, battinfoView, netspeedView, radgunView, barcodeView, txtrecogView;
    private ImageView walkitalkieView, musicgroupView, cctvView;
    /**
     * Set in onResume from Environment.getExternalStorageState(). It is true only when the state
     * equals MEDIA_MOUNTED, and it decides between creating the ATEU folder and showing the toast.
     */
    private boolean sdCardMounted;
    /**
     * Used in onCreate for the enable checks, and again in click listeners and
     * showTaskNotification, where a null from getDefaultSensor selects the fallback tool.
     */
    private SensorManager sensorManager;
    /**
     * Peak speed values shared with other screens. This class only writes 0 to them, in onPause
     * and onDestroy, and volatile makes those writes visible to other threads.
     */
    public static volatile float sessionMaxMbps = 0, sessionMaxKbps = 0;
    /**
     * Editors are obtained again before each write. editor serves ratingPrefs, decibelPrefs and
     * buttonPrefs in turn, while counterEditor only writes the "counting" key of ratingPrefs.
     */
    private SharedPreferences.Editor editor, counterEditor;
    /**
     * Handles to the preference files "rateing", "speepref", "buttons", "metal", "decibel" and
     * "protractor", opened in onCreate with MODE_PRIVATE. Every getInt here passes a default, so a
     * key that was never written selects the default branch.
     */
    private SharedPreferences ratingPrefs, speedPrefs, buttonPrefs, metalPrefs, decibelPrefs, protractorPrefs;
    private PackageManager packageManager;
    /**
     * Hardware features sampled in onCreate. They are public and static, so they keep the last
     * sampled values for the life of the process.
     */
    public static boolean hasGpsFeature, hasFlashFeature, hasNetworkLocationFeature, hasTelephonyFeature, hasWifiDirectFeature;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private RemoteViews remoteViews;
    private Intent calorieIntent;
    private TextView textView;
    /**
     * Localized strings fetched in onCreate, so the dialogs and notifications below can use them
     * directly.
     */
    private String reappString, rateMessage, rateNowLabel, noLabel, permissionDeniedMessage, okLabel, permissionSettingsMessage,
            settingsLabel, cancelLabel, appName, clickToFlashText, dataUsageMessage, dataUsageErrorText;
    /**
     * True only if the mobile network reported connected when onCreate ran. onResume needs it to
     * be true before it shows the data-usage dialog.
     */
    private boolean networkConnected = false;
    /**
     * actionCounter counts tile taps. It is saved under "counting" in onPause and reloaded in
     * onResume, where totals above 30 and above 42 trigger rating prompts. activityLaunchedFlag
     * becomes 1 when a tool is started, ratingShownFlag blocks a second prompt in the same
     * instance, and lastClickTarget records the tile whose tap the gate absorbed.
     */
    private int actionCounter, activityLaunchedFlag = 0, ratingShownFlag = 0, lastClickTarget = 0;
    /**
     * Tile whose runtime permission request is pending, as a code from 1 to 21, with 0 meaning
     * none. onResume clears it and starts that tile's tool if the permission is now granted.
     */
    private int pendingPermissionTarget = 0;
    /**
     * Counts onCreate calls in this process. onDestroy posts the walkie notification only when the
     * count is above 1.
     */
    private static int launchCount = 0;
    /**
     * Shared flags and counters. firstRunFlag and clickCount form the tap gate. The four
     * permission counters each drive the ladder for one permission group and are shared by every
     * tile that needs that group. onResume reads ratingPromptFlag, skipRatingFlag and
     * skipDialogFlag and then resets them to 0, needs dataPromptFlag at 1 before it shows the
     * data-usage dialog, and treats wifiReconnectFlag 1 as a request to reconnect Wi-Fi.
     */
    public static int firstRunFlag = 0,clickCount, storagePermissionCount, cameraPermissionCount, locationPermissionCount, audioPermissionCount,
            ratingPromptFlag, resetFlag, dataPromptFlag, resumeFlag, skipRatingFlag, skipDialogFlag, wifiReconnectFlag;
    /**
     * Ladder counter for BODY_SENSORS. Only the heart tile's heart-rate path uses it.
     */
    private static int bodySensorRequestCount = 0;
    /**
     * Two overlapping switch images. onCreate shows and enables exactly one of them to match the
     * "taskswitch" preference, and touching the visible one posts or cancels the quick-launch
     * notification.
     */
    private ImageView taskSwitchOnView, taskSwitchOffView;
    public static Camera camera = null;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Created in initAdmobInterstitial and reloaded after each close, so that
     * showAdmobIntrestitial can find a loaded ad on a later launch.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set to 0 by launches of ordinary tools and to 1 by launches of the walkie, music, cctv and
     * wicalls tools. While it is 1, onResume skips both the Wi-Fi reconnect and the data-usage
     * dialog.
     */
    private static int navigationMode = 0;
    /**
     * Builds the rate-me dialog with the ratingalert layout as its custom view. Rate now stores
     * "clicked" = 2, which stops onResume's prompts, and then opens the store page through a
     * market URI. No sets the tap counter back to 0, so the thresholds of 30 and 42 taps must be
     * reached again.
     */
    public void showRatingDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Alltools.this);
        dialogBuilder.setMessage(rateMessage)
                .setCancelable(true);
        dialogBuilder.setPositiveButton(rateNowLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The write is committed before startActivity, so the choice is already saved even
                // if the store app takes over at once.
                editor = ratingPrefs.edit();
                editor.putInt("clicked", 2);
                editor.commit();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + Alltools.this.getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app could be opened, so the "clicked" key is removed. Later reads
                    // then fall back to the default 1, and the prompts can come back.
                    editor.remove("clicked");
                    editor.commit();
                }
                dialog.cancel();
            }
        });
        dialogBuilder.setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the field and the stored value are set to 0, so the next onPause write and
                // onResume read agree on 0 instead of restoring the old total.
                actionCounter = 0;
                counterEditor = ratingPrefs.edit();
                counterEditor.putInt("counting", actionCounter);
                counterEditor.commit();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        LayoutInflater alertDialogInflater = getLayoutInflater();
        View alertDialogView = alertDialogInflater.inflate(R.layout.ratingalert, null);
        alertDialog.setView(alertDialogView);
        alertDialog.show();
    }

    /**
     * Explanation dialog shown on the second tap of a permission ladder. Tapping outside cannot
     * dismiss it, and OK only closes it. The third tap then issues a fresh request.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Alltools.this);
        dialogBuilder.setMessage(permissionDeniedMessage)
                .setCancelable(false);
        dialogBuilder.setNeutralButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Shown once a ladder counter passes 3. From then on, taps lead the user to the app's system
     * settings page instead of issuing runtime requests.
     */
    public void showPermissionSettingsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Alltools.this);
        dialogBuilder.setMessage(permissionSettingsMessage)
                .setCancelable(false);
        dialogBuilder.setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // ACTION_APPLICATION_DETAILS_SETTINGS opens this app's details page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI names this app, so the settings screen opens on this app's own
                // page.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                dialog.cancel();
            }
        });
        dialogBuilder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Dialog that points to mobile data settings, using the witranon layout as its custom view. OK
     * opens the system data usage screen and then closes the dialog.
     */
    public void showDataUsageDialog() {
        // Cleared first, because onResume's first branch needs dataPromptFlag == 1. This keeps the
        // dialog from reappearing on every resume until another screen sets the flag again.
        dataPromptFlag = 0;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Alltools.this);
        dialogBuilder.setMessage(dataUsageMessage)
                .setCancelable(true);
        dialogBuilder.setNeutralButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    // Explicit component in the stock Settings app. A device whose Settings app
                    // lacks this activity throws ActivityNotFoundException, and the user gets a
                    // long toast instead.
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFound) {
                    Toast.makeText(getApplicationContext(), dataUsageErrorText, Toast.LENGTH_LONG).show();
                }

                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        LayoutInflater alertDialogInflater = getLayoutInflater();
        View alertDialogView = alertDialogInflater.inflate(R.layout.witranon, null);
        alertDialog.setView(alertDialogView);
        alertDialog.show();
    }

    /**
     * Posts the quick-launch notification under id 88, the id that cancelTaskNotification removes.
     * Below API 16 it uses the legacy Notification constructor with a single torch shortcut. From
     * API 16 it uses Notification.Builder with the taskbarxml RemoteViews created in onCreate,
     * whose four buttons open torch, clipboard, camera and a calorie tool.
     */
    public void showTaskNotification() {
        if (Build.VERSION.SDK_INT < 16) {
            Notification taskNotification = new Notification(R.drawable.torch, appName, System.currentTimeMillis());
            Intent notificationIntent = new Intent(this, torch.class);
            // CLEAR_TOP together with SINGLE_TOP reuses a torch instance that is already on top of
            // the stack instead of adding another one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            taskNotification.tickerText = appName;
            taskNotification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            // FLAG_NO_CLEAR keeps a clear-all action in the shade from removing the notification,
            // so it stays until the switch cancels it.
            taskNotification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(88, taskNotification);
        } else {
            notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentText(appName);
            // Tapping the notification body opens this hub, and setAutoCancel removes the
            // notification on that tap.
            notificationBuilder.setAutoCancel(true);
            Intent notificationIntent = new Intent(this, Alltools.class);
            // TaskStackBuilder places any parent activities declared for Alltools before it, so
            // pressing Back from the opened hub walks through that stack.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(Alltools.class);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(resultPendingIntent);
            Intent torchIntent = new Intent(this, torch.class);
            Intent clipboardIntent = new Intent(this, clipboard.class);
            Intent cameraIntent = new Intent(this, camera.class);

            // Same variant choice as the calories tile. A "caloshare" value of 0 selects calorie
            // or calorieaccel, and any other value selects caloriegraphaccel or caloriegraph.
            // Within each pair, the first class is used when a step detector sensor exists.
            if (buttonPrefs.getInt("caloshare", 0) == 0) {
                if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null)
                    calorieIntent = new Intent(this, calorie.class);
                else
                    calorieIntent = new Intent(this, calorieaccel.class);
            } else {
                if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null)
                    calorieIntent = new Intent(this, caloriegraphaccel.class);
                else
                    calorieIntent = new Intent(this, caloriegraph.class);
            }

            // All four PendingIntents use request code 0. They do not replace each other because
            // PendingIntent matching compares the intents, and these name different components.
            PendingIntent torchPendingIntent = PendingIntent.getActivity(this, 0, torchIntent, 0);
            PendingIntent clipboardPendingIntent = PendingIntent.getActivity(this, 0, clipboardIntent, 0);
            PendingIntent cameraPendingIntent = PendingIntent.getActivity(this, 0, cameraIntent, 0);
            PendingIntent caloriesPendingIntent = PendingIntent.getActivity(this, 0, calorieIntent, 0);
            // Button ids from the taskbarxml layout. remoteViews is the single instance built in
            // onCreate, so repeated calls bind the same set of views again.
            remoteViews.setOnClickPendingIntent(R.id.torchtask, torchPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.cliptask, clipboardPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.cameratask, cameraPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.calorietask, caloriesPendingIntent);
            // setCustomContentView needs API 24. On 16 to 23 the RemoteViews with the tool buttons
            // is attached through setContent instead.
            if (Build.VERSION.SDK_INT >= 24) {
                notificationBuilder.setCustomContentView(remoteViews);
            } else {
                notificationBuilder.setContent(remoteViews);
            }
            // Both branches post under id 88, so posting again replaces the earlier notification
            // instead of adding a second one.
            notificationManager.notify(88, notificationBuilder.build());
        }
    }
    /**
     * Sets up the whole hub. It reads preferences and device features, sets each tile's enabled
     * state and notice icon, restores the task switch image, and installs the click listeners. The
     * tap gate and the permission ladders in those listeners depend on the resets at the top, and
     * the native ad request goes out last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NOSENSOR keeps the screen in the device's natural orientation whatever way it is held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The up arrow is routed to onBackPressed in onOptionsItemSelected.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_alltools1);
        // The interstitial is created and its first load is requested before any tile can be
        // tapped, which gives it time to load before the first tool launch.
        initAdmobInterstitial(Alltools.this);
        loadAdmobInterstitial();
        ratingPrefs = getSharedPreferences("rateing", MODE_PRIVATE);
        metalPrefs = getSharedPreferences("metal", MODE_PRIVATE);
        speedPrefs = getSharedPreferences("speepref", MODE_PRIVATE);
        buttonPrefs = getSharedPreferences("buttons", MODE_PRIVATE);
        decibelPrefs = getSharedPreferences("decibel", MODE_PRIVATE);
        protractorPrefs = getSharedPreferences("protractor", MODE_PRIVATE);
        // The static firstRunFlag is reset with the per-instance state, so every new hub instance
        // starts with the tap gate closed unless the launch count below opens it.
        firstRunFlag = 0;
        lastClickTarget = 0;
        pendingPermissionTarget = 0;
        navigationMode = 0;
        activityLaunchedFlag = 0;
        ratingShownFlag = 0;
        dataPromptFlag = 0;
        // Restores the tap count saved by onPause, so the rating thresholds count taps across
        // sessions.
        actionCounter = ratingPrefs.getInt("counting", 0);
        // Process-wide count that onDestroy reads.
        launchCount += 1;
        // Counts hub launches up to 2. A stored 0 gives firstRunFlag 1 and stores 1, and a stored
        // 1 gives firstRunFlag 1 and stores 2. From the third launch on, the key stays at 2 and
        // firstRunFlag stays 0, so the first gated tap after each such launch only opens the gate.
        int timesLaunched = ratingPrefs.getInt("firsttime", 0);
        if (timesLaunched < 2) {
            firstRunFlag = 1;
            timesLaunched += 1;
            editor = ratingPrefs.edit();
            editor.putInt("firsttime", timesLaunched);
            editor.commit();
        }
        packageManager = getPackageManager();
        hasGpsFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        hasFlashFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        hasNetworkLocationFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        hasTelephonyFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // FEATURE_WIFI_DIRECT exists from API 14. Older devices are treated as lacking Wi-Fi
        // Direct, which disables the four Wi-Fi Direct tiles further down.
        if (Build.VERSION.SDK_INT >= 14)
            hasWifiDirectFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
        else
            hasWifiDirectFeature = false;
        reappString = getString(R.string.reapp2);
        rateMessage = getString(R.string.plzrate);
        rateNowLabel = getString(R.string.ratenow);
        noLabel = getString(R.string.no);
        permissionDeniedMessage = getString(R.string.popermission);
        okLabel = getString(R.string.ok);
        permissionSettingsMessage = getString(R.string.finapermission);
        settingsLabel = getString(R.string.settings);
        cancelLabel = getString(R.string.cancel);
        appName = getString(R.string.app_name);
        clickToFlashText = getString(R.string.clkttflas);
        dataUsageMessage = getString(R.string.trnmdataon);
        dataUsageErrorText = getString(R.string.trnondrp);
        // Notice overlays. Their visibility is decided after the sensor manager has been fetched.
        campassNoticeView = (ImageView) findViewById(R.id.notocampass);
        levelNoticeView = (ImageView) findViewById(R.id.notolevel);
        metalNoticeView = (ImageView) findViewById(R.id.notometal);
        tempNoticeView = (ImageView) findViewById(R.id.nototemp);
        lightNoticeView = (ImageView) findViewById(R.id.notolight);
        pressureNoticeView = (ImageView) findViewById(R.id.notopressure);
        lengthNoticeView = (ImageView) findViewById(R.id.notolength);
        humidityNoticeView = (ImageView) findViewById(R.id.notohumidity);
        protractorNoticeView = (ImageView) findViewById(R.id.notoprotractor);
        emfNoticeView = (ImageView) findViewById(R.id.notoemf);
        heartNoticeView = (ImageView) findViewById(R.id.notoheart);
        gmeterNoticeView = (ImageView) findViewById(R.id.notogmeter);
        speedNoticeView = (ImageView) findViewById(R.id.notospeed);
        altitudeNoticeView = (ImageView) findViewById(R.id.notoaltitude);
        latlongNoticeView = (ImageView) findViewById(R.id.notolatlong);
        rpmNoticeView = (ImageView) findViewById(R.id.notorpm);
        caloriesNoticeView = (ImageView) findViewById(R.id.notocalories);
        distanceNoticeView = (ImageView) findViewById(R.id.notodistance);
        vibroNoticeView = (ImageView) findViewById(R.id.notovibro);
        kmphNoticeView = (ImageView) findViewById(R.id.notokmph);
        walkieNoticeView = (ImageView) findViewById(R.id.notowalki);
        musicNoticeView = (ImageView) findViewById(R.id.notomusic);
        cctvNoticeView = (ImageView) findViewById(R.id.notocctv);
        wicallsNoticeView = (ImageView) findViewById(R.id.notowicalls);
        taskSwitchOnView = (ImageView) findViewById(R.id.taskswitchon);
        taskSwitchOffView = (ImageView) findViewById(R.id.taskswitchoff);
        // findViewById returns null for an id that activity_alltools1 does not contain, and the
        // listener setup below would then throw a NullPointerException.
        torchView = (ImageView) findViewById(R.id.torch);
        campassView = (ImageView) findViewById(R.id.campass);
        clipboardView = (ImageView) findViewById(R.id.clipboard);
        mirrorView = (ImageView) findViewById(R.id.mirror);
        watchView = (ImageView) findViewById(R.id.watch);
        levelView = (ImageView) findViewById(R.id.level);
        converterView = (ImageView) findViewById(R.id.converter);
        metalView = (ImageView) findViewById(R.id.metal);
        recorderView = (ImageView) findViewById(R.id.recorder);
        lightView = (ImageView) findViewById(R.id.light);
        tempView = (ImageView) findViewById(R.id.temp);
        pressureView = (ImageView) findViewById(R.id.pressure);
        lengthView = (ImageView) findViewById(R.id.length);
        speedView = (ImageView) findViewById(R.id.speed);
        humidityView = (ImageView) findViewById(R.id.humidity);
        protractorView = (ImageView) findViewById(R.id.protractor);
        decibelsView = (ImageView) findViewById(R.id.decibels);
        altitudeView = (ImageView) findViewById(R.id.altitude);
        emfView = (ImageView) findViewById(R.id.emf);
        cameraView = (ImageView) findViewById(R.id.camera);
        heartView = (ImageView) findViewById(R.id.heart);
        gmeterView = (ImageView) findViewById(R.id.gmeter);
        latlongView = (ImageView) findViewById(R.id.latlong);
        rulerView = (ImageView) findViewById(R.id.ruler);
        counterView = (ImageView) findViewById(R.id.counter);
        scriblerView = (ImageView) findViewById(R.id.scribler);
        colordetView = (ImageView) findViewById(R.id.colordet);
        rpmView = (ImageView) findViewById(R.id.rpm);
        caloriesView = (ImageView) findViewById(R.id.calories);
        distanceView = (ImageView) findViewById(R.id.distance);
        vibrometerView = (ImageView) findViewById(R.id.vibrometer);
        mikeView = (ImageView) findViewById(R.id.mike);
        magnifiView = (ImageView) findViewById(R.id.magnifi);
        battinfoView = (ImageView) findViewById(R.id.battinfo);
        netspeedView = (ImageView) findViewById(R.id.netspeed);
        radgunView = (ImageView) findViewById(R.id.radgun);
        barcodeView = (ImageView) findViewById(R.id.barcode);
        txtrecogView = (ImageView) findViewById(R.id.txtrecog);
        walkitalkieView = (ImageView) findViewById(R.id.walkitalkie);
        musicgroupView = (ImageView) findViewById(R.id.musicgroup);
        cctvView = (ImageView) findViewById(R.id.cctv);
        wicallsView = (ImageView) findViewById(R.id.wicalls);

        // Sensor presence is checked tile by tile. getDefaultSensor returns null when the device
        // has no sensor of the requested type.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // "ineed" defaults to 1, which runs the per-tile checks. Any other stored value skips
        // them, hides every notice, and leaves each tile in the enabled state the layout gives it.
        if (buttonPrefs.getInt("ineed", 1) == 1) {
            // The compass can fall back to GPS, so it is disabled only when both the orientation
            // sensor and GPS are missing.
            if ((sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null) && !hasGpsFeature) {
                campassView.setEnabled(false);
                campassNoticeView.setVisibility(View.VISIBLE);
            } else {
                campassView.setEnabled(true);
                campassNoticeView.setVisibility(View.INVISIBLE);
            }
            // Level needs a gravity sensor or an accelerometer. When both are missing, the
            // protractor stays usable if "abcde" is 1, because that value routes its tap to the
            // camera-based smartpro tool. With any other value the protractor is disabled together
            // with level.
            if ((sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) == null) && (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)) {
                levelView.setEnabled(false);
                levelNoticeView.setVisibility(View.VISIBLE);
                if (protractorPrefs.getInt("abcde", 1) == 1) {
                    protractorView.setEnabled(true);
                    protractorNoticeView.setVisibility(View.INVISIBLE);
                } else {
                    protractorView.setEnabled(false);
                    protractorNoticeView.setVisibility(View.VISIBLE);
                }
            } else {
                levelView.setEnabled(true);
                levelNoticeView.setVisibility(View.INVISIBLE);
                protractorView.setEnabled(true);
                protractorNoticeView.setVisibility(View.INVISIBLE);
            }
            // The light tool has no fallback and needs the light sensor itself.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
                lightView.setEnabled(true);
                lightNoticeView.setVisibility(View.INVISIBLE);
            } else {
                lightView.setEnabled(false);
                lightNoticeView.setVisibility(View.VISIBLE);
            }
            // Metal is disabled only when the device has neither a magnetometer nor telephony.
            // Without a magnetometer, its tile starts metalnet instead.
            if ((sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) && !hasTelephonyFeature) {
                metalView.setEnabled(false);
                metalNoticeView.setVisibility(View.VISIBLE);
            } else {
                metalView.setEnabled(true);
                metalNoticeView.setVisibility(View.INVISIBLE);
            }
            // EMF has no fallback and needs the magnetometer itself.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
                emfView.setEnabled(true);
                emfNoticeView.setVisibility(View.INVISIBLE);
            } else {
                emfView.setEnabled(false);
                emfNoticeView.setVisibility(View.VISIBLE);
            }
            if ((sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) == null) && ("temperature" == null)) {
                tempView.setEnabled(false);
                tempNoticeView.setVisibility(View.VISIBLE);
            } else {
                tempView.setEnabled(true);
                tempNoticeView.setVisibility(View.INVISIBLE);
            }
            // Pressure is enabled only when a barometer exists.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
                pressureView.setEnabled(true);
                pressureNoticeView.setVisibility(View.INVISIBLE);
            } else {
                pressureView.setEnabled(false);
                pressureNoticeView.setVisibility(View.VISIBLE);
            }
            // A single accelerometer check drives five tiles: length, gmeter, distance, vibrometer
            // and radgun. The radgun tile uses kmphNoticeView as its notice.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
                lengthView.setEnabled(true);
                lengthNoticeView.setVisibility(View.INVISIBLE);
                gmeterView.setEnabled(true);
                gmeterNoticeView.setVisibility(View.INVISIBLE);
                distanceView.setEnabled(true);
                distanceNoticeView.setVisibility(View.INVISIBLE);
                vibrometerView.setEnabled(true);
                vibroNoticeView.setVisibility(View.INVISIBLE);
                radgunView.setEnabled(true);
                kmphNoticeView.setVisibility(View.INVISIBLE);
            } else {
                lengthView.setEnabled(false);
                lengthNoticeView.setVisibility(View.VISIBLE);
                gmeterView.setEnabled(false);
                gmeterNoticeView.setVisibility(View.VISIBLE);
                distanceView.setEnabled(false);
                distanceNoticeView.setVisibility(View.VISIBLE);
                vibrometerView.setEnabled(false);
                vibroNoticeView.setVisibility(View.VISIBLE);
                radgunView.setEnabled(false);
                kmphNoticeView.setVisibility(View.VISIBLE);
            }
            // Humidity is enabled only when a relative humidity sensor exists.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null) {
                humidityView.setEnabled(true);
                humidityNoticeView.setVisibility(View.INVISIBLE);
            } else {
                humidityView.setEnabled(false);
                humidityNoticeView.setVisibility(View.VISIBLE);
            }
            // The rpm tile depends on the proximity sensor.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
                rpmView.setEnabled(true);
                rpmNoticeView.setVisibility(View.INVISIBLE);
            } else {
                rpmView.setEnabled(false);
                rpmNoticeView.setVisibility(View.VISIBLE);
            }
            // Calories works with a step detector or, through its accel variants, with an
            // accelerometer alone.
            if ((sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null) || (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)) {
                caloriesView.setEnabled(true);
                caloriesNoticeView.setVisibility(View.INVISIBLE);
            } else {
                caloriesView.setEnabled(false);
                caloriesNoticeView.setVisibility(View.VISIBLE);
            }
            // Heart works with a heart rate sensor or, through heartcam, with the camera flash.
            if ((sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE) != null) || hasFlashFeature) {
                heartView.setEnabled(true);
                heartNoticeView.setVisibility(View.INVISIBLE);
            } else {
                heartView.setEnabled(false);
                heartNoticeView.setVisibility(View.VISIBLE);
            }
            // Speed and altitude require GPS, while latlong below also accepts network location.
            if (hasGpsFeature) {
                speedView.setEnabled(true);
                speedNoticeView.setVisibility(View.INVISIBLE);
                altitudeView.setEnabled(true);
                altitudeNoticeView.setVisibility(View.INVISIBLE);
            } else {
                speedView.setEnabled(false);
                speedNoticeView.setVisibility(View.VISIBLE);
                altitudeView.setEnabled(false);
                altitudeNoticeView.setVisibility(View.VISIBLE);
            }
            if (hasGpsFeature || hasNetworkLocationFeature) {
                latlongView.setEnabled(true);
                latlongNoticeView.setVisibility(View.INVISIBLE);
            } else {
                latlongView.setEnabled(false);
                latlongNoticeView.setVisibility(View.VISIBLE);
            }

            // The walkie, music, cctv and wicalls tiles all depend on Wi-Fi Direct and are
            // switched together.
            if (hasWifiDirectFeature) {
                walkitalkieView.setEnabled(true);
                musicgroupView.setEnabled(true);
                cctvView.setEnabled(true);
                wicallsView.setEnabled(true);
                walkieNoticeView.setVisibility(View.INVISIBLE);
                musicNoticeView.setVisibility(View.INVISIBLE);
                cctvNoticeView.setVisibility(View.INVISIBLE);
                wicallsNoticeView.setVisibility(View.INVISIBLE);
            } else {
                walkitalkieView.setEnabled(false);
                musicgroupView.setEnabled(false);
                cctvView.setEnabled(false);
                wicallsView.setEnabled(false);
                walkieNoticeView.setVisibility(View.VISIBLE);
                musicNoticeView.setVisibility(View.VISIBLE);
                cctvNoticeView.setVisibility(View.VISIBLE);
                wicallsNoticeView.setVisibility(View.VISIBLE);
            }
            if ((sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) && (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) == null)) {
            }
        } else {
            // With the checks skipped, every notice is hidden and no tile's enabled state is
            // changed.
            campassNoticeView.setVisibility(View.INVISIBLE);
            levelNoticeView.setVisibility(View.INVISIBLE);
            metalNoticeView.setVisibility(View.INVISIBLE);
            tempNoticeView.setVisibility(View.INVISIBLE);
            lightNoticeView.setVisibility(View.INVISIBLE);
            pressureNoticeView.setVisibility(View.INVISIBLE);
            lengthNoticeView.setVisibility(View.INVISIBLE);
            humidityNoticeView.setVisibility(View.INVISIBLE);
            protractorNoticeView.setVisibility(View.INVISIBLE);
            emfNoticeView.setVisibility(View.INVISIBLE);
            heartNoticeView.setVisibility(View.INVISIBLE);
            gmeterNoticeView.setVisibility(View.INVISIBLE);
            speedNoticeView.setVisibility(View.INVISIBLE);
            altitudeNoticeView.setVisibility(View.INVISIBLE);
            latlongNoticeView.setVisibility(View.INVISIBLE);
            rpmNoticeView.setVisibility(View.INVISIBLE);
            caloriesNoticeView.setVisibility(View.INVISIBLE);
            distanceNoticeView.setVisibility(View.INVISIBLE);
            vibroNoticeView.setVisibility(View.INVISIBLE);
            kmphNoticeView.setVisibility(View.INVISIBLE);
            walkieNoticeView.setVisibility(View.INVISIBLE);
            musicNoticeView.setVisibility(View.INVISIBLE);
            cctvNoticeView.setVisibility(View.INVISIBLE);
            wicallsNoticeView.setVisibility(View.INVISIBLE);
        }
        // Fetched here because the task switch touch handlers set up in onResume post and cancel
        // through notificationManager.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // One RemoteViews is built per hub instance, and showTaskNotification attaches its click
        // intents later.
        remoteViews = new RemoteViews(getPackageName(), R.layout.taskbarxml);
        // A "taskswitch" value of 0, the default, shows the off image, and 1 shows the on image.
        // Only the image state is restored here; no notification is posted.
        if (buttonPrefs.getInt("taskswitch", 0) == 0) {
            taskSwitchOffView.setEnabled(true);
            taskSwitchOnView.setEnabled(false);
            taskSwitchOffView.setVisibility(View.VISIBLE);
            taskSwitchOnView.setVisibility(View.INVISIBLE);
        } else {
            taskSwitchOnView.setEnabled(true);
            taskSwitchOffView.setEnabled(false);
            taskSwitchOnView.setVisibility(View.VISIBLE);
            taskSwitchOffView.setVisibility(View.INVISIBLE);
        }

        // If getNetworkInfo(TYPE_MOBILE) returns null, the resulting NullPointerException is
        // caught and networkConnected keeps its initial false.
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            networkConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (NullPointerException noMobileNetwork) {
        }
        // Template shared by the gated tiles. When the gate is open, the tap is counted in
        // actionCounter and clickCount, the tile fades in, and the tool starts. Otherwise the else
        // branch absorbs the tap, opens the gate and records the tile in lastClickTarget, which is
        // 1 for the torch.
        torchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The gate is open while firstRunFlag is non-zero and clickCount is at most 7.
                // With firstRunFlag 1 and clickCount 0, taps one to eight launch tools and leave
                // clickCount at 8. The ninth tap sees 8 > 7, launches nothing and resets
                // clickCount to 0, so the tenth tap works again.
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    // The fade-in animation from the appcompat resources gives visual feedback on
                    // the tapped tile and does not delay startActivity.
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    torchView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    // Up to API 22, permissions are granted at install time, so the torch starts
                    // directly. From API 23, CAMERA is checked at run time.
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent torchIntent = new Intent(Alltools.this, torch.class);
                        startActivity(torchIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Camera ladder: a count of 1 requests CAMERA with request code 2, 2 shows
                        // the explanation dialog, 3 requests again, and 4 or more shows the
                        // settings dialog. The counter is shared, so tapping torch and then mirror
                        // while CAMERA is missing gives a request followed by the dialog.
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            // Records the torch, so onResume starts it once the request dialog
                            // closes with CAMERA granted.
                            pendingPermissionTarget = 1;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 1;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        // CAMERA is already granted, so the torch starts and the interstitial is
                        // shown if one has loaded.
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent torchIntent = new Intent(Alltools.this, torch.class);
                        startActivity(torchIntent);
                        showAdmobIntrestitial();
                    }

                } else {
                    // Absorbed tap: nothing starts, and the gate is reopened so the next tap goes
                    // through.
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 1;

                }
            }
        });
        // With an orientation sensor, the sensor compass starts without any permission. Without
        // one, the GPS compass needs location access, which goes through the location ladder with
        // request code 3 and pending target 2. An absorbed tap records lastClickTarget 2.
        campassView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    campassView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
                        Intent campassIntent = new Intent(Alltools.this, campass.class);
                        startActivity(campassIntent);
                        showAdmobIntrestitial();
                    } else if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent campassIntent = new Intent(Alltools.this, gpscampass.class);
                        startActivity(campassIntent);
                        showAdmobIntrestitial();
                    } else if ((ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        // The ladder runs only when fine and coarse location are both denied, so
                        // either grant alone lets gpscampass start on this path. onResume, by
                        // contrast, starts gpscampass only when both are granted.
                        locationPermissionCount += 1;
                        if (locationPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (locationPermissionCount > 2) {
                            pendingPermissionTarget = 2;
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    3);
                        } else if (locationPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (locationPermissionCount > 0) {
                            pendingPermissionTarget = 2;
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    3);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent campassIntent = new Intent(Alltools.this, gpscampass.class);
                        startActivity(campassIntent);
                        showAdmobIntrestitial();
                    }

                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 2;
                }
            }
        });
        // Clipboard needs no permission. The tap starts the tool and the interstitial, and an
        // absorbed tap records lastClickTarget 3.
        clipboardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    clipboardView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent clipboardIntent = new Intent(Alltools.this, clipboard.class);
                    startActivity(clipboardIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 3;
                }
            }
        });
        // Mirror uses the camera ladder with pending target 3. Neither launch path shows an
        // interstitial. An absorbed tap records lastClickTarget 4.
        mirrorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    mirrorView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent mirrorIntent = new Intent(Alltools.this, mirror.class);
                        startActivity(mirrorIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            pendingPermissionTarget = 3;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 3;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent mirrorIntent = new Intent(Alltools.this, mirror.class);
                        startActivity(mirrorIntent);
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 4;
                }
            }
        });
        // Stopwatch needs no permission or sensor. An absorbed tap records lastClickTarget 5.
        watchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    watchView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent watchIntent = new Intent(Alltools.this, stopwatch.class);
                    startActivity(watchIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 5;
                }
            }
        });
        // Level starts the gravity-sensor tool when a gravity sensor exists and levelaccel
        // otherwise. An absorbed tap records lastClickTarget 6.
        levelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    levelView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent levelIntent = new Intent(Alltools.this, level.class);
                        startActivity(levelIntent);
                        showAdmobIntrestitial();
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent levelIntent = new Intent(Alltools.this, levelaccel.class);
                        startActivity(levelIntent);
                        showAdmobIntrestitial();
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 6;
                }
            }
        });
        // Converter needs no permission or sensor. An absorbed tap records lastClickTarget 7.
        converterView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    converterView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent converterIntent = new Intent(Alltools.this, converter.class);
                    startActivity(converterIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 7;
                }
            }
        });
        // Without a magnetometer, metalnet starts. With one, metal starts when "abc" in the metal
        // preferences is 1, and metalanalog starts for any other value, including a missing key
        // (default 2). An absorbed tap records lastClickTarget 8.
        metalView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    metalView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent metalanalogIntent = new Intent(Alltools.this,
                                metalnet.class);
                        startActivity(metalanalogIntent);
                        showAdmobIntrestitial();
                    } else {
                        if (metalPrefs.getInt("abc", 2) == 1) {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent metalanalogIntent = new Intent(Alltools.this,
                                    metal.class);
                            startActivity(metalanalogIntent);
                            showAdmobIntrestitial();
                        } else {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent metalIntent = new Intent(Alltools.this,
                                    metalanalog.class);
                            startActivity(metalIntent);
                            showAdmobIntrestitial();
                        }
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 8;
                }
            }
        });
        // The recorder uses the audio ladder, which requests RECORD_AUDIO with request code 4 and
        // pending target 4. Both launch paths show the interstitial. An absorbed tap records
        // lastClickTarget 9.
        recorderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    recorderView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent recorderIntent = new Intent(Alltools.this,
                                recorder.class);
                        startActivity(recorderIntent);
                        showAdmobIntrestitial();
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        audioPermissionCount++;
                        if (audioPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (audioPermissionCount > 2) {
                            pendingPermissionTarget = 4;
                            requestPermissions(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    4);
                        } else if (audioPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (audioPermissionCount > 0) {
                            pendingPermissionTarget = 4;
                            requestPermissions(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    4);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent recorderIntent = new Intent(Alltools.this,
                                recorder.class);
                        startActivity(recorderIntent);
                        showAdmobIntrestitial();
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 9;
                }
            }
        });
        // The light tool itself needs no permission. An absorbed tap records lastClickTarget 10.
        lightView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    lightView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent LightIntent = new Intent(Alltools.this, light.class);
                    startActivity(LightIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 10;
                }
            }
        });
        // With an ambient temperature sensor, typetemp starts. Without one, battemp starts. An
        // absorbed tap records lastClickTarget 11.
        tempView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    tempView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent typtempIntent = new Intent(Alltools.this, typetemp.class);
                        startActivity(typtempIntent);
                        showAdmobIntrestitial();
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent battempIntent = new Intent(Alltools.this, battemp.class);
                        startActivity(battempIntent);
                        showAdmobIntrestitial();
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 11;
                }
            }
        });
        // Pressure starts typressure without a permission check. An absorbed tap records
        // lastClickTarget 12.
        pressureView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    pressureView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent typpressureIntent = new Intent(Alltools.this, typressure.class);
                    startActivity(typpressureIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 12;
                }
            }
        });
        // Length starts typlength and needs CAMERA, so it uses the camera ladder with pending
        // target 5. No interstitial follows. An absorbed tap records lastClickTarget 13.
        lengthView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    lengthView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent typlengthIntent = new Intent(Alltools.this, typlength.class);
                        startActivity(typlengthIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            pendingPermissionTarget = 5;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 5;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent typlengthIntent = new Intent(Alltools.this, typlength.class);
                        startActivity(typlengthIntent);
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 13;
                }
            }
        });
        // Speed checks the SDK level first and then runs the location ladder with pending target
        // 6. Every granted path picks speedanolog when "name" in speedPrefs is 1, the default, and
        // typspeed otherwise. An absorbed tap records lastClickTarget 14.
        speedView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    speedView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT > 22) {
                        if ((ContextCompat.checkSelfPermission(Alltools.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Alltools.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED)) {
                            locationPermissionCount++;
                            if (locationPermissionCount > 3) {
                                showPermissionSettingsDialog();
                            } else if (locationPermissionCount > 2) {
                                pendingPermissionTarget = 6;
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        3);
                            } else if (locationPermissionCount > 1) {
                                showPermissionDeniedDialog();
                            } else if (locationPermissionCount > 0) {
                                pendingPermissionTarget = 6;
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        3);
                            }
                        } else {
                            // The same variant choice is repeated in the pre-23 branch below and
                            // in onResume for pending target 6.
                            if (speedPrefs.getInt("name", 1) == 1) {
                                activityLaunchedFlag = 1;
                                navigationMode = 0;
                                Intent speedIntent = new Intent(Alltools.this, speedanolog.class);
                                startActivity(speedIntent);
                                showAdmobIntrestitial();
                            } else {
                                activityLaunchedFlag = 1;
                                navigationMode = 0;
                                Intent speedIntent = new Intent(Alltools.this, typspeed.class);
                                startActivity(speedIntent);
                                showAdmobIntrestitial();
                            }
                        }
                    } else {
                        if (speedPrefs.getInt("name", 1) == 1) {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent speedIntent = new Intent(Alltools.this, speedanolog.class);
                            startActivity(speedIntent);
                            showAdmobIntrestitial();
                        } else {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent speedIntent = new Intent(Alltools.this, typspeed.class);
                            startActivity(speedIntent);
                            showAdmobIntrestitial();
                        }
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 14;
                }
            }
        });
        // Humidity starts typhumid without a permission check. An absorbed tap records
        // lastClickTarget 15.
        humidityView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    humidityView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent typhumidIntent = new Intent(Alltools.this, typhumid.class);
                    startActivity(typhumidIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 15;
                }
            }
        });
        // With "abcde" at 1, the default, the tap goes to the camera-based smartpro through the
        // camera ladder with pending target 7. Other values choose protractor when a gravity
        // sensor exists and protaccel when it does not, with no permission needed. None of these
        // paths shows an interstitial. An absorbed tap records lastClickTarget 16.
        protractorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    protractorView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (protractorPrefs.getInt("abcde", 1) == 1) {
                        if (Build.VERSION.SDK_INT <= 22) {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent smartproIntent = new Intent(Alltools.this, smartpro.class);
                            startActivity(smartproIntent);
                        } else if (ContextCompat.checkSelfPermission(Alltools.this,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            cameraPermissionCount++;
                            if (cameraPermissionCount > 3) {
                                showPermissionSettingsDialog();
                            } else if (cameraPermissionCount > 2) {
                                pendingPermissionTarget = 7;
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        2);
                            } else if (cameraPermissionCount > 1) {
                                showPermissionDeniedDialog();
                            } else if (cameraPermissionCount > 0) {
                                pendingPermissionTarget = 7;
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        2);
                            }
                        } else {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent smartproIntent = new Intent(Alltools.this, smartpro.class);
                            startActivity(smartproIntent);
                        }
                    } else {
                        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent protractorIntent = new Intent(Alltools.this, protractor.class);
                            startActivity(protractorIntent);
                        } else {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent protractorIntent = new Intent(Alltools.this, protaccel.class);
                            startActivity(protractorIntent);
                        }
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 16;
                }
            }
        });
        // From API 23, decibels goes through the audio ladder with pending target 8. Once audio is
        // allowed, API 14 and below gets decibels and stores "abcd" = 2. Later levels pick
        // deciultra when "abcd" is 1, the default, and decibels otherwise. An absorbed tap records
        // lastClickTarget 17.
        decibelsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    decibelsView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT > 22) {
                        if (ContextCompat.checkSelfPermission(Alltools.this,
                                Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            audioPermissionCount++;
                            if (audioPermissionCount > 3) {
                                showPermissionSettingsDialog();
                            } else if (audioPermissionCount > 2) {
                                pendingPermissionTarget = 8;
                                requestPermissions(
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        4);
                            } else if (audioPermissionCount > 1) {
                                showPermissionDeniedDialog();
                            } else if (audioPermissionCount > 0) {
                                pendingPermissionTarget = 8;
                                requestPermissions(
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        4);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT <= 14) {
                                activityLaunchedFlag = 1;
                                navigationMode = 0;
                                Intent decibelsIntent = new Intent(Alltools.this, decibels.class);
                                startActivity(decibelsIntent);
                                // Storing 2 means later reads of "abcd" select decibels rather
                                // than deciultra.
                                editor = decibelPrefs.edit();
                                editor.putInt("abcd", 2);
                                editor.commit();
                                showAdmobIntrestitial();
                            } else {
                                if (decibelPrefs.getInt("abcd", 1) == 1) {
                                    activityLaunchedFlag = 1;
                                    navigationMode = 0;
                                    Intent deciultraIntent = new Intent(Alltools.this,
                                            deciultra.class);
                                    startActivity(deciultraIntent);
                                    showAdmobIntrestitial();
                                } else {
                                    activityLaunchedFlag = 1;
                                    navigationMode = 0;
                                    Intent decibelsIntent = new Intent(Alltools.this,
                                            decibels.class);
                                    startActivity(decibelsIntent);
                                    showAdmobIntrestitial();
                                }
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT <= 14) {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent decibelsIntent = new Intent(Alltools.this, decibels.class);
                            startActivity(decibelsIntent);
                            editor = decibelPrefs.edit();
                            editor.putInt("abcd", 2);
                            editor.commit();
                            showAdmobIntrestitial();
                        } else {
                            if (decibelPrefs.getInt("abcd", 1) == 1) {
                                activityLaunchedFlag = 1;
                                navigationMode = 0;
                                Intent deciultraIntent = new Intent(Alltools.this,
                                        deciultra.class);
                                startActivity(deciultraIntent);
                                showAdmobIntrestitial();
                            } else {
                                activityLaunchedFlag = 1;
                                navigationMode = 0;
                                Intent decibelsIntent = new Intent(Alltools.this,
                                        decibels.class);
                                startActivity(decibelsIntent);
                                showAdmobIntrestitial();
                            }
                        }
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 17;
                }
            }
        });
        // Altitude uses the location ladder with pending target 9 and shows the interstitial on
        // launch. An absorbed tap records lastClickTarget 18.
        altitudeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    altitudeView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent altitudeIntent = new Intent(Alltools.this, altitude.class);
                        startActivity(altitudeIntent);
                        showAdmobIntrestitial();
                    } else if ((ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED)) {
                        locationPermissionCount += 1;
                        if (locationPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (locationPermissionCount > 2) {
                            pendingPermissionTarget = 9;
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    3);
                        } else if (locationPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (locationPermissionCount > 0) {
                            pendingPermissionTarget = 9;
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    3);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent altitudeIntent = new Intent(Alltools.this, altitude.class);
                        startActivity(altitudeIntent);
                        showAdmobIntrestitial();
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 18;
                }
            }
        });
        // EMF starts without a permission check. An absorbed tap records lastClickTarget 19.
        emfView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    emfView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent emfIntent = new Intent(Alltools.this, emf.class);
                    startActivity(emfIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 19;
                }
            }
        });
        // Camera uses the camera ladder with pending target 10, and no interstitial follows. An
        // absorbed tap records lastClickTarget 20.
        cameraView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    cameraView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent cameraIntent = new Intent(Alltools.this, camera.class);
                        startActivity(cameraIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            pendingPermissionTarget = 10;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 10;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent cameraIntent = new Intent(Alltools.this, camera.class);
                        startActivity(cameraIntent);
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 20;
                }
            }
        });
        // Heart has no tap gate, but each tap still raises clickCount and so moves the other
        // tiles' gate toward closing. With a heart rate sensor, heart starts behind the
        // BODY_SENSORS ladder with request code 5 and pending target 18. Without one, heartcam
        // starts behind the camera ladder with pending target 19. These paths do not set
        // activityLaunchedFlag or navigationMode and show no interstitial.
        heartView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionCounter += 1;
                clickCount += 1;
                Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                heartView.startAnimation(fadeInAnim);
                fadeInAnim.setDuration(600);
                if (sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE) != null) {
                    if (Build.VERSION.SDK_INT <= 22) {
                        Intent heartIntent = new Intent(Alltools.this, heart.class);
                        startActivity(heartIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED) {
                        bodySensorRequestCount += 1;
                        if (bodySensorRequestCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (bodySensorRequestCount > 2) {
                            pendingPermissionTarget = 18;
                            requestPermissions(
                                    new String[]{Manifest.permission.BODY_SENSORS},
                                    5);
                        } else if (bodySensorRequestCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (bodySensorRequestCount > 0) {
                            pendingPermissionTarget = 18;
                            requestPermissions(
                                    new String[]{Manifest.permission.BODY_SENSORS},
                                    5);
                        }
                    } else {
                        Intent heartIntent = new Intent(Alltools.this, heart.class);
                        startActivity(heartIntent);
                    }
                } else {
                    if (Build.VERSION.SDK_INT <= 22) {
                        Intent heartIntent = new Intent(Alltools.this, heartcam.class);
                        startActivity(heartIntent);
                    } else {
                        if (ContextCompat.checkSelfPermission(Alltools.this,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Shares cameraPermissionCount with the other camera tiles, so earlier
                            // denials on those tiles move this ladder forward as well.
                            cameraPermissionCount++;
                            if (cameraPermissionCount > 3) {
                                showPermissionSettingsDialog();
                            } else if (cameraPermissionCount > 2) {
                                pendingPermissionTarget = 19;
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        2);
                            } else if (cameraPermissionCount > 1) {
                                showPermissionDeniedDialog();
                            } else if (cameraPermissionCount > 0) {
                                pendingPermissionTarget = 19;
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        2);
                            }
                        } else {
                            Intent heartIntent = new Intent(Alltools.this, heartcam.class);
                            startActivity(heartIntent);
                        }
                    }
                }
            }
        });
        // G-meter needs no permission. An absorbed tap records lastClickTarget 21.
        gmeterView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    gmeterView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent gmeterIntent = new Intent(Alltools.this, gmeter.class);
                    startActivity(gmeterIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 21;
                }
            }
        });
        // Latlong uses the location ladder with pending target 11 and shows the interstitial on
        // launch. An absorbed tap records lastClickTarget 22.
        latlongView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    latlongView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent latlongIntent = new Intent(Alltools.this, latlong.class);
                        startActivity(latlongIntent);
                        showAdmobIntrestitial();
                    } else if ((ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED)) {
                        locationPermissionCount += 1;
                        if (locationPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (locationPermissionCount > 2) {
                            pendingPermissionTarget = 11;
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    3);
                        } else if (locationPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (locationPermissionCount > 0) {
                            pendingPermissionTarget = 11;
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    3);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent latlongIntent = new Intent(Alltools.this, latlong.class);
                        startActivity(latlongIntent);
                        showAdmobIntrestitial();
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 22;
                }
            }
        });
        // Ruler needs no permission. An absorbed tap records lastClickTarget 23.
        rulerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    rulerView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent rulerIntent = new Intent(Alltools.this, ruler.class);
                    startActivity(rulerIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 23;
                }
            }
        });
        // Counter needs no permission. An absorbed tap records lastClickTarget 24.
        counterView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    counterView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent counterIntent = new Intent(Alltools.this, counter.class);
                    startActivity(counterIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 24;
                }
            }
        });
        // Scribler needs no permission. An absorbed tap records lastClickTarget 25.
        scriblerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    scriblerView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent scribleIntent = new Intent(Alltools.this, scribler.class);
                    startActivity(scribleIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 25;
                }
            }
        });
        // Color detection uses the camera ladder with pending target 12, and no interstitial
        // follows. An absorbed tap records lastClickTarget 26.
        colordetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    colordetView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent colorsIntent = new Intent(Alltools.this, colordetect.class);
                        startActivity(colorsIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            pendingPermissionTarget = 12;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 12;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent colorsIntent = new Intent(Alltools.this, colordetect.class);
                        startActivity(colorsIntent);
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 26;
                }
            }
        });
        // Rpm starts without a permission check. An absorbed tap records lastClickTarget 27.
        rpmView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    rpmView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent rpmIntent = new Intent(Alltools.this, rpm.class);
                    startActivity(rpmIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 27;
                }
            }
        });
        // The variant choice matches showTaskNotification, so the tile and the notification button
        // open the same calorie class. An absorbed tap records lastClickTarget 28.
        caloriesView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    caloriesView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (buttonPrefs.getInt("caloshare", 0) == 0) {
                        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null) {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent calorieIntent = new Intent(Alltools.this, calorie.class);
                            startActivity(calorieIntent);
                            showAdmobIntrestitial();
                        } else {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent altcalorieIntent = new Intent(Alltools.this, calorieaccel.class);
                            startActivity(altcalorieIntent);
                            showAdmobIntrestitial();
                        }
                    } else {
                        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null) {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent caloriegraphIntent = new Intent(Alltools.this, caloriegraphaccel.class);
                            startActivity(caloriegraphIntent);
                            showAdmobIntrestitial();
                        } else {
                            activityLaunchedFlag = 1;
                            navigationMode = 0;
                            Intent caloriegraphIntent = new Intent(Alltools.this, caloriegraph.class);
                            startActivity(caloriegraphIntent);
                            showAdmobIntrestitial();
                        }
                    }

                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 28;
                }
            }
        });
        // Distance starts typlengthaccel behind the camera ladder with pending target 13. An
        // absorbed tap records lastClickTarget 30.
        distanceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    distanceView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent typlengthIntent = new Intent(Alltools.this, typlengthaccel.class);
                        startActivity(typlengthIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            pendingPermissionTarget = 13;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 13;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent typlengthIntent = new Intent(Alltools.this, typlengthaccel.class);
                        startActivity(typlengthIntent);
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 30;
                }
            }
        });
        // Vibrometer needs no permission. An absorbed tap records lastClickTarget 31.
        vibrometerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    vibrometerView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent vibrometerIntent = new Intent(Alltools.this, vibrometer.class);
                    startActivity(vibrometerIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 31;
                }
            }
        });
        // Mike has no tap gate, although the tap is still counted. It starts voicemike behind the
        // audio ladder with pending target 20 and shows the interstitial on launch.
        mikeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionCounter += 1;
                clickCount += 1;
                Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                mikeView.startAnimation(fadeInAnim);
                fadeInAnim.setDuration(600);
                if (Build.VERSION.SDK_INT <= 22) {
                    Intent voicemikeIntent = new Intent(Alltools.this, voicemike.class);
                    startActivity(voicemikeIntent);
                    showAdmobIntrestitial();
                } else if (ContextCompat.checkSelfPermission(Alltools.this,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    audioPermissionCount++;
                    if (audioPermissionCount > 3) {
                        showPermissionSettingsDialog();
                    } else if (audioPermissionCount > 2) {
                        pendingPermissionTarget = 20;
                        requestPermissions(
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                4);
                    } else if (audioPermissionCount > 1) {
                        showPermissionDeniedDialog();
                    } else if (audioPermissionCount > 0) {
                        pendingPermissionTarget = 20;
                        requestPermissions(
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                4);
                    }
                } else {
                    Intent voicemikeIntent = new Intent(Alltools.this, voicemike.class);
                    startActivity(voicemikeIntent);
                    showAdmobIntrestitial();
                }
            }
        });
        // Magnifier uses the camera ladder with pending target 14, and no interstitial follows. An
        // absorbed tap records lastClickTarget 32.
        magnifiView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    magnifiView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent magnifiIntent = new Intent(Alltools.this, magnifi.class);
                        startActivity(magnifiIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            pendingPermissionTarget = 14;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 14;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent magnifiIntent = new Intent(Alltools.this, magnifi.class);
                        startActivity(magnifiIntent);
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 32;
                }
            }
        });
        // Battery info needs no permission. An absorbed tap records lastClickTarget 33.
        battinfoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    battinfoView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent battinfoIntent = new Intent(Alltools.this, battinfo.class);
                    startActivity(battinfoIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 33;
                }
            }
        });
        // The network speed tile starts wifispeed without a permission check. An absorbed tap
        // records lastClickTarget 34.
        netspeedView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    netspeedView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 0;
                    Intent wifispeedIntent = new Intent(Alltools.this, wifispeed.class);
                    startActivity(wifispeedIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 34;
                }
            }
        });
        // Radgun uses the camera ladder with pending target 15, and no interstitial follows. An
        // absorbed tap records lastClickTarget 35.
        radgunView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    radgunView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent radgunIntent = new Intent(Alltools.this, radgun.class);
                        startActivity(radgunIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            pendingPermissionTarget = 15;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 15;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent radgunIntent = new Intent(Alltools.this, radgun.class);
                        startActivity(radgunIntent);
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 35;
                }
            }
        });
        // Barcode uses the camera ladder with pending target 16, and no interstitial follows. An
        // absorbed tap records lastClickTarget 36.
        barcodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    barcodeView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent barcodeIntent = new Intent(Alltools.this, barcode.class);
                        startActivity(barcodeIntent);
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            pendingPermissionTarget = 16;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 16;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent barcodeIntent = new Intent(Alltools.this, barcode.class);
                        startActivity(barcodeIntent);
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 36;
                }
            }
        });
        // Text recognition uses the camera ladder with pending target 17 and, unlike the other
        // camera tiles, shows the interstitial on launch. An absorbed tap records lastClickTarget
        // 38.
        txtrecogView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    txtrecogView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent txtrecogIntent = new Intent(Alltools.this, txtrecog.class);
                        startActivity(txtrecogIntent);
                        showAdmobIntrestitial();
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionCount++;
                        if (cameraPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (cameraPermissionCount > 2) {
                            pendingPermissionTarget = 17;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        } else if (cameraPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (cameraPermissionCount > 0) {
                            pendingPermissionTarget = 17;
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    2);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 0;
                        Intent txtrecogIntent = new Intent(Alltools.this, txtrecog.class);
                        startActivity(txtrecogIntent);
                        showAdmobIntrestitial();
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 38;
                }
            }
        });
        // Walkie sets navigationMode to 1, so on return onResume skips the Wi-Fi reconnect and the
        // data-usage dialog. An absorbed tap records lastClickTarget 39.
        walkitalkieView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    walkitalkieView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 1;
                    Intent walkieIntent = new Intent(Alltools.this, walkihome.class);
                    startActivity(walkieIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 39;
                }
            }
        });
        // Music sets navigationMode to 1, like walkie. An absorbed tap records lastClickTarget 40.
        musicgroupView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    musicgroupView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 1;
                    Intent musicIntent = new Intent(Alltools.this, musichome.class);
                    startActivity(musicIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 40;
                }
            }
        });
        // Cctv sets navigationMode to 1, like walkie. An absorbed tap records lastClickTarget 41.
        cctvView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    cctvView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    activityLaunchedFlag = 1;
                    navigationMode = 1;
                    Intent cctvIntent = new Intent(Alltools.this, cctvhome.class);
                    startActivity(cctvIntent);
                    showAdmobIntrestitial();
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 41;
                }
            }
        });
        // Wicalls starts vcallhelp behind the audio ladder with pending target 21 and sets
        // navigationMode to 1 on both launch paths. An absorbed tap records lastClickTarget 42.
        wicallsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((clickCount <= 7) && (firstRunFlag != 0)) {
                    actionCounter += 1;
                    clickCount += 1;
                    Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    wicallsView.startAnimation(fadeInAnim);
                    fadeInAnim.setDuration(600);
                    if (Build.VERSION.SDK_INT <= 22) {
                        activityLaunchedFlag = 1;
                        navigationMode = 1;
                        Intent wicallsIntent = new Intent(Alltools.this, vcallhelp.class);
                        startActivity(wicallsIntent);
                        showAdmobIntrestitial();
                    } else if (ContextCompat.checkSelfPermission(Alltools.this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        audioPermissionCount++;
                        if (audioPermissionCount > 3) {
                            showPermissionSettingsDialog();
                        } else if (audioPermissionCount > 2) {
                            pendingPermissionTarget = 21;
                            requestPermissions(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    4);
                        } else if (audioPermissionCount > 1) {
                            showPermissionDeniedDialog();
                        } else if (audioPermissionCount > 0) {
                            pendingPermissionTarget = 21;
                            requestPermissions(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    4);
                        }
                    } else {
                        activityLaunchedFlag = 1;
                        navigationMode = 1;
                        Intent wicallsIntent = new Intent(Alltools.this, vcallhelp.class);
                        startActivity(wicallsIntent);
                        showAdmobIntrestitial();
                    }
                } else {
                    clickCount = 0;
                    firstRunFlag = 1;
                    lastClickTarget = 42;
                }
            }
        });

        resetFlag = 0;

        // The native ad request is sent after all listeners are in place, and its result fills
        // fl_adplaceholder asynchronously.
        showGOOGLEAdvance();

    }

    /**
     * On teardown, posts a one-time walkie notification with id 889 when "agree" in rateing is 1,
     * "opndwal" in metal is 0, the hub has been created more than once in this process, and the
     * API level is above 14. It then clears resetFlag and the session speed peaks.
     */
    @Override
    protected void onDestroy() {
        int agreeFlag = ratingPrefs.getInt("agree", 0);
        int opndwalFlag = metalPrefs.getInt("opndwal", 0);
        if (agreeFlag == 1 && opndwalFlag == 0 && launchCount > 1 && Build.VERSION.SDK_INT > 14) {
            // Built with the legacy constructor and without FLAG_NO_CLEAR, so the user can dismiss
            // it. Tapping it reuses a walkihome already on top through CLEAR_TOP and SINGLE_TOP.
            Notification autoWalkieNotification = new Notification(R.mipmap.ic_launcher, appName, System.currentTimeMillis());
            Intent autoWalkieIntent = new Intent(this, walkihome.class);
            autoWalkieIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            autoWalkieNotification.tickerText = "Walkie Talkie";
            autoWalkieNotification.contentIntent = PendingIntent.getActivity(this, 0, autoWalkieIntent, 0);
            notificationManager.notify(889, autoWalkieNotification);
        }
        resetFlag = 0;
        sessionMaxMbps = 0;
        sessionMaxKbps = 0;
        finish();
        super.onDestroy();
    }

    /**
     * One item, opening the settings screen whose preferences this screen reads.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the menu item id, which onOptionsItemSelected matches
        // in its switch.
        menu.add(Menu.NONE, R.string.settings, Menu.NONE, R.string.settings);
        return true;
    }

    /**
     * Home, enabled as up in onCreate, acts like Back. The settings item opens settingsics below
     * API 14 and settings otherwise. Both cases then return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.string.settings:
                startActivity(new Intent(this, Build.VERSION.SDK_INT < 14 ? settingsics.class : settings.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves actionCounter before the hub leaves the foreground. commit writes synchronously, so
     * the read in the following onResume sees the new value. Also clears the session speed peaks.
     */
    @Override
    protected void onPause() {
        counterEditor = ratingPrefs.edit();
        counterEditor.putInt("counting", actionCounter);
        counterEditor.commit();
        sessionMaxMbps = 0;
        sessionMaxKbps = 0;
        super.onPause();
    }

    /**
     * Runs on return from a tool or a permission dialog. In order, it prepares external storage,
     * reconnects Wi-Fi on request, completes a pending permission launch, and picks at most one of
     * the data-usage dialog, the rating screen and the rating dialog. It then clears the one-shot
     * flags and installs the task switch touch handlers.
     */
    @Override
    protected void onResume() {
        resumeFlag = 0;
        // Up to API 22, storage access is granted at install time, so the ATEU folder is created
        // right away when the medium is mounted.
        if (Build.VERSION.SDK_INT <= 22) {
            sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardMounted) {
                File sdCard = new File(Environment.getExternalStorageDirectory()
                        + "/ATEU/");
                // mkdirs also creates any missing parent folders.
                if (!(sdCard.exists())) {
                    sdCard.mkdirs();
                }
            } else {
                Toast.makeText(getBaseContext(), (CharSequence) ("NO sdCard in Device."), Toast.LENGTH_SHORT).show();
            }
        } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            // The storage ladder runs only when read and write are both denied: 1 requests with
            // request code 1, 2 explains, 3 requests again, and 4 or more opens the settings
            // dialog. No pending target is set, so a grant is acted on by the folder branch at the
            // next resume, which follows the closing of the permission dialog.
            storagePermissionCount += 1;
            if (storagePermissionCount > 3) {
                showPermissionSettingsDialog();
            } else if (storagePermissionCount > 2) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else if (storagePermissionCount > 1) {
                showPermissionDeniedDialog();
            } else if (storagePermissionCount > 0) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            // At least one of the two storage permissions is granted here.
            sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardMounted) {
                File sdCard = new File(Environment.getExternalStorageDirectory()
                        + "/ATEU/");
                if (!(sdCard.exists())) {
                    sdCard.mkdirs();
                }
            } else {
                Toast.makeText(getBaseContext(), (CharSequence) ("NO sdCard in Device."), Toast.LENGTH_SHORT).show();
            }
        }
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reconnects only when wifiReconnectFlag asks for it, Wi-Fi is enabled, and the last
        // launched tool was not a Wi-Fi Direct one. The flag is cleared only when the reconnect is
        // actually issued.
        if (wifiReconnectFlag == 1 && wifiManager.isWifiEnabled() && navigationMode == 0) {
            wifiManager.reconnect();
            wifiReconnectFlag = 0;
        }
        // Completes a tap that started a runtime request. The target is cleared before the grant
        // check, so a denied request leaves nothing pending and the next tap runs the ladder
        // again. For example, a torch tap without CAMERA sets target 1; after the dialog closes
        // and the hub resumes, target becomes 0 and the torch starts if CAMERA is now granted.
        if (Build.VERSION.SDK_INT > 22) {
            if (pendingPermissionTarget == 1) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent torchIntent = new Intent(Alltools.this, torch.class);
                    startActivity(torchIntent);
                    showAdmobIntrestitial();
                }
            } else if (pendingPermissionTarget == 2) {
                pendingPermissionTarget = 0;
                // Requires both fine and coarse location, whereas the tap path starts gpscampass
                // when either one is granted.
                if ((ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {
                    activityLaunchedFlag = 1;
                    Intent campassIntent = new Intent(Alltools.this, gpscampass.class);
                    startActivity(campassIntent);
                    showAdmobIntrestitial();
                }
            } else if (pendingPermissionTarget == 3) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent mirrorIntent = new Intent(Alltools.this, mirror.class);
                    startActivity(mirrorIntent);
                }
            } else if (pendingPermissionTarget == 4) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent recorderIntent = new Intent(Alltools.this,
                            recorder.class);
                    startActivity(recorderIntent);
                    showAdmobIntrestitial();
                }
            } else if (pendingPermissionTarget == 5) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent typlengthIntent = new Intent(Alltools.this, typlength.class);
                    startActivity(typlengthIntent);
                }
            } else if (pendingPermissionTarget == 6) {
                pendingPermissionTarget = 0;
                if ((ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {
                    // Same speed variant choice as the speed tile.
                    if (speedPrefs.getInt("name", 1) == 1) {
                        activityLaunchedFlag = 1;
                        Intent speedIntent = new Intent(Alltools.this, speedanolog.class);
                        startActivity(speedIntent);
                    } else {
                        activityLaunchedFlag = 1;
                        Intent speedIntent = new Intent(Alltools.this, typspeed.class);
                        startActivity(speedIntent);
                    }
                }
            } else if (pendingPermissionTarget == 7) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent smartproIntent = new Intent(Alltools.this, smartpro.class);
                    startActivity(smartproIntent);
                }
            } else if (pendingPermissionTarget == 8) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Same decibel variant choice as the decibels tile.
                    if (Build.VERSION.SDK_INT <= 14) {
                        activityLaunchedFlag = 1;
                        Intent decibelsIntent = new Intent(Alltools.this, decibels.class);
                        startActivity(decibelsIntent);
                        editor = decibelPrefs.edit();
                        editor.putInt("abcd", 2);
                        editor.commit();
                        showAdmobIntrestitial();
                    } else {
                        if (decibelPrefs.getInt("abcd", 1) == 1) {
                            activityLaunchedFlag = 1;
                            Intent deciultraIntent = new Intent(Alltools.this, deciultra.class);
                            startActivity(deciultraIntent);
                            showAdmobIntrestitial();
                        } else {
                            activityLaunchedFlag = 1;
                            Intent decibelsIntent = new Intent(Alltools.this, decibels.class);
                            startActivity(decibelsIntent);
                            showAdmobIntrestitial();
                        }
                    }
                }
            } else if (pendingPermissionTarget == 9) {
                pendingPermissionTarget = 0;
                if ((ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {
                    activityLaunchedFlag = 1;
                    Intent altitudeIntent = new Intent(Alltools.this, altitude.class);
                    startActivity(altitudeIntent);
                    showAdmobIntrestitial();
                }
            } else if (pendingPermissionTarget == 10) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent cameraIntent = new Intent(Alltools.this, camera.class);
                    startActivity(cameraIntent);
                }
            } else if (pendingPermissionTarget == 11) {
                pendingPermissionTarget = 0;
                if ((ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {
                    activityLaunchedFlag = 1;
                    Intent latlongIntent = new Intent(Alltools.this, latlong.class);
                    startActivity(latlongIntent);
                    showAdmobIntrestitial();
                }
            } else if (pendingPermissionTarget == 12) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent colorsIntent = new Intent(Alltools.this, colordetect.class);
                    startActivity(colorsIntent);
                }
            } else if (pendingPermissionTarget == 13) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent typlengthIntent = new Intent(Alltools.this, typlengthaccel.class);
                    startActivity(typlengthIntent);
                }
            } else if (pendingPermissionTarget == 14) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent magnifiIntent = new Intent(Alltools.this, magnifi.class);
                    startActivity(magnifiIntent);
                }
            } else if (pendingPermissionTarget == 15) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent radgunIntent = new Intent(Alltools.this, radgun.class);
                    startActivity(radgunIntent);
                }
            } else if (pendingPermissionTarget == 16) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent barcodeIntent = new Intent(Alltools.this, barcode.class);
                    startActivity(barcodeIntent);
                }
            } else if (pendingPermissionTarget == 17) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    activityLaunchedFlag = 1;
                    Intent txtrecogIntent = new Intent(Alltools.this, txtrecog.class);
                    startActivity(txtrecogIntent);
                }
            } else if (pendingPermissionTarget == 18) {
                pendingPermissionTarget = 0;
                // Heart targets 18 and 19 start their tools without an interstitial, as on the tap
                // path.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BODY_SENSORS)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent heartIntent = new Intent(Alltools.this, heart.class);
                    startActivity(heartIntent);
                }
            } else if (pendingPermissionTarget == 19) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent heartIntent = new Intent(Alltools.this, heartcam.class);
                    startActivity(heartIntent);
                }
            } else if (pendingPermissionTarget == 20) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent voicemikeIntent = new Intent(Alltools.this, voicemike.class);
                    startActivity(voicemikeIntent);
                    showAdmobIntrestitial();
                }
            } else if (pendingPermissionTarget == 21) {
                pendingPermissionTarget = 0;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent wicallsIntent = new Intent(Alltools.this, vcallhelp.class);
                    startActivity(wicallsIntent);
                    showAdmobIntrestitial();
                }
            }
        }

        // A "clicked" value of 1, the default, means the user has not gone to the store from the
        // dialog, and 2 means they have. actionCounter is reloaded from the value onPause has just
        // stored.
        int clickedState = ratingPrefs.getInt("clicked", 1);
        actionCounter = ratingPrefs.getInt("counting", 0);
        // The data-usage dialog takes priority when the mobile network was connected at onCreate,
        // dataPromptFlag was set to 1, and the last tool was not a Wi-Fi Direct one. It also sets
        // ratingShownFlag, which keeps both rating prompts from opening later in this instance.
        if (networkConnected && dataPromptFlag == 1 && navigationMode == 0) {
            ratingShownFlag = 1;
            showDataUsageDialog();
        } else if (clickedState == 1 && actionCounter > 42 && ratingShownFlag == 0) {
            ratingShownFlag = 1;
            Intent reappIntent = new Intent(Alltools.this, rating.class);
            startActivity(reappIntent);
        } else if (skipDialogFlag != 1 && skipRatingFlag != 1 && (firstRunFlag != 0 || activityLaunchedFlag != 1)) {
            if (ratingPromptFlag == 1 && clickedState == 1 && actionCounter > 30 && ratingShownFlag == 0) {
                showRatingDialog();
            }
        } else {
            // In this branch the tap gate is reopened and clickCount starts over from 0.
            firstRunFlag = 1;
            clickCount = 0;
        }
        // One-shot flags: a value set before this resume only affects the resume that reads it.
        skipDialogFlag = 0;
        skipRatingFlag = 0;
        ratingPromptFlag = 0;
        // Touch listeners are set on every resume, and each setOnTouchListener call replaces the
        // previous listener. ACTION_DOWN does the work: it hides the on image, shows the off
        // image, cancels notification 88 and stores "taskswitch" 0. ACTION_UP then swaps which
        // image is enabled.
        taskSwitchOnView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        taskSwitchOffView.setVisibility(View.VISIBLE);
                        taskSwitchOnView.setVisibility(View.INVISIBLE);
                        cancelTaskNotification();
                        editor = buttonPrefs.edit();
                        editor.putInt("taskswitch", 0);
                        editor.commit();
                        break;
                    case MotionEvent.ACTION_UP:
                        taskSwitchOffView.setEnabled(true);
                        taskSwitchOnView.setEnabled(false);
                        break;
                }
                // Returning true consumes the gesture, so this view keeps receiving the rest of
                // it, including ACTION_UP.
                return true;
            }
        });
        // Counterpart of the handler above: ACTION_DOWN shows the on image, posts the notification
        // through showTaskNotification and stores "taskswitch" 1.
        taskSwitchOffView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        taskSwitchOffView.setVisibility(View.INVISIBLE);
                        taskSwitchOnView.setVisibility(View.VISIBLE);
                        showTaskNotification();
                        editor = buttonPrefs.edit();
                        editor.putInt("taskswitch", 1);
                        editor.commit();
                        break;
                    case MotionEvent.ACTION_UP:
                        taskSwitchOffView.setEnabled(false);
                        taskSwitchOnView.setEnabled(true);
                        break;
                }
                return true;
            }
        });
        if (buttonPrefs.getInt("stepquickacc", 0) == 0) {
        }
        if (buttonPrefs.getInt("walkiquickacc", 0) == 0) {
        }
        super.onResume();
    }

    /**
     * Removes the notification that showTaskNotification posted under id 88. Cancelling an id that
     * is not showing does nothing.
     */
    public void cancelTaskNotification() {
        notificationManager.cancel(88);
    }

    /**
     * Creates the interstitial with the ad unit id from R.string.admob_inter. The listener acts
     * only when the ad is closed, where it requests the next ad so a later tool launch can show
     * one. The other overrides just call the superclass.
     */
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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
     * Requests a new interstitial with a default AdRequest. Before initAdmobInterstitial has run,
     * mInterstitialAd is null and nothing happens.
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the interstitial only when one has finished loading. Otherwise the call does nothing
     * and the tool launch goes on without an ad.
     */
    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Requests one native content ad. When it arrives, the ad_content layout is inflated, filled
     * by populateContentAdView and put into fl_adplaceholder in place of whatever that frame held.
     * A failed load is only logged with its error code.
     */
    private void showGOOGLEAdvance() {
        AdLoader.Builder builder = new AdLoader.Builder(this,
                getString(R.string.admob_native_advance));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content, null);
                populateContentAdView(ad, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Turning off the muted start means video in the native ad plays with sound.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Alltools", "Failed to load native ad:: " + errorCode);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds a native content ad to the ad_content views. The asset views are registered with the
     * NativeContentAdView before they are filled. The casts require the headline, body,
     * call-to-action and advertiser ids to be TextViews and the image and logo ids to be
     * ImageViews.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // Only the first image is used. With an empty list, the image view keeps whatever the
        // layout gave it.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }

        // Check for the logo
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A missing logo hides its view with INVISIBLE, which keeps the layout space instead of
        // collapsing it.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }
}
