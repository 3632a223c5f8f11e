/*
 * Counts steps from the step detector and shows today's total with calories and distance, the
 * totals of yesterday and the day before as bars out of 3000 steps, and one bar per hour of the
 * day. All counts live in the "ateumax" preferences: "today", "yesterday" and "daybefore" hold day
 * totals, "lastdate" and "lastmonth" hold the reference date, and keys "a" to "x" hold hour
 * counts. Each sensor event adds one to "today" and, when the count changed since the last update,
 * to the current hour's key. onCreate shifts the day totals by the days passed since the stored
 * date, and onSensorChanged does the same through rollOverDay when the date changes mid-count. A
 * partial wake lock from onCreate and the listener registered in onResume stay active in the
 * background, marked by an ongoing notification from onPause, until onDestroy or the change button
 * releases them.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Calendar;

import brasalia.allsmarttools.R;

/**
 * Registered as its own step listener in onResume; onPause, onResume and onDestroy together manage
 * the sensor, the wake lock and the background notification, so a change to one of them usually
 * needs matching changes in the others.
 */
public class calorie extends AppCompatActivity implements SensorEventListener {

    /**
     * Step counts, date parts and flags. hourCount0 to hourCount23 mirror the stored hour keys
     * (hour N from 1 to 23 uses the N-th letter from "a", hour 0 uses "x") and are re-read from
     * prefs before each use. The percent fields hold 0 to 100 bar values on a 3000-step scale.
     * initialized, scrolled, notificationShown and wakeLockReleased only ever hold 0 or 1.
     */
    private int sensorSteps, stepCount, dayOfMonth, currentSteps, lastSavedSteps, month, lastDate, hour,
            notificationShown = 0, wakeLockReleased = 0, lastMonth, yesterdaySteps,
            todaySteps, dayBeforeSteps, hourCount1, hourCount2, hourCount3, hourCount4, hourCount5,
            hourCount6, hourCount7, hourCount8, hourCount9, hourCount10, hourCount11, hourCount12,
            hourCount13, hourCount14, hourCount15, hourCount16, hourCount17, hourCount18, hourCount19,
            hourCount20, hourCount21, hourCount22, hourCount23, hourCount0, currentPercent,
            yesterdayPercent, dayBeforePercent, todayPercent, initialized = 0, scrolled = 0, burntCalories;
    /**
     * Localized texts loaded once in onCreate; the dialog, toasts and notifications read them from
     * these fields, so they are only filled once onCreate has reached that point.
     */
    private String startMessage, burntLabel, kmLabel, stepsInBackMessage, helpMessage,
            okLabel, dontShowAgainLabel, goalReachedMessage, calorieTitle;
    private TextView kmText, dayBeforeText, yesterdayText, todayText, calorieText;
    private ProgressBar yesterdayBar, dayBeforeBar, todayBar;
    private Calendar calendar;
    /**
     * Reused for every write; each block calls edit() again and commits synchronously before
     * moving on.
     */
    private SharedPreferences.Editor editor, helpEditor;
    /**
     * statsPrefs holds the reference date, day totals and hour keys; buttonPrefs receives the
     * "caloshare" flag from the change button; metalPrefs keeps the "caloriehelp" flag that hides
     * the help dialog.
     */
    private SharedPreferences statsPrefs, buttonPrefs, metalPrefs;
    /**
     * Each hour bar's pixel width equals that hour's stored step count; hourBarN pairs with the
     * view id letter the same way the hour keys do, and hourBar0 pairs with x.
     */
    private ImageView hourBar2, hourBar3, hourBar4, hourBar5, hourBar6, hourBar7, hourBar8,
            hourBar9, hourBar10, hourBar11, hourBar12, hourBar13, hourBar14, hourBar15, hourBar16,
            hourBar17, hourBar18, hourBar19, hourBar20, hourBar21, hourBar22, hourBar23, hourBar0, hourBar1;
    private Button changeButton;
    private SensorManager sensorManager;
    private float kilometers;
    private NotificationManager notificationManager;
    private Toast toast;
    private PowerManager powerManager;
    /**
     * Acquired in onCreate and released at most once, by the change button or by onDestroy;
     * wakeLockReleased records that the release happened, so the other path skips it.
     */
    private PowerManager.WakeLock wakeLock;
    private ScrollView scrollView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;

