/*
 * Shows a short waiting screen and then switches activities. A background thread posts
 * tickRunnable every 600 ms, and launchNextScreen counts the ticks; on the third it stops the
 * thread, opens caloriegraphaccel when the device has a step detector sensor or caloriegraph
 * otherwise, and finishes itself.
 */
package brasalia.allsmarttools.activities;

import android.content.Intent;
import android.hardware.Sensor;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class icalograph extends AppCompatActivity {

    private int tickCount = 0;
    /**
     * 1 while tickThread is running, so it is interrupted at most once.
     */
    private int tickRunning = 0;
    private SensorManager sensorManager;
    private Thread tickThread;
    private Handler handler = new Handler();
    private Runnable tickRunnable = new Runnable() {
        public void run() {
            icalograph.this.launchNextScreen();
        }
    };

    public void launchNextScreen() {
        tickCount++;
        // The third tick arrives about 3 × 600 ms = 1.8 s after onCreate.
        if (tickCount > 2) {
            if (tickRunning == 1) {
                tickThread.interrupt();
                tickRunning = 0;
            }
            if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null) {
                startActivity(new Intent(icalograph.this, caloriegraphaccel.class));
            } else {
                startActivity(new Intent(icalograph.this, caloriegraph.class));
            }
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (tickThread == null) {
            tickThread = new Thread() {
                public void run() {
                    // The sleep wakes with InterruptedException when interrupted; the flag is
                    // restored and the loop exits.
                    while (!currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(600);
                            handler.post(tickRunnable);
                        } catch (InterruptedException ex) {
                            currentThread().interrupt();
                            return;
                        } catch (Exception e) {
                        }
                    }
                }
            };
            tickThread.start();
            tickRunning = 1;
        }
    }

    protected void onDestroy() {
        // Stops the ticker if the screen is closed before the third tick.
        if (tickRunning == 1) {
            tickThread.interrupt();
            tickRunning = 0;
        }
        super.finish();
        super.onDestroy();
    }
}
