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
 * Ambient temperature from the temperature sensor, in °C and °F, and the highest reading since the
 * screen was opened. Alltools opens it only when such a sensor exists.
 */
public class typetemp extends AppCompatActivity implements SensorEventListener {
    private TextView celsiusView, fahrenheitView, maxValueView;
    private SensorManager sensorManager;
    /**
     * Starts below any reading, so the first reading becomes the highest; kept across pauses.
     */
    private float maxCelsius = Float.NEGATIVE_INFINITY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_typetemp);
        celsiusView = (TextView) findViewById(R.id.tempinc);
        fahrenheitView = (TextView) findViewById(R.id.tempinft);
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
        super.onPause();
    }

    @Override
    protected void onResume() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE), SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is in °C. Both units are shown to one decimal: 21.5 °C is 70.7 °F.
        float celsius = Math.round(event.values[0] * 10) / 10f;
        float fahrenheit = Math.round((event.values[0] * 1.8f + 32) * 10) / 10f;
        celsiusView.setText(String.valueOf(celsius) + " °C");
        fahrenheitView.setText(String.valueOf(fahrenheit) + " °F");
        if (maxCelsius < celsius) {
            maxCelsius = celsius;
        }
        maxValueView.setText(String.valueOf(maxCelsius) + " °C");
    }
}
