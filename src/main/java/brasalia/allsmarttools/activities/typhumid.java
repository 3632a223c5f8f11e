/*
 * Shows the device's relative humidity as a two-decimal number, a running maximum, and a column of
 * 17 bar images that fill in 5-unit bands. On each resume a background thread posts a tick every
 * 200 ms to a Handler created on the main thread, and each tick calls updateAnimation. That method
 * runs a startup sweep that fills the bars up and back down in steps of 7, then sets animEnd to
 * 112 and interrupts the thread. onSensorChanged uses animEnd as its gate: until the sweep ends it
 * shows the loading label, and after that it updates the value, the maximum and the bars.
 * sensorManager is only assigned in onResume, so onPause and onDestroy rely on onResume having run
 * first.
 */
package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brasalia.allsmarttools.R;

/**
 * Activity that is also its own SensorEventListener, so the instance that owns the bar views also
 * receives the humidity events. Two paths write to the same 17 views: handler ticks during the
 * sweep, and sensor events after it. The animEnd flag keeps the two apart.
 */
public class typhumid extends AppCompatActivity implements SensorEventListener {

    /**
     * Bar images bound in order to the layout ids in onCreate. Every branch in both ladders shows
     * a run from bar1 up to some barN and hides the rest, so the lit bars never have a gap.
     */
    private ImageView bar1, bar2, bar3, bar4, bar5, bar6, bar7, bar8, bar9, bar10;
    /**
     * bar17 is the last to appear. It is shown only for a reading of 80 or more, or a sweep level
     * of 112 or more.
     */
    private ImageView bar11, bar12, bar13, bar14, bar15, bar16, bar17;
    /**
     * currentValueView shows the latest rounded reading and maxValueView the highest one. Both
     * show loadingLabel for any event that arrives before the sweep ends.
     */
    private TextView currentValueView, maxValueView;
    /**
     * Created in onResume only while null and never set back to null, even after updateAnimation
     * interrupts it. Later resumes therefore never start a second timer or restart the sweep.
     */
    private Thread animThread;
    /**
     * Text read once in onCreate and written into both text views for each sensor event that
     * arrives during the sweep.
     */
    private String loadingLabel;
    /**
     * currentValue holds the last reading rounded to two decimals. maxValue starts at 0, only ever
     * rises, and is not reset on pause or resume, so it covers every reading since the sweep ended
     * for this activity instance.
     */
    private float maxValue, currentValue;
    /**
     * Assigned in onResume rather than onCreate, so it stays null until the first resume.
     */
    private SensorManager sensorManager;
    /**
     * Sweep state. animValue is the level that moves by 7 each tick. animTarget is the turning
     * point: 121 while rising, then -14 once falling. animPhase is 0 before the first tick, 1
     * while the sweep draws bars, and 2 on the tick that ends it.
     */
    private double animValue = 0, animTarget = 121, animPhase = 0;
    /**
     * animLevel is the value the sweep's bar ladder reads; it is copied from animValue each tick.
     * animEnd changes from 1 to 112 when the sweep ends and is the flag onSensorChanged tests.
     * animDone is set to 1 at the same moment.
     */
    private double animLevel = 0, animDone = 0, animEnd = 1;

    /**
     * Builds the screen and binds the views only. The sensor and the timer are started in
     * onResume, which follows.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar can return null when the theme has no action bar, so the up arrow is
        // enabled only when one exists. onOptionsItemSelected handles the tap.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // NOSENSOR stops turning the device from changing orientation. A rotation would otherwise
        // recreate the activity, which would restart the sweep and drop maxValue.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_typhumid);
        // Resolved once here so onSensorChanged can reuse the string on every event during the
        // sweep.
        loadingLabel = getString(R.string.load);
        // If an id were missing from activity_typhumid, findViewById would return null and the
        // first setText or setVisibility on that field would throw.
        currentValueView = (TextView) findViewById(R.id.tempinc);
        maxValueView = (TextView) findViewById(R.id.max);
        // The order of these bindings fixes the fill order. Whichever image is bound to bar1
        // lights first and the one bound to bar17 lights last, so swapping ids changes how the
        // column grows.
        bar1 = (ImageView) findViewById(R.id.la);
        bar2 = (ImageView) findViewById(R.id.lb);
        bar3 = (ImageView) findViewById(R.id.lc);
        bar4 = (ImageView) findViewById(R.id.ld);
        bar5 = (ImageView) findViewById(R.id.le);
        bar6 = (ImageView) findViewById(R.id.lf);
        bar7 = (ImageView) findViewById(R.id.lg);
        bar8 = (ImageView) findViewById(R.id.lh);
        bar9 = (ImageView) findViewById(R.id.li);
        bar10 = (ImageView) findViewById(R.id.lm);
        bar11 = (ImageView) findViewById(R.id.ln);
        bar12 = (ImageView) findViewById(R.id.lo);
        bar13 = (ImageView) findViewById(R.id.lp);
        bar14 = (ImageView) findViewById(R.id.lq);
        bar15 = (ImageView) findViewById(R.id.lr);
        bar16 = (ImageView) findViewById(R.id.ls);
        bar17 = (ImageView) findViewById(R.id.lt);
    }

    /**
     * Removes the listener once more at teardown, using the sensorManager reference set in
     * onResume. The timer thread is not touched here.
     */
    protected void onDestroy() {
        sensorManager.unregisterListener(this);
        // finish() is called from inside onDestroy, before super.onDestroy runs.
        finish();
        super.onDestroy();
    }

