/*
 * An Android screen that reads the device's pressure sensor and shows the value in one of three
 * units, chosen by dragging a dial. Alongside the value it shows a maximum that restarts when the
 * dial moves, and a stored all-time maximum for each unit. On resume a background thread posts a
 * step to a main-thread handler every 200 ms, and each step of animateLevel moves a 17-segment
 * level bar up and then back down. When the sweep ends, animateLevel sets phase to 112 and
 * interrupts that thread. Until then onSensorChanged still converts readings and saves new maxima,
 * but the current and max text views only show a loading text. The touch listener writes heading
 * and every sensor event reads it, so the last dial angle picks the unit of each later reading,
 * and after the sweep each event also redraws the level bar from the raw pressure.
 */
package brasalia.allsmarttools.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import brasalia.allsmarttools.R;

/**
 * Registers itself as the pressure listener in onResume and unregisters in onPause and onDestroy,
 * so readings arrive only between a resume and the next pause. The touch listener, the posted
 * animation steps and the sensor callback share the heading, phase and segment fields, and the
 * segment views are only changed from code posted through handler or from the activity's own
 * callbacks.
 */
public class typressure extends AppCompatActivity implements SensorEventListener {

    //Declare the variables
    private SensorManager sensorManager;

    /**
     * Raw value from the last sensor event, in hectopascals as Android reports for pressure
     * sensors. The level bar bands compare against this unconverted value, so the bar does not
     * move when the unit changes.
     */
    private float pressure;
    /**
     * Last reading in the selected unit, rounded to one decimal for hPa and to two decimals for
     * the other units. It is flipped to positive before display if it came out negative, and it
     * keeps its old value when an event matches no unit sector.
     */
    private float reading;
    /**
     * Largest hPa reading ever seen, loaded from preference key presh in onCreate and written back
     * each time it is exceeded. It defaults to 0 when nothing is stored, so any positive reading
     * replaces it.
     */
    private float maxHpa;
    /**
     * Same as maxHpa for the Cm unit, stored under key presc.
     */
    private float maxCm;
    /**
     * Same as maxHpa for the KN/m^2 unit, stored under key presk.
     */
    private float maxKn;
    /**
     * Largest reading since heading last changed. It is kept only in memory, so it starts from 0
     * for each new instance of the activity, and it drives maxText rather than the stored maxima.
     */
    private float maxReading;
    /**
     * Heading seen by the previous displayed sensor event. Both fields start at 0, so the first
     * event after the sweep does not count as a change of unit.
     */
    private float previousHeading;
    /**
     * Dial angle in degrees, kept in 0 to 360 by the touch listener, with 0 pointing straight up
     * from the dial centre and growing clockwise. It starts at 0, which onSensorChanged maps to
     * hPa, so hPa is used until the dial is first dragged.
     */
    private float heading;
    /**
     * Scratch value holding the converted pressure multiplied by 10 or 100 just before it is
     * rounded to an integer.
     */
    private float scaled;

    /**
     * Rotating dial image. Its touch listener sets heading, and onResume disables it when the
     * device reports no pressure sensor.
     */
    private ImageView dial;

    /**
     * Private preference file ateumax holding the three all-time maxima as floats under keys
     * presh, presc and presk.
     */
    private SharedPreferences prefs;
    /**
     * A fresh editor is taken for each save, and commit writes it before onSensorChanged
     * continues.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Shows the current reading after the sweep, or the loading text while the sweep is still
     * running.
     */
    private TextView currentText;
    /**
     * Shows maxReading, the maximum seen since the heading last changed.
     */
    private TextView maxText;
    /**
     * Unit label for the current and max figures; it stays as the layout sets it until the first
     * sensor event with a matching heading arrives.
     */
    private TextView unitText;
    /**
     * Shows the stored all-time maximum for the selected unit with its unit suffix. onCreate fills
     * it with the hPa value, which matches the starting heading of 0.
     */
    private TextView summaryText;

    /**
     * Target angle of the latest dial rotation, in the -180 to 180 range that atan2 returns. It is
     * taken before heading is shifted into 0 to 360, so it can be negative while heading is not.
     */
    private float currentAngle;
    /**
     * End angle of the previous rotation, used as the start of the next one so the dial turns on
     * from where it was left. It starts at 0, the upright position.
     */
    private float previousAngle;
    /**
     * Centre of the dial in its own coordinates. It is recomputed on every touch from the view's
     * current width and height.
     */
    private float centerX;
    private float centerY;
    /**
     * Touch position relative to the dial view, as MotionEvent.getX and getY return it for the
     * view that owns the listener.
     */
    private float touchX;
    private float touchY;

    /**
     * The 17 segments of the level bar. Every update shows segments 1 through n and hides the
     * rest, so the bar always reads as a contiguous run starting at segment 1, and at least
     * segment 1 is visible after any update.
     */
    private ImageView levelSegment1;
    private ImageView levelSegment2;
    private ImageView levelSegment3;
    private ImageView levelSegment4;
    private ImageView levelSegment5;
    private ImageView levelSegment6;
    private ImageView levelSegment7;
    private ImageView levelSegment8;
    private ImageView levelSegment9;
    private ImageView levelSegment10;
    private ImageView levelSegment11;
    private ImageView levelSegment12;
    private ImageView levelSegment13;
    private ImageView levelSegment14;
    private ImageView levelSegment15;
    private ImageView levelSegment16;
    private ImageView levelSegment17;