    /**
     * Posts a notification with id 0 that opens this screen. Posting again replaces it, and a tap
     * dismisses it. Below API 16 the older constructor with public fields is used instead of the
     * builder.
     */
    public void showStepGoalNotification()
    {

        if(Build.VERSION.SDK_INT < 16) {

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new android.app.Notification(R.mipmap.ic_launcher, goalReachedMessage, 6000);
            Intent notificationIntent = new Intent(this, calorie.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing instance of this screen instead of
            // stacking a new one on top.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notification.tickerText = goalReachedMessage;
            notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, notification);

        }

        else {

            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(calorieTitle);
            builder.setContentText(goalReachedMessage);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            Intent resultIntent = new Intent(this, calorie.class);
            // The task stack adds this activity's declared parent, so Back from the opened screen
            // leads to that parent.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(calorie.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, builder.build());
        }

    }

    /**
     * OK only closes the dialog, so it appears again on the next onCreate. The negative button
     * stores "caloriehelp" = 1 in metalPrefs, which is the value onCreate checks to skip the
     * dialog.
     */
    public void showHelpDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(helpMessage).setCancelable(true).setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setNegativeButton(dontShowAgainLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                helpEditor = metalPrefs.edit();
                helpEditor.putInt("caloriehelp", 1);
                helpEditor.commit();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Required by SensorEventListener; accuracy changes do not affect the count.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // wake lock making activity not getting stopped when phone is locked
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen is off. It is held with no timeout
        // until onDestroy or the change button releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "calorie");
        wakeLock.acquire();
        // wake lock making activity not getting stopped when phone is locked

        if (this.getSupportActionBar() != null) {

            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // Ignores the orientation sensor, so turning the phone does not rotate the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_calorie);
        // The ad starts loading here so it can be ready by the time the change button calls
        // showFBInterstitial.
        initFBInterstitial(this); // creating an interstitial
        loadFBInterstitial(); // loading an interstitial

        // Texts are cached before the help check below, because the dialog it may build reads
        // helpMessage, okLabel and dontShowAgainLabel from these fields.
        startMessage = getString(R.string.ucanmini);
        burntLabel = getString(R.string.cburnt);
        kmLabel = getString(R.string.kmisto);
        stepsInBackMessage = getString(R.string.stepsinback);
        helpMessage = getString(R.string.fostphel);
        okLabel = getString(R.string.ok);
        dontShowAgainLabel = getString(R.string.dntshag);
        goalReachedMessage = getString(R.string.tworeached);
        calorieTitle = getString(R.string.calorie);

        // Mode 0 is private mode, so only this app reads these files.
        metalPrefs = getSharedPreferences("metal", 0);
        statsPrefs = getSharedPreferences("ateumax", 0);
        buttonPrefs = getSharedPreferences("buttons", 0);

        // A missing key reads as 0, so a first run always shows the help.
        if(metalPrefs.getInt("caloriehelp", 0) == 0)
        {
            showHelpDialog();
        }

        scrollView = (ScrollView) findViewById(R.id.scrl);
        // Starts at the bottom; the first sensor event scrolls back to the top once.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

        // day before, yesterday, today text
        dayBeforeText = (TextView) findViewById(R.id.dbyv);
        yesterdayText = (TextView) findViewById(R.id.yestv);
        todayText = (TextView) findViewById(R.id.todyv);

        calorieText = (TextView) findViewById(R.id.calovalue);
        kmText = (TextView) findViewById(R.id.km);
        // day before, yesterday, today text

        hourBar1 = (ImageView) findViewById(R.id.a);
        hourBar2 = (ImageView) findViewById(R.id.b);
        hourBar3 = (ImageView) findViewById(R.id.c);
        hourBar4 = (ImageView) findViewById(R.id.d);
        hourBar5 = (ImageView) findViewById(R.id.e);
        hourBar6 = (ImageView) findViewById(R.id.f);
        hourBar7 = (ImageView) findViewById(R.id.g);
        hourBar8 = (ImageView) findViewById(R.id.h);
        hourBar9 = (ImageView) findViewById(R.id.i);
        hourBar10 = (ImageView) findViewById(R.id.j);
        hourBar11 = (ImageView) findViewById(R.id.k);
        hourBar12 = (ImageView) findViewById(R.id.l);
        hourBar13 = (ImageView) findViewById(R.id.m);
        hourBar14 = (ImageView) findViewById(R.id.n);
        hourBar15 = (ImageView) findViewById(R.id.o);
        hourBar16 = (ImageView) findViewById(R.id.p);
        hourBar17 = (ImageView) findViewById(R.id.q);
        hourBar18 = (ImageView) findViewById(R.id.r);
        hourBar19 = (ImageView) findViewById(R.id.s);
        hourBar20 = (ImageView) findViewById(R.id.t);
        hourBar21 = (ImageView) findViewById(R.id.u);
        hourBar22 = (ImageView) findViewById(R.id.v);
        hourBar23 = (ImageView) findViewById(R.id.w);
        hourBar0 = (ImageView) findViewById(R.id.x);

        changeButton = (Button) findViewById(R.id.change);

        yesterdayBar = (ProgressBar) findViewById(R.id.probardy);
        yesterdayBar.setProgress(50);

        dayBeforeBar = (ProgressBar) findViewById(R.id.probary);
        dayBeforeBar.setProgress(70);

        todayBar = (ProgressBar) findViewById(R.id.probart);

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // These date fields are the reference that onSensorChanged compares against to detect a
        // new day; rollOverDay moves them forward.
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The old totals are read before any write below, so the shifting branches use today's and
        // yesterday's values as they stood at the last visit.
        lastDate = statsPrefs.getInt("lastdate", 0);
        lastMonth = statsPrefs.getInt("lastmonth", 0);
        yesterdaySteps = statsPrefs.getInt("yesterday", 0);
        todaySteps = statsPrefs.getInt("today", 0);
        // Computed from the stored date before it is overwritten; for example, a stored 10th and
        // today the 12th of the same month give 2.
        int daysPassed = daysSince(lastDate, lastMonth, calendar);

        // initialized is 0 on every new instance and is set only inside this block, so the block
        // runs on each onCreate.
        if(initialized == 0) {

            // Runs on any change of date since the last visit, counted in whole days across month
            // and year ends, and on first run (lastdate still 0). Every hour
            // key "a".."x" is cleared and today's date and month are stored.
            if(lastDate == 0 || daysPassed >= 1) {

                // Date and month are stored as today only when the date changed, so a same-day
                // visit keeps the old reference.
                editor = statsPrefs.edit();
                editor.putInt("lastdate", dayOfMonth);
                editor.commit();

                editor = statsPrefs.edit();
                editor.putInt("lastmonth", month);
                editor.commit();

                // hour zeroing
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
                // hour zeroing

            }

            else {

                // Same date as the stored one: today's count carries on from where the last visit
                // left it.
                initialized = 1;
                todaySteps = statsPrefs.getInt("today", 0);
                currentSteps = todaySteps;

            }

        }

        // Example: a stored 10th and today the 14th give 4, so none of the three stored days is
        // still in range and today, yesterday and daybefore all become 0; the hour keys were
        // already cleared above.
        if(daysPassed > 2) { // all time has gone

            // progress bar
            yesterdayBar.setProgress(0);
            dayBeforeBar.setProgress(0);
            // progress bar

            // steps
            editor = statsPrefs.edit();
            editor.putInt("today", 0);
            editor.putInt("yesterday", 0);
            editor.putInt("daybefore", 0);
            editor.commit();
            // steps

        }

        else {

            // This check must run before the one below. daybefore is filled from yesterdaySteps
            // after one day, or from todaySteps after two, both read at the top of onCreate
            // before "yesterday" is overwritten. Example
            // with lastdate 10 and today 11: daybefore gets the old yesterday, yesterday gets the
            // old today, and today becomes 0.
            if(daysPassed == 2 || daysPassed == 1) {

                editor = statsPrefs.edit();
                editor.putInt("daybefore", daysPassed == 2 ? todaySteps : yesterdaySteps);
                editor.commit();

                // day before text
                dayBeforeSteps = statsPrefs.getInt("daybefore", 0);
                dayBeforeText.setText(String.valueOf(dayBeforeSteps));
                // day before text

                //day before progress bar
                dayBeforePercent = dayBeforeSteps * 100;
                dayBeforePercent = dayBeforePercent / 3000;
                if(dayBeforePercent > 99) dayBeforePercent = 100;
                dayBeforeBar.setProgress(dayBeforePercent);
                // day before progress bar

            }

            // if all time has n't gone
            if (daysPassed == 1 || daysPassed == 2) { // one or two days have passed

                editor = statsPrefs.edit();
                editor.putInt("yesterday", daysPassed == 1 ? todaySteps : 0);
                editor.commit();

                // yesterday text
                yesterdaySteps = statsPrefs.getInt("yesterday", 0);
                yesterdayText.setText(String.valueOf(yesterdaySteps));
                // yesterday text

                // yesterday progress bar
                yesterdayPercent = yesterdaySteps * 100;
                yesterdayPercent = yesterdayPercent / 3000;
                if(yesterdayPercent > 99) yesterdayPercent = 100;
                yesterdayBar.setProgress(yesterdayPercent);
                // yesterday progress bar

                editor = statsPrefs.edit();
                // Today restarts at 0, so the first event of the new day in onSensorChanged counts
                // from 1.
                editor.putInt("today", 0);
                editor.commit();
            }

        }

        Toast.makeText(getBaseContext(), startMessage, Toast.LENGTH_LONG).show();

        // Uses the stored day read at the top, not daysPassed. A stored 10th with today the 12th
        // gives 12 >= 12 and loads the views, while the 10th with today the 13th skips this block.
        // Across a month end, a stored 30th with today the 2nd gives 32 >= 2, so the views load.
        if(lastDate + 2 >= dayOfMonth) {

            // progress bars
            // day before data
            dayBeforeSteps = statsPrefs.getInt("daybefore", 0);
            dayBeforeText.setText(String.valueOf(dayBeforeSteps));
            dayBeforePercent = dayBeforeSteps * 100;
            dayBeforePercent = dayBeforePercent / 3000;
            if(dayBeforePercent > 99) dayBeforePercent = 100;
            dayBeforeBar.setProgress(dayBeforePercent);
            // day before data

            // yesterday data
            yesterdaySteps = statsPrefs.getInt("yesterday", 0);
            yesterdayText.setText(String.valueOf(yesterdaySteps));
            yesterdayPercent = yesterdaySteps * 100;
            yesterdayPercent = yesterdayPercent / 3000;
            if(yesterdayPercent > 99) yesterdayPercent = 100;
            yesterdayBar.setProgress(yesterdayPercent);
            // yesterday data

            // today data
            todaySteps = statsPrefs.getInt("today", 0);
            todayText.setText(String.valueOf(todaySteps));
            todayPercent = todaySteps * 100;
            todayPercent = todayPercent / 3000;
            if(todayPercent > 99) todayPercent = 100;
            todayBar.setProgress(todayPercent);
            // today data
            // progress bars

            // hour progresses
            hourCount1 = statsPrefs.getInt("a", 0);
            hourBar1.requestLayout();
            hourBar1.getLayoutParams().width = hourCount1;

            hourCount2 = statsPrefs.getInt("b", 0);
            hourBar2.requestLayout();
            hourBar2.getLayoutParams().width = hourCount2;

            hourCount3 = statsPrefs.getInt("c", 0);
            hourBar3.requestLayout();
            hourBar3.getLayoutParams().width = hourCount3;

            hourCount4 = statsPrefs.getInt("d", 0);
            hourBar4.requestLayout();
            hourBar4.getLayoutParams().width = hourCount4;

            hourCount5 = statsPrefs.getInt("e", 0);
            hourBar5.requestLayout();
            hourBar5.getLayoutParams().width = hourCount5;

            hourCount6 = statsPrefs.getInt("f", 0);
            hourBar6.requestLayout();
            hourBar6.getLayoutParams().width = hourCount6;

            hourCount7 = statsPrefs.getInt("g", 0);
            hourBar7.requestLayout();
            hourBar7.getLayoutParams().width = hourCount7;

            hourCount8 = statsPrefs.getInt("h", 0);
            hourBar8.requestLayout();
            hourBar8.getLayoutParams().width = hourCount8;

            hourCount9 = statsPrefs.getInt("i", 0);
            hourBar9.requestLayout();
            hourBar9.getLayoutParams().width = hourCount9;

            hourCount10 = statsPrefs.getInt("j", 0);
            hourBar10.requestLayout();
            hourBar10.getLayoutParams().width = hourCount10;

            hourCount11 = statsPrefs.getInt("k", 0);
            hourBar11.requestLayout();
            hourBar11.getLayoutParams().width = hourCount11;

            hourCount12 = statsPrefs.getInt("l", 0);
            hourBar12.requestLayout();
            hourBar12.getLayoutParams().width = hourCount12;

            hourCount13 = statsPrefs.getInt("m", 0);
            hourBar13.requestLayout();
            hourBar13.getLayoutParams().width = hourCount13;

            hourCount14 = statsPrefs.getInt("n", 0);
            hourBar14.requestLayout();
            hourBar14.getLayoutParams().width = hourCount14;

            hourCount15 = statsPrefs.getInt("o", 0);
            hourBar15.requestLayout();
            hourBar15.getLayoutParams().width = hourCount15;

            hourCount16 = statsPrefs.getInt("p", 0);
            hourBar16.requestLayout();
            hourBar16.getLayoutParams().width = hourCount16;

            hourCount17 = statsPrefs.getInt("q", 0);
            hourBar17.requestLayout();
            hourBar17.getLayoutParams().width = hourCount17;

            hourCount18 = statsPrefs.getInt("r", 0);
            hourBar18.requestLayout();
            hourBar18.getLayoutParams().width = hourCount18;

            hourCount19 = statsPrefs.getInt("s", 0);
            hourBar19.requestLayout();
            hourBar19.getLayoutParams().width = hourCount19;

            hourCount20 = statsPrefs.getInt("t", 0);
            hourBar20.requestLayout();
            hourBar20.getLayoutParams().width = hourCount20;

            hourCount21 = statsPrefs.getInt("u", 0);
            hourBar21.requestLayout();
            hourBar21.getLayoutParams().width = hourCount21;

            hourCount22 = statsPrefs.getInt("v", 0);
            hourBar22.requestLayout();
            hourBar22.getLayoutParams().width = hourCount22;

            hourCount23 = statsPrefs.getInt("w", 0);
            hourBar23.requestLayout();
            hourBar23.getLayoutParams().width = hourCount23;

            hourCount0 = statsPrefs.getInt("x", 0);
            hourBar0.requestLayout();
            hourBar0.getLayoutParams().width = hourCount0;
            // hour progresses

        }

    } // on create end

    @Override
    protected void onDestroy() {
        // toast is created in onPause, which the lifecycle runs before onDestroy.
        toast.cancel();
        // Removes the ongoing notification posted in onPause.
        if(notificationShown == 1) { notificationShown = 0; notificationManager.cancel(895); }
        // Counting stops only here or on the change button; pausing leaves the listener
        // registered.
        sensorManager.unregisterListener(this);
        // The flag skips a second release when the change button has already released the lock.
        if(wakeLockReleased==0) { wakeLock.release(); wakeLockReleased=1; }
        finish();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    //------------------------------------------------------------------------------------------------
    // action bar home button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up acts as Back; the item still goes to the superclass, whose result is
                // returned.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // action bar home button

    @Override
    protected void onPause() {
        // A new toast is made on each pause and kept in the field so onDestroy can cancel it.
        toast = Toast.makeText(getBaseContext(), stepsInBackMessage, Toast.LENGTH_LONG); toast.show();
        // Id 895 differs from the goal notification's id 0, so both can show at once.
        // FLAG_NO_CLEAR keeps it when the user clears all notifications, and onResume or onDestroy
        // cancel it.
        Notification notification = new android.app.Notification(R.drawable.calorietask, "All tools", 6015);
        Intent notificationIntent = new Intent(this, calorie.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notification.tickerText = "All tools";
        notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(895, notification);
        // Tells onResume and onDestroy that there is a notification to cancel.
        notificationShown = 1;
        super.onPause();
    }

    @Override
    protected void onResume() {

        // The listener is set again on each resume. A click stops counting, releases the wake
        // lock, stores "caloshare" = 1, opens icalograph, shows the ad if one has loaded and
        // finishes. onDestroy then unregisters again and skips the release because
        // wakeLockReleased is 1.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sensorManager.unregisterListener(calorie.this);
                if(wakeLockReleased == 0) {
                    wakeLock.release();
                    wakeLockReleased = 1;
                }
                editor = buttonPrefs.edit();
                editor.putInt("caloshare", 1);
                editor.commit();
                Intent intent = new Intent(calorie.this, icalograph.class);
                startActivity(intent);
                showFBInterstitial();
                finish();
            }
        });

        // The manager is fetched here, not in onCreate, so onDestroy and the change button depend
        // on onResume having run. The step detector sends one event per detected step.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), SensorManager.SENSOR_DELAY_NORMAL);
        // Returning to the screen removes the background notification posted in onPause.
        if(notificationShown == 1) { notificationShown = 0; notificationManager.cancel(895); }

        super.onResume();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Runs once per instance, undoing the bottom scroll from onCreate on the first step.
        if(scrolled == 0) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            scrolled = 1;
        }

