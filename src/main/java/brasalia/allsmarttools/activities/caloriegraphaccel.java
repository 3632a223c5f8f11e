/*
 * Counts steps from the step-detector sensor, keeps daily and hourly totals in shared preferences
 * and shows them as a line chart with three peaks (the day before, yesterday and today) plus 24
 * hourly bars whose pixel widths equal each hour's steps. onCreate compares the stored date with
 * today, shifts or clears the stored counts, then draws everything from storage. onSensorChanged
 * adds one step per event to the stored "today" count and to the current hour's bar, then redraws
 * the chart and the calorie and kilometre labels. rollOverDay handles a date change that happens
 * while counting. A partial wake lock and an ongoing notification keep counting going while the
 * screen is in the background.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Calendar;

import brasalia.allsmarttools.R;

/**
 * Implements SensorEventListener itself, so this instance is what onResume registers and what
 * onDestroy and the change button unregister.
 */
public class caloriegraphaccel extends AppCompatActivity implements SensorEventListener {

    //Define an interstitial ad reference
    private InterstitialAd interstitialAd;

    /**
     * Display strings loaded once in onCreate. The dialog, notification, toast and label code read
     * these fields instead of calling getString again.
     */
    private String toastMessage;
    private String caloriesLabel;
    private String kmLabel;
    private String pauseMessage;
    private String helpMessage;
    private String okButtonText;
    private String negativeButtonText;
    private String notificationText;
    private String notificationTitle;

    /**
     * Assigned in onResume, so onDestroy and the change button's handler depend on onResume having
     * run first; the activity lifecycle provides that order.
     */
    private SensorManager sensorManager;
    private TextView todayText;
    private TextView yesterdayText;
    private TextView dayBeforeText;
    private TextView caloriesText;
    private TextView kmText;
    /**
     * Hourly bars. The layout width of each one, in pixels, is the number of steps counted in that
     * hour, so 250 steps make a bar 250 pixels wide.
     */
    private ImageView hour1Bar;
    private ImageView hour2Bar;
    private ImageView hour3Bar;
    private ImageView hour4Bar;
    private ImageView hour5Bar;
    private ImageView hour6Bar;
    private ImageView hour7Bar;
    private ImageView hour8Bar;
    private ImageView hour9Bar;
    private ImageView hour10Bar;
    private ImageView hour11Bar;
    private ImageView hour12Bar;
    private ImageView hour13Bar;
    private ImageView hour14Bar;
    private ImageView hour15Bar;
    private ImageView hour16Bar;
    private ImageView hour17Bar;
    private ImageView hour18Bar;
    private ImageView hour19Bar;
    private ImageView hour20Bar;
    private ImageView hour21Bar;
    private ImageView hour22Bar;
    private ImageView hour23Bar;
    private ImageView hour0Bar;
    private Button changeButton;
    /**
     * In-memory copies of the "today", "daybefore" and "yesterday" preference keys.
     * onSensorChanged reads "today" again on every event instead of trusting todaySteps.
     */
    private int todaySteps;
    private int dayBeforeSteps;
    private int yesterdaySteps;
    /**
     * Zero-based month from Calendar.MONTH. Together with currentDay it is the date that
     * onSensorChanged compares against to detect midnight.
     */
    private int currentMonth;
    private int lastMonth;
    /**
     * Peak heights in pixels above the chart baseline, each one third of its step count with
     * integer division; 900 steps rise 300 pixels and 2 steps rise 0.
     */
    private int todayBarHeight;
    private int yesterdayBarHeight;
    private int dayBeforeBarHeight;
    /**
     * Last width read or written for each hour bar. The running count lives in the preference key
     * of the matching letter; this field is only a working copy.
     */
    private int hour1Width;
    private int hour2Width;
    private int hour3Width;
    private int hour4Width;
    private int hour5Width;
    private int hour6Width;
    private int hour7Width;
    private int hour8Width;
    private int hour9Width;
    private int hour10Width;
    private int hour11Width;
    private int hour12Width;
    private int hour13Width;
    private int hour14Width;
    private int hour15Width;
    private int hour16Width;
    private int hour17Width;
    private int hour18Width;
    private int hour19Width;
    private int hour20Width;
    private int hour21Width;
    private int hour22Width;
    private int hour23Width;
    private int hour0Width;
    private int currentDay;
    /**
     * Day of month and month of the last recorded date, read from "lastdate" and "lastmonth". Both
     * are 0 when nothing has been stored yet.
     */
    private int lastDate;
    /**
     * Starts at 0 for every new instance and becomes 1 only when onCreate finds that the stored
     * date is still today.
     */
    private int dayInitialized = 0;
    /**
     * Full display size in pixels. The chart bitmap has this size and every chart coordinate is a
     * fraction of it, so all redraws share one geometry.
     */
    private int displayWidth;
    private int displayHeight;
    private int sensorSteps;
    /**
     * Stored "today" count plus one for the event being handled; updatedSteps then takes this
     * value for display and for saving.
     */
    private int currentSteps;
    private int updatedSteps;
    /**
     * Count from the previous sensor event. An hour bar grows only when the new count differs from
     * it. rollOverDay resets it to 0.
     */
    private int lastSensorSteps;
    private int burntCalories;
    private int hourOfDay;
    /**
     * Rounded first value of the sensor event; it is cleared to 0 at the end of each event.
     */
    private int sensorDelta;
    /**
     * 1 while the ongoing notification with id 892 from onPause may be showing, so onResume and
     * onDestroy cancel it only when it was posted.
     */
    private int notificationShown = 0;
    private Calendar calendar;
    /**
     * Holds the dated step data: "lastdate", "lastmonth", "today", "yesterday", "daybefore" and
     * the 24 hourly keys "a" to "x".
     */
    private SharedPreferences statsPrefs;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences helpPrefs;
    private SharedPreferences.Editor helpPrefsEditor;
    private NotificationManager notificationManager;
    private Toast toast;
    /**
     * Red, 4-pixel paint shared by every line of the chart, in onCreate and in onSensorChanged.
     */
    private Paint linePaint;
    private Bitmap chartBitmap;
    private Canvas chartCanvas;
    private ImageView chartImage;
    /**
     * Distance shown on screen, rounded to two decimals in onSensorChanged.
     */
    private float kilometers;
    private SharedPreferences buttonPrefs;
    /**
     * Partial wake lock acquired in onCreate. It keeps the CPU running with the screen off, so
     * step events are still handled in the background.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * Becomes 1 after the first release, so the change button and onDestroy release the wake lock
     * at most once between them.
     */
    private int wakeLockReleased = 0;

