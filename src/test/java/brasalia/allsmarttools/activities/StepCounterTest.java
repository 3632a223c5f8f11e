/*
 * Checks the step counter screens in four variants: bars and graph for a step detector (calorie,
 * caloriegraphaccel), and bars and graph for an accelerometer alone (calorieaccel, caloriegraph).
 * Day state lives in the "ateumax" preferences. saved() writes the last saved day and month along
 * with today's and yesterday's counts. Each screen shifts those counts when it finds a new date,
 * both when it opens and on a sensor event after the date changes. Steps come from Readings.send
 * on sensors added with Readings.add. The "caloshare" value in "buttons" records which view the
 * change button picked, and change() follows it through the router screens icalograph and
 * icalopro.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Readings.send;
import static brasalia.allsmarttools.activities.Readings.add;
import static brasalia.allsmarttools.activities.ToolScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class StepCounterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences days = app.getSharedPreferences("ateumax", Context.MODE_PRIVATE);
    private final SharedPreferences buttons = app.getSharedPreferences("buttons", Context.MODE_PRIVATE);

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
        app.getSharedPreferences("metal", Context.MODE_PRIVATE).edit().putInt("caloriehelp", 1).commit();
    }

    /** Stores the counts as last saved {@code daysAgo} days ago. */
    private void saved(int daysAgo, int today, int yesterday) {
        Calendar date = Calendar.getInstance();
        // Only the day of month and the month are stored, not the year.
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        days.edit().putInt("lastdate", date.get(Calendar.DAY_OF_MONTH)).putInt("lastmonth", date.get(Calendar.MONTH))
                .putInt("today", today).putInt("yesterday", yesterday).commit();
    }

    private static int progress(Activity screen, int bar) {
        return ((ProgressBar) screen.findViewById(bar)).getProgress();
    }

    @Test
    public void stepDetectorCountsStepsAndNotifiesTheGoal() {
        Sensor detector = add(Sensor.TYPE_STEP_DETECTOR);
        saved(0, 1998, 0);
        ActivityController<calorie> screen = Readings.open(R.id.calories, calorie.class);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hour keys run from "a" for 01:00 up to "w" for 23:00, with "x" for midnight; at 13:00
        // the key is 'a' + 12 = "m". Each key names both a bar view id and the preference that
        // holds that hour's count.
        String hourKey = hour == 0 ? "x" : String.valueOf((char) ('a' + hour - 1));
        ImageView hourBar = screen.get().findViewById(app.getResources().getIdentifier(hourKey, "id", app.getPackageName()));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("1998", text(screen.get(), R.id.todyv));
        send(detector, 1);
        // One step takes the count to 1999, so no notification with id 0 exists yet.
        assertNull(shadowOf(notifications).getNotification(0));
        send(detector, 1);
        assertEquals("2000", text(screen.get(), R.id.todyv));
        // At 2000 steps the texts give 80 calories and 1.6 km, that is 0.04 calories and 0.8 m per
        // step.
        assertEquals(app.getString(R.string.cburnt) + "80", text(screen.get(), R.id.calovalue));
        assertEquals(app.getString(R.string.kmisto) + "1.6", text(screen.get(), R.id.km));
        // The progress values asserted here and in the next test all fit a truncated percentage of
        // 3000: 2000 → 66, 1234 → 41 and 567 → 18.
        assertEquals(66, progress(screen.get(), R.id.probart));
        // Both steps fell in the current hour, so that hour's bar width and its stored count are
        // both 2.
        assertEquals(2, hourBar.getLayoutParams().width);
        assertEquals(2, days.getInt(hourKey, 0));
        Notification goal = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.tworeached), goal.extras.getString(Notification.EXTRA_TEXT));
        screen.pause().stop().destroy();
    }

    @Test
    public void aNewDayMovesTodayToYesterdayAndClearsTheHours() {
        add(Sensor.TYPE_STEP_DETECTOR);
        // An hour count of 50 is stored under "a" so the test can see the new day clear it.
        days.edit().putInt("daybefore", 1).putInt("a", 50).commit();
        saved(1, 1234, 567);
        ActivityController<calorie> screen = Readings.open(R.id.calories, calorie.class);
        assertEquals("567", text(screen.get(), R.id.dbyv));
        // Saved one day ago: the old yesterday moves to the day before, the old today moves to
        // yesterday, and today starts at 0.
        assertEquals("1234", text(screen.get(), R.id.yestv));
        assertEquals("0", text(screen.get(), R.id.todyv));
        assertEquals(18, progress(screen.get(), R.id.probary));
        assertEquals(41, progress(screen.get(), R.id.probardy));
        assertEquals(0, screen.get().findViewById(R.id.a).getLayoutParams().width);
        // The shift is also written back: today is stored as 0 and lastdate becomes the current
        // day.
        assertEquals(0, days.getInt("today", -1));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), days.getInt("lastdate", 0));
        screen.pause().stop().destroy();
    }

    @Test
    public void twoDaysLaterTheOldTodayIsTheDayBeforeAndYesterdayIsEmpty() {
        add(Sensor.TYPE_STEP_DETECTOR);
        // Saved two days ago: the old today becomes the day before and yesterday is left empty.
        saved(2, 1234, 567);
        ActivityController<calorie> screen = Readings.open(R.id.calories, calorie.class);
        assertEquals("1234", text(screen.get(), R.id.dbyv));
        assertEquals("0", text(screen.get(), R.id.yestv));
        assertEquals("0", text(screen.get(), R.id.todyv));
        assertEquals(0, days.getInt("today", -1));
        screen.pause().stop().destroy();
    }

    @Test
    public void aDateChangeWhileCountingStartsANewDay() {
        Sensor detector = add(Sensor.TYPE_STEP_DETECTOR);
        saved(0, 1234, 567);
        ActivityController<calorie> screen = Readings.open(R.id.calories, calorie.class);
        Calendar opened = Calendar.getInstance();
        opened.add(Calendar.DAY_OF_MONTH, -1);
        // These fields hold the date the screen opened with. Setting them to yesterday makes the
        // next step look as if it arrives after midnight.
        ReflectionHelpers.setField(screen.get(), "dayOfMonth", opened.get(Calendar.DAY_OF_MONTH));
        ReflectionHelpers.setField(screen.get(), "month", opened.get(Calendar.MONTH));
        send(detector, 1);
        assertEquals("567", text(screen.get(), R.id.dbyv));
        assertEquals("1234", text(screen.get(), R.id.yestv));
        // The step is counted on the new day, after the shift.
        assertEquals("1", text(screen.get(), R.id.todyv));
        screen.pause().stop().destroy();

        buttons.edit().putInt("caloshare", 1).commit();
        ActivityController<caloriegraphaccel> graph = Readings.open(R.id.calories, caloriegraphaccel.class);
        // The graph screen then sees the same date change. The 1 counted above moves to yesterday
        // and 1234 to the day before, and the new step leaves today stored as 1.
        ReflectionHelpers.setField(graph.get(), "currentDay", opened.get(Calendar.DAY_OF_MONTH));
        ReflectionHelpers.setField(graph.get(), "currentMonth", opened.get(Calendar.MONTH));
        send(detector, 1);
        assertEquals("1234", text(graph.get(), R.id.dbyv));
        assertEquals("1", text(graph.get(), R.id.yestv));
        assertEquals(1, days.getInt("today", -1));
        graph.pause().stop().destroy();
    }

    @Test
    public void accelerometerCountsWalkingButNotShaking() {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        ActivityController<calorieaccel> screen = Readings.open(R.id.calories, calorieaccel.class);
        calorieaccel counter = screen.get();
        for (int tick = 0; tick < 10; tick++) {
            counter.tick();
        }
        for (int reading = 0; reading < 60; reading++) {
            // Walking: y swings 3 m/s² around gravity with a period of 2.5 readings, with two
            // ticks per reading.
            send(accelerometer, 0.5f, 9.8f + 3 * (float) Math.sin(reading * 0.8 * Math.PI), 1);
            counter.tick();
            counter.tick();
        }
        String walked = text(counter, R.id.todyv);
        assertNotEquals("0", walked);
        // The shown count is also the count the screen stored for today.
        assertEquals(walked, String.valueOf(days.getInt("today", 0)));
        for (int reading = 0; reading < 30; reading++) {
            // Shaking: y jumps between 0 and 30 on alternate readings, and the count must not
            // change.
            send(accelerometer, 0, reading % 2 * 30, 0);
            counter.tick();
            counter.tick();
        }
        assertEquals(walked, text(counter, R.id.todyv));
        screen.pause().stop().destroy();
    }

    @Test
    public void graphPeakRisesWithTodaysSteps() {
        Sensor detector = add(Sensor.TYPE_STEP_DETECTOR);
        buttons.edit().putInt("caloshare", 1).commit();
        saved(0, 0, 0);
        ActivityController<caloriegraphaccel> screen = Readings.open(R.id.calories, caloriegraphaccel.class);
        ImageView chart = screen.get().findViewById(R.id.white);
        for (int step = 0; step < 150; step++) {
            send(detector, 1);
        }
        assertEquals("150", text(screen.get(), R.id.todyv));
        Bitmap peaks = ((BitmapDrawable) chart.getDrawable()).getBitmap();
        // The apex is sampled at width / 1.2 + 30 across, measured up from a baseline at height /
        // 1.34. For 150 steps the curve is red 50 px above the baseline and nothing is drawn 100
        // px above it.
        float apexX = peaks.getWidth() / 1.2f + 30, baseline = peaks.getHeight() / 1.34f;
        assertEquals(Color.RED, peaks.getPixel(Math.round(apexX), Math.round(baseline - 50)));
        assertEquals(0, peaks.getPixel(Math.round(apexX), Math.round(baseline - 100)));
        screen.pause().stop().destroy();
    }

    /** Presses the change button and lets the router it opens pick the screen; returns that screen's intent. */
    private Intent change(ActivityController<? extends Activity> from, int stored, Class<? extends Activity> router) {
        from.get().findViewById(R.id.change).performClick();
        // The button stores the chosen view, then starts the router and finishes its own screen.
        assertEquals(stored, buttons.getInt("caloshare", -1));
        Intent routed = shadowOf(from.get()).getNextStartedActivity();
        assertTrue(from.get().isFinishing());
        from.pause().stop().destroy();
        assertEquals(router.getName(), routed.getComponent().getClassName());
        ActivityController<? extends Activity> picker = Robolectric.buildActivity(router, routed).setup();
        // The router picks its screen in launchNextScreen, called here by reflection three times
        // before the intent it started is read.
        for (int tick = 0; tick < 3; tick++) {
            ReflectionHelpers.callInstanceMethod(picker.get(), "launchNextScreen");
        }
        Intent next = shadowOf(picker.get()).getNextStartedActivity();
        picker.destroy();
        return next;
    }

    private void switchesViews(Class<? extends Activity> bars, Class<? extends Activity> graph) {
        // From bars the button stores 1 and goes through icalograph to the graph. From the graph
        // it stores 0 and goes through icalopro back to bars.
        Intent toGraph = change(Readings.open(R.id.calories, bars), 1, icalograph.class);
        assertEquals(graph.getName(), toGraph.getComponent().getClassName());
        Intent toBars = change(Robolectric.buildActivity(graph, toGraph).setup(), 0, icalopro.class);
        assertEquals(bars.getName(), toBars.getComponent().getClassName());
    }

    @Test
    public void withAStepDetectorTheChangeButtonsSwitchBetweenItsBarsAndGraph() {
        add(Sensor.TYPE_STEP_DETECTOR);
        switchesViews(calorie.class, caloriegraphaccel.class);
    }

    @Test
    public void withOnlyAnAccelerometerTheChangeButtonsSwitchBetweenItsBarsAndGraph() {
        add(Sensor.TYPE_ACCELEROMETER);
        switchesViews(calorieaccel.class, caloriegraph.class);
    }
}
