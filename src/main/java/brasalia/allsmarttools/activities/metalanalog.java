package brasalia.allsmarttools.activities;

import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brasalia.allsmarttools.R;

/**
 * Analog metal detector, the default metal screen ("abc" in the "metal" preferences is not 1). It
 * shows the magnetometer reading worked out as metal does (the rounded mean of the absolute axis
 * values) as text and on a needle turned one degree per micro Tesla. The change button stores
 * abc = 1 and opens metal, the mirror of metal's own change button. Without magnetometer readings
 * it switches to metalnet, as metal does.
 */
public class metalanalog extends AppCompatActivity implements SensorEventListener {

    private TextView valueText, maxText;
    private ImageView needleView;
    private Button changeButton;
    private SensorManager sensorManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private volatile float x;
    private volatile float y;
    private volatile float z;
    private volatile float result = 0.0f;
    private volatile float average = 0.0f;
    private volatile float maxd = 0;
    private float angle = 0, lastAngle = 0;
    /**
     * Counts checks that saw x at exactly 0, as metal's zeroReadingChecks does.
     */
    private float zeroReadingChecks;

    /**
     * 1 while checkThread (the 1 s poller) is running.
     */
    private int checkThreadRunning = 0;
    private Thread checkThread;
    private Handler checkHandler = new Handler();
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            FF();
        }
    };

    /**
     * Runs every second. x is still 0 when no sensor event has arrived, so without magnetometer
     * readings the third such check opens metalnet and leaves this screen, as metal.FF does.
     */
    public void FF() {
        if (x == 0 && zeroReadingChecks < 5) {
            zeroReadingChecks++;
            if (zeroReadingChecks > 2) {
                startActivity(new Intent(this, metalnet.class));
                stopReadings();
                finish();
            }
        }
    }

    private void stopReadings() {
        if (checkThreadRunning == 1) {
            checkThread.interrupt();
            checkThreadRunning = 0;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_metalanalog);

        prefs = getSharedPreferences("metal", MODE_PRIVATE);
        valueText = (TextView) findViewById(R.id.emfind);
        maxText = (TextView) findViewById(R.id.max);
        needleView = (ImageView) findViewById(R.id.metneedle);
        changeButton = (Button) findViewById(R.id.change);
    }

    @Override
    protected void onResume() {
        // Stores 1 under "abc", opens metal and leaves this screen (metal's change button stores 2
        // and opens this one).
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                changeButton.startAnimation(fadeIn);
                fadeIn.setDuration(600);

                prefsEditor = prefs.edit();
                prefsEditor.putInt("abc", 1);
                prefsEditor.commit();
                startActivity(new Intent(metalanalog.this, metal.class));
                stopReadings();
                finish();
            }
        });

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);

        if (checkThreadRunning == 0) {
            checkThread = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(1000);
                            checkHandler.post(checkRunnable);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            checkThread.start();
            checkThreadRunning = 1;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopReadings();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopReadings();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The reading as metal works it out: values -31, 12 and 45 give 88 / 3 = 29.33, shown as 29.0.
     * The needle turns one degree per micro Tesla, from 0 (pointing left) up to 180 (pointing
     * right), so 29 turns it 29 degrees.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];

        if (x < 0) {
            x = x * -1;
        }
        if (y < 0) {
            y = y * -1;
        }
        if (z < 0) {
            z = z * -1;
        }

        result = Math.round(((x) + (y) + (z)) / 3);

        if (result < 0) {
            average = result * -1;
        } else {
            average = result;
        }

        if (maxd < average) {
            maxd = average;
        }
        maxText.setText("   " + String.valueOf(maxd));
        valueText.setText(String.valueOf(average));

        angle = average;
        if (angle > 180) {
            angle = 180;
        }
        Animation needleAnim = new RotateAnimation(lastAngle, angle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        needleAnim.setFillAfter(true);
        needleView.startAnimation(needleAnim);
        lastAngle = angle;
    }
}