    /**
     * Background thread started once per activity instance in onResume. animateLevel interrupts it
     * when the sweep ends, and onDestroy interrupts it if the sweep has not finished yet.
     */
    private Thread animThread;    //Thread object
    /**
     * Sweep position, moved by 7 per step: 7, 14 and so on up to 126 on the way up, then 119 down
     * to -7, where the sweep ends.
     */
    private double animCounter = 0;
    /**
     * Turning point of the sweep. While animCounter is below it the counter rises; once the
     * counter reaches it, it is set to -14 so that the counter keeps falling.
     */
    private double animTarget = 121;
    /**
     * 1 while the segments should be redrawn, 2 on the final step, when no segment is changed.
     */
    private double animState = 0;
    /**
     * Value used to choose how many segments show. It copies animCounter on every step except the
     * final one.
     */
    private double animLevel = 0;
    /**
     * Becomes 1 once animateLevel has stopped the thread, so onDestroy does not interrupt it a
     * second time.
     */
    private double animDone = 0;
    /**
     * 1 during the startup sweep and 112 after it; onSensorChanged shows figures and drives the
     * level bar only when it is 112.
     */
    private double phase = 1;
    /**
     * Created with no arguments while the activity is being constructed, so it is bound to that
     * thread's looper, the main thread, where views may be changed.
     */
    private Handler handler = new Handler(); //Posts the animation steps to the UI thread
    /**
     * Posted by animThread every 200 ms; each run performs exactly one sweep step on the main
     * thread.
     */
    private Runnable levelRunnable = new Runnable() { //Runs one animation step
        public void run() {
            animateLevel(); //Run the animation level method for one step
        }
    };

