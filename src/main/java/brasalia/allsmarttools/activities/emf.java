/*
 * Turns magnetometer readings into a meter display. A dial the user drags picks one of four unit
 * bands, and each sensor event scales the mean absolute axis value into that band's unit, updates
 * the live and persisted maxima, and lights a 17-step bar graph. On the first resume a background
 * thread posts updateBars to a main-thread handler every 200 ms. updateBars plays a rise-and-fall
 * sweep over the bars, then sets sweepState to 112 and interrupts that thread. sweepState is the
 * shared switch: below 112 onSensorChanged shows only loading text, and at 112 the sensor path
 * owns the readings and bars. alpha, written by the dial's touch listener, is read on every sensor
 * event to choose the band.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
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
 * Receives events from the default magnetic-field sensor between onResume and onPause. Sensor
 * callbacks registered without a Handler arrive on the main thread, and the handler posts run
 * there too, so every view write and every change to the shared fields happens on the main thread.
 */
public class emf extends AppCompatActivity implements SensorEventListener {

    /**
     * The draggable dial image. Its touch listener sets alpha and rotates it, and onResume
     * disables it when the device reports no magnetic-field sensor.
     */
    private ImageView green;
    /**
     * Persisted all-time maxima, one per band, loaded in onCreate and rewritten when a new reading
     * exceeds them. Volts, amps and watts hold rounded ints, while the gauss maximum is a float
     * because that band keeps three decimals.
     */
    private int maxVolts;
    private int maxAmps;
    private float maxGauss;
    private int maxWatts;
    /**
     * Integer form of the scaled reading for the three integer bands. In the gauss band it is not
     * assigned, so it keeps the value left by the last integer band.
     */
    private int roundedReading;
    /**
     * x, y and z hold the raw axis values of the latest event. reading is average times the
     * current band's factor, and only the gauss band rounds it to 0.001.
     */
    private float x, y, z, reading;
    /**
     * angle is the rotation last given to the dial animation, in the -180..180 range that atan2
     * returns, and it becomes the start of the next animation. angle_last is the alpha seen by the
     * previous sensor event and is compared to detect a dial move.
     */
    private float angle, newAngle, angle_last;
    /**
     * readingText shows the current value, max the largest value since the dial last moved,
     * unitText the unit label and allTimeText the persisted maximum of the current band.
     */
    private TextView readingText, max, unitText, allTimeText;
    /**
     * Background ticker created once in onResume. It posts mUpdateBarsTask every 200 ms until
     * updateBars interrupts it after the sweep, or onDestroy interrupts it first.
     */
    private Thread polling;
    /**
     * Mean of the absolute axis values from the latest event. It drives both the scaled reading
     * and the live bar count.
     */
    private float average;
    /**
     * Dial center and touch point in the dial's own coordinates. The center comes from integer
     * division of the view size, so a dial 301 px wide gives a centerX of 150.
     */
    private float centerX, centerY, touchX, touchY;
    /**
     * Dial angle in degrees, with 0 straight up from the center and values growing clockwise,
     * normalised to 0..360. It starts at 0, so the meter begins in the V/m band.
     */
    private float alpha;
    /**
     * Looked up again in every onResume. onPause and onDestroy use it to unregister, so both rely
     * on onResume having run before them.
     */
    private SensorManager mSensorManager;
    /**
     * Runs updateBars on the thread that owns mHandler. The polling thread only posts this task
     * and never touches the views itself.
     */
    private Runnable mUpdateBarsTask = new Runnable() {
        public void run() {
            updateBars();
        }
    };
    /**
     * The startup sweep moves cur by 7 per tick toward aim; sweepState becomes 112 once the sweep has
     * finished, and both updateBars and onSensorChanged test for that value.
     */
    private   double cur=0,aim=121,barMode=0,barLevel=0,pollingStopped=0,sweepState=1;
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper and the posted bar updates run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Largest value shown since the dial last moved. onSensorChanged resets it to 0 whenever alpha
     * differs from angle_last, unlike the persisted per-band maxima.
     */
    private double maxReading;
    /**
     * The "ateumax" file holds four keys, one per band: emfv, emfw and emfa as ints, and emfg as a
     * float.
     */
    private SharedPreferences prefs;
    /**
     * Obtained fresh from prefs.edit() before every write and committed synchronously.
     */
    private SharedPreferences.Editor editor;
    /**
     * Bars fill in the order bar1, bar2, bar3, bar4 ... bar9, bar10 ... bar17; every branch below
     * sets all 17, so the result never depends on the previous state.
     */
    private ImageView bar10, bar11, bar12, bar13, bar14, bar15, bar16, bar17, bar1, bar2, bar3, bar4, bar5, bar6, bar7, bar8, bar9;

