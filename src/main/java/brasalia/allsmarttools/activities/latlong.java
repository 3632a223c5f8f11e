package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import brasalia.allsmarttools.R;

/**
 * Shows the latitude and longitude of each location fix. Updates are requested as altitude
 * requests them; Alltools has asked for the location permission before opening this screen.
 */
public class latlong extends AppCompatActivity {

    private LocationManager locationManager;
    /**
     * One listener for both providers, so each fix, GPS or network, is shown.
     */
    private LocationListener fixListener = new FixListener();
    private TextView statusText, latitudeText, longitudeText;
    private String waitingForGpsMessage, turnGpsOnMessage, turnLocationOnMessage, settingsLabel, cancelLabel;

    /* Asks the user to turn location on and offers to open the location settings */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(turnLocationOnMessage)
                .setCancelable(false)
                .setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_latlong);

        waitingForGpsMessage = getString(R.string.waitfogp);
        turnGpsOnMessage = getString(R.string.turngpson);
        turnLocationOnMessage = getString(R.string.turnlocon);
        settingsLabel = getString(R.string.settings);
        cancelLabel = getString(R.string.cancel);

        statusText = (TextView) findViewById(R.id.plsgps);
        latitudeText = (TextView) findViewById(R.id.latitude);
        longitudeText = (TextView) findViewById(R.id.longitude);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Removes the listener from both providers; harmless when nothing was registered.
        locationManager.removeUpdates(fixListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // As in altitude: both providers are requested only when the GPS provider is on, each
        // only when the device has that feature.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (Alltools.hasNetworkLocationFeature) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, fixListener);
            }
            if (Alltools.hasGpsFeature) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, fixListener);
            }
            // Stays until the next fix clears it.
            statusText.setText(waitingForGpsMessage);
        } else {
            showLocationSettingsDialog();
            Toast.makeText(getBaseContext(), turnGpsOnMessage, Toast.LENGTH_LONG).show();
        }
        super.onResume();
    }

    /**
     * Registered from the main thread without a Looper, so fixes arrive on the main thread.
     */
    private class FixListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            statusText.setText("");
            // Degrees to six decimals (about 0.1 m); south and west are negative.
            latitudeText.setText(String.format(Locale.US, "%.6f°", location.getLatitude()));
            longitudeText.setText(String.format(Locale.US, "%.6f°", location.getLongitude()));
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