        // A fresh Calendar is read on each event. If the day or month differs from the reference
        // fields, the stored days shift before this step is added: a first step just after
        // midnight on the 11th, after counting on the 10th, makes today 0 + 1 = 1.
        calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        if(calendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth || calendar.get(Calendar.MONTH) != month) {
            rollOverDay(calendar);
        }

        // The total comes from prefs rather than a field, so it continues from the last stored
        // value, including the 0 written by a rollover.
        todaySteps = statsPrefs.getInt("today", 0);
        stepCount = todaySteps;

        // every detector event counts as one step on top of the stored total
        sensorSteps = Math.round(event.values[0]);
        stepCount++;

        // Each event adds exactly one, so the count equals 2000 on a single event per day's total
        // and the goal notification fires once.
        if(stepCount == 2000) {
            showStepGoalNotification();
        }


            // lastSavedSteps holds the count from the previous update; rollOverDay resets it to 0.
            if (stepCount != lastSavedSteps) {

                // hour is read again on every event, so each step goes to the bar of the current
                // hour. Keys map hours
                // 1..23 to "a".."w", and hour 0 to "x".
                if (hour == 1) {
                    // Each hour branch reads its key, adds one, resizes the bar to the new count
                    // in pixels and commits, so the stored key, not hourCount, carries the total
                    // between events.
                    hourCount1 = statsPrefs.getInt("a", 0);
                    hourCount1++;

                    hourBar1.requestLayout();
                    hourBar1.getLayoutParams().width = hourCount1;

                    editor = statsPrefs.edit();
                    editor.putInt("a", hourCount1);
                    editor.commit();

                } else if (hour == 2) {
                    hourCount2 = statsPrefs.getInt("b", 0);
                    hourCount2++;

                    hourBar2.requestLayout();
                    hourBar2.getLayoutParams().width = hourCount2;

                    editor = statsPrefs.edit();
                    editor.putInt("b", hourCount2);
                    editor.commit();

                } else if (hour == 3) {
                    hourCount3 = statsPrefs.getInt("c", 0);
                    hourCount3++;

                    hourBar3.requestLayout();
                    hourBar3.getLayoutParams().width = hourCount3;

                    editor = statsPrefs.edit();
                    editor.putInt("c", hourCount3);
                    editor.commit();

                } else if (hour == 4) {
                    hourCount4 = statsPrefs.getInt("d", 0);
                    hourCount4++;

                    hourBar4.requestLayout();
                    hourBar4.getLayoutParams().width = hourCount4;

                    editor = statsPrefs.edit();
                    editor.putInt("d", hourCount4);
                    editor.commit();

                } else if (hour == 5) {
                    hourCount5 = statsPrefs.getInt("e", 0);
                    hourCount5++;

                    hourBar5.requestLayout();
                    hourBar5.getLayoutParams().width = hourCount5;

                    editor = statsPrefs.edit();
                    editor.putInt("e", hourCount5);
                    editor.commit();

                } else if (hour == 6) {
                    hourCount6 = statsPrefs.getInt("f", 0);
                    hourCount6++;

                    hourBar6.requestLayout();
                    hourBar6.getLayoutParams().width = hourCount6;

                    editor = statsPrefs.edit();
                    editor.putInt("f", hourCount6);
                    editor.commit();

                } else if (hour == 7) {
                    hourCount7 = statsPrefs.getInt("g", 0);
                    hourCount7++;

                    hourBar7.requestLayout();
                    hourBar7.getLayoutParams().width = hourCount7;

                    editor = statsPrefs.edit();
                    editor.putInt("g", hourCount7);
                    editor.commit();

                } else if (hour == 8) {
                    hourCount8 = statsPrefs.getInt("h", 0);
                    hourCount8++;

                    hourBar8.requestLayout();
                    hourBar8.getLayoutParams().width = hourCount8;

                    editor = statsPrefs.edit();
                    editor.putInt("h", hourCount8);
                    editor.commit();

                } else if (hour == 9) {
                    hourCount9 = statsPrefs.getInt("i", 0);
                    hourCount9++;

                    hourBar9.requestLayout();
                    hourBar9.getLayoutParams().width = hourCount9;

                    editor = statsPrefs.edit();
                    editor.putInt("i", hourCount9);
                    editor.commit();

                } else if (hour == 10) {
                    hourCount10 = statsPrefs.getInt("j", 0);
                    hourCount10++;

                    hourBar10.requestLayout();
                    hourBar10.getLayoutParams().width = hourCount10;

                    editor = statsPrefs.edit();
                    editor.putInt("j", hourCount10);
                    editor.commit();

                } else if (hour == 11) {
                    hourCount11 = statsPrefs.getInt("k", 0);
                    hourCount11++;

                    hourBar11.requestLayout();
                    hourBar11.getLayoutParams().width = hourCount11;

                    editor = statsPrefs.edit();
                    editor.putInt("k", hourCount11);
                    editor.commit();

                } else if (hour == 12) {
                    hourCount12 = statsPrefs.getInt("l", 0);
                    hourCount12++;

                    hourBar12.requestLayout();
                    hourBar12.getLayoutParams().width = hourCount12;

                    editor = statsPrefs.edit();
                    editor.putInt("l", hourCount12);
                    editor.commit();

                } else if (hour == 13) {
                    hourCount13 = statsPrefs.getInt("m", 0);
                    hourCount13++;

                    hourBar13.requestLayout();
                    hourBar13.getLayoutParams().width = hourCount13;

                    editor = statsPrefs.edit();
                    editor.putInt("m", hourCount13);
                    editor.commit();

                } else if (hour == 14) {
                    hourCount14 = statsPrefs.getInt("n", 0);
                    hourCount14++;

                    hourBar14.requestLayout();
                    hourBar14.getLayoutParams().width = hourCount14;

                    editor = statsPrefs.edit();
                    editor.putInt("n", hourCount14);
                    editor.commit();

                } else if (hour == 15) {
                    hourCount15 = statsPrefs.getInt("o", 0);
                    hourCount15++;

                    hourBar15.requestLayout();
                    hourBar15.getLayoutParams().width = hourCount15;

                    editor = statsPrefs.edit();
                    editor.putInt("o", hourCount15);
                    editor.commit();

                } else if (hour == 16) {
                    hourCount16 = statsPrefs.getInt("p", 0);
                    hourCount16++;

                    hourBar16.requestLayout();
                    hourBar16.getLayoutParams().width = hourCount16;

                    editor = statsPrefs.edit();
                    editor.putInt("p", hourCount16);
                    editor.commit();

                } else if (hour == 17) {
                    hourCount17 = statsPrefs.getInt("q", 0);
                    hourCount17++;

                    hourBar17.requestLayout();
                    hourBar17.getLayoutParams().width = hourCount17;

                    editor = statsPrefs.edit();
                    editor.putInt("q", hourCount17);
                    editor.commit();

                } else if (hour == 18) {
                    hourCount18 = statsPrefs.getInt("r", 0);
                    hourCount18++;

                    hourBar18.requestLayout();
                    hourBar18.getLayoutParams().width = hourCount18;

                    editor = statsPrefs.edit();
                    editor.putInt("r", hourCount18);
                    editor.commit();

                } else if (hour == 19) {
                    hourCount19 = statsPrefs.getInt("s", 0);
                    hourCount19++;

                    hourBar19.requestLayout();
                    hourBar19.getLayoutParams().width = hourCount19;

                    editor = statsPrefs.edit();
                    editor.putInt("s", hourCount19);
                    editor.commit();

                } else if (hour == 20) {
                    hourCount20 = statsPrefs.getInt("t", 0);
                    hourCount20++;

                    hourBar20.requestLayout();
                    hourBar20.getLayoutParams().width = hourCount20;

                    editor = statsPrefs.edit();
                    editor.putInt("t", hourCount20);
                    editor.commit();

                } else if (hour == 21) {
                    hourCount21 = statsPrefs.getInt("u", 0);
                    hourCount21++;

                    hourBar21.requestLayout();
                    hourBar21.getLayoutParams().width = hourCount21;

                    editor = statsPrefs.edit();
                    editor.putInt("u", hourCount21);
                    editor.commit();

                } else if (hour == 22) {
                    hourCount22 = statsPrefs.getInt("v", 0);
                    hourCount22++;

                    hourBar22.requestLayout();
                    hourBar22.getLayoutParams().width = hourCount22;

                    editor = statsPrefs.edit();
                    editor.putInt("v", hourCount22);
                    editor.commit();

                } else if (hour == 23) {
                    hourCount23 = statsPrefs.getInt("w", 0);
                    hourCount23++;

                    hourBar23.requestLayout();
                    hourBar23.getLayoutParams().width = hourCount23;

                    editor = statsPrefs.edit();
                    editor.putInt("w", hourCount23);
                    editor.commit();

                } else if (hour == 0) {
                    // Midnight to 1 o'clock uses key "x" and hourBar0, the last of the 24 keys.
                    hourCount0 = statsPrefs.getInt("x", 0);
                    hourCount0++;

                    hourBar0.requestLayout();
                    hourBar0.getLayoutParams().width = hourCount0;

                    editor = statsPrefs.edit();
                    editor.putInt("x", hourCount0);
                    editor.commit();

                }

                // Records this count so the next event's check compares against it.
                lastSavedSteps = stepCount;

            }

