package brasalia.allsmarttools.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import brasalia.allsmarttools.R;

/**
 * Battery temperature in °C and °F, for phones without an ambient temperature sensor. It follows
 * every battery broadcast while the screen is in the foreground.
 */
public class battemp extends AppCompatActivity {
    private TextView celsiusView, fahrenheitView;
    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once; the
     * receiver then stays registered and gets each change until onPause.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is in tenths of a degree Celsius: 312 is 31.2 °C, shown as 88.2 °F.
            int tenths = intent.getIntExtra("temperature", 0);
            float celsius = tenths / 10f;
            float fahrenheit = Math.round(tenths * 1.8f + 320) / 10f;
            celsiusView.setText(String.valueOf(celsius) + " °C");
            fahrenheitView.setText(String.valueOf(fahrenheit) + " °F");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_battemp);
        celsiusView = (TextView) findViewById(R.id.tempinc);
        fahrenheitView = (TextView) findViewById(R.id.tempinft);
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
        unregisterReceiver(batteryReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        super.onResume();
    }
}
