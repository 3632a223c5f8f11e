/*
 * Fallback metal indicator based on GSM signal strength, opened by metal when the magnetometer
 * gives no readings. onResume registers a SignalStrengthListener with the TelephonyManager and
 * starts a thread that posts signalUpdate to the main thread every second. signalUpdate first
 * waits five ticks and stores the static SignalStrengthListener.gsmSignalStrength as
 * baselineLevel. After that it shows the green image while the value equals the baseline, and the
 * red image with the metal message otherwise. onPause stops the thread and the listener, and the
 * next resume starts both again and takes a new baseline.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brasalia.allsmarttools.R;

public class metalnet extends AppCompatActivity {

    /**
     * baselineTicks counts ticks while no baseline is held. baselineTaken is 1 once baselineLevel
     * is set, and 0 makes signalUpdate collect a new baseline.
     */
    private int baselineTicks, baselineTaken = 0;
    private Thread signalThread;
    private SignalStrengthListener signalListener;
    private TelephonyManager telephonyManager;
    private Runnable signalRunnable = new Runnable() {

        @Override
        public void run() {
            signalUpdate();


        }


    };

    /**
     * The two comparisons together test for equality. With a baseline of 14, a reading of 14 shows
     * green and sets alertShown to 0, while 13 or 15 shows red. During the baseline ticks the
     * screen keeps whatever it last showed.
     */
    public void signalUpdate() {
        if (baselineTaken == 0) {
            // take the reference signal level after a few seconds
            baselineTicks++;
            // baselineTicks reaches 5 on the fifth one-second tick, so the baseline is read about 5 s
            // after counting starts.
            if (baselineTicks > 4) {
                baselineTaken = 1;
                baselineLevel = SignalStrengthListener.gsmSignalStrength;
            }
        } else if ((baselineLevel <= SignalStrengthListener.gsmSignalStrength) && (baselineLevel >= SignalStrengthListener.gsmSignalStrength)) {
            indicationText.setText(noMetalMessage);
            green.setVisibility(View.VISIBLE);
            red.setVisibility(View.INVISIBLE);
            alertShown = 0;

        } else {
            indicationText.setText(metalPresentMessage);
            green.setVisibility(View.INVISIBLE);
            red.setVisibility(View.VISIBLE);
            alertShown = 1;

        }
        // alertTicks counts alert ticks, and a normal tick clears it. On the 12th alert tick in a row the
        // baseline is dropped and retaken five ticks later. alertShown keeps its last value while a
        // baseline is being taken, so alertTicks keeps counting then too.
        if (alertShown != 1) {
            alertTicks = 0;
        } else if (alertTicks < 11) {
            alertTicks++;

        } else {
            alertTicks = 0;
            baselineTaken = 0;
            baselineTicks = 0;
        }
    }

    /**
     * Created with the activity on the main thread, so signalRunnable runs there and can update
     * the views.
     */
    private Handler mHandler2 = new Handler();


    /**
     * Same help dialog, preferences file and metalhelp key as metal, so choosing the negative
     * button on either screen hides the dialog on both.
     */
    public void showDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(metalnet.this);
        dialog.setMessage(helpMessage);
        dialog.setCancelable(true);

        dialog.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        dialog.setNegativeButton(dontShowLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                prefsEditor = prefs.edit();

                prefsEditor.putInt("metalhelp", 1);

                prefsEditor.commit();


                dialog.cancel();

            }
        });

        AlertDialog alert = dialog.create();
        LayoutInflater li = LayoutInflater.from(metalnet.this);
        View view = li.inflate(R.layout.metalalert, null);

        alert.setView(view);
        alert.show();
    }

    private String helpMessage, dontShowLabel;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metalnet);

        noMetalMessage = getString(R.string.nomet);
        metalPresentMessage = getString(R.string.metpress);
        helpMessage = getString(R.string.fometaler);
        okLabel = getString(R.string.ok);
        dontShowLabel = getString(R.string.dntshag);
        prefs = getSharedPreferences("metal", MODE_PRIVATE);
        // The screen starts in the no-metal state, with green visible, red hidden and
        // noMetalMessage shown, until the first comparison after the baseline.
        indicationText = findViewById(R.id.indication);
        indicationText.setText(noMetalMessage);

        red = findViewById(R.id.redyes);
        red.setVisibility(View.INVISIBLE);

        green = findViewById(R.id.greenno);
        green.setVisibility(View.VISIBLE);


        if (prefs.getInt("metalhelp", 0) == 0) {
            showDialog();
        }
    }

    /**
     * alertShown is 1 when the last comparison found a difference, and alertTicks counts such
     * ticks in a row.
     */
    private int alertShown = 0, alertTicks;
    private ImageView green, red;
    private String metalPresentMessage, noMetalMessage, okLabel;
    private int signalThreadRunning = 0;

    @Override
    protected void onDestroy() {
        if (signalThreadRunning == 1) {

            signalThread.interrupt();
            signalThreadRunning = 0;
        }
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        finish();
        super.onDestroy();
    }

    private int baselineLevel;
    private TextView indicationText;

    @Override
    protected void onPause() {
        // Stops the poller and signal updates while paused. signalThreadRunning of 0 lets onResume start a new
        // thread.
        if (signalThreadRunning == 1) {
            signalThread.interrupt();
            signalThreadRunning = 0;
        }
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // A new listener is built on each resume. onPause stops updates to the current one with
        // LISTEN_NONE.
        signalListener = new SignalStrengthListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Forces a new baseline. baselineTicks is not cleared here, so if it has already passed 4, the
        // baseline is taken on the first tick.
        baselineTaken = 0;
        if (signalThreadRunning == 0)

        {
            // The sleep comes before the post, so the first signalUpdate runs one second after
            // resume and a fresh baseline is ready about five seconds in.
            signalThread = new Thread() {

                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {

                        try {

                            Thread.sleep(1000);
                            mHandler2.post(signalRunnable);

                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            signalThread.start();

            signalThreadRunning = 1;
        }

        super.onResume();
    }
}