        currentSteps = stepCount;
        todayText.setText(String.valueOf(currentSteps));
        // Calories are steps divided by 25 with integer division: 2000 steps give 80, and fewer
        // than 25 steps give 0.
        burntCalories = currentSteps / 25;
        calorieText.setText(burntLabel + String.valueOf(burntCalories));

        // kilometers rounded to two digits after the decimal point
        kilometers = currentSteps * 1000;
        kilometers = kilometers / 1250000;
        kilometers = kilometers * 100;
        kilometers = Math.round(kilometers);
        kilometers = kilometers / 100;

        kmText.setText(kmLabel + String.valueOf(kilometers));

        // Same 3000-step scale and 100 cap as the other bars.
        currentPercent = currentSteps * 100;
        currentPercent = currentPercent / 3000;
        if(currentPercent > 99) currentPercent=100;
        todayBar.setProgress(currentPercent);

        // Stored on every event so the next event and the next onCreate continue from this total.
        editor = statsPrefs.edit();
        editor.putInt("today", currentSteps);
        editor.commit();

        sensorSteps = 0;

    } // on sensor changed end

    /** Whole days from the stored day and month to now, across month and year ends. */
    static int daysSince(int lastDay, int lastMon, Calendar now) {
        // The clone keeps the current time of day, so only the date parts differ and the
        // difference is whole days apart from daylight-saving shifts. Calendar months are 0-based,
        // matching what onCreate stores in "lastmonth".
        Calendar last = (Calendar) now.clone();
        last.set(Calendar.MONTH, lastMon);
        last.set(Calendar.DAY_OF_MONTH, lastDay);
        // A stored date later in the year than now must be from last year: a stored 30 December
        // with now 1 January moves back a year and gives 2.
        if(last.after(now)) last.add(Calendar.YEAR, -1);
        // Rounding absorbs a 23- or 25-hour day: 47 hours is 1.96 days, which rounds to 2.
        return (int) Math.round((now.getTimeInMillis() - last.getTimeInMillis()) / 86400000.0);
    }

    /**
     * Moves the stored counts back by the whole days from the given date to now, clears today and
     * its hour keys "a".."x", and stores now as the new date. Every step screen rolls over with it
     * when the date changes while it counts.
     */
    static void shiftStoredDays(SharedPreferences prefs, int lastDay, int lastMon, Calendar now) {
        // The day count decides how the totals move: 1 shifts each back one slot, 2 moves old
        // today to daybefore, and 0 or more than 2 leaves both daybefore and yesterday at 0.
        int days = daysSince(lastDay, lastMon, now);
        int oldToday = prefs.getInt("today", 0);
        int oldYesterday = prefs.getInt("yesterday", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lastdate", now.get(Calendar.DAY_OF_MONTH));
        editor.putInt("lastmonth", now.get(Calendar.MONTH));
        // Old values are read before the edit, so daybefore can take yesterday's old value even
        // though yesterday is rewritten in the same commit.
        editor.putInt("daybefore", days == 1 ? oldYesterday : days == 2 ? oldToday : 0);
        editor.putInt("yesterday", days == 1 ? oldToday : 0);
        editor.putInt("today", 0);
        // The loop covers the 24 letters from a to x and writes them in the same single commit as
        // the totals.
        for (char key = 'a'; key <= 'x'; key++) editor.putInt(String.valueOf(key), 0);
        editor.commit();
    }

    /**
     * Passes the date this screen last counted on, then moves the reference fields to now so later
     * events on the same day do not roll over again.
     */
    private void rollOverDay(Calendar now) {
        shiftStoredDays(statsPrefs, dayOfMonth, month, now);
        dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        month = now.get(Calendar.MONTH);
        dayBeforeSteps = statsPrefs.getInt("daybefore", 0);
        yesterdaySteps = statsPrefs.getInt("yesterday", 0);
        // Reset so the next update is not skipped by the lastSavedSteps check.
        lastSavedSteps = 0;
        dayBeforeText.setText(String.valueOf(dayBeforeSteps));
        // Math.min gives the same 100 cap as the > 99 checks elsewhere.
        dayBeforeBar.setProgress(Math.min(dayBeforeSteps * 100 / 3000, 100));
        yesterdayText.setText(String.valueOf(yesterdaySteps));
        yesterdayBar.setProgress(Math.min(yesterdaySteps * 100 / 3000, 100));
        // All 24 hour bars go to zero width to match the cleared keys; today's text and bar are
        // refreshed by onSensorChanged right after this returns.
        for (ImageView bar : new ImageView[] {hourBar0, hourBar1, hourBar2, hourBar3, hourBar4,
                hourBar5, hourBar6, hourBar7, hourBar8, hourBar9, hourBar10, hourBar11, hourBar12,
                hourBar13, hourBar14, hourBar15, hourBar16, hourBar17, hourBar18, hourBar19,
                hourBar20, hourBar21, hourBar22, hourBar23}) {
            bar.getLayoutParams().width = 0;
            bar.requestLayout();
        }
    }

    private void initFBInterstitial(Context context) { // creating interstitial function

        // The placement id comes from the fb_inter string resource. The listener reloads after
        // each dismissal so another ad can be ready.
        interstitialAd = new InterstitialAd(this,
                context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFBInterstitial(); // loading an interstitial right after showing one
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

    private void loadFBInterstitial() { // loading interstitial function
        // The null check covers calls made before initFBInterstitial has run.
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public void showFBInterstitial() { // showing interstitial function
        // Shows only once an ad has finished loading; otherwise the change button carries on
        // without one.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

}
