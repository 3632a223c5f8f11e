/*
 * Counts steps from accelerometer readings, keeps the counts per day and per hour in shared
 * preferences, and draws them as a line graph with three peaks plus 24 hourly bars whose widths
 * grow with the count. onCreate reads the stored date and counts, shifts "today" into "yesterday"
 * and "daybefore" when days have passed, and paints the first graph. onResume starts a background
 * thread that posts tick() to the UI thread about every 100 ms, and it registers the accelerometer
 * listener. onSensorChanged uses the tick count to space steps apart, writes the count to "today"
 * on every event, widens the bar for the current hour, and recomputes calories and distance.
 * onPause posts an ongoing notification and onResume clears it; the change button or onDestroy
 * stops the thread, the listener and the wake lock.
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
import android.os.Handler;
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
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

/**
 * The activity is its own accelerometer listener, so registerListener and unregisterListener both
 * pass this instance. No Handler is given to registerListener, so sensor events arrive on the main
 * thread, the same thread that runs tick() through uiHandler.
 */
public class caloriegraph extends AppCompatActivity implements SensorEventListener {
    /**
     * Each axis is held as the absolute value of the reading rounded to a whole number, so
     * direction is ignored and only magnitude feeds the step test.
     */
    private float accelX;
    private float accelY;
    private float accelZ;
    /**
     * Distance in km for today's count, rebuilt at the end of every sensor event.
     */
    private float kmValue;
    private int calories;
    /**
     * These three mirror the "daybefore", "yesterday" and "today" keys in statsPrefs and are
     * re-read from there before they are drawn.
     */
    private int dayBeforeSteps;
    private int yesterdaySteps;
    private int todaySaved;
    /**
     * warmupCount counts sensor events until the warm-up ends; warmupTotal is its final value,
     * used once to set stepThreshold.
     */
    private int warmupCount;
    private int warmupTotal;
    /**
     * Counts readings more than one unit away from baseAccel. Above 5 it resets and forces
     * sampleCount to 6, so the baseline is re-sampled on the fifth event after that: 7, 8, 9, 10,
     * then 11 passes the limit of 10.
     */
    private int shakeCount;
    /**
     * Events since the last baseline sample; on the eleventh event baseAccel takes the current
     * average.
     */
    private int sampleCount;
    /**
     * stepsNow is compared with lastShownSteps so the hourly bar grows only when the count has
     * changed since the last bar update.
     */
    private int stepsNow;
    private int lastShownSteps;
    private int currentHour;
    /**
     * Mean of the three rounded absolute axes for the latest event; currentAccel always holds the
     * same value.
     */
    private float avgAccel;
    private float currentAccel;
    /**
     * Baseline taken every eleven events; readings are judged against it to tell shakes from
     * steps.
     */
    private float baseAccel;
    /**
     * Average at the last counted step; a reading equal to it is not counted again.
     */
    private float lastAvgAccel;
    /**
     * Minimum number of ticks (about 100 ms each) that must pass between two counted steps. It
     * stays 5 until the warm-up in onSensorChanged replaces it.
     */
    private float stepThreshold = 5;
    /**
     * Working step count for today, seeded from the "today" key on each sensor event and written
     * back after it.
     */
    private int todayCount;
    /**
     * Starts at 0 in each instance and is set to 1 only when the stored date is today.
     */
    private int dateChecked = 0;
    /**
     * Day of month and month stored under "lastdate" and "lastmonth" when a new day was last
     * started.
     */
    private int lastDate;
    private int lastMonth;
    /**
     * Day and month when this activity started or last rolled over; onSensorChanged compares them
     * with the clock to spot midnight.
     */
    private int dayOfMonth;
    private int monthOfYear;
    private Calendar calendar;
    /**
     * helpPrefs holds the "caloriehelp" flag; statsPrefs holds the day counts, the stored date and
     * the hourly widths under keys "a" to "x".
     */
    private SharedPreferences helpPrefs;
    /**
     * buttonPrefs is only written here, with "caloshare", when the change button is pressed.
     */
    private SharedPreferences statsPrefs;
    private SharedPreferences buttonPrefs;
    /**
     * Reused for each edit; every block here opens its own editor and commits it.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor helpEditor;
    /**
     * Red paint with a 4 px stroke, used for every line of the graph.
     */
    private Paint linePaint;
    /**
     * Screen-sized bitmap behind graphView. Each redraw makes a new bitmap and canvas, so only the
     * lines drawn since the last creation appear.
     */
    private Bitmap graphBitmap;
    private Canvas graphCanvas;
    private SensorManager sensorManager;
    /**
     * One bar per hour: barOne for hour 1 through barTwentyThree for hour 23, and barZero for hour
     * 0.
     */
    private ImageView barOne;
    private ImageView barTwo;
    private ImageView barThree;
    private ImageView barFour;
    private ImageView barFive;
    private ImageView barSix;
    private ImageView barSeven;
    private ImageView barEight;
    private ImageView barNine;
    private ImageView barTen;
    private ImageView barEleven;
    private ImageView barTwelve;
    private ImageView barThirteen;
    private ImageView barFourteen;
    private ImageView barFifteen;
    private ImageView barSixteen;
    private ImageView barSeventeen;
    private ImageView barEighteen;
    private ImageView barNineteen;
    private ImageView barTwenty;
    private ImageView barTwentyOne;
    private ImageView barTwentyTwo;
    private ImageView barTwentyThree;
    private ImageView barZero;
    /**
     * Shows graphBitmap, the three-peak line graph.
     */
    private ImageView graphView;
    private TextView calorieText;
    private TextView distanceText;
    private TextView todayText;
    private TextView yesterdayText;
    private TextView dayBeforeText;
    private Button changeButton;
    /**
     * Set to 1 while the ongoing notification with id 893 from onPause is posted, so onResume and
     * onDestroy cancel it only then.
     */
    private int notificationShown = 0;
    private NotificationManager notificationManager;
    private PowerManager powerManager;
    /**
     * Partial wake lock acquired in onCreate, so the CPU keeps running and sensor events keep
     * coming with the screen off.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Guards against a second release, since both the change button and onDestroy release the
     * lock.
     */
    private int wakeLockReleased = 0;
    /**
     * Display size in pixels; it sets the bitmap size and every x and y used by the graph.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Peak heights in pixels above the baseline, each being the day's steps divided by 3 with
     * integer division.
     */
    private int dayBeforeBarHeight = 0;
    private int yesterdayBarHeight = 0;
    private int todayBarHeight = 0;
    /**
     * 0 during the warm-up that sets stepThreshold, 1 afterwards; tick() stops advancing
     * warmupTickCounter once it is 1.
     */
    private int warmupDone = 0;
    /**
     * Cached widths of the hourly bars in pixels; the stored key is the source and each is re-read
     * before it changes.
     */
    private int barOneWidth;
    private int barTwoWidth;
    private int barThreeWidth;
    private int barFourWidth;
    private int barFiveWidth;
    private int barSixWidth;
    private int barSevenWidth;
    private int barEightWidth;
    private int barNineWidth;
    private int barTenWidth;
    private int barElevenWidth;
    private int barTwelveWidth;
    private int barThirteenWidth;
    private int barFourteenWidth;
    private int barFifteenWidth;
    private int barSixteenWidth;
    private int barSeventeenWidth;
    private int barEighteenWidth;
    private int barNineteenWidth;
    private int barTwentyWidth;
    private int barTwentyOneWidth;
    private int barTwentyTwoWidth;
    private int barTwentyThreeWidth;
    private int barZeroWidth;
    /**
     * Text from string resources, loaded once in onCreate before any dialog, toast or notification
     * uses it.
     */
    private String toastMessage;
    private String helpMessage;
    private String calorieLabel;
    private String distanceLabel;
    private String stepsBackMessage;
    private String okLabel;
    private String dontShowLabel;
    private String calorieTitle;
    private String goalReachedText;
    /**
     * tickCounter is reset to 0 after each counted step. warmupTickCounter counts ticks only during
     * the warm-up.
     */
    private AtomicInteger tickCounter = new AtomicInteger(0);
    private AtomicInteger warmupTickCounter = new AtomicInteger(0);
    /**
     * Built while the activity is being constructed on the main thread, so runnables posted to it
     * run on the main thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Background thread that sleeps 100 ms and posts tickTask, until it is interrupted.
     */
    private Thread tickThread;
    /**
     * Interstitial ad created in onCreate and shown when the change button leaves this screen.
     */
    private InterstitialAd interstitialAd;
    /**
     * Posted by tickThread; it only forwards to tick() so the counters change on the main thread.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    /**
     * 1 while tickThread runs, so onResume does not start a second one and only a running thread
     * gets interrupted.
     */
    private int tickRunning = 0;
    /**
     * Set in onPause and cancelled in onDestroy, which the lifecycle runs after onPause.
     */
    private Toast pendingToast;

