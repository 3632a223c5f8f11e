package brasalia.allsmarttools.activities;

import android.content.Intent;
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

import brasalia.allsmarttools.R;

/**
 * Compass screen: the dial follows the orientation sensor, the arrow follows the finger, and the
 * screen falls back to gpscompermis when no reading comes.
 */
public class campass extends AppCompatActivity implements SensorEventListener, View.OnTouchListener {
    private ImageView compassDial;
    private ImageView arrowView;
    private float azimuth;
    private float previousAzimuth;
    private SensorManager sensorManager;

    private float centerX;
    private float centerY;
    private float touchX;
    private float touchY;
    private float touchAngle;
    private float lastTouchAngle = 0;
    private float touchDegrees = 0;
    private Thread timerThread;
    private float tickCount = 0;
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private Handler handler = new Handler();

    //Without compass readings, switch to the GPS compass after a few ticks
    public void tick() {
        // Ticks come once a second. While azimuth is exactly 0 the count grows, and the third such
        // tick, about 3 s in, switches screens. A heading of exactly 0 also reads as 0, and the
        // count is never reset.
        if (azimuth==0&&tickCount < 5) {
            tickCount += 1;
            if (tickCount >2) {
                if(timerThread!=null) {
                    timerThread.interrupt();
                }
                // Stops sensor events before this screen finishes.
                sensorManager.unregisterListener(campass.this);
            startActivity(new Intent(this, gpscompermis.class));
                finish();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        setContentView(R.layout.activity_campass);



        //Get the compass ImageView instance
         compassDial = (ImageView) findViewById(R.id.nvvjf);

        //Get the arrow ImageView instance
         arrowView = (ImageView) findViewById(R.id.comprotat);

        //Set an OnTouchListener on the arrow ImageView instance
        arrowView.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        if(timerThread!=null) {
            timerThread.interrupt();
        }
        // sensorManager is set only in onResume, so this relies on onResume having run.
        sensorManager.unregisterListener(campass.this);
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home: {
                onBackPressed();
                break;
            }

        }


        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onPause() {
        //Unregister the sensor listener
        sensorManager.unregisterListener(this);
        super.onPause();
    }


    @Override
    protected void onResume() {
        //Start the timer
        if(timerThread==null) {
            timerThread  =       new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(1000);
                            handler.post(timerTask);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch(Exception e) {
                        }
                    }
                }
            };
            timerThread.start();
        }

        //Register the sensor listener
        //Initialise your SensorManager instance
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // values[0] of this sensor is the heading in degrees, 0 to 360. Without such a sensor no
        // events arrive, and tick() moves on to the GPS screen.
        Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
        super.onResume();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //Added to satisfy the SensorEventListener interface
        //Do nothing
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event animates from the previous angle to the negated heading. A heading of 90
        // turns the dial -90 so its north mark faces north. Angles are not wrapped, so 359 then 1
        // animates from -359 to -1, nearly a full turn.
        compassDial.setVisibility(View.VISIBLE);

          //Get the rotation around the Z-axis
        azimuth = event.values[0];

        //Rotate opposite to the heading
         azimuth *= -1;

        //Create a RotateAnimation instance
        Animation rotateAnimation = new RotateAnimation(previousAzimuth,
                azimuth,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // Keeps the dial at the end angle; otherwise it snaps back to 0 between events.
        rotateAnimation.setFillAfter(true);

        //Apply the rotation animation to the compass image
        compassDial.startAnimation(rotateAnimation);

        //Set the previous azimuth value
        previousAzimuth = azimuth; 
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Integer division: a width of 101 gives a center of 50.
        centerX = arrowView.getWidth() / 2;
        centerY = arrowView.getHeight() / 2;
        touchX = event.getX();
        touchY = event.getY();

        //Use the Action Mask for specifying the event type
        switch (event.getAction()) {
            // Returning true for DOWN is what lets the view receive the MOVE events that follow.
            case MotionEvent.ACTION_DOWN:
                //Do nothing
                break;

            case MotionEvent.ACTION_MOVE:
                //Make the ImageView arrow appear
                arrowView.setVisibility(View.VISIBLE);

                //find which angle was touched, relative to the center of the arrow view
                touchDegrees = (float) Math.toDegrees(Math.atan2(touchX - centerX,centerY - touchY));

                // atan2(dx, -dy) measures clockwise from straight up: a touch right of center
                // gives 90, below gives 180, left gives -90.
                touchAngle = touchDegrees;

                //Rotate around the view's center
                Animation touchAnimation = new RotateAnimation(lastTouchAngle,
                        touchAngle,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);
                touchAnimation.setFillAfter(true);

                //Start the touchAnimation animation
                arrowView.startAnimation(touchAnimation);

                //Set the last touchAngle to touchAngle
                lastTouchAngle = touchAngle;

                break;

            case MotionEvent.ACTION_CANCEL:
                //Do nothing
                break;

            // On release the arrow stays at its last angle.
            case MotionEvent.ACTION_UP:
                break;

        }

        //Consume the touch event
        return true;

    }
}
