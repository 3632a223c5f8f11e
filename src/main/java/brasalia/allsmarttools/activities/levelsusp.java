/*
 * Turns the accelerometer's x-axis reading into a rotation of a pointer image. Each event rounds
 * the value to one decimal, maps it to degrees and animates from the previous angle. The listener
 * is registered in onResume and removed in onPause and onDestroy, so sensorManager is only set
 * after the first resume.
 */
package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import brasalia.allsmarttools.R;

@SuppressWarnings("deprecation")
public class levelsusp extends AppCompatActivity implements SensorEventListener{

	private float lastAngle;
	private float angle;
	private ImageView pointerView;
	private SensorManager sensorManager;

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_levelsusp);

        // Ger the pointer imageView
		pointerView = (ImageView) findViewById(R.id.sldpnt);
	}

	@Override
	protected void onDestroy() {
		sensorManager.unregisterListener(this);
		finish();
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
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registered on each resume at the fastest rate, pairing with the unregister in onPause.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);
		super.onResume();
	}

	@Override
	public void onSensorChanged(final SensorEvent sensorEvent) {

		Animation pointerAnim;
		
		// Get the acceleration on the x axis
		angle = sensorEvent.values[0];
		// Round it to one decimal
		angle = angle*10;
		// For example, 1.27 becomes 12.7, rounds to 13, and returns as 1.3.
		angle = Math.round(angle);
		angle = angle/10;

		// Positive readings map to 4.5 degrees per unit, so 2.0 gives 9 degrees. Zero and negative
		// readings take the else branch, so -2.0 gives 360 - 9 = 351 and 0 gives 360.
		if (angle>0){
			// In case of + just scale it by 4.5
			angle = angle*4.5f;
		} else {
			// In case of negative, make it positive, scale it by 4.5
			// and turn it to 360-currentangle degrees
			angle=angle*-1;
			angle=angle*4.5f;
			angle=360-angle;
		}
		// Starts from the last shown angle and pivots at the absolute pixel point (60, 0) of the
		// pointer view. Fill-after holds the final rotation until the next event.
		pointerAnim = new RotateAnimation(lastAngle, angle,
				60, 0);
		pointerAnim.setFillAfter(true);
		pointerView.startAnimation(pointerAnim);
		lastAngle = angle;
	}

}
