/*
 * Shows a short waiting screen and then opens the camera activity. A background thread sleeps 600
 * ms in a loop and posts timerTask to the main-thread handler, which calls tick. On the third tick
 * the thread is stopped and this activity is replaced. timerRunning records whether the thread is
 * still running, so tick and onDestroy only interrupt it while it is marked as running.
 */
package brasalia.allsmarttools.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import brasalia.allsmarttools.R;

public class camclass extends AppCompatActivity {
    private Thread timerThread;
    private int tickCount = 0;
    private int timerRunning = 0;
    private Runnable timerTask = new Runnable() {
                @Override
                public void run() {
                    tick();
                }
        };

    private Handler handler = new Handler();

    public void tick() {
        tickCount += 1;
        // tickCount reaches 3 after about 3 × 600 = 1800 ms, and that is when the switch happens.
        if (tickCount >2) {
            if(timerRunning==1) {
                timerThread.interrupt();
                timerRunning=0;
            }
            startActivity(new Intent(this, camera.class));
            finish();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_camclass);
        if (timerThread == null) {
            timerThread  =       new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(600);
                            handler.post(timerTask);
                        } catch (InterruptedException e) {
                            // Sleep clears the interrupt flag when it throws, so the flag is set
                            // again here to end the while loop.
                            Thread.currentThread().interrupt();
                        } catch(Exception e) {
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

        if(timerRunning==1) {
            timerThread.interrupt();
            timerRunning=0;
        }
        finish();
        super.onDestroy();
    }


}