    /**
     * This runs on the UI thread about every 100 ms. tickCounter measures time since the last
     * counted step. warmupTickCounter only advances until onSensorChanged sets warmupDone to 1,
     * ending the warm-up.
     */
    public void tick() {
        tickCounter.getAndIncrement();
        if (warmupDone == 0) warmupTickCounter.getAndIncrement();
    }

    /**
     * Posts a notification that opens this activity. It runs from onSensorChanged when todayCount
     * becomes exactly 2000. Below API 16 it uses the old Notification constructor, because
     * Notification.Builder.build() needs API 16.
     */
    public void showGoalNotification() {
        if (Build.VERSION.SDK_INT < 16) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.mipmap.ic_launcher, goalReachedText, System.currentTimeMillis());
            Intent resultIntent = new Intent(this, caloriegraph.class);
            // SINGLE_TOP with CLEAR_TOP brings an existing instance of this activity forward
            // instead of stacking a new one on top.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notification.tickerText = goalReachedText;
            notification.contentIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
            // Auto-cancel removes the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Id 0 differs from 893 used by onPause, so the two notifications do not replace each
            // other.
            notificationManager.notify(0, notification);
        } else {
            Intent resultIntent;
            NotificationManager notificationManager;
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(calorieTitle);
            builder.setContentText(goalReachedText);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            resultIntent = new Intent(this, caloriegraph.class);
            // TaskStackBuilder adds the parent activities the manifest declares for this screen,
            // so Back after the tap goes to the parent rather than leaving the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(caloriegraph.class);
            stackBuilder.addNextIntent(resultIntent);
            // FLAG_UPDATE_CURRENT reuses a pending intent with request code 0 and updates its
            // extras instead of making a duplicate.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * Help dialog shown from onCreate until the user picks "don't show". OK only closes it; being
     * cancelable, Back or a tap outside also closes it without saving anything.
     */
    public void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(helpMessage);
        builder.setCancelable(true);
        builder.setPositiveButton(
                okLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );
        builder.setNegativeButton(
                dontShowLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Storing 1 under "caloriehelp" makes the check in onCreate skip this
                        // dialog on later starts; commit writes at once.
                        helpEditor = helpPrefs.edit();
                        helpEditor.putInt("caloriehelp", 1);
                        helpEditor.commit();
                        dialog.cancel();
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Accuracy changes are ignored; the step logic uses only the readings.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Sets up the screen and then settles the stored counts against today's date before drawing.
     * The order matters: the old "today" value is read into todaySaved before any key is reset,
     * and the shift blocks use that saved value. Counting itself starts later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acquired on every create and released only through the wakeLockReleased guard, in
        // onDestroy or by the change button.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "caloriegraph");
        wakeLock.acquire();
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // NOSENSOR makes the display ignore the phone's physical rotation while the user walks
        // with it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_caloriegraph);
        // The ad is created and its load starts here, so it may be ready by the time the change
        // button calls showFBInterstitial.
        initFBInterstitial(caloriegraph.this);
        loadFBInterstitial();
        toastMessage = getString(R.string.ucanmini);
        calorieLabel = getString(R.string.cburnt);
        distanceLabel = getString(R.string.kmisto);
        stepsBackMessage = getString(R.string.stepsinback);
        helpMessage = getString(R.string.fostphel);
        okLabel = getString(R.string.ok);
        dontShowLabel = getString(R.string.dntshag);
        goalReachedText = getString(R.string.tworeached);
        calorieTitle = getString(R.string.calorie);
        // bringToFront keeps each text above the graph image, which covers the same area in the
        // layout.
        dayBeforeText = (TextView) findViewById(R.id.dbyv);
        dayBeforeText.bringToFront();
        yesterdayText = (TextView) findViewById(R.id.yestv);
        yesterdayText.bringToFront();
        todayText = (TextView) findViewById(R.id.todyv);
        todayText.bringToFront();
        calorieText = (TextView) findViewById(R.id.calovalue);
        calorieText.bringToFront();
        distanceText = (TextView) findViewById(R.id.km);
        distanceText.bringToFront();
        helpPrefs = getSharedPreferences("metal", MODE_PRIVATE);
        statsPrefs = getSharedPreferences("ateumax", MODE_PRIVATE);
        buttonPrefs = getSharedPreferences("buttons", MODE_PRIVATE);
        // A missing "caloriehelp" key reads as 0, so the help dialog appears on first use.
        if (helpPrefs.getInt("caloriehelp", 0) == 0) {
            showHelpDialog();
        }
        barOne = (ImageView) findViewById(R.id.a);
        barTwo = (ImageView) findViewById(R.id.b);
        barThree = (ImageView) findViewById(R.id.c);
        barFour = (ImageView) findViewById(R.id.d);
        barFive = (ImageView) findViewById(R.id.e);
        barSix = (ImageView) findViewById(R.id.f);
        barSeven = (ImageView) findViewById(R.id.g);
        barEight = (ImageView) findViewById(R.id.h);
        barNine = (ImageView) findViewById(R.id.i);
        barTen = (ImageView) findViewById(R.id.j);
        barEleven = (ImageView) findViewById(R.id.k);
        barTwelve = (ImageView) findViewById(R.id.l);
        barThirteen = (ImageView) findViewById(R.id.m);
        barFourteen = (ImageView) findViewById(R.id.n);
        barFifteen = (ImageView) findViewById(R.id.o);
        barSixteen = (ImageView) findViewById(R.id.p);
        barSeventeen = (ImageView) findViewById(R.id.q);
        barEighteen = (ImageView) findViewById(R.id.r);
        barNineteen = (ImageView) findViewById(R.id.s);
        barTwenty = (ImageView) findViewById(R.id.t);
        barTwentyOne = (ImageView) findViewById(R.id.u);
        barTwentyTwo = (ImageView) findViewById(R.id.v);
        barTwentyThree = (ImageView) findViewById(R.id.w);
        barZero = (ImageView) findViewById(R.id.x);
        changeButton = (Button) findViewById(R.id.change);
        // Kept in a field because onPause, onResume and onDestroy post and cancel notification 893
        // through it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(4);
        graphView = (ImageView) findViewById(R.id.white);
        // Pixel size of the default display; the graph bitmap is made at this size.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        graphBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        graphCanvas = new Canvas(graphBitmap);
        // Placeholder graph with three fixed peaks on a baseline at screenHeight/1.34. On a
        // 1080x1920 screen the baseline is at y≈1432.8, the left peak runs from x=135 to x=510
        // with its top at y=480, the middle peak from x=510 to x=900 with its top at y=640, and
        // the right one from x=900 to x=960 with its top at y=480.
        graphCanvas.drawLine(screenWidth / 8, screenHeight / 1.34f, screenWidth / 8 + 30, screenHeight / 4, linePaint);
        graphCanvas.drawLine(screenWidth / 8 + 30, screenHeight / 4, screenWidth / 2 - 30, screenHeight / 1.34f, linePaint);
        graphCanvas.drawLine(screenWidth / 2 - 30, screenHeight / 1.34f, screenWidth / 2, screenHeight / 3, linePaint);
        graphCanvas.drawLine(screenWidth / 2, screenHeight / 3, screenWidth / 1.2f, screenHeight / 1.34f, linePaint);
        graphCanvas.drawLine(screenWidth / 1.2f, screenHeight / 1.34f, screenWidth / 1.2f + 30, screenHeight / 4, linePaint);
        graphCanvas.drawLine(screenWidth / 1.2f + 30, screenHeight / 4, screenWidth / 1.2f + 60, screenHeight / 1.34f, linePaint);
        graphView.setImageBitmap(graphBitmap);
        // Today's day of month, month and hour are fixed here; onSensorChanged compares later
        // clock readings with dayOfMonth and monthOfYear.
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear = calendar.get(Calendar.MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Missing keys read as 0, so on first run lastDate and lastMonth are 0.
        lastDate = statsPrefs.getInt("lastdate", 0);
        lastMonth = statsPrefs.getInt("lastmonth", 0);
        yesterdaySteps = statsPrefs.getInt("yesterday", 0);
        todaySaved = statsPrefs.getInt("today", 0);
        // The result is read as a day gap: 0 keeps today's count, 1 or 2 shift the counts, and
        // more than 2 clears them.
        int daysPassed = calorie.daysSince(lastDate, lastMonth, calendar);
        if (dateChecked == 0) {
            // This test holds when the stored date is set and is today. In that case the count
            // saved today carries on. Otherwise, including on first run when lastDate is 0, the
            // else branch runs.
            if (lastDate != 0 && daysPassed == 0) {
                // Same day: todayCount resumes from the stored count instead of 0.
                dateChecked = 1;
                todaySaved = statsPrefs.getInt("today", 0);
                todayCount = todaySaved;
            } else {
                // a new day: remember the date and clear the hourly bars
                editor = statsPrefs.edit();
                // All 24 hourly width keys are set to 0 so the bars start empty. "today" is zeroed
                // as well, but todaySaved still holds the count read before, which the shift
                // blocks need.
                editor.putInt("lastdate", dayOfMonth);
                editor.putInt("today", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("lastmonth", monthOfYear);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("a", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("b", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("c", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("d", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("e", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("f", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("g", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("h", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("i", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("j", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("k", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("l", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("m", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("n", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("o", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("p", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("q", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("r", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("s", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("t", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("u", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("v", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("w", 0);
                editor.commit();
                editor = statsPrefs.edit();
                editor.putInt("x", 0);
                editor.commit();
            }
        }
        // If more than two days have passed, all three peaks are drawn flat and the three counts
        // are cleared.
        if (daysPassed > 2) {
            // Three flat lines along the baseline replace the peaks, matching the three counts
            // that are zeroed just below.
            graphBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            graphCanvas = new Canvas(graphBitmap);
            graphCanvas.drawLine(screenWidth / 8, screenHeight / 1.34f, screenWidth / 8 + 30, screenHeight / 1.34f, linePaint);
            graphCanvas.drawLine(screenWidth / 8 + 30, screenHeight / 1.34f, screenWidth / 2 - 30, screenHeight / 1.34f, linePaint);
            graphCanvas.drawLine(screenWidth / 2 - 30, screenHeight / 1.34f, screenWidth / 2, screenHeight / 1.34f, linePaint);
            graphCanvas.drawLine(screenWidth / 2, screenHeight / 1.34f, screenWidth / 1.2f, screenHeight / 1.34f, linePaint);
            graphCanvas.drawLine(screenWidth / 1.2f, screenHeight / 1.34f, screenWidth / 1.2f + 30, screenHeight / 1.34f, linePaint);
            graphCanvas.drawLine(screenWidth / 1.2f + 30, screenHeight / 1.34f, screenWidth / 1.2f + 60, screenHeight / 1.34f, linePaint);
            graphView.setImageBitmap(graphBitmap);
            editor = statsPrefs.edit();
            editor.putInt("today", 0);
            editor.putInt("yesterday", 0);
            editor.putInt("daybefore", 0);
            editor.commit();
        } else {
            // This block must run before the one below. It copies the old "yesterday", or the old
            // "today" after two days, into "daybefore" before the next block overwrites
            // "yesterday", so the values shift in that order.
            if (daysPassed == 1 || daysPassed == 2) {
                editor = statsPrefs.edit();
                // With a one-day gap the old "yesterday" moves back one slot; with a two-day gap
                // the old "today" moves back two. Example: yesterdaySteps 900 and one day passed
                // gives daybefore 900; todaySaved 1200 and two days passed gives daybefore 1200.
                editor.putInt("daybefore", daysPassed == 2 ? todaySaved : yesterdaySteps);
                editor.commit();
                dayBeforeSteps = statsPrefs.getInt("daybefore", 0);
                dayBeforeText.setText(String.valueOf(dayBeforeSteps));
                // Integer division by 3 turns steps into pixels, so 900 steps draw a left peak 300
                // px above the baseline.
                dayBeforeBarHeight = dayBeforeSteps / 3;
                graphBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                graphCanvas = new Canvas(graphBitmap);
                graphCanvas.drawLine(screenWidth / 8, screenHeight / 1.34f, screenWidth / 8 + 30, screenHeight / 1.34f - dayBeforeBarHeight, linePaint);
                graphCanvas.drawLine(screenWidth / 8 + 30, screenHeight / 1.34f - dayBeforeBarHeight, screenWidth / 2 - 30, screenHeight / 1.34f, linePaint);
                graphView.setImageBitmap(graphBitmap);
            }
            // On a one-day gap the count saved under "today" becomes "yesterday", after two days
            // "yesterday" is 0, and "today" restarts at 0. todaySaved still holds the value read
            // before the reset.
            if (daysPassed == 1 || daysPassed == 2) {
                editor = statsPrefs.edit();
                editor.putInt("yesterday", daysPassed == 1 ? todaySaved : 0);
                editor.commit();
                yesterdaySteps = statsPrefs.getInt("yesterday", 0);
                yesterdayText.setText(String.valueOf(yesterdaySteps));
                yesterdayBarHeight = yesterdaySteps / 3;
                // This fresh bitmap holds only the middle peak; the left peak drawn just before it
                // is not on it.
                graphBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                graphCanvas = new Canvas(graphBitmap);
                graphCanvas.drawLine(screenWidth / 2 - 30, screenHeight / 1.34f, screenWidth / 2, screenHeight / 1.34f - yesterdayBarHeight, linePaint);
                graphCanvas.drawLine(screenWidth / 2, screenHeight / 1.34f - yesterdayBarHeight, screenWidth / 1.2f, screenHeight / 1.34f, linePaint);
                graphView.setImageBitmap(graphBitmap);
                editor = statsPrefs.edit();
                // "today" is set to 0 again so the day that starts now counts from zero.
                editor.putInt("today", 0);
                editor.commit();
            }
        }
        // Shown on every create, before the stored graph is drawn.
        Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_LONG).show();
        // Compares only day-of-month numbers, using lastDate as read at the start, not the date
        // just stored. Example: lastDate 10 with today the 12th passes (12 ≥ 12), but the 13th
        // does not, and the placeholder or partial graph stays.
        if (lastDate + 2 >= dayOfMonth) {
            // All three peaks are redrawn from the stored keys onto one bitmap, so this replaces
            // any partial drawing made above.
            dayBeforeSteps = statsPrefs.getInt("daybefore", 0);
            dayBeforeText.setText(String.valueOf(dayBeforeSteps));
            dayBeforeBarHeight = dayBeforeSteps / 3;
            graphBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            graphCanvas = new Canvas(graphBitmap);
            graphCanvas.drawLine(screenWidth / 8, screenHeight / 1.34f, screenWidth / 8 + 30, screenHeight / 1.34f - dayBeforeBarHeight, linePaint);
            graphCanvas.drawLine(screenWidth / 8 + 30, screenHeight / 1.34f - dayBeforeBarHeight, screenWidth / 2 - 30, screenHeight / 1.34f, linePaint);
            yesterdaySteps = statsPrefs.getInt("yesterday", 0);
            yesterdayText.setText(String.valueOf(yesterdaySteps));
            yesterdayBarHeight = yesterdaySteps / 3;
            graphCanvas.drawLine(screenWidth / 2 - 30, screenHeight / 1.34f, screenWidth / 2, screenHeight / 1.34f - yesterdayBarHeight, linePaint);
            graphCanvas.drawLine(screenWidth / 2, screenHeight / 1.34f - yesterdayBarHeight, screenWidth / 1.2f, screenHeight / 1.34f, linePaint);
            todaySaved = statsPrefs.getInt("today", 0);
            todayText.setText(String.valueOf(todaySaved));
            todayBarHeight = todaySaved / 3;
            graphCanvas.drawLine(screenWidth / 1.2f, screenHeight / 1.34f, screenWidth / 1.2f + 30, screenHeight / 1.34f - todayBarHeight, linePaint);
            graphCanvas.drawLine(screenWidth / 1.2f + 30, screenHeight / 1.34f - todayBarHeight, screenWidth / 1.2f + 60, screenHeight / 1.34f, linePaint);
            graphView.setImageBitmap(graphBitmap);
            // Each hourly bar gets back its stored width in pixels, key "a" for hour 1 through "x"
            // for hour 0; a missing key gives 0.
            barOneWidth = statsPrefs.getInt("a", 0);
            barOne.requestLayout();
            barOne.getLayoutParams().width = barOneWidth;
            barTwoWidth = statsPrefs.getInt("b", 0);
            barTwo.requestLayout();
            barTwo.getLayoutParams().width = barTwoWidth;
            barThreeWidth = statsPrefs.getInt("c", 0);
            barThree.requestLayout();
            barThree.getLayoutParams().width = barThreeWidth;
            barFourWidth = statsPrefs.getInt("d", 0);
            barFour.requestLayout();
            barFour.getLayoutParams().width = barFourWidth;
            barFiveWidth = statsPrefs.getInt("e", 0);
            barFive.requestLayout();
            barFive.getLayoutParams().width = barFiveWidth;
            barSixWidth = statsPrefs.getInt("f", 0);
            barSix.requestLayout();
            barSix.getLayoutParams().width = barSixWidth;
            barSevenWidth = statsPrefs.getInt("g", 0);
            barSeven.requestLayout();
            barSeven.getLayoutParams().width = barSevenWidth;
            barEightWidth = statsPrefs.getInt("h", 0);
            barEight.requestLayout();
            barEight.getLayoutParams().width = barEightWidth;
            barNineWidth = statsPrefs.getInt("i", 0);
            barNine.requestLayout();
            barNine.getLayoutParams().width = barNineWidth;
            barTenWidth = statsPrefs.getInt("j", 0);
            barTen.requestLayout();
            barTen.getLayoutParams().width = barTenWidth;
            barElevenWidth = statsPrefs.getInt("k", 0);
            barEleven.requestLayout();
            barEleven.getLayoutParams().width = barElevenWidth;
            barTwelveWidth = statsPrefs.getInt("l", 0);
            barTwelve.requestLayout();
            barTwelve.getLayoutParams().width = barTwelveWidth;
            barThirteenWidth = statsPrefs.getInt("m", 0);
            barThirteen.requestLayout();
            barThirteen.getLayoutParams().width = barThirteenWidth;
            barFourteenWidth = statsPrefs.getInt("n", 0);
            barFourteen.requestLayout();
            barFourteen.getLayoutParams().width = barFourteenWidth;
            barFifteenWidth = statsPrefs.getInt("o", 0);
            barFifteen.requestLayout();
            barFifteen.getLayoutParams().width = barFifteenWidth;
            barSixteenWidth = statsPrefs.getInt("p", 0);
            barSixteen.requestLayout();
            barSixteen.getLayoutParams().width = barSixteenWidth;
            barSeventeenWidth = statsPrefs.getInt("q", 0);
            barSeventeen.requestLayout();
            barSeventeen.getLayoutParams().width = barSeventeenWidth;
            barEighteenWidth = statsPrefs.getInt("r", 0);
            barEighteen.requestLayout();
            barEighteen.getLayoutParams().width = barEighteenWidth;
            barNineteenWidth = statsPrefs.getInt("s", 0);
            barNineteen.requestLayout();
            barNineteen.getLayoutParams().width = barNineteenWidth;
            barTwentyWidth = statsPrefs.getInt("t", 0);
            barTwenty.requestLayout();
            barTwenty.getLayoutParams().width = barTwentyWidth;
            barTwentyOneWidth = statsPrefs.getInt("u", 0);
            barTwentyOne.requestLayout();
            barTwentyOne.getLayoutParams().width = barTwentyOneWidth;
            barTwentyTwoWidth = statsPrefs.getInt("v", 0);
            barTwentyTwo.requestLayout();
            barTwentyTwo.getLayoutParams().width = barTwentyTwoWidth;
            barTwentyThreeWidth = statsPrefs.getInt("w", 0);
            barTwentyThree.requestLayout();
            barTwentyThree.getLayoutParams().width = barTwentyThreeWidth;
            barZeroWidth = statsPrefs.getInt("x", 0);
            barZero.requestLayout();
            barZero.getLayoutParams().width = barZeroWidth;
        }
    }

    /**
     * Tears down what onCreate, onPause and onResume started: the pending toast, notification 893,
     * the tick thread, the sensor listener, the wake lock and the ad.
     */
    @Override
    protected void onDestroy() {
        // pendingToast is assigned in onPause, which the lifecycle runs before onDestroy.
        pendingToast.cancel();
        if (notificationShown == 1) {
            notificationShown = 0;
            notificationManager.cancel(893);
        }
        if (tickRunning == 1) {
            // The interrupt ends the tick loop: sleep throws InterruptedException and the loop
            // breaks.
            tickThread.interrupt();
            tickRunning = 0;
        }
        // Unregistering stops onSensorChanged, so nothing more is written to statsPrefs.
        sensorManager.unregisterListener(this);
        // Skipped when the change button already released the lock; a second release of a
        // non-counted wake lock throws.
        if (wakeLockReleased == 0) {
            wakeLock.release();
            wakeLockReleased = 1;
        }
        finish();
        // Null-checked because the ad is created only through initFBInterstitial.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, acts like the Back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when the screen leaves the foreground. The sensor listener and tick thread keep
     * running, so steps are still counted while the wake lock is held. The notification is posted
     * with FLAG_NO_CLEAR, so the user cannot swipe it away, and tapping it brings this activity
     * back.
     */
    @Override
    protected void onPause() {
        pendingToast = Toast.makeText(getBaseContext(), stepsBackMessage, Toast.LENGTH_LONG);
        pendingToast.show();
        int NOTIFICATION_ID = 893;
        Notification notification = new Notification(R.drawable.calorietask, "All tools", System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, caloriegraph.class);
        // SINGLE_TOP with CLEAR_TOP reuses the running instance, so its counters and thread carry
        // on instead of a new instance starting.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notification.tickerText = "All tools";
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.contentIntent = pendingIntent;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Id 893 is the one onResume and onDestroy cancel.
        notificationManager.notify(NOTIFICATION_ID, notification);
        // Lets onResume and onDestroy know the ongoing notification is up.
        notificationShown = 1;
        super.onPause();
    }

    /**
     * Starts the tick thread if none is running, wires the change button, registers the
     * accelerometer, and clears the notification posted by onPause.
     */
    @Override
    protected void onResume() {
        if (tickRunning == 0) {
            tickThread = new Thread() {
                @Override
                public void run() {
                    // Each pass sleeps 100 ms and then posts tickTask, so tickCounter rises about
                    // ten times per second.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(100);
                            uiHandler.post(tickTask);
                        } catch (InterruptedException ex) {
                            // Restores the interrupt flag, which catching InterruptedException
                            // clears, before leaving the loop.
                            Thread.currentThread().interrupt();
                            break;
                        } catch (Exception e) {
                        }
                    }
                }
            };
            tickThread.start();
            tickRunning = 1;
        }
        // Leaving for icalopro: ticking, the sensor and the wake lock are stopped first, so no
        // count is written after the switch. "caloshare" is set to 0 in buttonPrefs, the ad is
        // shown if it has loaded, and this activity finishes.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tickRunning == 1) {
                    tickThread.interrupt();
                    tickRunning = 0;
                }
                sensorManager.unregisterListener(caloriegraph.this);
                if (wakeLockReleased == 0) {
                    wakeLock.release();
                    wakeLockReleased = 1;
                }
                editor = buttonPrefs.edit();
                editor.putInt("caloshare", 0);
                editor.commit();
                startActivity(new Intent(caloriegraph.this, icalopro.class));
                showFBInterstitial();
                finish();
            }
        });
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // SENSOR_DELAY_NORMAL sets the event rate, and so how many events the warm-up counts in
        // its first ten ticks.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // Back in the foreground, the ongoing notification from onPause is removed.
        if (notificationShown == 1) {
            notificationShown = 0;
            notificationManager.cancel(893);
        }
        super.onResume();
    }

    /**
     * Handles each accelerometer event: it finishes the warm-up, checks for a new day, decides
     * whether this reading is a step, saves the count, widens the current hour's bar, redraws the
     * graph, and updates calories and distance.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // after about ten ticks, derive the minimum tick gap between steps from the number of sensor events seen
        if (warmupDone == 0) {
            // Once about ten ticks (about one second) have passed, the events counted so far set
            // stepThreshold. Example: 45 events gives 45/9 = 5 by integer division; 5.5 rounds to
            // 6, which equals 5+1, so the threshold becomes 6 ticks.
            if (warmupTickCounter.get() == 10 || warmupTickCounter.get() > 10) {
                warmupTotal = warmupCount;
                stepThreshold = warmupTotal / 9;
                if (Math.round(stepThreshold + 0.5) == (Math.round(stepThreshold) + 1)) {
                    stepThreshold = Math.round(stepThreshold + 1f);
                } else {
                    stepThreshold = Math.round(stepThreshold);
                }
                warmupDone = 1;
            } else warmupCount++;
        }
        // A new day during counting shifts the stored days through rollOverDay before this event
        // is counted.
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.DAY_OF_MONTH) != dayOfMonth || now.get(Calendar.MONTH) != monthOfYear) {
            rollOverDay(now);
        }
        // todayCount is re-read from the store each time, so it follows any reset made by onCreate
        // or by the rollover.
        todaySaved = statsPrefs.getInt("today", 0);
        todayCount = todaySaved;
        sampleCount++;
        // Each axis is rounded, then made positive. Example: readings (0.4, 9.6, -1.7) become 0,
        // 10 and 2, with an average of 4.0.
        accelX = event.values[0];
        accelX = Math.round(accelX);
        if (accelX < 0) accelX = accelX * -1;
        accelY = event.values[1];
        accelY = Math.round(accelY);
        if (accelY < 0) accelY = accelY * -1;
        accelZ = event.values[2];
        accelZ = Math.round(accelZ);
        if (accelZ < 0) accelZ = accelZ * -1;
        avgAccel = (accelX + accelY + accelZ) / 3;
        currentAccel = avgAccel;
        // On the eleventh event the baseline takes the current average and the sample count
        // restarts.
        if (sampleCount > 10) {
            sampleCount = 0;
            baseAccel = avgAccel;
        }
        // A reading more than one unit from the baseline counts as a shake, not a step. Example:
        // baseline 4.0 and average 5.33.
        if (baseAccel > avgAccel + 1 || baseAccel < avgAccel - 1) {
            shakeCount++;
            if (shakeCount > 5) {
                shakeCount = 0;
                sampleCount = 6;
            }
        } else if (currentAccel != baseAccel && (baseAccel + 0.7f > avgAccel || baseAccel - 0.7f < avgAccel) && lastAvgAccel != avgAccel && shakeCount < 4) {
            // With a threshold of 6, at least 7 ticks (about 0.7 s) must pass since the last
            // counted step.
            if (tickCounter.get() > stepThreshold) {
                // count a step only once enough ticks have passed since the last one, then restart the ticker
                lastAvgAccel = avgAccel;
                todayCount++;
                tickCounter.set(0);
                // Equality fires the notification once, as the count passes through 2000.
                if (todayCount == 2000) showGoalNotification();
            }
        }
        // The count is committed on every event, counted or not, so it survives a restart.
        editor = statsPrefs.edit();
        editor.putInt("today", todayCount);
        editor.commit();
        todayText.setText(String.valueOf(todayCount));
        // stepsNow carries the count into the hourly bar check below.
        stepsNow = todayCount;
        // The hour is read fresh on each event, so steps go to the bar of the hour in which they
        // happen.
        currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (stepsNow != lastShownSteps) {
            // currentHour is read again on every sensor event, so steps go to the current hour's
            // bar. Hour 1 maps to key "a", and so on up to hour 23 → "w";
            // hour 0 maps to "x". Each width is in pixels and grows by one per change in the
            // count.
            if (currentHour == 1) {
                // Each branch reads the hour's stored width, adds 1, sets it on the view and
                // commits it back, so widths build up across restarts within the same day.
                barOneWidth = statsPrefs.getInt("a", 0);
                barOneWidth++;
                barOne.requestLayout();
                barOne.getLayoutParams().width = barOneWidth;
                editor = statsPrefs.edit();
                editor.putInt("a", barOneWidth);
                editor.commit();
            } else if (currentHour == 2) {
                barTwoWidth = statsPrefs.getInt("b", 0);
                barTwoWidth++;
                barTwo.requestLayout();
                barTwo.getLayoutParams().width = barTwoWidth;
                editor = statsPrefs.edit();
                editor.putInt("b", barTwoWidth);
                editor.commit();
            } else if (currentHour == 3) {
                barThreeWidth = statsPrefs.getInt("c", 0);
                barThreeWidth++;
                barThree.requestLayout();
                barThree.getLayoutParams().width = barThreeWidth;
                editor = statsPrefs.edit();
                editor.putInt("c", barThreeWidth);
                editor.commit();
            } else if (currentHour == 4) {
                barFourWidth = statsPrefs.getInt("d", 0);
                barFourWidth++;
                barFour.requestLayout();
                barFour.getLayoutParams().width = barFourWidth;
                editor = statsPrefs.edit();
                editor.putInt("d", barFourWidth);
                editor.commit();
            } else if (currentHour == 5) {
                barFiveWidth = statsPrefs.getInt("e", 0);
                barFiveWidth++;
                barFive.requestLayout();
                barFive.getLayoutParams().width = barFiveWidth;
                editor = statsPrefs.edit();
                editor.putInt("e", barFiveWidth);
                editor.commit();
            } else if (currentHour == 6) {
                barSixWidth = statsPrefs.getInt("f", 0);
                barSixWidth++;
                barSix.requestLayout();
                barSix.getLayoutParams().width = barSixWidth;
                editor = statsPrefs.edit();
                editor.putInt("f", barSixWidth);
                editor.commit();
            } else if (currentHour == 7) {
                barSevenWidth = statsPrefs.getInt("g", 0);
                barSevenWidth++;
                barSeven.requestLayout();
                barSeven.getLayoutParams().width = barSevenWidth;
                editor = statsPrefs.edit();
                editor.putInt("g", barSevenWidth);
                editor.commit();
            } else if (currentHour == 8) {
                barEightWidth = statsPrefs.getInt("h", 0);
                barEightWidth++;
                barEight.requestLayout();
                barEight.getLayoutParams().width = barEightWidth;
                editor = statsPrefs.edit();
                editor.putInt("h", barEightWidth);
                editor.commit();
            } else if (currentHour == 9) {
                barNineWidth = statsPrefs.getInt("i", 0);
                barNineWidth++;
                barNine.requestLayout();
                barNine.getLayoutParams().width = barNineWidth;
                editor = statsPrefs.edit();
                editor.putInt("i", barNineWidth);
                editor.commit();
            } else if (currentHour == 10) {
                barTenWidth = statsPrefs.getInt("j", 0);
                barTenWidth++;
                barTen.requestLayout();
                barTen.getLayoutParams().width = barTenWidth;
                editor = statsPrefs.edit();
                editor.putInt("j", barTenWidth);
                editor.commit();
            } else if (currentHour == 11) {
                barElevenWidth = statsPrefs.getInt("k", 0);
                barElevenWidth++;
                barEleven.requestLayout();
                barEleven.getLayoutParams().width = barElevenWidth;
                editor = statsPrefs.edit();
                editor.putInt("k", barElevenWidth);
                editor.commit();
            } else if (currentHour == 12) {
                barTwelveWidth = statsPrefs.getInt("l", 0);
                barTwelveWidth++;
                barTwelve.requestLayout();
                barTwelve.getLayoutParams().width = barTwelveWidth;
                editor = statsPrefs.edit();
                editor.putInt("l", barTwelveWidth);
                editor.commit();
            } else if (currentHour == 13) {
                barThirteenWidth = statsPrefs.getInt("m", 0);
                barThirteenWidth++;
                barThirteen.requestLayout();
                barThirteen.getLayoutParams().width = barThirteenWidth;
                editor = statsPrefs.edit();
                editor.putInt("m", barThirteenWidth);
                editor.commit();
            } else if (currentHour == 14) {
                barFourteenWidth = statsPrefs.getInt("n", 0);
                barFourteenWidth++;
                barFourteen.requestLayout();
                barFourteen.getLayoutParams().width = barFourteenWidth;
                editor = statsPrefs.edit();
                editor.putInt("n", barFourteenWidth);
                editor.commit();
            } else if (currentHour == 15) {
                barFifteenWidth = statsPrefs.getInt("o", 0);
                barFifteenWidth++;
                barFifteen.requestLayout();
                barFifteen.getLayoutParams().width = barFifteenWidth;
                editor = statsPrefs.edit();
                editor.putInt("o", barFifteenWidth);
                editor.commit();
            } else if (currentHour == 16) {
                barSixteenWidth = statsPrefs.getInt("p", 0);
                barSixteenWidth++;
                barSixteen.requestLayout();
                barSixteen.getLayoutParams().width = barSixteenWidth;
                editor = statsPrefs.edit();
                editor.putInt("p", barSixteenWidth);
                editor.commit();
            } else if (currentHour == 17) {
                barSeventeenWidth = statsPrefs.getInt("q", 0);
                barSeventeenWidth++;
                barSeventeen.requestLayout();
                barSeventeen.getLayoutParams().width = barSeventeenWidth;
                editor = statsPrefs.edit();
                editor.putInt("q", barSeventeenWidth);
                editor.commit();
            } else if (currentHour == 18) {
                barEighteenWidth = statsPrefs.getInt("r", 0);
                barEighteenWidth++;
                barEighteen.requestLayout();
                barEighteen.getLayoutParams().width = barEighteenWidth;
                editor = statsPrefs.edit();
                editor.putInt("r", barEighteenWidth);
                editor.commit();
            } else if (currentHour == 19) {
                barNineteenWidth = statsPrefs.getInt("s", 0);
                barNineteenWidth++;
                barNineteen.requestLayout();
                barNineteen.getLayoutParams().width = barNineteenWidth;
                editor = statsPrefs.edit();
                editor.putInt("s", barNineteenWidth);
                editor.commit();
            } else if (currentHour == 20) {
                barTwentyWidth = statsPrefs.getInt("t", 0);
                barTwentyWidth++;
                barTwenty.requestLayout();
                barTwenty.getLayoutParams().width = barTwentyWidth;
                editor = statsPrefs.edit();
                editor.putInt("t", barTwentyWidth);
                editor.commit();
            } else if (currentHour == 21) {
                barTwentyOneWidth = statsPrefs.getInt("u", 0);
                barTwentyOneWidth++;
                barTwentyOne.requestLayout();
                barTwentyOne.getLayoutParams().width = barTwentyOneWidth;
                editor = statsPrefs.edit();
                editor.putInt("u", barTwentyOneWidth);
                editor.commit();
            } else if (currentHour == 22) {
                barTwentyTwoWidth = statsPrefs.getInt("v", 0);
                barTwentyTwoWidth++;
                barTwentyTwo.requestLayout();
                barTwentyTwo.getLayoutParams().width = barTwentyTwoWidth;
                editor = statsPrefs.edit();
                editor.putInt("v", barTwentyTwoWidth);
                editor.commit();
            } else if (currentHour == 23) {
                barTwentyThreeWidth = statsPrefs.getInt("w", 0);
                barTwentyThreeWidth++;
                barTwentyThree.requestLayout();
                barTwentyThree.getLayoutParams().width = barTwentyThreeWidth;
                editor = statsPrefs.edit();
                editor.putInt("w", barTwentyThreeWidth);
                editor.commit();
            } else if (currentHour == 0) {
                barZeroWidth = statsPrefs.getInt("x", 0);
                barZeroWidth++;
                barZero.requestLayout();
                barZero.getLayoutParams().width = barZeroWidth;
                editor = statsPrefs.edit();
                editor.putInt("x", barZeroWidth);
                editor.commit();
            }
            // Stops the same count from widening the bar again on the next event.
            lastShownSteps = stepsNow;
        }
        // All three peaks are redrawn on a new bitmap. The left and middle heights come from
        // onCreate or rollOverDay; the right one follows today. Example: 1500 steps give a right
        // peak 500 px above the baseline.
        todayBarHeight = todayCount / 3;
        graphBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        graphCanvas = new Canvas(graphBitmap);
        graphCanvas.drawLine(screenWidth / 8, screenHeight / 1.34f, screenWidth / 8 + 30, screenHeight / 1.34f - dayBeforeBarHeight, linePaint);
        graphCanvas.drawLine(screenWidth / 8 + 30, screenHeight / 1.34f - dayBeforeBarHeight, screenWidth / 2 - 30, screenHeight / 1.34f, linePaint);
        graphCanvas.drawLine(screenWidth / 2 - 30, screenHeight / 1.34f, screenWidth / 2, screenHeight / 1.34f - yesterdayBarHeight, linePaint);
        graphCanvas.drawLine(screenWidth / 2, screenHeight / 1.34f - yesterdayBarHeight, screenWidth / 1.2f, screenHeight / 1.34f, linePaint);
        graphCanvas.drawLine(screenWidth / 1.2f, screenHeight / 1.34f, screenWidth / 1.2f + 30, screenHeight / 1.34f - todayBarHeight, linePaint);
        graphCanvas.drawLine(screenWidth / 1.2f + 30, screenHeight / 1.34f - todayBarHeight, screenWidth / 1.2f + 60, screenHeight / 1.34f, linePaint);
        graphView.setImageBitmap(graphBitmap);
        // One calorie per 25 steps, with integer division: 1500 steps give 60, and 24 steps give
        // 0.
        calories = todayCount / 25;
        calorieText.setText(calorieLabel + String.valueOf(calories));
        // distance in km, rounded to two decimal places
        kmValue = todayCount * 1000;
        // Dividing by 1,250,000 after multiplying by 1000 is 0.8 m per step. Example: 1234 steps
        // give 1,234,000 / 1,250,000 = 0.9872, times 100 is 98.72, rounded to 99, divided by 100
        // is 0.99 km.
        kmValue /= 1250000;
        kmValue *= 100f;
        kmValue = Math.round(kmValue);
        kmValue /= 100;
        distanceText.setText(distanceLabel + String.valueOf(kmValue));
    }

    /** Starts a new day when the date changes while steps are counted; the next redraw shows it. */
    private void rollOverDay(Calendar now) {
        // Given the old day and month and the new date, this updates the stored day keys; the
        // lines after it read "daybefore" and "yesterday" back, so what it stores is what gets
        // drawn.
        calorie.shiftStoredDays(statsPrefs, dayOfMonth, monthOfYear, now);
        // Updating the day and month here stops onSensorChanged from rolling over again until the
        // date changes next.
        dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        monthOfYear = now.get(Calendar.MONTH);
        dayBeforeSteps = statsPrefs.getInt("daybefore", 0);
        dayBeforeText.setText(String.valueOf(dayBeforeSteps));
        dayBeforeBarHeight = dayBeforeSteps / 3;
        yesterdaySteps = statsPrefs.getInt("yesterday", 0);
        yesterdayText.setText(String.valueOf(yesterdaySteps));
        yesterdayBarHeight = yesterdaySteps / 3;
        // Reset so the first change in the new day's count widens a bar.
        lastShownSteps = 0;
        // Every hourly bar is shrunk to zero width on screen; the stored width keys are not
        // changed in this method.
        for (ImageView bar : new ImageView[] {barZero, barOne, barTwo, barThree, barFour, barFive, barSix, barSeven,
                barEight, barNine, barTen, barEleven, barTwelve, barThirteen, barFourteen, barFifteen,
                barSixteen, barSeventeen, barEighteen, barNineteen, barTwenty, barTwentyOne, barTwentyTwo,
                barTwentyThree}) {
            bar.getLayoutParams().width = 0;
            bar.requestLayout();
        }
    }

    /**
     * Builds the interstitial ad from the placement id in the R.string.fb_inter resource. The
     * listener ignores every callback except dismissal, which starts loading the next ad so a
     * later show has one ready.
     */
    private void initFBInterstitial(final Context context) {
        this.interstitialAd = new InterstitialAd(this,
                context.getResources().getString(R.string.fb_inter));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                caloriegraph.this.loadFBInterstitial();
            }
        });
    }

    /**
     * Starts an ad load; the null check covers the case where initFBInterstitial did not run.
     */
    private void loadFBInterstitial() {
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd();
        }
    }

    /**
     * Shows the ad only when it has finished loading; otherwise nothing happens and the caller
     * carries on.
     */
    public void showFBInterstitial() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }
}