    // Sweeps the bars up and back down once; afterwards sensor readings drive them
    public void updateBars() {
        // Rising phase: while cur is below aim it climbs by 7, and barLevel follows it. From 0 the
        // values go 7, 14 ... 119, 126. That is eighteen ticks, and 126 lights all 17 bars before
        // cur stops being below 121.
        if (cur< aim) {
            barMode=1;
            cur= cur+7;
            barLevel=cur;
        } else {
            // Falling phase. Setting aim to -14 keeps the rising test from passing again, so from
            // 126 the descent goes 119, 112 ... 0, then -7.
            cur=cur-7;
            barLevel=cur;
            aim=-14;
            barMode=1;
            // Only -7 is below -6, and it comes one tick after the step that drew cur 0 with a
            // single bar. That closing tick sets barMode 2, so the bars are left as drawn, and the
            // whole sweep takes 37 ticks of the 200 ms poll. A tick that still arrives later lands
            // here again, because cur keeps falling below aim.
            if (cur <-6){
                barMode=2;
                barLevel=2;
                // onSensorChanged reads the same field on the same main thread, so the next sensor
                // event takes over the text and the bars.
                sweepState=112;
            }
        }

        // barMode 1 marks a sweep step that must redraw. barMode 2 skips the redraw on the closing
        // tick, and the barLevel of 2 set there would also map to a single bar.
        if (barMode==1) {


        // Each band is 7 wide: bars = floor(barLevel / 7) + 1, up to 17. For example, 50 gives 8
        // bars (bar1 to bar8) and 112 or more gives all 17. bar1 stays visible for any barLevel.
        if (barLevel < 7) {
            // During the sweep only the descent value 0 reaches this band. The rise starts at 7,
            // which already shows two bars.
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
        }
        else if (barLevel < 14){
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
        }
        else if (barLevel < 21){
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
        }
        else if (barLevel < 28){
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
        }
        else if (barLevel < 35){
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
        }
        else if (barLevel < 42){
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
        }
        else if (barLevel < 49){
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
        }
        else if (barLevel < 56){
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
        }
        else if (barLevel < 63){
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
        }
        else if (barLevel < 70){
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
        }
        else if (barLevel < 77){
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
        }
        else if (barLevel < 84){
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
        }
        else if (barLevel < 91){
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
        }
        else if (barLevel < 98){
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
        }
        else if (barLevel < 105){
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
        }
        else if (barLevel < 112){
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
        }else {
            // The rise values 112, 119 and 126 and the descent values 119 and 112 all land here,
            // so all 17 bars stay lit for five ticks in a row at the top of the sweep.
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
    }if (sweepState==112){
            // pollingStopped = 1 records that the thread has already been interrupted, so onDestroy does not
            // interrupt it again. From here on sweepState == 112 hands the bars and text over to
            // onSensorChanged.
            pollingStopped=1;
            // Interrupting ends the polling loop. If the thread is sleeping, the sleep throws
            // InterruptedException and its handler restores the flag and breaks. If it is between
            // sleeps, the while test sees the flag.
            polling.interrupt();
        }
    }

    /**
     * Accuracy changes are ignored, and every event is used as it arrives.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow is shown only when an action bar exists, and onOptionsItemSelected maps it
        // to back.
        if(getSupportActionBar()!=null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Ignores the physical orientation sensor, so turning the phone does not rotate the layout
        // while the dial is in use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_emf);

        // Private preferences. The defaults of 0 mean a first run starts every maximum at zero, so
        // any positive rounded reading beats it.
        prefs = this.getSharedPreferences("ateumax", Context.MODE_PRIVATE);
        maxVolts = prefs.getInt("emfv", 0);
        // Read as a float to match the putFloat in the gauss band, keeping its three decimals.
        maxGauss = prefs.getFloat("emfg", 0);
        maxAmps = prefs.getInt("emfa", 0);
        maxWatts = prefs.getInt("emfw", 0);

        readingText = (TextView) findViewById(R.id.emfind);
        max = (TextView) findViewById(R.id.max);
        unitText = (TextView) findViewById(R.id.vperm);
        allTimeText = (TextView) findViewById(R.id.altime);
        // Starts with the volts maximum because alpha begins at 0, inside the V/m band.
        // onSensorChanged replaces it on every event with the maximum of the current band.
        allTimeText.setText(String.valueOf(maxVolts));
        green = (ImageView) findViewById(R.id.emfgreen);
        green.setVisibility(ImageView.VISIBLE);
        // The ids run la to li, then lm to lt. They are assigned in that order to bar1..bar17,
        // which is the fill order both bar ladders use.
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

    @Override
    protected void onDestroy() {
        // pollingStopped is 1 only after updateBars has already interrupted the thread at the end of the
        // sweep.
        if(pollingStopped!=1)polling.interrupt();
        // Unregisters even if onPause already did, so no registration is left once the activity is
        // destroyed.
        mSensorManager.unregisterListener(this);
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow acts like the back key. The method still returns super's
            // result after handling it.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stops sensor delivery while paused. The polling thread is not stopped here, so a sweep
        // in progress keeps advancing through the handler while the activity is paused.
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Post a bar update every 200 ms until the startup sweep is done
        if (polling == null) {
            // Created only on the first resume, and later resumes keep the field. Once the sweep
            // has ended and the thread has exited, no new thread starts and the sweep does not
            // replay.
            polling = new Thread() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // The sleep comes before the post, so the first tick lands about 200
                            // ms after the thread starts.
                            Thread.sleep(200);
                            mHandler.post(mUpdateBarsTask);
                        } catch (InterruptedException e) {
                            // Throwing InterruptedException clears the interrupt flag. Setting it
                            // again and breaking makes sure the loop ends.
                            Thread.currentThread().interrupt();
                            break;
                        } catch (Exception e) {
                        }
                    }
                }
            };
            polling.start();
        }

        // The lookup happens before registration on every resume. A disabled view does not pass
        // touches to its OnTouchListener, so without the sensor the dial stays at alpha 0, the V/m
        // band.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
            green.setEnabled(false);
        }
        // SENSOR_DELAY_NORMAL sets how often onSensorChanged fires. Each event rewrites the texts
        // and, after the sweep, all 17 bars.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        // Set again on every resume, replacing the earlier listener. It only changes alpha and the
        // dial's rotation, and onSensorChanged applies the new band on its next event.
        green.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recomputed on each touch, so a change in the dial's size is picked up.
                // getWidth() / 2 is integer division before widening to float.
                centerX = green.getWidth() / 2;
                centerY = green.getHeight() / 2;
                touchX = event.getX();
                touchY = event.getY();
                // Only ACTION_MOVE changes the angle, so a tap without movement leaves alpha and
                // the dial where they were.
                switch (event.getAction()) {
                    // atan2 gets the horizontal offset first and the upward offset second. Touches
                    // to the right of, below and to the left of the center give 90, 180 and -90
                    // degrees.
                    case MotionEvent.ACTION_MOVE:
                        // calculate the angle
                        alpha = (float) Math.toDegrees(Math.atan2(touchX - centerX, centerY - touchY));

                        // calculate the new angle
                        newAngle = alpha;

                        // start rotating
                        RotateAnimation rotate = new RotateAnimation(angle, newAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // setFillAfter keeps the dial drawn at newAngle after the animation ends,
                        // instead of returning it to its layout rotation.
                        rotate.setFillAfter(true);
                        green.startAnimation(rotate);
                        // angle keeps the atan2 value from before normalisation, so each animation
                        // starts where the last one ended, in the same -180..180 range.
                        angle = newAngle;
                        // Normalising after newAngle is taken keeps the animation in atan2's range
                        // while onSensorChanged gets 0..360. For example, -90 becomes 270, which
                        // is in the gauss band.
                        if (alpha < 0) {
                            alpha += 360;
                        }
                        break;
                }
                // Returning true also consumes ACTION_DOWN, which lets the following ACTION_MOVE
                // events reach this listener.
                return true;
            }
        });
        super.onResume();
    }





    @Override
    public void onSensorChanged(SensorEvent event) {
        // A magnetic-field event carries three axis values, read here in order as x, y and z.
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];
        // This is the mean of the absolute values of the three axes, so opposite components do
        // not cancel. For example, (30, -10, 10) gives 16.67. The average is never negative.
        average = (Math.abs(x) + Math.abs(y) + Math.abs(z)) / 3;
        // The dial angle selects the unit and the stored maximum to update
        if (alpha > 315 || alpha < 45) {
            // The four bands have open ends, so an alpha of exactly 45, 135, 225 or 315 matches
            // none of them and leaves reading, roundedReading and every text as the previous event
            // set them. Example: an average of 50 gives 14926.91, rounded to 14927 V/m.
            reading = average * 298.5382f;
            roundedReading = Math.round(reading);
            // These maxima are also updated during the startup sweep.
            if (maxVolts < roundedReading) {
                // Only a strictly greater value is stored, so an equal reading causes no write.
                maxVolts = roundedReading;
                editor = prefs.edit();
                editor.putInt("emfv", maxVolts);
                // commit writes synchronously and returns only after the store is updated, here on
                // the sensor callback thread.
                editor.commit();
                allTimeText.setText(String.valueOf(prefs.getInt("emfv", 0)));
            }
            // Runs on every event in this band, so moving the dial into this band switches
            // allTimeText to this band's maximum even when nothing new was stored.
            allTimeText.setText(String.valueOf(maxVolts));
            unitText.setText("V/m");
        } else if (alpha > 45 && alpha < 135) {
            // Example: an average of 50 gives 11800 W/m^2.
            reading = average * 236;
            roundedReading = Math.round(reading);
            if (maxWatts < roundedReading) {
                maxWatts = roundedReading;
                editor = prefs.edit();
                editor.putInt("emfw", maxWatts);
                editor.commit();
                allTimeText.setText(String.valueOf(prefs.getInt("emfw", 0)));
            }
            allTimeText.setText(String.valueOf(maxWatts));
            unitText.setText("W/m^2");
        } else if (alpha > 135 && alpha < 225) {
            // Example: an average of 50 gives 39.7, which rounds to 40 A/m.
            reading = average * 0.794f;
            roundedReading = Math.round(reading);
            if (maxAmps < roundedReading) {
                maxAmps = roundedReading;
                editor = prefs.edit();
                editor.putInt("emfa", maxAmps);
                editor.commit();
                allTimeText.setText(String.valueOf(prefs.getInt("emfa", 0)));
            }
            allTimeText.setText(String.valueOf(maxAmps));
            unitText.setText("A/m");
        } else if (alpha > 225 && alpha < 315) {
            // Example: an average of 12.3456 gives 0.123456, then 123.456, which rounds to 123 and
            // divides back to 0.123. roundedReading is not set in this band.
            reading = average * 0.01f;
            reading = reading * 1000;
            // Math.round of a float returns an int, which is stored back in the float reading, so
            // the division by 1000 below is float division.
            reading = Math.round(reading);
            reading = reading / 1000;
            if (maxGauss < reading) {
                maxGauss = reading;
                editor = prefs.edit();
                // Stored with putFloat under emfg, matching the getFloat in onCreate.
                editor.putFloat("emfg", maxGauss);
                editor.commit();
                allTimeText.setText(String.valueOf(prefs.getFloat("emfg", 0)));
            }
            allTimeText.setText(String.valueOf(maxGauss));
            unitText.setText("Guass");

        }

       // Until the sweep sets sweepState to 112, only "load.." is shown and the bars are left to
       // updateBars.
       if(sweepState==112) {
           // Integer display for alpha up to 225 or from 315 on, which includes the exact angles
           // 225 and 315. Only the open gauss band between them uses the three-decimal path.
           if (alpha <= 225 || alpha >= 315) {
               // The text changes only for a positive value. A rounded 0 leaves whatever was shown
               // before, including the "load.." text set during the sweep.
               if (roundedReading > 0) {
                   readingText.setText(String.valueOf(roundedReading));
               }

               if (roundedReading < 0) {
                  roundedReading = roundedReading * -1;
                   readingText.setText(String.valueOf(roundedReading));
               }
               // alpha changes with every dial move, so any move between two events restarts the
               // since-move maximum at 0.
               if (alpha != angle_last) {
                   this.angle_last = alpha;
                   maxReading = 0;
               }

               // maxReading is a double, so the max text reads, for example, "14927.0" while
               // readingText shows "14927".
               if (maxReading < roundedReading) {
                   maxReading = roundedReading;
                   max.setText(String.valueOf(maxReading));
               }
           }else {
               // Gauss path: reading has already been rounded to three decimals, for example
               // 0.123.
               if (reading > 0) {
                   readingText.setText(String.valueOf(reading));
               }

               if (reading < 0) {
                   reading = reading * -1;
                   readingText.setText(String.valueOf(reading));
               }
               if (alpha != angle_last) {
                   this.angle_last = alpha;
                   maxReading = 0;
               }

               // Rounding again after the value widens to double trims float noise. 0.123f widens
               // to about 0.12300000339, which times 1000 rounds to 123 and divides back to 0.123
               // for the text.
               if (maxReading < reading) {
                   maxReading = reading;
                   maxReading = maxReading * 1000;
                   maxReading = Math.round(maxReading);
                   maxReading = maxReading / 1000;
                   max.setText(String.valueOf(maxReading));
               }
           }
           // Bands are 4 units of average wide: bars = floor(average / 4) + 1, up to 17. For
           // example, 10 gives 3 bars and 64 or more gives all 17.
           if (average < 4) {
               // An average below 4 still lights bar1, so in this ladder too the graph keeps at
               // least one bar visible.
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
           } else if (average < 8) {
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
           } else if (average < 12) {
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
           } else if (average < 16) {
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
           } else if (average < 20) {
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
           } else if (average < 24) {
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
           } else if (average < 28) {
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
           } else if (average < 32) {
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
           } else if (average < 36) {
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
           } else if (average < 40) {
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
           } else if (average < 44) {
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
           } else if (average < 48) {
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
           } else if (average < 52) {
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
           } else if (average < 56) {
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
           } else if (average < 60) {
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
           } else if (average < 64) {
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
               // Example: axis values of 70, 60 and 80 average 70, which lands here and lights
               // every bar.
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
           // Until sweepState reaches 112 both texts show loading, while the per-band maxima,
           // allTimeText and unitText above are already updated from each event.
           readingText.setText("load..");
           max.setText("load..");
       }
    }
}
