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

/**
 * Signal-based detector. It takes a baseline from SignalStrengthListener.gsmSignalStrength and
 * shows the alert while the current value differs from it. A thread posts signalUpdate to the main
 * thread once a second.
 */
public class metalnet extends AppCompatActivity {

    private int flag1, consts = 0;
    private Thread signalThread;
    private SignalStrengthListener signalListener;
    private TelephonyManager telephonyManager;
    private Runnable signalRunnable = new Runnable() {

        @Override
        public void run() {
            signalUpdate();


        }


    };

    public void signalUpdate() {
        if (consts == 0) {
            // take the reference signal level after a few seconds
            flag1++;
            // flag1 reaches 5 on the fifth one-second tick, so the baseline is read about 5 s
            // after counting starts.
            if (flag1 > 4) {
                consts = 1;
                netlevel = SignalStrengthListener.gsmSignalStrength;
            }
        } else if ((netlevel <= SignalStrengthListener.gsmSignalStrength) && (netlevel >= SignalStrengthListener.gsmSignalStrength)) {
            // Reached only when the value equals the baseline exactly. Any rise or fall shows the
            // alert.
            aa.setText(nwp);
            green.setVisibility(View.VISIBLE);
            red.setVisibility(View.INVISIBLE);
            flag = 0;

        } else {
            aa.setText(nest);
            green.setVisibility(View.INVISIBLE);
            red.setVisibility(View.VISIBLE);
            flag = 1;

        }
        // fff counts alert ticks, and a normal tick clears it. On the 12th alert tick in a row the
        // baseline is dropped and retaken five ticks later. flag keeps its last value while a
        // baseline is being taken, so fff keeps counting then too.
        if (flag != 1) {
            fff = 0;
        } else if (fff < 11) {
            fff++;

        } else {
            fff = 0;
            consts = 0;
            flag1 = 0;
        }
    }

    private Handler mHandler2 = new Handler();


    /**
     * Same help dialog and "metalhelp" key as metal, so dismissing it in either screen hides it in
     * both.
     */
    public void showDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(metalnet.this);
        dialog.setMessage(fex);
        dialog.setCancelable(true);

        dialog.setPositiveButton(okk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        dialog.setNegativeButton(ntry, new DialogInterface.OnClickListener() {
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

    private String fex, ntry;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metalnet);

        nwp = getString(R.string.nomet);
        nest = getString(R.string.metpress);
        fex = getString(R.string.fometaler);
        okk = getString(R.string.ok);
        ntry = getString(R.string.dntshag);
        prefs = getSharedPreferences("metal", MODE_PRIVATE);
        aa = findViewById(R.id.indication);
        aa.setText(nwp);

        red = findViewById(R.id.redyes);
        red.setVisibility(View.INVISIBLE);

        green = findViewById(R.id.greenno);
        green.setVisibility(View.VISIBLE);


        if (prefs.getInt("metalhelp", 0) == 0) {
            showDialog();
        }
    }

    private int flag = 0, fff;
    private ImageView green, red;
    private String nest, nwp, okk;
    private int hh = 0;

    @Override
    protected void onDestroy() {
        if (hh == 1) {

            signalThread.interrupt();
            hh = 0;
        }
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        finish();
        super.onDestroy();
    }

    private int netlevel;
    private TextView aa;

    @Override
    protected void onPause() {
        // Stops the poller and signal updates while paused. hh of 0 lets onResume start a new
        // thread.
        if (hh == 1) {
            signalThread.interrupt();
            hh = 0;
        }
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // A new listener is registered on each resume and removed in onPause.
        signalListener = new SignalStrengthListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Forces a new baseline. flag1 is not cleared here, so if it has already passed 4, the
        // baseline is taken on the first tick.
        consts = 0;
        if (hh == 0)

        {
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

            hh = 1;
        }

        super.onResume();
    }
}
