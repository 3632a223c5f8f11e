package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import brasalia.allsmarttools.R;

/**
 * Vibration from the accelerometer: how much the magnitude of the acceleration changed since the
 * previous reading, live and the highest since the screen was opened.
 */
public class vibrometer extends AppCompatActivity implements SensorEventListener {
    private TextView liveValueView, maxValueView;
    private SensorManager sensorManager;
    private double lastMagnitude, maxChange = 0;
    /**
     * False until a reading arrives after each resume, so a change is never taken across a pause.
     */
    private boolean hasLastMagnitude = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_vibrometer);
        liveValueView = (TextView) findViewById(R.id.live);
        maxValueView = (TextView) findViewById(R.id.max);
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
    protected void onPause() {
        sensorManager.unregisterListener(this);
        hasLastMagnitude = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The game rate gives readings close enough together to follow a vibration.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        super.onResume();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude in m/s²; gravity alone gives about 9.81 whichever way the phone lies.
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (hasLastMagnitude) {
            // Shown to two decimals: a change from 9.81 to 10.31 shows 0.5.
            double change = Math.round(Math.abs(magnitude - lastMagnitude) * 100) / 100.0;
            liveValueView.setText(String.valueOf(change) + " m/s²");
            if (maxChange < change) {
                maxChange = change;
            }
            maxValueView.setText(String.valueOf(maxChange) + " m/s²");
        }
        lastMagnitude = magnitude;
        hasLastMagnitude = true;
    }
}