    /**
     * The action bar's up arrow arrives with the framework id android.R.id.home and is turned into
     * a back press.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // The super result is returned for every item, including home after onBackPressed has run.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Stops sensor delivery while the screen is not in the foreground. Only the listener is
     * released; the timer thread and the sweep state are left as they are.
     */
    protected void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Runs on the first start and on every return to the foreground. The thread block below runs
     * only when animThread is still null, which in practice means the first time.
     */
    protected void onResume() {
        // Looked up here, before the thread is created and the listener registered, because
        // onPause and onDestroy use this same reference to unregister.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (animThread == null) {
            // Anonymous Thread subclass. It never touches views itself; it only schedules
            // uiUpdater on the main thread.
            animThread = new Thread(){
                public void run() {
                    // The loop ends once the interrupt flag is set. updateAnimation sets it
                    // through animThread.interrupt() on the sweep's last tick.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // One tick every 200 ms. The sweep takes 37 ticks: 18 rising from 0 to
                            // 126, 18 falling back to 0, and one last tick to -7. Readings
                            // therefore appear roughly 7.4 s after the first resume.
                            Thread.sleep(200);
                            // Views may only be changed on the main thread, so the tick is posted
                            // to handler, which was created there, instead of calling
                            // updateAnimation from this background thread.
                            handler.post(uiUpdater);
                        } catch (InterruptedException e) {
                            // Thread.sleep clears the interrupt flag when it throws
                            // InterruptedException, so the flag is set again here. Without this
                            // the while condition would stay true and ticks would keep being
                            // posted after the sweep.
                            Thread.currentThread().interrupt();
                        } catch(Exception e) {
                        }
                    }
                }
            };
            // Started before the listener is registered. The first tick reaches the main thread
            // about 200 ms later, and events arriving before then show the loading label.
            animThread.start();
        }
        // The rate argument 3 is the value of SensorManager.SENSOR_DELAY_NORMAL. For
        // TYPE_RELATIVE_HUMIDITY, Android reports values[0] in percent, which is the scale the 0
        // to 80 bands in onSensorChanged are built on.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY), 3);
        super.onResume();
    }

    /**
     * Accuracy changes are ignored; each reading is used as delivered.
     */
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Called for each humidity event. The reading is always rounded and stored, but the text, the
     * maximum and the bars change only after the sweep has set animEnd to 112.
     */
    public void onSensorChanged(SensorEvent sensorEvent) {
        currentValue = sensorEvent.values[0];
        // Two-decimal rounding. For example, 45.678 is scaled to 4567.8, Math.round gives 4568,
        // and dividing by 100 gives 45.68.
        currentValue *= 100;
        // Math.round on a float returns an int with halves rounded up, so 4567.5 becomes 4568.
        // Assigning it back widens it to float.
        currentValue = Math.round(currentValue);
        // The quotient is a float that may not be exactly 45.68, but String.valueOf prints the
        // shortest decimal form that identifies it, so the view shows "45.68".
        currentValue /= 100;
        // Readings are only shown once the startup sweep has finished
        if (animEnd == 112) {
            // Reached only after the sweep has ended, so this text replaces the loading label from
            // the first post-sweep event on.
            currentValueView.setText(String.valueOf(currentValue));
            // maxValue starts at 0, so the first positive reading after the sweep becomes the
            // maximum. Readings of 0 or below leave it at 0, and readings taken during the sweep
            // never reach this comparison.
            if (maxValue < currentValue) {
                maxValue = currentValue;
            }
            // The maximum is shown with four trailing spaces after the number.
            maxValueView.setText(String.valueOf(maxValue) + "    ");
            // Sensor ladder. Each band is 5 wide and lights one more bar than the band below, so
            // bars shown = floor(value / 5) + 1, capped at 17. For example, 47.3 fails every test
            // up to 45 and stops at < 50, lighting bar1 to bar10. Every branch sets all 17 views,
            // so bars left by the sweep or by a higher earlier reading are cleared.
            if (currentValue < 5) {
                // Values below 5, including 0 and negatives, still light bar1, so at least one bar
                // is always visible.
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.INVISIBLE);
                bar3.setVisibility(View.INVISIBLE);
                bar4.setVisibility(View.INVISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 10) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.INVISIBLE);
                bar4.setVisibility(View.INVISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 15) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.INVISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 20) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 25) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 30) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 35) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 40) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 45) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 50) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 55) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 60) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 65) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 70) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 75) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.VISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (currentValue < 80) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.VISIBLE);
                bar16.setVisibility(View.VISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.VISIBLE);
                bar16.setVisibility(View.VISIBLE);
                bar17.setVisibility(View.VISIBLE);
            }
        } else {
            // During the sweep the reading is kept in currentValue but neither text view nor any
            // bar reflects it. This leaves the bar views to updateAnimation alone.
            currentValueView.setText(loadingLabel);
            maxValueView.setText(loadingLabel);
        }
    }

    // Startup sweep: fills the bars up and back down, then stops the timer thread
    public void updateAnimation() {
        // Rising leg. animValue climbs by 7 while below animTarget: 7, 14, …, 119. Because 119 is
        // still below 121, one more step reaches 126, which is at least 112, so all 17 bars show
        // at the top.
        if (animValue < animTarget) {
            // Phase 1 lets the bar ladder below redraw on this tick.
            animPhase = 1;
            animValue += 7;
            // The ladder reads animLevel, not animValue, so the end branch can set its own level
            // without changing where animValue stands.
            animLevel = animValue;
        } else {
            // Falling leg. It is first entered when animValue is 126 and steps down 119, 112, …,
            // 0, one step per tick.
            animValue -= 7;
            animLevel = animValue;
            // Once falling, animTarget is dropped to -14. That is below the end point of -7, so
            // the rising branch is not taken again before the sweep ends.
            animTarget = -14;
            // Phase stays 1 on each falling tick so the ladder keeps redrawing as the column
            // empties.
            animPhase = 1;
            // The first value below -6 is -7. It is reached on the tick after animValue hits 0,
            // and that tick switches to phase 2, so the column keeps the single bar drawn at level
            // 0.
            if (animValue < -6) {
                animPhase = 2;
                animLevel = 2;
                // 112 is the value onSensorChanged waits for. Setting it here hands the text and
                // the bars over to sensor readings from the next event on.
                animEnd = 112;
            }
        }
        // Sweep ladder. It uses bands of 7 rather than the sensor's 5, so bars shown =
        // floor(animLevel / 7) + 1, capped at 17 from 112 up. For example, level 49 fails < 49 and
        // stops at < 56, lighting bar1 to bar8. Skipped on the final tick, when the phase is 2.
        if (animPhase == 1) {
            // Level 0 on the last falling tick lands here, leaving only bar1 lit when the sensor
            // display takes over.
            if (animLevel < 7) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.INVISIBLE);
                bar3.setVisibility(View.INVISIBLE);
                bar4.setVisibility(View.INVISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 14) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.INVISIBLE);
                bar4.setVisibility(View.INVISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 21) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.INVISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 28) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.INVISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 35) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.INVISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 42) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.INVISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 49) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.INVISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 56) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.INVISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 63) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.INVISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 70) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.INVISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 77) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.INVISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 84) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.INVISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 91) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.INVISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 98) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.INVISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 105) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.VISIBLE);
                bar16.setVisibility(View.INVISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 112) {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.VISIBLE);
                bar16.setVisibility(View.VISIBLE);
                bar17.setVisibility(View.INVISIBLE);
            } else {
                bar1.setVisibility(View.VISIBLE);
                bar2.setVisibility(View.VISIBLE);
                bar3.setVisibility(View.VISIBLE);
                bar4.setVisibility(View.VISIBLE);
                bar5.setVisibility(View.VISIBLE);
                bar6.setVisibility(View.VISIBLE);
                bar7.setVisibility(View.VISIBLE);
                bar8.setVisibility(View.VISIBLE);
                bar9.setVisibility(View.VISIBLE);
                bar10.setVisibility(View.VISIBLE);
                bar11.setVisibility(View.VISIBLE);
                bar12.setVisibility(View.VISIBLE);
                bar13.setVisibility(View.VISIBLE);
                bar14.setVisibility(View.VISIBLE);
                bar15.setVisibility(View.VISIBLE);
                bar16.setVisibility(View.VISIBLE);
                bar17.setVisibility(View.VISIBLE);
            }
        }
        // True from the final sweep tick onward. Interrupting makes the timer's while condition
        // fail, so it stops posting. animThread keeps its reference, so onResume will not create a
        // new one.
        if (animEnd == 112) {
            animDone = 1;
            animThread.interrupt();
        }
    }

    /**
     * Posted by the timer thread once per tick. Since handler runs it on the main thread,
     * updateAnimation can change views directly.
     */
    private Runnable uiUpdater = new Runnable() {
        public void run() {
            updateAnimation();
        }
    };


    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it. This
     * field initializer runs while the activity is being constructed on the main thread, so
     * everything posted here runs there.
     */
    private Handler handler = new Handler();
}
