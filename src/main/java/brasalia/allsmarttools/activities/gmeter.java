/*
 * Shows the phone's acceleration as a rounded number with a running maximum and minimum, and
 * lights one of five direction images for the axis with the largest magnitude. onCreate binds the
 * views and shows a help dialog until the user opts out through a saved preference. onResume
 * registers for accelerometer updates and onPause unregisters them, so onSensorChanged runs only
 * while the screen is visible. Each reading updates the shared fields currentG, maxG and minG,
 * which keep their values between readings for the life of the activity.
 */
package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import brasalia.allsmarttools.R;

public class gmeter extends AppCompatActivity implements SensorEventListener {
	private float xAccel;
	private float zAccel;
	private ImageView flatIndicator;
	private ImageView yNegativeIndicator;
	private ImageView xPositiveIndicator;
	private ImageView yPositiveIndicator;
	private ImageView xNegativeIndicator;
	private float yAccel;
	private TextView liveValueView;
	private TextView maxValueView;
	private TextView minValueView;
	/**
	 * Float counter paired with the warmupDone flag: the counter grows by one per reading, and the
	 * flag switches from 0 to 1 once the counter passes 40.
	 */
	private float warmupCounter = 0.0f;
	private double absX;
	private String helpMessage;
	private String positiveLabel;
	private String negativeLabel;
	private SensorManager sensorManager;
	private double absYDelta;
	private double absZ;
	/**
	 * The y reading minus 9.81. A y value of 9.81 gives 0, and a y value of 2 gives -7.81.
	 */
	private double yGravityDelta;
	private double currentG;
	private ImageView shakeIcon;
	/**
	 * Starts at 0 and is raised only when maxG rises, so it reads 0 until the first reading above
	 * 0.
	 */
	private double minG;
	private float warmupDone = 0.0f;
	private double maxG = 0.0;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Either button closes the dialog. Only the negative button stores gmeterhelp = 1 in the
	 * "metal" preferences, which makes onCreate skip the dialog on later launches. commit() writes
	 * synchronously before the dialog is cancelled.
	 */
	public void showHelpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(helpMessage);
		builder.setCancelable(true);
		builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				preferencesEditor = preferences.edit();
				preferencesEditor.putInt("gmeterhelp", 1);
				preferencesEditor.commit();
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Tilting the phone while measuring does not rotate the layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView( R.layout.activity_gmeter);
		helpMessage = getString(R.string.fogmtal);
		positiveLabel = getString(R.string.ok);
		negativeLabel = getString(R.string.dntshag);
		flatIndicator = findViewById( R.id.zm);
		flatIndicator.setVisibility(View.INVISIBLE);
		yNegativeIndicator = findViewById( R.id.ym);
		yNegativeIndicator.setVisibility(View.INVISIBLE);
		xPositiveIndicator = findViewById( R.id.xp);
		xPositiveIndicator.setVisibility(View.INVISIBLE);
		yPositiveIndicator = findViewById( R.id.yp);
		yPositiveIndicator.setVisibility(View.INVISIBLE);
		xNegativeIndicator = findViewById( R.id.xm);
		xNegativeIndicator.setVisibility(View.INVISIBLE);
		liveValueView = findViewById( R.id.live);
		maxValueView = findViewById( R.id.max);
		minValueView = findViewById( R.id.min);
		shakeIcon = findViewById( R.id.shake);
		preferences = getSharedPreferences("metal", 0);
		// A missing key reads as 0, so the help appears on first launch and on every launch until
		// the negative button is chosen.
		if (preferences.getInt("gmeterhelp", 0) == 0) {
			showHelpDialog();
		}
	}

	protected void onDestroy() {
		sensorManager.unregisterListener( this);
		finish();
		super.onDestroy();
	}

	/**
	 * The Up arrow behaves like Back, and the super result is still returned for every item,
	 * including home.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops accelerometer updates while the screen is hidden. onResume fetches the manager again
	 * and re-registers.
	 */
	protected void onPause() {
		sensorManager.unregisterListener( this);
		super.onPause();
	}

	protected void onResume() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Accelerometer values arrive in m/s².
		sensorManager.registerListener( this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	public void onSensorChanged(SensorEvent event) {
		// Hide the "shake" hint after the first 40 readings
		if (warmupDone == 0.0f) {
			// The shake image is hidden on the 41st reading, when the counter first exceeds 40,
			// and warmupDone then stops further counting.
			warmupCounter += 1.0f;
			if (warmupCounter > 40.0f) {
				warmupDone = 1.0f;
				shakeIcon.setVisibility(View.INVISIBLE);
			}
		}
		xAccel = event.values[0];
		yAccel = event.values[1];
		zAccel = event.values[2];
		yGravityDelta = yAccel - 9.81;
		absYDelta = Math.abs(yGravityDelta);
		absX = Math.abs(xAccel);
		absZ = Math.abs(zAccel);
		// Comparisons use magnitudes, not signed values, so x = -6 wins over z = 1. Every block
		// below runs unconditionally, and the last one that matches sets currentG.
		if (absX > absYDelta && absX > absZ) {
			currentG = Math.round( absX);
			if (xAccel < 0.0f) {
				xNegativeIndicator.setVisibility(View.VISIBLE);
				xPositiveIndicator.setVisibility(View.INVISIBLE);
				yNegativeIndicator.setVisibility(View.INVISIBLE);
				yPositiveIndicator.setVisibility(View.INVISIBLE);
				flatIndicator.setVisibility(View.INVISIBLE);
			} else {
				xPositiveIndicator.setVisibility(View.VISIBLE);
				xNegativeIndicator.setVisibility(View.INVISIBLE);
				yNegativeIndicator.setVisibility(View.INVISIBLE);
				yPositiveIndicator.setVisibility(View.INVISIBLE);
				flatIndicator.setVisibility(View.INVISIBLE);
			}
		}
		// Example: x = -6, y = 9.81, z = 1 gives absX 6, absYDelta about 0 and absZ 1. Both x
		// blocks match, currentG becomes 6.0 and the x-negative image is the only one shown.
		if (absX > absZ && absX > absYDelta) {
			// Math.round returns a whole number stored as a double, so the text reads like "6.0
			// g". The value is the rounded magnitude in m/s², not divided by 9.81.
			currentG = Math.round( absX);
			if (xAccel < 0.0f) {
				xNegativeIndicator.setVisibility(View.VISIBLE);
				xPositiveIndicator.setVisibility(View.INVISIBLE);
				yNegativeIndicator.setVisibility(View.INVISIBLE);
				yPositiveIndicator.setVisibility(View.INVISIBLE);
				flatIndicator.setVisibility(View.INVISIBLE);
			} else {
				xPositiveIndicator.setVisibility(View.VISIBLE);
				xNegativeIndicator.setVisibility(View.INVISIBLE);
				yPositiveIndicator.setVisibility(View.INVISIBLE);
				yNegativeIndicator.setVisibility(View.INVISIBLE);
				flatIndicator.setVisibility(View.INVISIBLE);
			}
		}
		// Every test is strict. When two magnitudes tie for largest, no block matches, and
		// currentG and the images keep their values from the previous reading; currentG starts at
		// 0.
		if (absYDelta > absX && absYDelta > absZ) {
			currentG = Math.round( absYDelta);
			// A negative delta means y is below 9.81. For example, y = 2 gives -7.81 and lights
			// the y-negative image.
			if (yGravityDelta < 0.0) {
				yNegativeIndicator.setVisibility(View.VISIBLE);
				yPositiveIndicator.setVisibility(View.INVISIBLE);
				xNegativeIndicator.setVisibility(View.INVISIBLE);
				xPositiveIndicator.setVisibility(View.INVISIBLE);
				flatIndicator.setVisibility(View.INVISIBLE);
			} else {
				yPositiveIndicator.setVisibility(View.VISIBLE);
				yNegativeIndicator.setVisibility(View.INVISIBLE);
				xPositiveIndicator.setVisibility(View.INVISIBLE);
				xNegativeIndicator.setVisibility(View.INVISIBLE);
				flatIndicator.setVisibility(View.INVISIBLE);
			}
		}
		if (absYDelta > absZ && absYDelta > absX) {
			currentG = Math.round( absYDelta);
			if (yGravityDelta < 0.0) {
				yNegativeIndicator.setVisibility(View.VISIBLE);
				yPositiveIndicator.setVisibility(View.INVISIBLE);
				xNegativeIndicator.setVisibility(View.INVISIBLE);
				xPositiveIndicator.setVisibility(View.INVISIBLE);
				flatIndicator.setVisibility(View.INVISIBLE);
			} else {
				yPositiveIndicator.setVisibility(View.VISIBLE);
				yNegativeIndicator.setVisibility(View.INVISIBLE);
				xNegativeIndicator.setVisibility(View.INVISIBLE);
				xPositiveIndicator.setVisibility(View.INVISIBLE);
				flatIndicator.setVisibility(View.INVISIBLE);
			}
		}
		if (absZ > absX && absZ > absYDelta) {
			currentG = Math.round( absZ);
			// The flat image lights only when z is above 2. When z dominates but is 2 or less, for
			// example strongly negative, currentG still updates while the images stay as the last
			// reading left them.
			if (zAccel > 2.0f) {
				flatIndicator.setVisibility(View.VISIBLE);
				xNegativeIndicator.setVisibility(View.INVISIBLE);
				xPositiveIndicator.setVisibility(View.INVISIBLE);
				yNegativeIndicator.setVisibility(View.INVISIBLE);
				yPositiveIndicator.setVisibility(View.INVISIBLE);
			}
		}
		// The z pair of the block above: its two tests in the other order.
		if (absZ > absYDelta && absZ > absX) {
			currentG = Math.round( absZ);
			if (zAccel > 2.0f) {
				flatIndicator.setVisibility(View.VISIBLE);
				xNegativeIndicator.setVisibility(View.INVISIBLE);
				xPositiveIndicator.setVisibility(View.INVISIBLE);
				yNegativeIndicator.setVisibility(View.INVISIBLE);
				yPositiveIndicator.setVisibility(View.INVISIBLE);
			}
		}
		liveValueView.setText( String.valueOf( currentG) + " g");
		// A new maximum also resets minG to it, so the minimum shown is the lowest reading since
		// the latest maximum. Readings 10, 3, 12 show a minimum of 10, then 3, then 12.
		if (maxG < currentG) {
			maxG = currentG;
			minG = maxG;
		}
		maxValueView.setText( String.valueOf( maxG) + " g");
		if (minG > currentG) {
			minG = currentG;
		}
		minValueView.setText( String.valueOf( minG) + " g");
	}
}