    /**
     * Posts the notification that onSensorChanged raises when today's count reaches exactly 2000.
     * It uses id 0, which differs from the 892 of the ongoing notification, so neither replaces
     * the other. Both branches cancel themselves on tap and reopen this activity.
     */
    public void showNotification(){
        // Notification.Builder.build is not available below API 16, so older devices use the
        // Notification constructor and its public fields.
        if (Build.VERSION.SDK_INT < 16) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.mipmap.ic_launcher, notificationText, System.currentTimeMillis());
            Intent notificationIntent = new Intent(this, caloriegraphaccel.class); //Create the pedometer intent as pendingintent
            // SINGLE_TOP with CLEAR_TOP brings back an existing instance of this activity instead
            // of stacking another copy on top of it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notification.tickerText = notificationText;
            // With request code 0 and no flags, an existing matching PendingIntent is reused as it
            // is.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, notification);
        }
        else
        {
            Notification.Builder mBuilder = new Notification.Builder(this);
            mBuilder.setContentTitle(notificationTitle);
            mBuilder.setContentText(notificationText);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setAutoCancel(true);
            Intent resultIntent = new Intent(this, caloriegraphaccel.class);
            // addParentStack puts any parent activity declared for this class in the manifest
            // below it, so Back from the reopened screen leads there instead of out of the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(caloriegraphaccel.class);
            stackBuilder.addNextIntent(resultIntent);
            // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras
            // with those of the new intent.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());
        }
    }

    /**
     * Shown from onCreate while "caloriehelp" is 0. OK only closes the dialog, so the dialog
     * returns on the next launch. The negative button stores 1, and onCreate then never shows it
     * again. Because the dialog is cancelable, Back or a tap outside also closes it with nothing
     * stored.
     */
    public void showHelpDialog(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(helpMessage);
        builder1.setCancelable(true);
        builder1.setPositiveButton(okButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder1.setNegativeButton(negativeButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // commit writes the flag to disk synchronously before the dialog closes,
                        // so a crash right afterwards still keeps the choice.
                        helpPrefsEditor = helpPrefs.edit();
                        helpPrefsEditor.putInt("caloriehelp", 1);
                        helpPrefsEditor.commit();
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    /**
     * Builds the screen, brings the stored counts up to today's date, then draws the chart and
     * hourly bars from storage. Counting starts only when onResume registers the sensor listener,
     * so every field used by onSensorChanged is set here first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock is held until onDestroy or the change button releases it.
        powerManager = (PowerManager) getSystemService(caloriegraphaccel.this.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "caloriegraphaccel");
        wakeLock.acquire();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // NOSENSOR ignores the orientation sensor, so turning the device does not rotate this
        // screen, and the chart keeps the display size measured below.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.caloriegraphaccel);

        // The ad is created and starts loading here, so it may be ready by the time the change
        // button calls showFBInterstitial.
        initFBInterstitial(this);
        loadFBInterstitial();

        // Strings are fetched before any dialog, toast or notification below needs them;
        // showHelpDialog, a few lines down, already reads helpMessage.
        toastMessage = getString(R.string.ucanmini);
        caloriesLabel = getString(R.string.cburnt);
        kmLabel = getString(R.string.kmisto);
        pauseMessage = getString(R.string.stepsinback);
        helpMessage = getString(R.string.fostphel);
        okButtonText = getString(R.string.ok);
        negativeButtonText = getString(R.string.dntshag);
        notificationText = getString(R.string.tworeached);
        notificationTitle = getString(R.string.calorie);

        // Each label is raised to the top of its parent's drawing order, so sibling views drawn
        // later do not hide it.
        dayBeforeText = (TextView) findViewById(R.id.dbyv);
        dayBeforeText.bringToFront();
        yesterdayText = (TextView) findViewById(R.id.yestv);
        yesterdayText.bringToFront();
        todayText = (TextView) findViewById(R.id.todyv);
        todayText.bringToFront();
        caloriesText = (TextView) findViewById(R.id.calovalue);
        caloriesText.bringToFront();
        kmText = (TextView) findViewById(R.id.km);
        kmText.bringToFront();

        helpPrefs = getSharedPreferences("metal", 0); //Shared pref that'll store the help dialog clicked value
        statsPrefs = getSharedPreferences("ateumax", 0); //Shared pref that'll store the walked steps data
        buttonPrefs = getSharedPreferences("buttons",0);

        // The default 0 means the help dialog shows on first launch and on every later one until
        // the negative button stores 1.
        if(helpPrefs.getInt("caloriehelp",0)==0) {
            showHelpDialog();
        }

        // View ids a to w are the bars for hours 1 to 23 and x is the bar for hour 0, the same
        // letters as their preference keys.
        hour1Bar = (ImageView) findViewById(R.id.a);
        hour2Bar = (ImageView) findViewById(R.id.b);
        hour3Bar = (ImageView) findViewById(R.id.c);
        hour4Bar = (ImageView) findViewById(R.id.d);
        hour5Bar = (ImageView) findViewById(R.id.e);
        hour6Bar = (ImageView) findViewById(R.id.f);
        hour7Bar = (ImageView) findViewById(R.id.g);
        hour8Bar = (ImageView) findViewById(R.id.h);
        hour9Bar = (ImageView) findViewById(R.id.i);
        hour10Bar = (ImageView) findViewById(R.id.j);
        hour11Bar = (ImageView) findViewById(R.id.k);
        hour12Bar = (ImageView) findViewById(R.id.l);
        hour13Bar = (ImageView) findViewById(R.id.m);
        hour14Bar = (ImageView) findViewById(R.id.n);
        hour15Bar = (ImageView) findViewById(R.id.o);
        hour16Bar = (ImageView) findViewById(R.id.p);
        hour17Bar = (ImageView) findViewById(R.id.q);
        hour18Bar = (ImageView) findViewById(R.id.r);
        hour19Bar = (ImageView) findViewById(R.id.s);
        hour20Bar = (ImageView) findViewById(R.id.t);
        hour21Bar = (ImageView) findViewById(R.id.u);
        hour22Bar = (ImageView) findViewById(R.id.v);
        hour23Bar = (ImageView) findViewById(R.id.w);
        hour0Bar = (ImageView) findViewById(R.id.x);
        changeButton = (Button) findViewById(R.id.change);

        // Used for the ongoing notification that onPause posts and that onResume and onDestroy
        // cancel.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); //Notification manager init

        linePaint = new Paint(); //init the line paint
        linePaint.setColor(Color.RED); //Set line color to red
        linePaint.setStrokeWidth(4); //Set line width
        chartImage = (ImageView) findViewById(R.id.white); //Init the chart image
        // Width and height of the whole display in pixels, used to size every chart bitmap drawn
        // in this class.
        displayWidth = getWindowManager().getDefaultDisplay().getWidth(); //Get display width
        displayHeight = getWindowManager().getDefaultDisplay().getHeight(); //Get display height
        // Every redraw makes a fresh bitmap and canvas, so old lines never remain under new ones.
        chartBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        chartCanvas = new Canvas(chartBitmap);
        // Chart geometry, for example on a 1080 by 1920 display: the baseline is y = 1920 / 1.34 ≈
        // 1432.8; the day-before peak rises at x = 165 between 135 and 510; yesterday peaks at 540
        // between 510 and 900; today peaks at 930 between 900 and 960. displayWidth / 8 is integer
        // division.
        chartCanvas.drawLine(displayWidth / 8, displayHeight / 1.34f, (displayWidth / 8) + 30, displayHeight / 4, linePaint);
        chartCanvas.drawLine((displayWidth / 8) + 30, displayHeight / 4, (displayWidth / 2) - 30, displayHeight / 1.34f, linePaint);
        chartCanvas.drawLine((displayWidth / 2) - 30, displayHeight / 1.34f, displayWidth / 2, displayHeight / 3, linePaint);
        chartCanvas.drawLine(displayWidth / 2, displayHeight / 3, displayWidth / 1.2f, displayHeight / 1.34f, linePaint);
        chartCanvas.drawLine(displayWidth / 1.2f, displayHeight / 1.34f, (displayWidth / 1.2f) + 30, displayHeight / 4, linePaint);
        chartCanvas.drawLine((displayWidth / 1.2f) + 30, displayHeight / 4, (displayWidth / 1.2f) + 60, displayHeight / 1.34f, linePaint);
        chartImage.setImageBitmap(chartBitmap);
        // Today's date and hour, taken once here; onSensorChanged takes a new Calendar on every
        // event.
        calendar = Calendar.getInstance();
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentMonth = calendar.get(Calendar.MONTH);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // Stored date and counts as left by the last run. Each one defaults to 0 when absent.
        lastDate = statsPrefs.getInt("lastdate", 0);
        lastMonth = statsPrefs.getInt("lastmonth", 0);
        yesterdaySteps = statsPrefs.getInt("yesterday", 0);
        todaySteps = statsPrefs.getInt("today", 0);
        // Whole days between the stored date and now, as computed by calorie.daysSince. Every
        // branch below depends on this single number.
        int daysPassed = calorie.daysSince(lastDate, lastMonth, calendar);
        // The field starts at 0 for each new instance, so this test passes on every onCreate.
        if (dayInitialized == 0) {
            // Any change of date, counted in whole days across month and year ends, or a first run
            // where "lastdate" is still its default 0, records today as the new date and clears
            // the 24 hourly bars.
            if (lastDate == 0 || daysPassed >= 1) {
                // Each key is written with its own editor and commit. The new date is stored
                // first, then all 24 hourly keys are set to 0.
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("lastdate", currentDay);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("lastmonth", currentMonth);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("a", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("b", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("c", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("d", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("e", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("f", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("g", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("h", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("i", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("j", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("k", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("l", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("m", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("n", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("o", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("p", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("q", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("r", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("s", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("t", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("u", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("v", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("w", 0);
                prefsEditor.commit();
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("x", 0);
                prefsEditor.commit();
            } else {
                // The date has not changed: the stored count is kept, and in-memory totals
                // continue from it.
                dayInitialized = 1;
                todaySteps = statsPrefs.getInt("today", 0);
                updatedSteps = todaySteps;
            }
        }

        // More than two days have passed. The three counts are zeroed and the chart is drawn flat
        // on the baseline, and the block at the end of onCreate is skipped.
        if(daysPassed > 2){
            chartBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
            chartCanvas = new Canvas(chartBitmap);
            chartCanvas.drawLine(displayWidth / 8, displayHeight / 1.34f, (displayWidth / 8) + 30, displayHeight / 1.34f, linePaint);
            chartCanvas.drawLine((displayWidth / 8) + 30, displayHeight / 1.34f, (displayWidth / 2) - 30, displayHeight / 1.34f, linePaint);
            chartCanvas.drawLine((displayWidth / 2) - 30, displayHeight / 1.34f, displayWidth / 2, displayHeight / 1.34f, linePaint);
            chartCanvas.drawLine(displayWidth / 2, displayHeight / 1.34f, displayWidth / 1.2f, displayHeight / 1.34f, linePaint);
            chartCanvas.drawLine(displayWidth / 1.2f, displayHeight / 1.34f, (displayWidth / 1.2f) + 30, displayHeight / 1.34f, linePaint);
            chartCanvas.drawLine((displayWidth / 1.2f) + 30, displayHeight / 1.34f, (displayWidth / 1.2f) + 60, displayHeight / 1.34f, linePaint);
            chartImage.setImageBitmap(chartBitmap);

            // The three zeros are written in one commit. dayBeforeBarHeight and yesterdayBarHeight
            // stay 0 in memory, so onSensorChanged later draws only today's peak above a flat
            // line.
            prefsEditor = statsPrefs.edit();
            prefsEditor.putInt("today", 0);
            prefsEditor.putInt("yesterday", 0);
            prefsEditor.putInt("daybefore", 0);
            prefsEditor.commit();
        }
        else {
            // Runs for a one- or two-day gap. It must run before the next block so that
            // "daybefore" takes the old "yesterday" (the old "today" on a two-day gap) before that
            // key is overwritten.
            if (daysPassed == 1 || daysPassed == 2) {
                prefsEditor = statsPrefs.edit();
                // Worked example. With stored today 3000 and yesterday 2000, a one-day gap stores
                // daybefore 2000, and a two-day gap stores daybefore 3000.
                prefsEditor.putInt("daybefore", daysPassed == 2 ? todaySteps : yesterdaySteps);
                prefsEditor.commit();
                dayBeforeSteps = statsPrefs.getInt("daybefore", 0);
                dayBeforeText.setText(String.valueOf(dayBeforeSteps));
                // The day-before peak height, in pixels, is a third of its count; 2000 steps rise
                // 666 pixels.
                dayBeforeBarHeight = dayBeforeSteps / 3;
                chartBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
                chartCanvas = new Canvas(chartBitmap);
                chartCanvas.drawLine(displayWidth / 8, displayHeight / 1.34f, (displayWidth / 8) + 30, (displayHeight / 1.34f) - dayBeforeBarHeight, linePaint);
                chartCanvas.drawLine((displayWidth / 8) + 30, (displayHeight / 1.34f) - dayBeforeBarHeight, (displayWidth / 2) - 30, displayHeight / 1.34f, linePaint);
                chartImage.setImageBitmap(chartBitmap);
            }
            // On a one-day gap todaySteps moves to "yesterday", after two days "yesterday" is 0,
            // and "today" restarts at 0.
            if (daysPassed == 1 || daysPassed == 2) {
                prefsEditor = statsPrefs.edit();
                // Continuing the example: a one-day gap gives yesterday 3000 and today 0, and a
                // two-day gap gives yesterday 0 and today 0.
                prefsEditor.putInt("yesterday", daysPassed == 1 ? todaySteps : 0);
                prefsEditor.commit();
                yesterdaySteps = statsPrefs.getInt("yesterday", 0);
                yesterdayText.setText(String.valueOf(yesterdaySteps));
                yesterdayBarHeight = yesterdaySteps / 3;
                chartBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
                chartCanvas = new Canvas(chartBitmap);
                chartCanvas.drawLine((displayWidth / 2) - 30, displayHeight / 1.34f, displayWidth / 2, (displayHeight / 1.34f) - yesterdayBarHeight, linePaint);
                chartCanvas.drawLine(displayWidth / 2, (displayHeight / 1.34f) - yesterdayBarHeight, displayWidth / 1.2f, displayHeight / 1.34f, linePaint);
                chartImage.setImageBitmap(chartBitmap);
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("today", 0);
                prefsEditor.commit();
            }
        }
        // Long toast shown on every onCreate, whichever branch ran above.
        Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_LONG).show();
        // True exactly when the else branch above ran. All three peaks are drawn on one bitmap
        // from the stored counts.
        if (daysPassed <= 2) { //Set the daybefore data to correspondant views
            // Keys are read back from storage instead of using the local variables, so this block
            // sees the values the shift above just wrote.
            dayBeforeSteps = statsPrefs.getInt("daybefore", 0);
            dayBeforeText.setText(String.valueOf(dayBeforeSteps));
            dayBeforeBarHeight = dayBeforeSteps / 3;
            chartBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
            chartCanvas = new Canvas(chartBitmap);
            chartCanvas.drawLine(displayWidth / 8, displayHeight / 1.34f, (displayWidth / 8) + 30, (displayHeight / 1.34f) - dayBeforeBarHeight, linePaint);
            chartCanvas.drawLine((displayWidth / 8) + 30, (displayHeight / 1.34f) - dayBeforeBarHeight, (displayWidth / 2) - 30, displayHeight / 1.34f, linePaint);
            //Set the yesterday data to correspondant views
            yesterdaySteps = statsPrefs.getInt("yesterday", 0);
            yesterdayText.setText(String.valueOf(yesterdaySteps));
            yesterdayBarHeight = yesterdaySteps / 3;
            chartCanvas.drawLine((displayWidth / 2) - 30, displayHeight / 1.34f, displayWidth / 2, (displayHeight / 1.34f) - yesterdayBarHeight, linePaint);
            chartCanvas.drawLine(displayWidth / 2, (displayHeight / 1.34f) - yesterdayBarHeight, displayWidth / 1.2f, displayHeight / 1.34f, linePaint);
            //...and the today stats data
            todaySteps = statsPrefs.getInt("today", 0);
            todayText.setText(String.valueOf(todaySteps));
            // Today's peak, for example 600 steps rising 200 pixels. After a one- or two-day gap
            // "today" was just reset, so it stays flat.
            todayBarHeight = todaySteps / 3;
            chartCanvas.drawLine(displayWidth / 1.2f, displayHeight / 1.34f, (displayWidth / 1.2f) + 30, (displayHeight / 1.34f) - todayBarHeight, linePaint);
            chartCanvas.drawLine((displayWidth / 1.2f) + 30, (displayHeight / 1.34f) - todayBarHeight, (displayWidth / 1.2f) + 60, displayHeight / 1.34f, linePaint);
            chartImage.setImageBitmap(chartBitmap);

            // Hourly widths are restored from storage. They are 0 after any date change, because
            // the date branch above cleared every key.
            hour1Width = statsPrefs.getInt("a", 0);
            // The width is changed on the existing LayoutParams. The layout pass requested here
            // runs later on the UI thread, so it picks up the new width whichever of the two calls
            // comes first.
            hour1Bar.requestLayout();
            hour1Bar.getLayoutParams().width =  hour1Width;
            hour2Width = statsPrefs.getInt("b", 0);
            hour2Bar.requestLayout();
            hour2Bar.getLayoutParams().width = hour2Width;
            hour3Width = statsPrefs.getInt("c", 0);
            hour3Bar.requestLayout();
            hour3Bar.getLayoutParams().width = hour3Width;
            hour4Width = statsPrefs.getInt("d", 0);
            hour4Bar.requestLayout();
            hour4Bar.getLayoutParams().width = hour4Width;
            hour5Width = statsPrefs.getInt("e", 0);
            hour5Bar.requestLayout();
            hour5Bar.getLayoutParams().width = hour5Width;
            hour6Width = statsPrefs.getInt("f", 0);
            hour6Bar.requestLayout();
            hour6Bar.getLayoutParams().width = hour6Width;
            hour7Width = statsPrefs.getInt("g", 0);
            hour7Bar.requestLayout();
            hour7Bar.getLayoutParams().width = hour7Width;
            hour8Width = statsPrefs.getInt("h", 0);
            hour8Bar.requestLayout();
            hour8Bar.getLayoutParams().width = hour8Width;
            hour9Width = statsPrefs.getInt("i", 0);
            hour9Bar.requestLayout();
            hour9Bar.getLayoutParams().width = hour9Width;
            hour10Width = statsPrefs.getInt("j", 0);
            hour10Bar.requestLayout();
            hour10Bar.getLayoutParams().width = hour10Width;
            hour11Width = statsPrefs.getInt("k", 0);
            hour11Bar.requestLayout();
            hour11Bar.getLayoutParams().width = hour11Width;
            hour12Width = statsPrefs.getInt("l", 0);
            hour12Bar.requestLayout();
            hour12Bar.getLayoutParams().width = hour12Width;
            hour13Width = statsPrefs.getInt("m", 0);
            hour13Bar.requestLayout();
            hour13Bar.getLayoutParams().width = hour13Width;
            hour14Width = statsPrefs.getInt("n", 0);
            hour14Bar.requestLayout();
            hour14Bar.getLayoutParams().width = hour14Width;
            hour15Width = statsPrefs.getInt("o", 0);
            hour15Bar.requestLayout();
            hour15Bar.getLayoutParams().width = hour15Width;
            hour16Width = statsPrefs.getInt("p", 0);
            hour16Bar.requestLayout();
            hour16Bar.getLayoutParams().width = hour16Width;
            hour17Width = statsPrefs.getInt("q", 0);
            hour17Bar.requestLayout();
            hour17Bar.getLayoutParams().width = hour17Width;
            hour18Width = statsPrefs.getInt("r", 0);
            hour18Bar.requestLayout();
            hour18Bar.getLayoutParams().width = hour18Width;
            hour19Width = statsPrefs.getInt("s", 0);
            hour19Bar.requestLayout();
            hour19Bar.getLayoutParams().width = hour19Width;
            hour20Width = statsPrefs.getInt("t", 0);
            hour20Bar.requestLayout();
            hour20Bar.getLayoutParams().width = hour20Width;
            hour21Width = statsPrefs.getInt("u", 0);
            hour21Bar.requestLayout();
            hour21Bar.getLayoutParams().width = hour21Width;
            hour22Width = statsPrefs.getInt("v", 0);
            hour22Bar.requestLayout();
            hour22Bar.getLayoutParams().width = hour22Width;
            hour23Width = statsPrefs.getInt("w", 0);
            hour23Bar.requestLayout();
            hour23Bar.getLayoutParams().width = hour23Width;
            hour0Width = statsPrefs.getInt("x", 0);
            hour0Bar.requestLayout();
            hour0Bar.getLayoutParams().width = hour0Width;
        }
    }

    /**
     * Undoes what this instance started: the pause toast, the ongoing notification, the sensor
     * listener, the wake lock and the ad.
     */
    @Override
    protected void onDestroy() {
        toast.cancel();
        if (notificationShown == 1) {
            notificationShown = 0;
            // Uses id 892, the same id onPause posts with, so only the ongoing notification is
            // cancelled and the 2000-step one stays.
            notificationManager.cancel(892);
        }
        // Stops step events for this instance; the listener was registered in onResume.
        sensorManager.unregisterListener(this);
        if (wakeLockReleased == 0) {
            // Guarded by wakeLockReleased because the change button may have released the lock
            // already.
            wakeLock.release();
            wakeLockReleased = 1;
        }
        finish();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The action-bar Up arrow, enabled in onCreate, acts as Back. The item is still passed to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a toast and posts an ongoing notification, id 892, that the user cannot swipe away.
     * The sensor listener is not removed here, so steps keep being counted while the screen is in
     * the background.
     */
    @Override
    protected void onPause() {
        toast = Toast.makeText(getBaseContext(), pauseMessage, Toast.LENGTH_LONG);
        toast.show();
        // Uses the Notification constructor and public fields on every API level, unlike
        // showNotification.
        Notification notification = new Notification(R.drawable.calorietask, "All tools", System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, caloriegraphaccel.class); //Create the pedometer intent as pendingintent
        // Tapping the notification returns to the existing instance, because CLEAR_TOP with
        // SINGLE_TOP does not create a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notification.tickerText = "All tools";
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.contentIntent = pendingIntent;
        // FLAG_NO_CLEAR stops "clear all" from removing it, so it stays until onResume or
        // onDestroy cancels it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(892, notification);
        notificationShown = 1;
        super.onPause();
    }

    /**
     * Registers for step-detector events on every resume and removes the ongoing notification. It
     * also sets the change button's handler, which stops counting here.
     */
    @Override
    protected void onResume() {
        // Leaves for icalopro. It stops events, releases the wake lock at most once, stores
        // caloshare 0 in the "buttons" preferences, starts the other activity, shows the ad if one
        // is loaded, then finishes.
        changeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sensorManager.unregisterListener(caloriegraphaccel.this);
                if (wakeLockReleased == 0) {
                    wakeLock.release();
                    wakeLockReleased = 1;
                }
                prefsEditor = buttonPrefs.edit(); //Initialize prefs editor
                // Written with commit, so the value is on disk before icalopro starts.
                prefsEditor.putInt("caloshare", 0);
                prefsEditor.commit();
                startActivity(new Intent(caloriegraphaccel.this, icalopro.class));
                // Does nothing unless an ad has finished loading.
                showFBInterstitial();
                finish();
            }
        });
        // SENSOR_DELAY_NORMAL is only a rate hint; the step detector reports one event per
        // detected step.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); //Register the sensor service and listener
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), SensorManager.SENSOR_DELAY_NORMAL);
        // Coming back to the foreground removes the ongoing notification that onPause posted.
        if (notificationShown == 1) {
            notificationShown = 0;
            notificationManager.cancel(892);
        }
        super.onResume();
    }

    /**
     * Accuracy changes are ignored; each step event counts as one step whatever its accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Handles one step-detector event as exactly one step. The count comes from the "today" key,
     * not a field, and each event ends by writing the new count back. Example: stored 1999 becomes
     * 2000, which posts the notification, adds 1 to the current hour's bar, draws today's peak 666
     * pixels high and shows 80 calories and 1.6 km.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Calendar now = Calendar.getInstance();
        // Checked before "today" is read, so the first step after midnight counts in the new day.
        // The month is compared too, so the same day of the month in a different month still
        // counts as a new day.
        if (now.get(Calendar.DAY_OF_MONTH) != currentDay || now.get(Calendar.MONTH) != currentMonth) {
            rollOverDay(now);
        }
        todaySteps = statsPrefs.getInt("today", 0);
        currentSteps = todaySteps;
        sensorDelta = Math.round(event.values[0]);
        currentSteps++;

        // The count rises by exactly one per event, so it equals 2000 on a single event per day
        // unless "today" is reset.
        if (currentSteps==2000){
            showNotification();
        }

        // The hour is taken again here, so a step just after the hour changes goes to the new
        // hour's bar.
        hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Storage rises by one per event, so consecutive counts normally differ and each event
        // adds one to an hour bar.
        if (currentSteps != lastSensorSteps) { //Increase hour step(s)
            // hourOfDay is read again on every event, so steps go to the bar of the current hour.
            // Keys "a" to "w" hold hours 1 to 23 and "x" holds hour 0.
            if (hourOfDay == 1) {
                // Each branch reads its key, adds 1, resizes the bar and commits. Example: "m" at
                // 120 during hour 13 becomes 121, and that bar grows to 121 pixels.
                hour1Width = statsPrefs.getInt("a", 0);
                hour1Width++;
                hour1Bar.requestLayout();
                hour1Bar.getLayoutParams().width =  hour1Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("a", hour1Width);
                prefsEditor.commit();
            } else if (hourOfDay == 2) {
                hour2Width = statsPrefs.getInt("b", 0);
                hour2Width++;
                hour2Bar.requestLayout();
                hour2Bar.getLayoutParams().width = hour2Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("b", hour2Width);
                prefsEditor.commit();
            } else if (hourOfDay == 3) {
                hour3Width = statsPrefs.getInt("c", 0);
                hour3Width++;
                hour3Bar.requestLayout();
                hour3Bar.getLayoutParams().width = hour3Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("c", hour3Width);
                prefsEditor.commit();
            } else if (hourOfDay == 4) {
                hour4Width = statsPrefs.getInt("d", 0);
                hour4Width++;
                hour4Bar.requestLayout();
                hour4Bar.getLayoutParams().width = hour4Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("d", hour4Width);
                prefsEditor.commit();
            } else if (hourOfDay == 5) {
                hour5Width = statsPrefs.getInt("e", 0);
                hour5Width++;
                hour5Bar.requestLayout();
                hour5Bar.getLayoutParams().width = hour5Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("e", hour5Width);
                prefsEditor.commit();
            } else if (hourOfDay == 6) {
                hour6Width = statsPrefs.getInt("f", 0);
                hour6Width++;
                hour6Bar.requestLayout();
                hour6Bar.getLayoutParams().width = hour6Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("f", hour6Width);
                prefsEditor.commit();
            } else if (hourOfDay == 7) {
                hour7Width = statsPrefs.getInt("g", 0);
                hour7Width++;
                hour7Bar.requestLayout();
                hour7Bar.getLayoutParams().width = hour7Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("g", hour7Width);
                prefsEditor.commit();
            } else if (hourOfDay == 8) {
                hour8Width = statsPrefs.getInt("h", 0);
                hour8Width++;
                hour8Bar.requestLayout();
                hour8Bar.getLayoutParams().width = hour8Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("h", hour8Width);
                prefsEditor.commit();
            } else if (hourOfDay == 9) {
                hour9Width = statsPrefs.getInt("i", 0);
                hour9Width++;
                hour9Bar.requestLayout();
                hour9Bar.getLayoutParams().width = hour9Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("i", hour9Width);
                prefsEditor.commit();
            } else if (hourOfDay == 10) {
                hour10Width = statsPrefs.getInt("j", 0);
                hour10Width++;
                hour10Bar.requestLayout();
                hour10Bar.getLayoutParams().width = hour10Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("j", hour10Width);
                prefsEditor.commit();
            } else if (hourOfDay == 11) {
                hour11Width = statsPrefs.getInt("k", 0);
                hour11Width++;
                hour11Bar.requestLayout();
                hour11Bar.getLayoutParams().width = hour11Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("k", hour11Width);
                prefsEditor.commit();
            } else if (hourOfDay == 12) {
                hour12Width = statsPrefs.getInt("l", 0);
                hour12Width++;
                hour12Bar.requestLayout();
                hour12Bar.getLayoutParams().width = hour12Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("l", hour12Width);
                prefsEditor.commit();
            } else if (hourOfDay == 13) {
                hour13Width = statsPrefs.getInt("m", 0);
                hour13Width++;
                hour13Bar.requestLayout();
                hour13Bar.getLayoutParams().width = hour13Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("m", hour13Width);
                prefsEditor.commit();
            } else if (hourOfDay == 14) {
                hour14Width = statsPrefs.getInt("n", 0);
                hour14Width++;
                hour14Bar.requestLayout();
                hour14Bar.getLayoutParams().width = hour14Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("n", hour14Width);
                prefsEditor.commit();
            } else if (hourOfDay == 15) {
                hour15Width = statsPrefs.getInt("o", 0);
                hour15Width++;
                hour15Bar.requestLayout();
                hour15Bar.getLayoutParams().width = hour15Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("o", hour15Width);
                prefsEditor.commit();
            } else if (hourOfDay == 16) {
                hour16Width = statsPrefs.getInt("p", 0);
                hour16Width++;
                hour16Bar.requestLayout();
                hour16Bar.getLayoutParams().width = hour16Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("p", hour16Width);
                prefsEditor.commit();
            } else if (hourOfDay == 17) {
                hour17Width = statsPrefs.getInt("q", 0);
                hour17Width++;
                hour17Bar.requestLayout();
                hour17Bar.getLayoutParams().width = hour17Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("q", hour17Width);
                prefsEditor.commit();
            } else if (hourOfDay == 18) {
                hour18Width = statsPrefs.getInt("r", 0);
                hour18Width++;
                hour18Bar.requestLayout();
                hour18Bar.getLayoutParams().width = hour18Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("r", hour18Width);
                prefsEditor.commit();
            } else if (hourOfDay == 19) {
                hour19Width = statsPrefs.getInt("s", 0);
                hour19Width++;
                hour19Bar.requestLayout();
                hour19Bar.getLayoutParams().width = hour19Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("s", hour19Width);
                prefsEditor.commit();
            } else if (hourOfDay == 20) {
                hour20Width = statsPrefs.getInt("t", 0);
                hour20Width++;
                hour20Bar.requestLayout();
                hour20Bar.getLayoutParams().width = hour20Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("t", hour20Width);
                prefsEditor.commit();
            } else if (hourOfDay == 21) {
                hour21Width = statsPrefs.getInt("u", 0);
                hour21Width++;
                hour21Bar.requestLayout();
                hour21Bar.getLayoutParams().width = hour21Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("u", hour21Width);
                prefsEditor.commit();
            } else if (hourOfDay == 22) {
                hour22Width = statsPrefs.getInt("v", 0);
                hour22Width++;
                hour22Bar.requestLayout();
                hour22Bar.getLayoutParams().width = hour22Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("v", hour22Width);
                prefsEditor.commit();
            } else if (hourOfDay == 23) {
                hour23Width = statsPrefs.getInt("w", 0);
                hour23Width++;
                hour23Bar.requestLayout();
                hour23Bar.getLayoutParams().width = hour23Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("w", hour23Width);
                prefsEditor.commit();
            } else if (hourOfDay == 0) {
                hour0Width = statsPrefs.getInt("x", 0);
                hour0Width++;
                hour0Bar.requestLayout();
                hour0Bar.getLayoutParams().width = hour0Width;
                prefsEditor = statsPrefs.edit();
                prefsEditor.putInt("x", hour0Width);
                prefsEditor.commit();
            }
            // Remembered so the next event can be compared with this one.
            lastSensorSteps = currentSteps;
        }
        updatedSteps = currentSteps;
        todayText.setText(String.valueOf(updatedSteps));
        // Today's height, in pixels, is a third of the new count; 1234 steps rise 411 pixels.
        todayBarHeight = updatedSteps / 3;
        // Redraws all three peaks. The day-before and yesterday heights come from the fields set
        // in onCreate or rollOverDay; only today's peak changes per event.
        chartBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888); //Change the chart accordingly
        chartCanvas = new Canvas(chartBitmap);
        chartCanvas.drawLine(displayWidth / 8, displayHeight / 1.34f, (displayWidth / 8) + 30, (displayHeight / 1.34f) - dayBeforeBarHeight, linePaint);
        chartCanvas.drawLine((displayWidth / 8) + 30, (displayHeight / 1.34f) - dayBeforeBarHeight, (displayWidth / 2) - 30, displayHeight / 1.34f, linePaint);
        chartCanvas.drawLine((displayWidth / 2) - 30, displayHeight / 1.34f, displayWidth / 2, (displayHeight / 1.34f) - yesterdayBarHeight, linePaint);
        chartCanvas.drawLine(displayWidth / 2, (displayHeight / 1.34f) - yesterdayBarHeight, displayWidth / 1.2f, displayHeight / 1.34f, linePaint);
        chartCanvas.drawLine(displayWidth / 1.2f, displayHeight / 1.34f, (displayWidth / 1.2f) + 30, (displayHeight / 1.34f) - todayBarHeight, linePaint);
        chartCanvas.drawLine((displayWidth / 1.2f) + 30, (displayHeight / 1.34f) - todayBarHeight, (displayWidth / 1.2f) + 60, displayHeight / 1.34f, linePaint);
        chartImage.setImageBitmap(chartBitmap);
        // Calories are steps divided by 25 with integer division, so 1234 steps give 49 and 24
        // steps give 0.
        burntCalories = updatedSteps / 25;
        caloriesText.setText(caloriesLabel + String.valueOf(burntCalories));
        // Kilometres are steps times 1000 over 1,250,000, that is 0.8 m per step, rounded to two
        // decimals: 1234 steps give 1,234,000 / 1,250,000 = 0.9872, then ×100 = 98.72, rounded to
        // 99, then /100 = 0.99.
        kilometers = updatedSteps * 1000;
        kilometers = kilometers / 1250000;
        kilometers = kilometers*100;
        kilometers = Math.round(kilometers);
        kilometers = kilometers / 100;
        kmText.setText(kmLabel + String.valueOf(kilometers));
        // The committed count is what the next event reads back as its starting point.
        prefsEditor = statsPrefs.edit();
        prefsEditor.putInt("today", updatedSteps);
        prefsEditor.commit();
        // Cleared so no value from this event is left in the field.
        sensorDelta = 0;
    }

    /** Starts a new day when the date changes while steps are counted; the next redraw shows it. */
    private void rollOverDay(Calendar now) {
        // Receives the old day and month, so it must run before the two fields below are
        // overwritten with the new date.
        calorie.shiftStoredDays(statsPrefs, currentDay, currentMonth, now);
        currentDay = now.get(Calendar.DAY_OF_MONTH);
        currentMonth = now.get(Calendar.MONTH);
        // The stored counts are read back after that call, so the labels and peak heights show
        // whatever it left in "daybefore" and "yesterday".
        dayBeforeSteps = statsPrefs.getInt("daybefore", 0);
        dayBeforeText.setText(String.valueOf(dayBeforeSteps));
        dayBeforeBarHeight = dayBeforeSteps / 3;
        yesterdaySteps = statsPrefs.getInt("yesterday", 0);
        yesterdayText.setText(String.valueOf(yesterdaySteps));
        yesterdayBarHeight = yesterdaySteps / 3;
        // With this reset, the next event's count differs from it, so that event adds to an hour
        // bar of the new day.
        lastSensorSteps = 0;
        // Sets every on-screen hour bar to width 0; the next layout pass shows them empty.
        for (ImageView bar : new ImageView[] {hour0Bar, hour1Bar, hour2Bar, hour3Bar, hour4Bar, hour5Bar, hour6Bar, hour7Bar,
                hour8Bar, hour9Bar, hour10Bar, hour11Bar, hour12Bar, hour13Bar, hour14Bar, hour15Bar,
                hour16Bar, hour17Bar, hour18Bar, hour19Bar, hour20Bar, hour21Bar, hour22Bar, hour23Bar}) {
            bar.getLayoutParams().width = 0;
            bar.requestLayout();
        }
    }

    /**
     * Creates the interstitial with the placement id from the fb_inter string resource and
     * attaches a listener. Most callbacks are empty. After a dismissal the listener starts a new
     * load, so later calls to showFBInterstitial can find an ad ready.
     */
    private void initFBInterstitial(Context context) {
        //Initialize Facebook Interstitial Ad
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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
        };

        // The listener must be set before loadAd so that the load callbacks reach it.
        interstitialAd.setAdListener(interstitialAdListener);
    }

    /**
     * Starts an asynchronous load. It does nothing if initFBInterstitial has not created the ad.
     */
    private void loadFBInterstitial(){
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Shows the ad only when it exists and has finished loading; otherwise it returns without
     * doing anything.
     */
    public void showFBInterstitial(){
        // Show the ad if it's ready
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
