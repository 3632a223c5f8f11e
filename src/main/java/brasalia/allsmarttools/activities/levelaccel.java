/*
 * Drives a bubble level from the accelerometer: each sensor event rounds the x-axis reading to one
 * decimal and slides the bubble image horizontally by that value times a pixel factor taken from
 * the screen width. The listener is registered in onResume and removed in onPause, in onDestroy
 * and before switching to the levelsusp screen, so sensorManager is only set once onResume has
 * run. A count of sensor events hides the tilt image after enough readings. A help dialog stops
 * appearing once a shared preference flag is stored.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import brasalia.allsmarttools.R;

@SuppressWarnings("deprecation")
public class levelaccel extends AppCompatActivity implements SensorEventListener {

	private ImageView tiltView; // Hidden once calibration is done
	private ImageView bubbleView; // For animation of the bubble
	private SensorManager sensorManager;
	private float screenWidth;
	private int screenWidthPixels;
	private float pixelsPerDegree;
	private float lastTilt; // Stores the last tilt reading
	private float frameCount = 0; // Counting 360 frames as calibration delay
	private float calibrated = 0; // 0 = not calibrated, 1 = calibrated
	private ImageButton changeButton; // To change the activity to the suspension one
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    private String helpMessage;
    private String okLabel;
    private String dontShowLabel;

    /**
     * OK only closes the dialog. The negative button writes levelhelp=1 into the metal
     * preferences, which makes onCreate skip the dialog on later launches; commit() writes
     * synchronously, so the flag is saved before the dialog closes.
     */
    public void showHelpDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(helpMessage);
        builder.setCancelable(true);
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(dontShowLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                editor = prefs.edit();
                editor.putInt("levelhelp", 1);
                editor.commit();
                dialog.cancel();

            }
        });

        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.levelalert, null);
        dialog.setView(dialogLayout);
        dialog.show();
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
		// Orientation does not follow the sensor, so tilting the device to read the level does not
		// rotate the layout under the bubble.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_levelaccel);
        helpMessage=getString(R.string.folevelaler);
        okLabel=getString(R.string.ok);
        dontShowLabel=getString(R.string.dntshag);

        // Get the dimentions of the screen
		DisplayMetrics dM = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dM);
		screenWidthPixels = dM.widthPixels;
		screenWidth = (float)screenWidthPixels;
		// Math.round returns an int that is stored as a float; a 1080-pixel-wide screen gives
		// 1080/25 = 43.2, rounded to 43.
		pixelsPerDegree = Math.round(screenWidth/25);

		// Initiate the components
		bubbleView = (ImageView) findViewById(R.id.bub);
		tiltView = (ImageView) findViewById(R.id.tilt);
		changeButton = (ImageButton) findViewById(R.id.chngto);
        prefs = getSharedPreferences("metal", Context.MODE_PRIVATE);

        // When the level tool goes to suspension mode
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Unregisters before the switch so this screen stops animating while levelsusp
				// runs its own accelerometer listener.
				sensorManager.unregisterListener(levelaccel.this);
				startActivity(new Intent(levelaccel.this, levelsusp.class));

			}
		});
		
        // 0 is the default when the key was never written, so the help appears until the user
        // picks the negative button.
        if (prefs.getInt("levelhelp",0) == 0){
            showHelpDialog();
        }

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
		// The manager is fetched and the listener registered on every resume, pairing with the
		// unregister in onPause.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);
		super.onResume();
	}

	@Override
	public void onSensorChanged(final SensorEvent sensorEvent) {

		Animation bubbleAnimation;
		// Tilt is the x reading rounded to one decimal: 2.346 becomes 23.46, rounds to 23, and is
		// divided back to 2.3.
		float Tilt;

		// Just frame counting for the table calibrating
		if (calibrated == 0) {
			// Events are counted only while uncalibrated; frameCount passes 360 on the 361st
			// event, after which the tilt image is hidden and the counter stops growing.
			frameCount++;
			if (frameCount > 360) {
				calibrated = 1;
				tiltView.setVisibility(View.INVISIBLE);
			}
		}

		// Get and round the value
		Tilt = Math.round(sensorEvent.values[0] * 10) / 10f;
		
		// Animation begin
		bubbleAnimation = new TranslateAnimation(
				lastTilt * pixelsPerDegree,
				Tilt * pixelsPerDegree, 0, 0);
		// The translation runs from the previous position to the new one with no vertical
		// movement: with pixelsPerDegree 43, a move from 0 to 2.3 slides the bubble from 0 to 98.9
		// pixels. Fill-after keeps it there, since the view itself never moves.
		bubbleAnimation.setFillAfter(true);
		bubbleView.startAnimation(bubbleAnimation);

		lastTilt = Tilt;
	}

}
