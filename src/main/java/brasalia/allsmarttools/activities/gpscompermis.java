package brasalia.allsmarttools.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import brasalia.allsmarttools.R;

/**
 * Opened by campass when the orientation sensor gives no readings. It asks for the location
 * permission as Alltools' compass tile does, opens gpscampass once it is granted (at once on API
 * 22 and below) and finishes.
 */
public class gpscompermis extends AppCompatActivity {
    private String okLabel, permissionDeniedMessage, permissionSettingsMessage, settingsLabel, cancelLabel;
    /**
     * 1 once the user has been sent to the permission request or to the settings, 2 once that has
     * paused this screen: the next onResume without the permission then finishes.
     */
    private int waitingState = 0;

    /**
     * Step two of the ladder, as Alltools.showPermissionDeniedDialog; closing it leaves the screen.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(permissionDeniedMessage)
                .setCancelable(false);
        dialogBuilder.setNeutralButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Last step of the ladder, as Alltools.showPermissionSettingsDialog. Coming back from the
     * settings, onResume opens gpscampass if the permission was given there, or finishes.
     */
    public void showPermissionSettingsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(permissionSettingsMessage)
                .setCancelable(false);
        dialogBuilder.setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitingState = 1;
                startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                dialog.cancel();
            }
        });
        dialogBuilder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        dialogBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_gpscompermis);
        permissionDeniedMessage = getString(R.string.popermission);
        okLabel = getString(R.string.ok);
        permissionSettingsMessage = getString(R.string.finapermission);
        settingsLabel = getString(R.string.settings);
        cancelLabel = getString(R.string.cancel);

        // The ladder on the counter the compass tile uses: request, explain, request again, then
        // point to the settings. It runs only when neither location permission is granted;
        // otherwise onResume opens the GPS compass.
        if (Build.VERSION.SDK_INT > 22 && !hasLocationPermission()) {
            Alltools.locationPermissionCount += 1;
            if (Alltools.locationPermissionCount > 3) {
                showPermissionSettingsDialog();
            } else if (Alltools.locationPermissionCount > 2) {
                waitingState = 1;
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        3);
            } else if (Alltools.locationPermissionCount > 1) {
                showPermissionDeniedDialog();
            } else if (Alltools.locationPermissionCount > 0) {
                waitingState = 1;
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        3);
            }
        }
    }

    /**
     * As the compass tile tests it: either location permission lets the GPS compass open.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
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
        if (waitingState == 1) {
            waitingState = 2;
        }
        super.onPause();
    }

    /**
     * There is no onRequestPermissionsResult: the permission is checked again on each resume,
     * which follows the system's permission dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT <= 22 || hasLocationPermission()) {
            startActivity(new Intent(this, gpscampass.class));
            finish();
        } else if (waitingState == 2) {
            finish();
        }
    }
}
