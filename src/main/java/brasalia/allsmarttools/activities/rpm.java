/*
 * Measures rotation speed with the proximity sensor: each change of the reading to a value below 4
 * counts as one revolution, and the time since the previous one gives revolutions per minute.
 * onResume starts a background thread that posts mRunnableCode to mHandler every 10 ms, so
 * updateDisplay runs on the UI thread, while onSensorChanged only stores the rounded reading in
 * latestReading. updateDisplay keeps all timing as tick counts and shows the speed, the highest
 * speed so far and a bar of 17 LED images. After about 1.75 s without a revolution it switches to
 * an idle display. onPause and onDestroy stop the thread and unregister the listener, and onResume
 * starts both again.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class rpm extends AppCompatActivity implements SensorEventListener {

    private SensorManager mSensorManager;

    /**
     * Last raw proximity value from the sensor event; mSensorCurrent below holds the same value
     * rounded to an int, which is what gets handed to updateDisplay.
     */
    private float mSensorLast;

    /**
     * Background ticker thread. mThreadState is 1 while it runs and 0 otherwise, so onResume
     * starts a new thread only after onPause or onDestroy has interrupted the previous one and
     * reset the flag.
     */
    private Thread mThreadAnimator;
    private int mThreadState = 0;

    private int mSensorCurrent;

    private TextView mTextViewRpm, mTextViewMax;

    /**
     * LED bar images in order from lowest to highest: led1 to led8, then ledA to ledI. led1 is lit
     * in every state, so the bar never shows empty.
     */
    private ImageView led1, led2, led3, led4, led5, led6, led7, led8;
    private ImageView ledA, ledB, ledC, ledD, ledE, ledF, ledG, ledH, ledI;

    /**
     * mHelpCounter counts ticks for the help overlay. rpm is the last computed speed and rpmRaw
     * the same value before it is copied. disAdd first holds the tick count of the last revolution
     * and is then reused for the value shown. maxRpm only grows while the activity lives.
     */
    private int mHelpCounter = 0, rpm = 0, rpmRaw = 0, disAdd = 0, maxRpm = 0;
    /**
     * Ticks since the last revolution. It is reset to 0 on each revolution and compared with 175
     * to decide between showing the speed and the idle display.
     */
    private int mCounter = 0;
    /**
     * Value shown while idle. It is never assigned after this, so the idle display reads 0.
     */
    private int idleRpm = 0;

    private ImageView help1, help2;

    private RelativeLayout helpOverlay;
    /**
     * Carries the rounded reading from onSensorChanged to updateDisplay. It starts at 2000, the
     * same value as mLast_Sensor_Reading, so no change and no revolution is seen before the first
     * sensor event arrives.
     */
    private AtomicInteger latestReading = new AtomicInteger(2000);
    /**
     * The ticker thread posts this one instance on every tick.
     */
    private Runnable mRunnableCode = new Runnable() {
        @Override
        public void run() {
            updateDisplay();
        }
    };
    /**
     * The handler is created while the activity is constructed on the main thread, so it is bound
     * to the main looper and the posted updateDisplay calls may touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * Sets up the start state: the help overlay with its first image, and the LED bar with only
     * led1 lit, which matches the idle look that updateDisplay falls back to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Keeps the screen orientation from following the device's rotation sensor, so the layout
        // does not turn while the phone is moved.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        setContentView(R.layout.activity_rpm);
        mTextViewRpm = (TextView) findViewById(R.id.tempinc);
        mTextViewMax = (TextView) findViewById(R.id.max);
        helpOverlay = (RelativeLayout) findViewById(R.id.rvone);
        // The overlay starts visible. updateDisplay swaps help1 for help2 after 180 ticks and
        // hides everything after 360, and onResume hides it at once when no proximity sensor is
        // found.
        helpOverlay.setVisibility(View.VISIBLE);
        help1 = (ImageView) findViewById(R.id.cohelpa);
        help1.setVisibility(View.VISIBLE);
        help2 = (ImageView) findViewById(R.id.cohelpb);
        help2.setVisibility(View.INVISIBLE);

        led1 = (ImageView) findViewById(R.id.la);
        led2 = (ImageView) findViewById(R.id.lb);
        led3 = (ImageView) findViewById(R.id.lc);
        led4 = (ImageView) findViewById(R.id.ld);
        led5 = (ImageView) findViewById(R.id.le);
        led6 = (ImageView) findViewById(R.id.lf);
        led7 = (ImageView) findViewById(R.id.lg);
        led8 = (ImageView) findViewById(R.id.lh);
        ledA = (ImageView) findViewById(R.id.li);
        ledB = (ImageView) findViewById(R.id.lm);
        ledC = (ImageView) findViewById(R.id.ln);
        ledD = (ImageView) findViewById(R.id.lo);
        ledE = (ImageView) findViewById(R.id.lp);
        ledF = (ImageView) findViewById(R.id.lq);
        ledG = (ImageView) findViewById(R.id.lr);
        ledH = (ImageView) findViewById(R.id.ls);
        ledI = (ImageView) findViewById(R.id.lt);

        // Only led1 lit, the same bar that updateDisplay shows below 20 rpm and when idle.
        led1.setVisibility(View.VISIBLE);

        led2.setVisibility(View.INVISIBLE);
        led3.setVisibility(View.INVISIBLE);
        led4.setVisibility(View.INVISIBLE);
        led5.setVisibility(View.INVISIBLE);
        led6.setVisibility(View.INVISIBLE);
        led7.setVisibility(View.INVISIBLE);
        led8.setVisibility(View.INVISIBLE);
        ledA.setVisibility(View.INVISIBLE);
        ledB.setVisibility(View.INVISIBLE);
        ledC.setVisibility(View.INVISIBLE);
        ledD.setVisibility(View.INVISIBLE);
        ledE.setVisibility(View.INVISIBLE);
        ledF.setVisibility(View.INVISIBLE);
        ledG.setVisibility(View.INVISIBLE);
        ledH.setVisibility(View.INVISIBLE);
        ledI.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onDestroy() {
        // Same teardown as onPause: the ticker is interrupted and the flag reset, then the sensor
        // listener is removed so no more readings reach onSensorChanged.
        if (mThreadState == 1) {
            mThreadAnimator.interrupt();

            mThreadState = 0;
        }

        mSensorManager.unregisterListener(this);
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate, acts like the back button; the call still falls
        // through to the superclass afterwards.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // While paused no new ticks are posted, so mCounter stops growing and the idle timeout
        // counts only ticks while the activity is in front.
        if (mThreadState == 1) {
            mThreadAnimator.interrupt();

            mThreadState = 0;
        }

        mSensorManager.unregisterListener(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Guard against a second ticker: a thread already marked running is reused rather than
        // started again.
        if (mThreadState == 0) {
            // Ticks the display every 10 ms on the UI thread
            mThreadAnimator = new Thread() {
                public void run() {
                    // Each pass sleeps 10 ms and then posts one updateDisplay call, so a real tick
                    // is 10 ms plus the time the post waits on the main thread; all the tick
                    // thresholds in updateDisplay are therefore approximate times.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(10);
                            mHandler.post(mRunnableCode);
                        } catch (InterruptedException e) {
                            // sleep clears the interrupt flag when it throws, so the flag is set
                            // again here; otherwise the while check would keep the loop running
                            // after an interrupt.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            // keep ticking
                        }
                    }
                }
            };

            // The thread starts before the sensor is registered; early ticks still see
            // latestReading at 2000, which updateDisplay treats as no change.
            mThreadAnimator.start();
            mThreadState = 1;
        }

        // The manager is fetched again on every resume and kept in the field so onPause and
        // onDestroy can unregister from it.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // When the device reports no proximity sensor the help overlay and both images are hidden
        // right away instead of waiting for the help timer.
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
            helpOverlay.setVisibility(View.INVISIBLE);
            help1.setVisibility(View.INVISIBLE);
            help2.setVisibility(View.INVISIBLE);
        }

        // Readings arrive through onSensorChanged; both the no-proximity check and this
        // registration run on every resume.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);

        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a proximity event values[0] is the distance reading; rounding it lets updateDisplay
        // compare whole numbers and test for a value below 4.
        mSensorLast = event.values[0];
        mSensorCurrent = Math.round(mSensorLast);

        // Only the latest reading is kept: if several events arrive between two ticks,
        // updateDisplay sees just the last one and may miss a near and far pair in between.
        latestReading.set(mSensorCurrent);
    }

    /**
     * Runs on the UI thread about every 10 ms. mCounter counts ticks since the last pass;
     * mHelpCounter drives the help overlay and stops at 400.
     */
    public void updateDisplay() {
        // Ticks 1 to 180 leave help1 from onCreate on screen, ticks 181 to 360 show help2, and
        // ticks 361 to 400 keep everything hidden; once the counter reaches 400 this block is
        // skipped for good.
        if (mHelpCounter < 400) {
            mHelpCounter++;

            if (mHelpCounter > 360) {
                help1.setVisibility(View.INVISIBLE);
                help2.setVisibility(View.INVISIBLE);
                helpOverlay.setVisibility(View.INVISIBLE);
            } else if (mHelpCounter > 180) {
                help1.setVisibility(View.INVISIBLE);
                help2.setVisibility(View.VISIBLE);
            }
        }

        // Incremented before the revolution check, so mCounter is at least 1 whenever it is used
        // as the divisor below.
        mCounter++;
        int reading = latestReading.get();

        // Only a change of reading is acted on, so an object that stays near counts once rather
        // than on every tick; the stored reading is updated for far values too, so the next near
        // value is a change again.
        if (mLast_Sensor_Reading != reading) {
            // A near value counts one revolution and the ticks since the previous one are its
            // period: 50 ticks gives 6000 / 50 = 120 rpm, 1 tick gives the maximum of 6000, and
            // more than 6000 ticks gives 0 by integer division. The first revolution is timed from
            // the start of counting.
            if (reading < 4) {
                disAdd = mCounter;
                mCounter = 0;

                // 6000 ticks of 10 ms make one minute
                rpmRaw = 6000 / disAdd;

                rpm = rpmRaw;
                mLast_Sensor_Reading = reading;
            } else {
                mLast_Sensor_Reading = reading;
            }
        }

        // Below 175 ticks (about 1.75 s) since the last revolution the speed is shown; above 175
        // the idle display is shown; at exactly 175 neither branch runs and the screen keeps its
        // last state for that tick.
        if (mCounter < 175) {

            // disAdd is reused here as the value shown, overwriting the tick count stored on the
            // last revolution.
            disAdd = rpm;
            mTextViewRpm.setText(String.valueOf(disAdd));

            // maxRpm is never reset, so the max line keeps the highest speed since the activity
            // was created; it is only redrawn when a new highest value appears.
            if (maxRpm < rpm) {
                maxRpm = rpm;
                mTextViewMax.setText(String.valueOf(maxRpm));
            }

            // Each band lights one more LED from the start of the bar: under 20 rpm only led1,
            // under 40 adds led2, and so on through the limits 60, 80, 110, 140, 190, 240, 300,
            // 360, 430, 500, 580, 670, 760 and 850. For example 120 rpm falls under 140 and lights
            // led1 to led6.
            if (rpm < 20) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.INVISIBLE);
                led3.setVisibility(View.INVISIBLE);
                led4.setVisibility(View.INVISIBLE);
                led5.setVisibility(View.INVISIBLE);
                led6.setVisibility(View.INVISIBLE);
                led7.setVisibility(View.INVISIBLE);
                led8.setVisibility(View.INVISIBLE);
                ledA.setVisibility(View.INVISIBLE);
                ledB.setVisibility(View.INVISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 40) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.INVISIBLE);
                led4.setVisibility(View.INVISIBLE);
                led5.setVisibility(View.INVISIBLE);
                led6.setVisibility(View.INVISIBLE);
                led7.setVisibility(View.INVISIBLE);
                led8.setVisibility(View.INVISIBLE);
                ledA.setVisibility(View.INVISIBLE);
                ledB.setVisibility(View.INVISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 60) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.INVISIBLE);
                led5.setVisibility(View.INVISIBLE);
                led6.setVisibility(View.INVISIBLE);
                led7.setVisibility(View.INVISIBLE);
                led8.setVisibility(View.INVISIBLE);
                ledA.setVisibility(View.INVISIBLE);
                ledB.setVisibility(View.INVISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 80) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.INVISIBLE);
                led6.setVisibility(View.INVISIBLE);
                led7.setVisibility(View.INVISIBLE);
                led8.setVisibility(View.INVISIBLE);
                ledA.setVisibility(View.INVISIBLE);
                ledB.setVisibility(View.INVISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 110) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.INVISIBLE);
                led7.setVisibility(View.INVISIBLE);
                led8.setVisibility(View.INVISIBLE);
                ledA.setVisibility(View.INVISIBLE);
                ledB.setVisibility(View.INVISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 140) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.INVISIBLE);
                led8.setVisibility(View.INVISIBLE);
                ledA.setVisibility(View.INVISIBLE);
                ledB.setVisibility(View.INVISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 190) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.INVISIBLE);
                ledA.setVisibility(View.INVISIBLE);
                ledB.setVisibility(View.INVISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 240) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.INVISIBLE);
                ledB.setVisibility(View.INVISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 300) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.VISIBLE);
                ledB.setVisibility(View.INVISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 360) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.VISIBLE);
                ledB.setVisibility(View.VISIBLE);
                ledC.setVisibility(View.INVISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 430) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.VISIBLE);
                ledB.setVisibility(View.VISIBLE);
                ledC.setVisibility(View.VISIBLE);
                ledD.setVisibility(View.INVISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 500) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.VISIBLE);
                ledB.setVisibility(View.VISIBLE);
                ledC.setVisibility(View.VISIBLE);
                ledD.setVisibility(View.VISIBLE);
                ledE.setVisibility(View.INVISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 580) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.VISIBLE);
                ledB.setVisibility(View.VISIBLE);
                ledC.setVisibility(View.VISIBLE);
                ledD.setVisibility(View.VISIBLE);
                ledE.setVisibility(View.VISIBLE);
                ledF.setVisibility(View.INVISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 670) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.VISIBLE);
                ledB.setVisibility(View.VISIBLE);
                ledC.setVisibility(View.VISIBLE);
                ledD.setVisibility(View.VISIBLE);
                ledE.setVisibility(View.VISIBLE);
                ledF.setVisibility(View.VISIBLE);
                ledG.setVisibility(View.INVISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 760) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.VISIBLE);
                ledB.setVisibility(View.VISIBLE);
                ledC.setVisibility(View.VISIBLE);
                ledD.setVisibility(View.VISIBLE);
                ledE.setVisibility(View.VISIBLE);
                ledF.setVisibility(View.VISIBLE);
                ledG.setVisibility(View.VISIBLE);
                ledH.setVisibility(View.INVISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else if (rpm < 850) {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.VISIBLE);
                ledB.setVisibility(View.VISIBLE);
                ledC.setVisibility(View.VISIBLE);
                ledD.setVisibility(View.VISIBLE);
                ledE.setVisibility(View.VISIBLE);
                ledF.setVisibility(View.VISIBLE);
                ledG.setVisibility(View.VISIBLE);
                ledH.setVisibility(View.VISIBLE);
                ledI.setVisibility(View.INVISIBLE);
            } else {
                led1.setVisibility(View.VISIBLE);

                led2.setVisibility(View.VISIBLE);
                led3.setVisibility(View.VISIBLE);
                led4.setVisibility(View.VISIBLE);
                led5.setVisibility(View.VISIBLE);
                led6.setVisibility(View.VISIBLE);
                led7.setVisibility(View.VISIBLE);
                led8.setVisibility(View.VISIBLE);
                ledA.setVisibility(View.VISIBLE);
                ledB.setVisibility(View.VISIBLE);
                ledC.setVisibility(View.VISIBLE);
                ledD.setVisibility(View.VISIBLE);
                ledE.setVisibility(View.VISIBLE);
                ledF.setVisibility(View.VISIBLE);
                ledG.setVisibility(View.VISIBLE);
                ledH.setVisibility(View.VISIBLE);
                ledI.setVisibility(View.VISIBLE);
            }

        } else if (mCounter > 175) {
            // After more than 175 ticks without a revolution the text shows idleRpm and only led1
            // stays lit, until the next near reading. rpm itself is kept, and the next revolution
            // is timed over this long gap: 300 ticks gives 6000 / 300 = 20.
            mTextViewRpm.setText(String.valueOf(idleRpm));

            led1.setVisibility(View.VISIBLE);

            led2.setVisibility(View.INVISIBLE);
            led3.setVisibility(View.INVISIBLE);
            led4.setVisibility(View.INVISIBLE);
            led5.setVisibility(View.INVISIBLE);
            led6.setVisibility(View.INVISIBLE);
            led7.setVisibility(View.INVISIBLE);
            led8.setVisibility(View.INVISIBLE);
            ledA.setVisibility(View.INVISIBLE);
            ledB.setVisibility(View.INVISIBLE);
            ledC.setVisibility(View.INVISIBLE);
            ledD.setVisibility(View.INVISIBLE);
            ledE.setVisibility(View.INVISIBLE);
            ledF.setVisibility(View.INVISIBLE);
            ledG.setVisibility(View.INVISIBLE);
            ledH.setVisibility(View.INVISIBLE);
            ledI.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Last reading acted on by updateDisplay. It starts at 2000 to match latestReading's start
     * value, and the int reading is widened to float for the comparison.
     */
    private float mLast_Sensor_Reading = 2000;
}
