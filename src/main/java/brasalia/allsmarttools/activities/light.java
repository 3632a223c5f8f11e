/*
 * Shows ambient light from the light sensor in three ways: a needle rotated by lux, a scrolling
 * scale positioned by lux, and a set of indicator images plus a text label chosen by lux bands of
 * 7000. Each sensor event recomputes all three and updates the current and highest readings. It
 * also remembers the needle angle, so the next animation starts from it. The listener is
 * registered in onResume and removed in onPause and onDestroy, so sensorManager is only set once
 * onResume has run. A help dialog appears on creation until its negative button stores the
 * lighthelp flag.
 */
package brasalia.allsmarttools.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import brasalia.allsmarttools.R;

@SuppressWarnings("deprecation")
public class light extends AppCompatActivity implements SensorEventListener {
	
	private ImageView needleView;
	private ScrollView scrollView;
	private ImageView indicatorTop;
	private ImageView indicatorSecond;
	private ImageView indicatorA;
	private ImageView indicatorB;
	private ImageView indicatorC;
	private ImageView indicatorD;
	private ImageView indicatorE;
	private TextView levelText;
	private TextView luxText;
	private TextView maxLuxText;
	private SensorManager sensorManager;
	/**
	 * Needle angle in degrees, one degree per 110 lux, capped at 315.
	 */
	private float angle = 0;
	private float lux;
	/**
	 * Highest rounded lux seen since this activity instance was created; starts at 0 and only
	 * grows.
	 */
	private float maxLux;
	private float lastAngle = 0;
	private float maxScroll;
	private int scrollOffset;
	/**
	 * Lux per scroll pixel, recomputed from the scroll view's maximum scroll on every event.
	 */
	private float scale;
	private float levelRatio;
	private String lowLightLabel;
	private String artificialLightLabel;
	private String indoorLightLabel;
	private String overcastLightLabel;
	private String outdoorLightLabel;
	private String sunlightLabel;
	private String highLightLabel;
    private String helpMessage;
    private String okLabel;
    private String dontShowLabel;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * OK only closes the dialog; the negative button commits lighthelp=1 so onCreate no longer
     * shows it.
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
                editor.putInt("lighthelp", 1);
                editor.commit();
                dialog.cancel();

            }
        });

        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.lightalert, null);
        dialog.setView(dialogLayout);
        dialog.show();
    }
	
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
		setContentView(R.layout.activity_light);

        lowLightLabel=getString(R.string.lowlig);
        artificialLightLabel=getString(R.string.artilig);
        indoorLightLabel=getString(R.string.inslig);
        overcastLightLabel=getString(R.string.verlig);
        outdoorLightLabel=getString(R.string.outlig);
        sunlightLabel=getString(R.string.sunlig);
        highLightLabel=getString(R.string.higlig);
        helpMessage=getString(R.string.foligaler);
        okLabel=getString(R.string.ok);
        dontShowLabel=getString(R.string.dntshag);

		
		// initialize views
        prefs = getSharedPreferences("metal", Context.MODE_PRIVATE);
		levelText=(TextView)findViewById(R.id.lomed);
		luxText=(TextView)findViewById(R.id.inteval);
		maxLuxText=(TextView)findViewById(R.id.max);
		indicatorTop=(ImageView)findViewById(R.id.a);
		indicatorSecond=(ImageView)findViewById(R.id.b);
		indicatorA=(ImageView)findViewById(R.id.c);
		indicatorB=(ImageView)findViewById(R.id.d);
		indicatorC=(ImageView)findViewById(R.id.e);
		indicatorD=(ImageView)findViewById(R.id.f);
		indicatorE=(ImageView)findViewById(R.id.g);
		scrollView=(ScrollView)findViewById(R.id.scrvolux);
		needleView=(ImageView)findViewById(R.id.luxneedle);
		
        // The metal preferences file is also used by levelaccel; this screen reads and writes only
        // the lighthelp key, whose default 0 means the help is shown.
        if (prefs.getInt("lighthelp",0) == 0){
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
		// Uses the light sensor at the normal rate; values[0] of a light event is illuminance in
		// lux.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(final SensorEvent sensorEvent) {
		
		lux = sensorEvent.values[0];
		// lux stays a float holding a whole number, so the display reads like "523.0 lux".
		lux = Math.round(lux);
		
		// 11000 lux gives 100 degrees; the 315 cap is reached at about 34650 lux.
		angle = Math.round((lux / 110));
		
		if (angle > 315) {
			angle = 315;
		}
		
		maxScroll = (float) scrollView.getMaxScrollAmount();
		// If the scroll view reports 400 as its maximum, scale is 10 lux per pixel. A maximum of 0
		// makes scale infinite, and every offset below then rounds to 0.
		scale = (4000/maxScroll);

		// Each 45-degree band of the needle covers about 4950 lux, and each band's offset
		// subtracts another 5000 lux so the scale starts again near the top. Example: 7000 lux
		// gives angle 64, which falls in the second band, and with scale 10 the offset is
		// (7000-5000)/10 = 200 pixels.
		if (angle <= 45) {
			scrollOffset = Math.round(lux/scale);
			
			// setScrollY exists from API 14. Older versions use scrollTo with x kept at 0, and
			// both set the same vertical offset.
			if (Build.VERSION.SDK_INT >= 14){
				scrollView.setScrollY(scrollOffset);
			} else {
				scrollView.scrollTo(0, scrollOffset);
			}

		} else if (angle <= 90) {
			scrollOffset = Math.round((lux-5000)/scale);

			if (Build.VERSION.SDK_INT >= 14){
				scrollView.setScrollY(scrollOffset);
			} else {
				scrollView.scrollTo(0, scrollOffset);
			}

		} else if (angle <= 135) {
			scrollOffset = Math.round((lux-10000)/scale);

			if (Build.VERSION.SDK_INT >= 14){
				scrollView.setScrollY(scrollOffset);
			} else {
				scrollView.scrollTo(0, scrollOffset);
			}

		} else if (angle <= 180) {
			scrollOffset = Math.round((lux-15000)/scale);
			
			if (Build.VERSION.SDK_INT >= 14){
				scrollView.setScrollY(scrollOffset);
			} else {
				scrollView.scrollTo(0, scrollOffset);
			}

		} else if (angle <= 225) {
			scrollOffset = Math.round((lux-20000)/scale);

			if (Build.VERSION.SDK_INT >= 14){
				scrollView.setScrollY(scrollOffset);
			} else {
				scrollView.scrollTo(0, scrollOffset);
			}

		} else if (angle <= 270) {
			scrollOffset = Math.round((lux-25000)/scale);
			
			if (Build.VERSION.SDK_INT >= 14){
				scrollView.setScrollY(scrollOffset);
			} else {
				scrollView.scrollTo(0, scrollOffset);
			}

		} else if (angle <= 315) {
			scrollOffset = Math.round((lux-30000)/scale);

			if (Build.VERSION.SDK_INT >= 14){
				scrollView.setScrollY(scrollOffset);
			} else {
				scrollView.scrollTo(0, scrollOffset);
			}

		} else {
			scrollOffset = Math.round((lux-35000)/scale);

			if (Build.VERSION.SDK_INT >= 14){
				scrollView.setScrollY(scrollOffset);
			} else {
				scrollView.scrollTo(0, scrollOffset);
			}

		}
		
		// Rotates around the needle's own center from the last angle; fill-after holds the new
		// position between events.
		Animation needleAnim = new RotateAnimation(
				lastAngle, angle, Animation.RELATIVE_TO_SELF,
				(float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		needleAnim.setFillAfter(true);
		needleView.startAnimation(needleAnim);

		lastAngle = angle;
		
		luxText.setText(String.valueOf(lux + " lux"));
		
		// The trailing spaces become part of the displayed maximum text.
		if (maxLux<lux){
			maxLux=lux;
		}
		String maxLuxStr=String.valueOf(maxLux);
		maxLuxStr=maxLuxStr+"     ";
		maxLuxText.setText(maxLuxStr);

		
		// Bands of 7000 lux each make one more indicator visible, from indicatorE alone below 7000
		// lux up to all seven at 42000 and above. Example: 15000 lux gives 2.14, the third band,
		// showing C, D and E with the indoor label.
		levelRatio=lux/7000;

		// Every branch sets all seven views, so no visibility from an earlier band is left behind.
		if (levelRatio<1){
			indicatorTop.setVisibility(View.INVISIBLE);
			indicatorSecond.setVisibility(View.INVISIBLE);
			indicatorA.setVisibility(View.INVISIBLE);
			indicatorB.setVisibility(View.INVISIBLE);
			indicatorC.setVisibility(View.INVISIBLE);
			indicatorD.setVisibility(View.INVISIBLE);
			indicatorE.setVisibility(View.VISIBLE);
			levelText.setText(lowLightLabel);
		} else if (levelRatio<2){
			indicatorTop.setVisibility(View.INVISIBLE);
			indicatorSecond.setVisibility(View.INVISIBLE);
			indicatorA.setVisibility(View.INVISIBLE);
			indicatorB.setVisibility(View.INVISIBLE);
			indicatorC.setVisibility(View.INVISIBLE);
			indicatorD.setVisibility(View.VISIBLE);
			indicatorE.setVisibility(View.VISIBLE);
			levelText.setText(artificialLightLabel);
		} else if (levelRatio<3){
			indicatorTop.setVisibility(View.INVISIBLE);
			indicatorSecond.setVisibility(View.INVISIBLE);
			indicatorA.setVisibility(View.INVISIBLE);
			indicatorB.setVisibility(View.INVISIBLE);
			indicatorC.setVisibility(View.VISIBLE);
			indicatorD.setVisibility(View.VISIBLE);
			indicatorE.setVisibility(View.VISIBLE);
			levelText.setText(indoorLightLabel);
		} else if (levelRatio<4){
			indicatorTop.setVisibility(View.INVISIBLE);
			indicatorSecond.setVisibility(View.INVISIBLE);
			indicatorA.setVisibility(View.INVISIBLE);
			indicatorB.setVisibility(View.VISIBLE);
			indicatorC.setVisibility(View.VISIBLE);
			indicatorD.setVisibility(View.VISIBLE);
			indicatorE.setVisibility(View.VISIBLE);
			levelText.setText(overcastLightLabel);
		} else if (levelRatio<5){
			indicatorTop.setVisibility(View.INVISIBLE);
			indicatorSecond.setVisibility(View.INVISIBLE);
			indicatorA.setVisibility(View.VISIBLE);
			indicatorB.setVisibility(View.VISIBLE);
			indicatorC.setVisibility(View.VISIBLE);
			indicatorD.setVisibility(View.VISIBLE);
			indicatorE.setVisibility(View.VISIBLE);
			levelText.setText(outdoorLightLabel);
		} else if (levelRatio<6){
			indicatorTop.setVisibility(View.INVISIBLE);
			indicatorSecond.setVisibility(View.VISIBLE);
			indicatorA.setVisibility(View.VISIBLE);
			indicatorB.setVisibility(View.VISIBLE);
			indicatorC.setVisibility(View.VISIBLE);
			indicatorD.setVisibility(View.VISIBLE);
			indicatorE.setVisibility(View.VISIBLE);
			levelText.setText(sunlightLabel);
		} else {
			indicatorTop.setVisibility(View.VISIBLE);
			indicatorSecond.setVisibility(View.VISIBLE);
			indicatorA.setVisibility(View.VISIBLE);
			indicatorB.setVisibility(View.VISIBLE);
			indicatorC.setVisibility(View.VISIBLE);
			indicatorD.setVisibility(View.VISIBLE);
			indicatorE.setVisibility(View.VISIBLE);
			levelText.setText(highLightLabel);
		}
		
		
	}

}