    /**
     * Startup animation that fills and then empties the level segments
     */
    public void animateLevel() { //Goes through the levelSegments showing them one after another
        // Rising branch: while the counter is below animTarget (121 at first) it climbs by 7,
        // giving 7, 14, ..., 119. The next step from 119 gives 126, which is no longer below 121,
        // so the following step takes the falling branch.
        if (animCounter < animTarget) {//if the animCounter is less than the animTarget then increment animCounter to show steady increase
            animState = 1;
            animCounter += 7;
            animLevel = animCounter;
        } else {
            // Falling branch: from 126 the counter drops by 7 on each step, giving 119, 112, ...,
            // 7, 0, -7.
            animCounter -= 7;
            animLevel = animCounter;
            // Lowering the target to -14 keeps the counter at or above it for the rest of the
            // fall, so no later step re-enters the rising branch and the sweep cannot turn back
            // up.
            animTarget = -14;
            animState = 1;
            // In the 7-step sequence only -7 is below -6, so the sweep ends on the step after the
            // counter reaches 0. That final step makes no segment change, so the single segment
            // drawn at counter 0 stays on screen until the first sensor event redraws the bar.
            if (animCounter < -6) { //if the animCounter is less than -6 then the startup animation is over
                // State 2 skips the whole redraw chain below.
                animState = 2;
                animLevel = 2;
                // Setting phase to 112 both releases onSensorChanged from the loading text and
                // triggers the thread interrupt at the end of this method.
                phase = 112;
            }
        }
        // Each branch below covers a band 7 wide, matching the step size, so each step adds or
        // removes exactly one segment. A level of 7 falls in the 7-to-13 band and shows 2
        // segments, a level of 63 falls in the 63-to-69 band and shows 10, and 126 shows all 17.
        if (animState == 1) { //if animState is 1 then update the visible level segments
            // Levels below 7 show a single segment; during the sweep this branch is reached only
            // once, on the way down at 0, since the rise starts at 7.
            if (animLevel < 7) { //if the animLevel is less than 7 then set 1 level as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.INVISIBLE);
                levelSegment3.setVisibility(View.INVISIBLE);
                levelSegment4.setVisibility(View.INVISIBLE);
                levelSegment5.setVisibility(View.INVISIBLE);
                levelSegment6.setVisibility(View.INVISIBLE);
                levelSegment7.setVisibility(View.INVISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 14) {//if the animLevel is less than 14 then set 2 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.INVISIBLE);
                levelSegment4.setVisibility(View.INVISIBLE);
                levelSegment5.setVisibility(View.INVISIBLE);
                levelSegment6.setVisibility(View.INVISIBLE);
                levelSegment7.setVisibility(View.INVISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (animLevel < 21) {//if the animLevel is less than 21 then set 3 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.INVISIBLE);
                levelSegment5.setVisibility(View.INVISIBLE);
                levelSegment6.setVisibility(View.INVISIBLE);
                levelSegment7.setVisibility(View.INVISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            }else if (animLevel < 28) {//if the animLevel is less than 28 then set 4 levels as visible and all others as invisible
                    levelSegment1.setVisibility(View.VISIBLE);
                    levelSegment2.setVisibility(View.VISIBLE);
                    levelSegment3.setVisibility(View.VISIBLE);
                    levelSegment4.setVisibility(View.VISIBLE);
                    levelSegment5.setVisibility(View.INVISIBLE);
                    levelSegment6.setVisibility(View.INVISIBLE);
                    levelSegment7.setVisibility(View.INVISIBLE);
                    levelSegment8.setVisibility(View.INVISIBLE);
                    levelSegment9.setVisibility(View.INVISIBLE);
                    levelSegment10.setVisibility(View.INVISIBLE);
                    levelSegment11.setVisibility(View.INVISIBLE);
                    levelSegment12.setVisibility(View.INVISIBLE);
                    levelSegment13.setVisibility(View.INVISIBLE);
                    levelSegment14.setVisibility(View.INVISIBLE);
                    levelSegment15.setVisibility(View.INVISIBLE);
                    levelSegment16.setVisibility(View.INVISIBLE);
                    levelSegment17.setVisibility(View.INVISIBLE);
                } else if (animLevel < 35) {//if the animLevel is less than 35 then set 5 levels as visible and all others as invisible
                        levelSegment1.setVisibility(View.VISIBLE);
                        levelSegment2.setVisibility(View.VISIBLE);
                        levelSegment3.setVisibility(View.VISIBLE);
                        levelSegment4.setVisibility(View.VISIBLE);
                        levelSegment5.setVisibility(View.VISIBLE);
                        levelSegment6.setVisibility(View.INVISIBLE);
                        levelSegment7.setVisibility(View.INVISIBLE);
                        levelSegment8.setVisibility(View.INVISIBLE);
                        levelSegment9.setVisibility(View.INVISIBLE);
                        levelSegment10.setVisibility(View.INVISIBLE);
                        levelSegment11.setVisibility(View.INVISIBLE);
                        levelSegment12.setVisibility(View.INVISIBLE);
                        levelSegment13.setVisibility(View.INVISIBLE);
                        levelSegment14.setVisibility(View.INVISIBLE);
                        levelSegment15.setVisibility(View.INVISIBLE);
                        levelSegment16.setVisibility(View.INVISIBLE);
                        levelSegment17.setVisibility(View.INVISIBLE);
                    } else if (animLevel < 42) {//if the animLevel is less than 42 then set 6 levels as visible and all others as invisible
                            levelSegment1.setVisibility(View.VISIBLE);
                            levelSegment2.setVisibility(View.VISIBLE);
                            levelSegment3.setVisibility(View.VISIBLE);
                            levelSegment4.setVisibility(View.VISIBLE);
                            levelSegment5.setVisibility(View.VISIBLE);
                            levelSegment6.setVisibility(View.VISIBLE);
                            levelSegment7.setVisibility(View.INVISIBLE);
                            levelSegment8.setVisibility(View.INVISIBLE);
                            levelSegment9.setVisibility(View.INVISIBLE);
                            levelSegment10.setVisibility(View.INVISIBLE);
                            levelSegment11.setVisibility(View.INVISIBLE);
                            levelSegment12.setVisibility(View.INVISIBLE);
                            levelSegment13.setVisibility(View.INVISIBLE);
                            levelSegment14.setVisibility(View.INVISIBLE);
                            levelSegment15.setVisibility(View.INVISIBLE);
                            levelSegment16.setVisibility(View.INVISIBLE);
                            levelSegment17.setVisibility(View.INVISIBLE);
                        } else if (animLevel < 49) {//if the animLevel is less than 49 then set 7 levels as visible and all others as invisible
                                levelSegment1.setVisibility(View.VISIBLE);
                                levelSegment2.setVisibility(View.VISIBLE);
                                levelSegment3.setVisibility(View.VISIBLE);
                                levelSegment4.setVisibility(View.VISIBLE);
                                levelSegment5.setVisibility(View.VISIBLE);
                                levelSegment6.setVisibility(View.VISIBLE);
                                levelSegment7.setVisibility(View.VISIBLE);
                                levelSegment8.setVisibility(View.INVISIBLE);
                                levelSegment9.setVisibility(View.INVISIBLE);
                                levelSegment10.setVisibility(View.INVISIBLE);
                                levelSegment11.setVisibility(View.INVISIBLE);
                                levelSegment12.setVisibility(View.INVISIBLE);
                                levelSegment13.setVisibility(View.INVISIBLE);
                                levelSegment14.setVisibility(View.INVISIBLE);
                                levelSegment15.setVisibility(View.INVISIBLE);
                                levelSegment16.setVisibility(View.INVISIBLE);
                                levelSegment17.setVisibility(View.INVISIBLE);
                            } else if (animLevel < 56) {//if the animLevel is less than 56 then set 8 levels as visible and all others as invisible
                                    // Levels 49 to 55 show 8 segments; the sweep reaches this band
                                    // once on the way up and once on the way down, at 49 both
                                    // times.
                                    levelSegment1.setVisibility(View.VISIBLE);
                                    levelSegment2.setVisibility(View.VISIBLE);
                                    levelSegment3.setVisibility(View.VISIBLE);
                                    levelSegment4.setVisibility(View.VISIBLE);
                                    levelSegment5.setVisibility(View.VISIBLE);
                                    levelSegment6.setVisibility(View.VISIBLE);
                                    levelSegment7.setVisibility(View.VISIBLE);
                                    levelSegment8.setVisibility(View.VISIBLE);
                                    levelSegment9.setVisibility(View.INVISIBLE);
                                    levelSegment10.setVisibility(View.INVISIBLE);
                                    levelSegment11.setVisibility(View.INVISIBLE);
                                    levelSegment12.setVisibility(View.INVISIBLE);
                                    levelSegment13.setVisibility(View.INVISIBLE);
                                    levelSegment14.setVisibility(View.INVISIBLE);
                                    levelSegment15.setVisibility(View.INVISIBLE);
                                    levelSegment16.setVisibility(View.INVISIBLE);
                                    levelSegment17.setVisibility(View.INVISIBLE);
                                } else if (animLevel < 63) {//if the animLevel is less than 63 then set 9 levels as visible and all others as invisible
                                        levelSegment1.setVisibility(View.VISIBLE);
                                        levelSegment2.setVisibility(View.VISIBLE);
                                        levelSegment3.setVisibility(View.VISIBLE);
                                        levelSegment4.setVisibility(View.VISIBLE);
                                        levelSegment5.setVisibility(View.VISIBLE);
                                        levelSegment6.setVisibility(View.VISIBLE);
                                        levelSegment7.setVisibility(View.VISIBLE);
                                        levelSegment8.setVisibility(View.VISIBLE);
                                        levelSegment9.setVisibility(View.VISIBLE);
                                        levelSegment10.setVisibility(View.INVISIBLE);
                                        levelSegment11.setVisibility(View.INVISIBLE);
                                        levelSegment12.setVisibility(View.INVISIBLE);
                                        levelSegment13.setVisibility(View.INVISIBLE);
                                        levelSegment14.setVisibility(View.INVISIBLE);
                                        levelSegment15.setVisibility(View.INVISIBLE);
                                        levelSegment16.setVisibility(View.INVISIBLE);
                                        levelSegment17.setVisibility(View.INVISIBLE);
                                    } else if (animLevel < 70) {//if the animLevel is less than 70 then set 10 levels as visible and all others as invisible
                                            levelSegment1.setVisibility(View.VISIBLE);
                                            levelSegment2.setVisibility(View.VISIBLE);
                                            levelSegment3.setVisibility(View.VISIBLE);
                                            levelSegment4.setVisibility(View.VISIBLE);
                                            levelSegment5.setVisibility(View.VISIBLE);
                                            levelSegment6.setVisibility(View.VISIBLE);
                                            levelSegment7.setVisibility(View.VISIBLE);
                                            levelSegment8.setVisibility(View.VISIBLE);
                                            levelSegment9.setVisibility(View.VISIBLE);
                                            levelSegment10.setVisibility(View.VISIBLE);
                                            levelSegment11.setVisibility(View.INVISIBLE);
                                            levelSegment12.setVisibility(View.INVISIBLE);
                                            levelSegment13.setVisibility(View.INVISIBLE);
                                            levelSegment14.setVisibility(View.INVISIBLE);
                                            levelSegment15.setVisibility(View.INVISIBLE);
                                            levelSegment16.setVisibility(View.INVISIBLE);
                                            levelSegment17.setVisibility(View.INVISIBLE);
                                        } else if (animLevel < 77) {//if the animLevel is less than 77 then set 11 levels as visible and all others as invisible
                                                levelSegment1.setVisibility(View.VISIBLE);
                                                levelSegment2.setVisibility(View.VISIBLE);
                                                levelSegment3.setVisibility(View.VISIBLE);
                                                levelSegment4.setVisibility(View.VISIBLE);
                                                levelSegment5.setVisibility(View.VISIBLE);
                                                levelSegment6.setVisibility(View.VISIBLE);
                                                levelSegment7.setVisibility(View.VISIBLE);
                                                levelSegment8.setVisibility(View.VISIBLE);
                                                levelSegment9.setVisibility(View.VISIBLE);
                                                levelSegment10.setVisibility(View.VISIBLE);
                                                levelSegment11.setVisibility(View.VISIBLE);
                                                levelSegment12.setVisibility(View.INVISIBLE);
                                                levelSegment13.setVisibility(View.INVISIBLE);
                                                levelSegment14.setVisibility(View.INVISIBLE);
                                                levelSegment15.setVisibility(View.INVISIBLE);
                                                levelSegment16.setVisibility(View.INVISIBLE);
                                                levelSegment17.setVisibility(View.INVISIBLE);
                                            } else if (animLevel < 84) {//if the animLevel is less than 84 then set 12 levels as visible and all others as invisible
                                                    levelSegment1.setVisibility(View.VISIBLE);
                                                    levelSegment2.setVisibility(View.VISIBLE);
                                                    levelSegment3.setVisibility(View.VISIBLE);
                                                    levelSegment4.setVisibility(View.VISIBLE);
                                                    levelSegment5.setVisibility(View.VISIBLE);
                                                    levelSegment6.setVisibility(View.VISIBLE);
                                                    levelSegment7.setVisibility(View.VISIBLE);
                                                    levelSegment8.setVisibility(View.VISIBLE);
                                                    levelSegment9.setVisibility(View.VISIBLE);
                                                    levelSegment10.setVisibility(View.VISIBLE);
                                                    levelSegment11.setVisibility(View.VISIBLE);
                                                    levelSegment12.setVisibility(View.VISIBLE);
                                                    levelSegment13.setVisibility(View.INVISIBLE);
                                                    levelSegment14.setVisibility(View.INVISIBLE);
                                                    levelSegment15.setVisibility(View.INVISIBLE);
                                                    levelSegment16.setVisibility(View.INVISIBLE);
                                                    levelSegment17.setVisibility(View.INVISIBLE);
                                                } else if (animLevel < 91) {//if the animLevel is less than 91 then set 13 levels as visible and all others as invisible
                                                        levelSegment1.setVisibility(View.VISIBLE);
                                                        levelSegment2.setVisibility(View.VISIBLE);
                                                        levelSegment3.setVisibility(View.VISIBLE);
                                                        levelSegment4.setVisibility(View.VISIBLE);
                                                        levelSegment5.setVisibility(View.VISIBLE);
                                                        levelSegment6.setVisibility(View.VISIBLE);
                                                        levelSegment7.setVisibility(View.VISIBLE);
                                                        levelSegment8.setVisibility(View.VISIBLE);
                                                        levelSegment9.setVisibility(View.VISIBLE);
                                                        levelSegment10.setVisibility(View.VISIBLE);
                                                        levelSegment11.setVisibility(View.VISIBLE);
                                                        levelSegment12.setVisibility(View.VISIBLE);
                                                        levelSegment13.setVisibility(View.VISIBLE);
                                                        levelSegment14.setVisibility(View.INVISIBLE);
                                                        levelSegment15.setVisibility(View.INVISIBLE);
                                                        levelSegment16.setVisibility(View.INVISIBLE);
                                                        levelSegment17.setVisibility(View.INVISIBLE);
                                                    } else if (animLevel < 98) {//if the animLevel is less than 98 then set 14 levels as visible and all others as invisible
                                                            levelSegment1.setVisibility(View.VISIBLE);
                                                            levelSegment2.setVisibility(View.VISIBLE);
                                                            levelSegment3.setVisibility(View.VISIBLE);
                                                            levelSegment4.setVisibility(View.VISIBLE);
                                                            levelSegment5.setVisibility(View.VISIBLE);
                                                            levelSegment6.setVisibility(View.VISIBLE);
                                                            levelSegment7.setVisibility(View.VISIBLE);
                                                            levelSegment8.setVisibility(View.VISIBLE);
                                                            levelSegment9.setVisibility(View.VISIBLE);
                                                            levelSegment10.setVisibility(View.VISIBLE);
                                                            levelSegment11.setVisibility(View.VISIBLE);
                                                            levelSegment12.setVisibility(View.VISIBLE);
                                                            levelSegment13.setVisibility(View.VISIBLE);
                                                            levelSegment14.setVisibility(View.VISIBLE);
                                                            levelSegment15.setVisibility(View.INVISIBLE);
                                                            levelSegment16.setVisibility(View.INVISIBLE);
                                                            levelSegment17.setVisibility(View.INVISIBLE);
                                                        } else if (animLevel < 105) {//if the animLevel is less than 105 then set 15 levels as visible and all others as invisible
                                                                levelSegment1.setVisibility(View.VISIBLE);
                                                                levelSegment2.setVisibility(View.VISIBLE);
                                                                levelSegment3.setVisibility(View.VISIBLE);
                                                                levelSegment4.setVisibility(View.VISIBLE);
                                                                levelSegment5.setVisibility(View.VISIBLE);
                                                                levelSegment6.setVisibility(View.VISIBLE);
                                                                levelSegment7.setVisibility(View.VISIBLE);
                                                                levelSegment8.setVisibility(View.VISIBLE);
                                                                levelSegment9.setVisibility(View.VISIBLE);
                                                                levelSegment10.setVisibility(View.VISIBLE);
                                                                levelSegment11.setVisibility(View.VISIBLE);
                                                                levelSegment12.setVisibility(View.VISIBLE);
                                                                levelSegment13.setVisibility(View.VISIBLE);
                                                                levelSegment14.setVisibility(View.VISIBLE);
                                                                levelSegment15.setVisibility(View.VISIBLE);
                                                                levelSegment16.setVisibility(View.INVISIBLE);
                                                                levelSegment17.setVisibility(View.INVISIBLE);
                                                            } else if (animLevel < 112) {//if the animLevel is less than 112 then set 16 levels as visible and all others as invisible
                                                                    levelSegment1.setVisibility(View.VISIBLE);
                                                                    levelSegment2.setVisibility(View.VISIBLE);
                                                                    levelSegment3.setVisibility(View.VISIBLE);
                                                                    levelSegment4.setVisibility(View.VISIBLE);
                                                                    levelSegment5.setVisibility(View.VISIBLE);
                                                                    levelSegment6.setVisibility(View.VISIBLE);
                                                                    levelSegment7.setVisibility(View.VISIBLE);
                                                                    levelSegment8.setVisibility(View.VISIBLE);
                                                                    levelSegment9.setVisibility(View.VISIBLE);
                                                                    levelSegment10.setVisibility(View.VISIBLE);
                                                                    levelSegment11.setVisibility(View.VISIBLE);
                                                                    levelSegment12.setVisibility(View.VISIBLE);
                                                                    levelSegment13.setVisibility(View.VISIBLE);
                                                                    levelSegment14.setVisibility(View.VISIBLE);
                                                                    levelSegment15.setVisibility(View.VISIBLE);
                                                                    levelSegment16.setVisibility(View.VISIBLE);
                                                                    levelSegment17.setVisibility(View.INVISIBLE);
                                                                } else { //if the animLevel is 112 or more then set all levels as visible
                                                                    levelSegment1.setVisibility(View.VISIBLE);
                                                                    levelSegment2.setVisibility(View.VISIBLE);
                                                                    levelSegment3.setVisibility(View.VISIBLE);
                                                                    levelSegment4.setVisibility(View.VISIBLE);
                                                                    levelSegment5.setVisibility(View.VISIBLE);
                                                                    levelSegment6.setVisibility(View.VISIBLE);
                                                                    levelSegment7.setVisibility(View.VISIBLE);
                                                                    levelSegment8.setVisibility(View.VISIBLE);
                                                                    levelSegment9.setVisibility(View.VISIBLE);
                                                                    levelSegment10.setVisibility(View.VISIBLE);
                                                                    levelSegment11.setVisibility(View.VISIBLE);
                                                                    levelSegment12.setVisibility(View.VISIBLE);
                                                                    levelSegment13.setVisibility(View.VISIBLE);
                                                                    levelSegment14.setVisibility(View.VISIBLE);
                                                                    levelSegment15.setVisibility(View.VISIBLE);
                                                                    levelSegment16.setVisibility(View.VISIBLE);
                                                                    levelSegment17.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                            // Checked after the redraw step, so it fires on the
                                                            // first step where phase has become 112, which is
                                                            // the final step of the sweep.
                                                            if (phase == 112) {
                                                                // onDestroy reads this flag to skip its own
                                                                // interrupt.
                                                                animDone = 1;//mark the startup animation as finished
                                                                // The interrupt either breaks the thread out of its
                                                                // sleep or sets its flag before the next check, and
                                                                // in both cases its loop stops. A step already
                                                                // posted may still run once more; it takes the
                                                                // falling branch, meets the end condition again and
                                                                // repeats this same end path.
                                                                animThread.interrupt(); // Stop the thread that runs the animation
                                                            }
                                                        }

    /**
     * Builds the layout and loads the stored maxima. Sensor registration, the touch listener and
     * the animation thread are all set up in onResume, which relies on the views looked up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme provides no action bar, so the up arrow
        // is only enabled when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The orientation is chosen without the device's rotation sensor, so turning the phone
        // does not rotate this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_typressure);

        //Retrieve the values for the preferences
        prefs = getSharedPreferences("ateumax", Activity.MODE_PRIVATE);
        // Each maximum defaults to 0 when its key is absent, so on a first run every unit starts
        // from 0.
        maxHpa = prefs.getFloat("presh", 0);
        maxCm = prefs.getFloat("presc", 0);
        maxKn = prefs.getFloat("presk", 0);

        //Initialize the TextViews and set the digital display
        currentText = (TextView) findViewById(R.id.emfind);
        // maxText and unitText keep their layout contents until the sweep ends or a sensor event
        // updates them.
        maxText = (TextView) findViewById(R.id.max);
        unitText = (TextView) findViewById(R.id.vperm);
        summaryText = (TextView) findViewById(R.id.altime);
        // Shows the hPa maximum first because heading starts at 0, which the sensor handler maps
        // to hPa.
        summaryText.setText(String.valueOf(maxHpa) + " hPa");

        //Initialize the ImageView
        dial = (ImageView) findViewById(R.id.presgreen);
        // The dial is made visible here; onResume may still disable it later if the device has no
        // pressure sensor.
        dial.setVisibility(View.VISIBLE);


        // The segments are looked up in order, and both animateLevel and onSensorChanged rely on
        // segment n being the n-th one to appear as the level rises.
        levelSegment1 = (ImageView) findViewById(R.id.la);
        levelSegment2 = (ImageView) findViewById(R.id.lb);
        levelSegment3 = (ImageView) findViewById(R.id.lc);
        levelSegment4 = (ImageView) findViewById(R.id.ld);
        levelSegment5 = (ImageView) findViewById(R.id.le);
        levelSegment6 = (ImageView) findViewById(R.id.lf);
        levelSegment7 = (ImageView) findViewById(R.id.lg);
        levelSegment8 = (ImageView) findViewById(R.id.lh);
        levelSegment9 = (ImageView) findViewById(R.id.li);
        levelSegment10 = (ImageView) findViewById(R.id.lm);
        levelSegment11 = (ImageView) findViewById(R.id.ln);
        levelSegment12 = (ImageView) findViewById(R.id.lo);
        levelSegment13 = (ImageView) findViewById(R.id.lp);
        levelSegment14 = (ImageView) findViewById(R.id.lq);
        levelSegment15 = (ImageView) findViewById(R.id.lr);
        levelSegment16 = (ImageView) findViewById(R.id.ls);
        levelSegment17 = (ImageView) findViewById(R.id.lt);

    }
    /**
     * Stops the sweep thread if it is still running, then removes the sensor listener before the
     * superclass tears the activity down.
     */
    @Override
    protected void onDestroy() {
        // animDone is 1 only after animateLevel has already interrupted the thread, so this branch
        // covers leaving the screen during the sweep.
        if (animDone != 1) {
            animThread.interrupt();
        }
        // onPause has normally unregistered the listener already; it is repeated here so that no
        // later sensor event reaches this instance.
        sensorManager.unregisterListener(this);
        finish();
        super.onDestroy();
    }

    /**
     * The action bar's up arrow, enabled in onCreate, arrives as android.R.id.home and is handled
     * as a back press; any other item goes straight to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Reached for every item, including home after onBackPressed has run.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops sensor delivery while the screen is not in front. The sweep thread is not touched
     * here, so it keeps sleeping and posting steps.
     */
    @Override
    protected void onPause() {
        //Unregister the listener when app is in background
        sensorManager.unregisterListener(this);

        super.onPause();
    }

    /**
     * Runs on each return to the foreground. It starts the sweep thread once, fetches the sensor
     * service, registers for pressure events and attaches the dial's touch listener.
     */
    @Override
    protected void onResume() {
        // The null check stops a later onResume from starting a second thread; the first thread
        // lives until it is interrupted.
        if (animThread == null) { //Start the thread that drives the startup level animation
            animThread = new Thread() {
                @Override
                public void run() {
                    // The loop ends only through the interrupt flag, which is set by animateLevel
                    // at the end of the sweep or by onDestroy.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // 200 ms between steps: the sweep takes 18 steps up and 19 down, 37 in
                            // all, so readings appear after roughly 7.4 seconds.
                            Thread.sleep(200);
                            // post hands the step to the main thread, because animateLevel changes
                            // views and this loop runs on a background thread.
                            handler.post(levelRunnable);
                        } catch (InterruptedException ie) { // restore the interrupt flag so the loop ends
                            // Throwing InterruptedException clears the thread's interrupt flag, so
                            // it is set again here; otherwise the while condition would keep the
                            // loop running.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            // ignore and keep animating
                        }
                    }
                }
            };
            // The thread is started before the sensor is registered, so the sweep is already under
            // way when the first readings arrive.
            animThread.start();
        }
        // Fetched on every resume before registration, so onPause and onDestroy find it set once
        // onResume has run.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Without a pressure sensor the dial is disabled; registration below is still attempted
        // with the null sensor.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) == null) {
            dial.setEnabled(false);
        }

        //Get an instance of the SensorManager and register the listener
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                SensorManager.SENSOR_DELAY_NORMAL);

        // Set anew on every resume, and each call replaces the previous listener, so only one
        // listener is ever attached to the dial.
        dial.setOnTouchListener(new ImageView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //Set the pivot point for dial in the middle
                centerX = dial.getWidth() / 2;
                // These are integer halves of the view size assigned to floats; for example, a
                // width of 301 gives a centre of 150.
                centerY = dial.getHeight() / 2;

                //Capture the touch along the X and Y axis
                touchX = event.getX();
                // Read for every action, but used only by the move case below.
                touchY = event.getY();

                //We need to convert a point to an angle
                switch (event.getAction()) {
                    // Only drags change the angle, and a tap without movement leaves the dial
                    // where it was. atan2 gets the horizontal offset first and the upward offset
                    // (centerY - touchY, since screen y grows downward) second, so a touch above
                    // the centre gives 0, to the right 90, below 180 and to the left -90. The
                    // rotation then runs from previousAngle to that angle about the dial's own
                    // centre, and fill-after keeps the dial at the new angle when the animation
                    // ends.
                    case MotionEvent.ACTION_MOVE: {

                        //Conversion from point to angle: 
                        //Math.atan returns value in radians so we need to convert it to degrees so radian * 180.0/Math.PI
                        heading = (float)
                                Math.toDegrees(Math.atan2(touchX - centerX, centerY - touchY));

                        //Set the final rotation angle for the dial
                        //This angle will be used in the RotateAnimation object below
                        currentAngle = heading;

                        //Create a rotation animation for the dial
                        Animation rotation = new RotateAnimation
                                (previousAngle, currentAngle,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);

                        //Set properties for our rotation animation
                        rotation.setFillAfter(true);

                        //Dial's rotation
                        dial.startAnimation(rotation);

                        //We must save the angle we rotated into our global variable
                        previousAngle = currentAngle;

                        //Convert range so that it is in range from 0 degrees to 360 degrees
                        if (heading < 0) {
                            // Shifts atan2's -180 to 180 result into 0 to 360. For example, a drag
                            // straight left gives -90, which is stored as 270 and selects Cm,
                            // while currentAngle keeps -90 as the start of the next rotation.
                            heading = 360 + heading;
                        }
                    }
                    // Down, up and every other action land here without changing heading or the
                    // dial.
                    break;
                }
                // Returning true consumes every event, including the initial down; that is what
                // lets the view keep receiving the move events that follow.
                return true;
            }
        });
        super.onResume();
    }

