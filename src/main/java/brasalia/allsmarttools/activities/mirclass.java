/*
 * Waits briefly and then opens mirror, which starts this screen after it saves a picture. onCreate
 * starts a thread that posts timeUpdate to the main thread every 600 ms. On the third tick, about
 * 1.8 s in, timeUpdate stops the thread, starts mirror and finishes this activity.
 */
package brasalia.allsmarttools.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class mirclass extends AppCompatActivity {

    private int timerRunning = 0, tickCount = 0;

    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            timeUpdate();


        }
    };

    /**
     * Runs every 600 ms. tickCount passes 2 on the third tick.
     */
    public void timeUpdate() {
        tickCount++;
        if (tickCount > 2) {

            // The running flag guards the interrupt, so onDestroy, which follows finish, does not
            // interrupt the thread again.
            if (timerRunning == 1) {
                timerThread.interrupt();
                timerRunning = 0;
            }
            this.startActivity(new Intent(this, mirror.class));

            finish();
        }

    }

    private Handler timerHandler = new Handler();
    private Thread timerThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // timerThread is always null in a new instance, so each creation starts exactly one
        // poller.
        if (timerThread == null) {
            timerThread = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {

                        try {

                            Thread.sleep(600);
                            timerHandler.post(timerRunnable);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            timerThread.start();
            timerRunning = 1;
        }

    }

    @Override
    protected void onDestroy() {
        if (timerRunning == 1) {

            timerThread.interrupt();
            timerRunning = 0;
        }

        finish();
        super.onDestroy();
    }
}
