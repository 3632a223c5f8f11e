/*
 * Shows battery temperature, charging state, level, voltage, technology and charge, read from the
 * sticky battery-changed broadcast. The receiver takes one broadcast, fills the text views and
 * unregisters itself, so each registration yields a single reading. onResume registers it and
 * starts a thread that posts updateTask every three seconds to register it again. onPause stops
 * the thread, drops pending posts and unregisters, tolerating a receiver that is already gone.
 */
package brasalia.allsmarttools.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import brasalia.allsmarttools.R;

public class battinfo extends AppCompatActivity {
    private TextView temperatureText, chargeText,
            percentText,
            voltsText,
            technologyText,
            capacityText;
    private String technology,
            yesLabel,
            noLabel;
    private float temperature,
            voltage;
    private int batteryLevel,
            capacity,
            pluggedState;
    private Thread refreshThread;
    private Runnable updateTask = new Runnable() {
        public void run() {
            // refreshThread is null once onPause has run, so a post that slips through after
            // pausing does not register the receiver again.
            if (refreshThread != null) {
                registerBatteryReceiver();
            }
        }
    };
    private Handler handler = new Handler();
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            temperature = intent.getIntExtra("temperature", 0);
            // The extra is in tenths of a degree: 315 becomes 31.5 °c.
            temperature = temperature / 10;
            temperatureText.setText(String.valueOf(temperature) + " °c");
            pluggedState = intent.getIntExtra("plugged", 0);
            // 0 means no power source; any other plugged value counts as charging.
            if (pluggedState == 0) {
                chargeText.setText(noLabel);
            } else {
                chargeText.setText(yesLabel);
            }
            batteryLevel = intent.getIntExtra("level", 0);
            percentText.setText(String.valueOf(batteryLevel) + " %");
            voltage = intent.getIntExtra("voltage", 0);
            // Millivolts become volts, so 4200 becomes 4.2. A result under 1, such as 0.004 from a
            // reading of 4, is taken to have been in volts already and multiplied back to 4.
            voltage = voltage / 1000;
            if (voltage < 1) {
                voltage = voltage * 1000;
            }
            voltsText.setText(String.valueOf(voltage) + " volts");
            technology = intent.getStringExtra("technology");
            technologyText.setText(technology);
            // The battery-changed broadcast has no capacity extra; the charge counter gives it in
            // microampere-hours, so 3000000 becomes 3000. Without a counter, or before Android
            // 5.0, 0 is shown.
            capacity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? ((BatteryManager) ctxt.getSystemService(Context.BATTERY_SERVICE))
                            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
                    : 0;
            capacity = Math.max(0, capacity / 1000);
            capacityText.setText(String.valueOf(capacity) + " mAh");
            // Unregistering here makes each registration give one reading, so the refresh thread's
            // re-registration sets the update pace.
            ctxt.unregisterReceiver(batteryReceiver);
        }
    };

    public void registerBatteryReceiver() {
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_battinfo);
        yesLabel = getString(R.string.yes);
        noLabel = getString(R.string.no);
        temperatureText = (TextView) findViewById(R.id.temp);
        chargeText = (TextView) findViewById(R.id.charge);
        percentText = (TextView) findViewById(R.id.percent);
        voltsText = (TextView) findViewById(R.id.volts);
        technologyText = (TextView) findViewById(R.id.tech);
        capacityText = (TextView) findViewById(R.id.capacity);
    }


    protected void onDestroy() {
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        finish();
        super.onDestroy();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow in the action bar behaves like the back key.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
        // Removes a refresh already queued on the handler, so the receiver is not registered again
        // after pausing.
        handler.removeCallbacks(updateTask);
        try {
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered: the last registration has already delivered its reading.
        }
        super.onPause();
    }

    //thread that re-reads the battery info every three seconds
    protected void onResume() {
        // Only one refresh thread is started; onPause sets the field back to null, so the next
        // resume starts a new one.
        if (refreshThread == null) {
            refreshThread = new Thread() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(3000);
                            handler.post(updateTask);
                        } catch (InterruptedException e) {
                            // sleep clears the interrupt flag when it throws, so it is set again
                            // here to end the loop.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            refreshThread.start();
        }
        // Registering returns the current sticky broadcast at once, so values appear without
        // waiting for the first three-second tick.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        super.onResume();
    }
}