    /**
     * Accuracy changes are ignored, and readings are used as they arrive.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Converts the first value of each event into the unit chosen by heading: above 300 or below
     * 60 gives hPa, 60 to 180 gives KN/m^2, and 180 to 300 gives Cm. It saves any new all-time
     * maximum for that unit and, once the sweep is over, updates the current and session-max
     * figures and the level bar.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        //Get the pressure value
        pressure = event.values[0];

        //hPa selected option
        if (heading > 300 || heading < 60) {
            //Find current pressure in hPa
            scaled = pressure * 10;

            // Rounds to one decimal: 1013.27 times 10 is 10132.7, Math.round gives 10133, and
            // dividing by 10 yields 1013.3.
            reading = Math.round(scaled);
            reading = reading / 10;

            //If held value lower than new set value then replace with new value
            if (maxHpa < reading) {
                // Only a strictly greater reading replaces the maximum, so an equal reading causes
                // no write.
                maxHpa = reading;
                prefsEditor = prefs.edit();
                prefsEditor.putFloat("presh", maxHpa);
                // A write happens once for each new maximum rather than on every event, and commit
                // finishes before the summary text is updated.
                prefsEditor.commit();
            }

            //Summary Text Update
            summaryText.setText(String.valueOf(maxHpa) + " hPa");
            // The summary and unit label are rewritten on every event in this sector, not only
            // when the maximum changes.
            unitText.setText("hPa");
        }
        //Kn/m^2 selected
        else if (heading > 60 && heading < 180) {
            //Find current pressure in Kn/m^2
            scaled = pressure * 0.1f;
            // Headings strictly between 60 and 180 land here. For example, 1013.25 hPa times 0.1
            // is 101.325; times 100 and rounded gives 10133, and dividing by 100 gives 101.33.
            scaled *= 100;

            reading = Math.round(scaled);
            // Dividing by 100 keeps two decimals, up to float precision.
            reading /= 100;

            //If held value is lower than new value then replace with the new value
            if (maxKn < reading) {
                // presk is the key loaded back into maxKn in onCreate.
                maxKn = reading;
                prefsEditor = prefs.edit();
                prefsEditor.putFloat("presk", maxKn);
                prefsEditor.commit();
            }

            //Summary Text Update
            summaryText.setText(String.valueOf(maxKn) + " KN/m^2");
            // Same label text as the summary suffix, so both always name the same unit.
            unitText.setText("KN/m^2");
        }
        //Cm selected
        else if (heading > 180 && heading < 300) {
            //Find current pressure in Cm
            scaled = pressure * 0.075f;
            // Headings strictly between 180 and 300 land here. For example, 1013.25 times 0.075 is
            // 75.99375; times 100 and rounded gives 7599, and dividing by 100 gives 75.99. A
            // heading of exactly 60, 180 or 300 meets none of the three tests, so such an event
            // leaves reading, the texts and the maxima as the previous event left them.
            scaled *= 100;

            reading = Math.round(scaled);
            // Same two-decimal rounding as the KN/m^2 branch.
            reading /= 100;

            //If held value lower than new value then replace with new value
            if (maxCm < reading) {
                // presc is the key loaded back into maxCm in onCreate.
                maxCm = reading;
                prefsEditor = prefs.edit();
                prefsEditor.putFloat("presc", maxCm);
                prefsEditor.commit();
            }

            //Summary Text Update
            summaryText.setText(String.valueOf(maxCm) + " Cm");
            // Same label text as the summary suffix, so both always name the same unit.
            unitText.setText("Cm");
        }

        // Until the sweep sets phase to 112, the figures and the bar are left to the animation.
        // Conversion and saving of maxima above still run during the sweep, so a maximum seen then
        // is kept.
        if (phase == 112) {
            //Show current reading on TextView
            if (reading > 0) {
                // A reading of exactly 0 meets neither test, so the text keeps its previous
                // contents.
                currentText.setText(String.valueOf(reading));
            }

            //If the difference is negative convert to absolute
            if (reading < 0) {
                // The reading is made positive in place, so the session maximum below compares the
                // absolute value.
                reading = -1 * reading;
                currentText.setText(String.valueOf(reading));
            }

            //If user selects another unit
            if (heading != previousHeading) {
                // Any change of heading restarts the session maximum, even a change that stays
                // inside the same unit's sector; heading changes only on drags.
                previousHeading = heading;
                maxReading = 0;
            }

            //Show max reading gained on TextView
            if (maxReading < reading) {
                // Only a strictly larger reading raises the session maximum.
                maxReading = reading;
            }

            // Shown on every event; right after a reset it equals the current reading, as long as
            // that reading is positive.
            maxText.setText(String.valueOf(maxReading));


            //The logic for the color changes of the level segments

            //Set the color of the segments based on pressure
            if (pressure < 800) { //if the pressure is less than 800 then set 1 level as visible and all other as invisible
                // Bands use the raw hPa value whatever unit is shown. Below 800 only segment 1
                // shows, and each further 25 adds one segment, so 1013.25 falls in the
                // 1000-to-1025 band and shows 10 segments, while 1175 or more shows all 17.
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.INVISIBLE);
                levelSegment3.setVisibility(View.INVISIBLE);
                levelSegment4.setVisibility(View.INVISIBLE);
                levelSegment5.setVisibility(View.INVISIBLE);
                levelSegment6.setVisibility(View.INVISIBLE);
                levelSegment7.setVisibility(View.INVISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 825) { //if pressure is less than 825 then set 2 levels as visible and all other levels as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.INVISIBLE);
                levelSegment4.setVisibility(View.INVISIBLE);
                levelSegment5.setVisibility(View.INVISIBLE);
                levelSegment6.setVisibility(View.INVISIBLE);
                levelSegment7.setVisibility(View.INVISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 850) { //if the pressure is less than 850 set 3 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.INVISIBLE);
                levelSegment5.setVisibility(View.INVISIBLE);
                levelSegment6.setVisibility(View.INVISIBLE);
                levelSegment7.setVisibility(View.INVISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 875) {//if the pressure is less than 875 then set 4 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.INVISIBLE);
                levelSegment6.setVisibility(View.INVISIBLE);
                levelSegment7.setVisibility(View.INVISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 900) {//if the pressure is less than 900 then set 5 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.INVISIBLE);
                levelSegment7.setVisibility(View.INVISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 925) {//if the pressure is less than 925 then set 6 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.INVISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 950) {// if the pressure is less than 950 then set 7 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.INVISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 975) { // if the pressure is less than 975 then set 8 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.INVISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 1000) {// if the pressure is less than 1000 then set 9 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.VISIBLE);
                levelSegment10.setVisibility(View.INVISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 1025) {// if the pressure is less than 1025 then set 10 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.VISIBLE);
                levelSegment10.setVisibility(View.VISIBLE);
                levelSegment11.setVisibility(View.INVISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 1050) {// if the pressure is less than 1050 then set 11 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.VISIBLE);
                levelSegment10.setVisibility(View.VISIBLE);
                levelSegment11.setVisibility(View.VISIBLE);
                levelSegment12.setVisibility(View.INVISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 1075) { // if the pressure is less than 1075 then set 12 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.VISIBLE);
                levelSegment10.setVisibility(View.VISIBLE);
                levelSegment11.setVisibility(View.VISIBLE);
                levelSegment12.setVisibility(View.VISIBLE);
                levelSegment13.setVisibility(View.INVISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 1100) { // if the pressure is less than 1100 then set 13 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.VISIBLE);
                levelSegment10.setVisibility(View.VISIBLE);
                levelSegment11.setVisibility(View.VISIBLE);
                levelSegment12.setVisibility(View.VISIBLE);
                levelSegment13.setVisibility(View.VISIBLE);
                levelSegment14.setVisibility(View.INVISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 1125) { // if the pressure is less than 1125 then set 14 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.VISIBLE);
                levelSegment10.setVisibility(View.VISIBLE);
                levelSegment11.setVisibility(View.VISIBLE);
                levelSegment12.setVisibility(View.VISIBLE);
                levelSegment13.setVisibility(View.VISIBLE);
                levelSegment14.setVisibility(View.VISIBLE);
                levelSegment15.setVisibility(View.INVISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 1150) { // if the pressure is less than 1150 then set 15 levels as visible and all others as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.VISIBLE);
                levelSegment10.setVisibility(View.VISIBLE);
                levelSegment11.setVisibility(View.VISIBLE);
                levelSegment12.setVisibility(View.VISIBLE);
                levelSegment13.setVisibility(View.VISIBLE);
                levelSegment14.setVisibility(View.VISIBLE);
                levelSegment15.setVisibility(View.VISIBLE);
                levelSegment16.setVisibility(View.INVISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else if (pressure < 1175) { // if the pressure is less than 1175 then set 16 levels as visible and all other levels as invisible
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.VISIBLE);
                levelSegment10.setVisibility(View.VISIBLE);
                levelSegment11.setVisibility(View.VISIBLE);
                levelSegment12.setVisibility(View.VISIBLE);
                levelSegment13.setVisibility(View.VISIBLE);
                levelSegment14.setVisibility(View.VISIBLE);
                levelSegment15.setVisibility(View.VISIBLE);
                levelSegment16.setVisibility(View.VISIBLE);
                levelSegment17.setVisibility(View.INVISIBLE);
            } else { //if the pressure is 1175 or more then set all 17 levels as visible
                // Reached at 1175 hPa and above.
                levelSegment1.setVisibility(View.VISIBLE);
                levelSegment2.setVisibility(View.VISIBLE);
                levelSegment3.setVisibility(View.VISIBLE);
                levelSegment4.setVisibility(View.VISIBLE);
                levelSegment5.setVisibility(View.VISIBLE);
                levelSegment6.setVisibility(View.VISIBLE);
                levelSegment7.setVisibility(View.VISIBLE);
                levelSegment8.setVisibility(View.VISIBLE);
                levelSegment9.setVisibility(View.VISIBLE);
                levelSegment10.setVisibility(View.VISIBLE);
                levelSegment11.setVisibility(View.VISIBLE);
                levelSegment12.setVisibility(View.VISIBLE);
                levelSegment13.setVisibility(View.VISIBLE);
                levelSegment14.setVisibility(View.VISIBLE);
                levelSegment15.setVisibility(View.VISIBLE);
                levelSegment16.setVisibility(View.VISIBLE);
                levelSegment17.setVisibility(View.VISIBLE);
            }
        } //Show a loading text until the startup animation has finished
        else {
            // Shown on every event during the sweep; the sweep itself only changes the level bar,
            // so these texts are left to this handler.
            currentText.setText("load..");
            maxText.setText("load..");
        }
    }
}
