/*
 * Stopwatch screen with start, stop and reset buttons, each inside its own layout; only the
 * buttons that apply are visible and enabled. Start records elapsedRealtime and begins a
 * main-thread tick that reposts itself with no delay and redraws hh:mm:ss:mmm. Stop folds the
 * elapsed total into pausedMillis and removes the tick, so the next start continues from there.
 * Reset clears every counter and the text.
 */
package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasalia.allsmarttools.R;

public class stopwatch extends AppCompatActivity{





    private LinearLayout llstart,llstop,llreset;
    private Button startButton,stopButton,resetButton;
    private TextView timeText;
    private Handler handler;
    int seconds, minutes,hours,millis;


    private Runnable tickRunnable= new Runnable() {
		public void run() {
            // elapsedRealtime keeps counting in deep sleep. Elapsed time is the time since the last
            // start plus what earlier runs accumulated.
            currentRunMillis = SystemClock.elapsedRealtime() - startTime;
            totalMillis = pausedMillis + currentRunMillis;


            // Example: 3725042 ms gives 3725 s, 62 min and 1 h, then 2 min, 5 s and 42 ms, shown
            // as 01:02:05:042.
            seconds = (int) (totalMillis / 1000);
            minutes = seconds / 60;
            hours = minutes / 60;
            minutes = minutes % 60;
            seconds = seconds % 60;
            millis = (int) (totalMillis);
            millis = millis % 1000;

            timeText.setText("" + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) +":"+ String.format("%03d", millis));
            // A zero delay reposts the tick right after each run, so the display refreshes as fast
            // as the main looper allows.
            handler.postDelayed(this, 0);
        }

    };







    long currentRunMillis = 0, pausedMillis = 0, totalMillis=0;
    private long startTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_stopwatch);

        handler=new Handler();

        timeText=(TextView) findViewById(R.id.jekdkd);

        llstart = (LinearLayout) findViewById(R.id.llstart);

        startButton=(Button) findViewById(R.id.start);

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only stop is available while the watch runs, so start can't post a second tick
                // loop on top of the first.
                startButton.setEnabled(false);
                llstart.setVisibility(View.GONE);

                stopButton.setEnabled(true);
                llstop.setVisibility(View.VISIBLE);

                resetButton.setEnabled(false);
                llreset.setVisibility(View.GONE);

                // Each start measures from now; time from earlier runs is already held in
                // pausedMillis.
                startTime=SystemClock.elapsedRealtime();
                handler.postDelayed(tickRunnable, 0);


            }
        });

        llstop = (LinearLayout) findViewById(R.id.llstop);

        stopButton=(Button) findViewById(R.id.stop);

        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startButton.setEnabled(true);
                llstart.setVisibility(View.VISIBLE);

                stopButton.setEnabled(false);
                llstop.setVisibility(View.GONE);

                resetButton.setEnabled(true);
                llreset.setVisibility(View.VISIBLE);

                // totalMillis holds the value from the last tick, so the total resumes from the
                // reading shown at the moment of stopping.
                pausedMillis = totalMillis;
                handler.removeCallbacks(tickRunnable);

            }
        });

        llreset = (LinearLayout) findViewById(R.id.llreset);

        resetButton=(Button) findViewById(R.id.reset);

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                startButton.setEnabled(true);
                llstart.setVisibility(View.VISIBLE);

                stopButton.setEnabled(false);
                llstop.setVisibility(View.GONE);

                resetButton.setEnabled(false);
                llreset.setVisibility(View.GONE);

                // Clearing startTime, pausedMillis and totalMillis makes the next start count from
                // zero.
                startTime=0L;
                currentRunMillis = 0;
                totalMillis=0;
                pausedMillis=0;
                hours=0;
                minutes=0;
                seconds=0;
                millis=0;
                timeText.setText("00:00:00:000");
            }
        });

        // Initial state: only start is shown.
        llstart.setVisibility(View.VISIBLE);

        llstop.setVisibility(View.GONE);
        llreset.setVisibility(View.GONE);



    }
    @Override
    protected void onDestroy() {
        // Stops the self-reposting tick so it doesn't keep running on the main looper after the
        // screen is gone.
        handler.removeCallbacks(tickRunnable);
        finish();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
