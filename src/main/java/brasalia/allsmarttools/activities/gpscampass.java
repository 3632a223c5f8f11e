/*
 * Turns a needle image to follow the travel bearing reported by GPS fixes. onResume checks that
 * the GPS provider is enabled. It then registers a network listener that ignores its fixes and a
 * GPS listener that rotates the needle, marking each registration in a 0/1 flag. onPause and
 * onDestroy read those flags to remove only what was registered, then drop the manager and the
 * listeners. When GPS is off, a dialog offers the location settings screen instead. A connectivity
 * check only warns with a toast and does not change what is registered.
 */
package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import brasalia.allsmarttools.R;

public class gpscampass extends AppCompatActivity {
	private ImageView needleView;
	private LocationListener networkListener;
	private LocationManager locationManager;
	private LocationListener gpsListener;
	private TextView waitText;
	/**
	 * The angle the needle was last animated to. It starts at 0 and is where the next rotation
	 * begins.
	 */
	private float lastBearing;
	private float bearing;
	private String waitMessage;
	private String gpsOffMessage;
	private String locationOffMessage;
	private String settingsLabel;
	private String cancelLabel;
	private String internetMessage;
	private String errorMessage;
	/**
	 * Set to 1 while the matching listener is registered with locationManager, and to 0 otherwise.
	 */
	private int networkUpdatesActive = 0;
	private int gpsUpdatesActive = 0;
	private boolean mobileConnected = false;
	private boolean wifiConnected = false;

	/**
	 * Back and outside touches cannot dismiss the dialog, so the user must choose a button. After
	 * a trip to the settings screen, onResume runs again and re-checks the provider.
	 */
	private void showLocationSettingsDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(locationOffMessage).setCancelable(false);
		dialogBuilder.setPositiveButton(settingsLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
			}
		});
		dialogBuilder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialogBuilder.create().show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView( R.layout.activity_gpscampass);
		waitMessage = getString(R.string.waitfogp);
		gpsOffMessage = getString(R.string.turngpson);
		locationOffMessage = getString(R.string.turnlocon);
		settingsLabel = getString(R.string.settings);
		cancelLabel = getString(R.string.cancel);
		internetMessage = getString(R.string.trninternet);
		errorMessage = getString(R.string.smwntwrong);
		needleView = (ImageView) findViewById( R.id.needle);
		waitText = findViewById( R.id.dntwait);
	}

	protected void onDestroy() {
		if (locationManager != null) {
			if (gpsUpdatesActive == 1) {
				locationManager.removeUpdates( gpsListener);
				gpsUpdatesActive = 0;
			}
			if (networkUpdatesActive == 1) {
				locationManager.removeUpdates( networkListener);
				networkUpdatesActive = 0;
			}
			if (gpsListener != null) {
				gpsListener = null;
			}
			if (networkListener != null) {
				networkListener = null;
			}
			locationManager = null;
		}
		finish();
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Removing updates here stops location requests while the screen is hidden. Nulling
	 * locationManager makes onDestroy skip its identical cleanup after a pause.
	 */
	protected void onPause() {
		if (locationManager != null) {
			if (gpsUpdatesActive == 1) {
				locationManager.removeUpdates( gpsListener);
				gpsUpdatesActive = 0;
			}
			if (networkUpdatesActive == 1) {
				locationManager.removeUpdates( networkListener);
				networkUpdatesActive = 0;
			}
			if (gpsListener != null) {
				gpsListener = null;
			}
			if (networkListener != null) {
				networkListener = null;
			}
			locationManager = null;
		}
		super.onPause();
	}

	protected void onResume() {
		// Fetched again on every resume because onPause sets it to null.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
			// Network fixes go to a listener that ignores them; only GPS fixes move the needle.
			// Both requests ask for updates at least 100 ms apart with no minimum distance.
			if (Alltools.hasNetworkLocationFeature) {
				networkListener = new NoOpLocationListener();
				locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 100, 0.0f, networkListener);
				networkUpdatesActive = 1;
			}
			if (Alltools.hasGpsFeature) {
				// The returned last known location is discarded.
				locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER);
				gpsListener = new CompassLocationListener();
				locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 100, 0.0f, gpsListener);
				gpsUpdatesActive = 1;
			}
			waitText.setText( waitMessage);
			try {
				// getNetworkInfo returns null for a type the device lacks, which counts as not
				// connected.
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				mobileConnected = mobileInfo != null && mobileInfo.isConnected();
				NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				wifiConnected = wifiInfo != null && wifiInfo.isConnected();
			} catch (NullPointerException e) {
				// If this is reached, both flags keep their earlier values, which are false on the
				// first resume, so the internet toast below also appears.
				Toast.makeText( getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
			}
			// Only a toast. The registrations above stay in place either way.
			if (!mobileConnected && !wifiConnected) {
				Toast.makeText( getBaseContext(), internetMessage, Toast.LENGTH_LONG).show();
			}
		} else {
			showLocationSettingsDialog();
			Toast.makeText( getBaseContext(), gpsOffMessage, Toast.LENGTH_LONG).show();
			// Cleared so that onPause and onDestroy do not remove listeners that were never
			// registered.
			networkUpdatesActive = 0;
			gpsUpdatesActive = 0;
		}
		super.onResume();
	}

	private class CompassLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
			waitText.setText( "");
			bearing = location.getBearing();
			// Subtracting from 360 turns the image by the opposite angle: a bearing of 90 becomes
			// 270. A fix without a bearing reports 0, which gives 360 and looks the same as 0.
			bearing = Math.round( 360.0f - bearing);
			// Pivot type 1 is Animation.RELATIVE_TO_SELF, so the 0.5f values rotate the image
			// about its center. fillAfter keeps the final angle after the animation ends instead
			// of snapping back.
			Animation anim = new RotateAnimation( lastBearing, bearing, 1, 0.5f, 1, 0.5f);
			anim.setFillAfter( true);
			needleView.startAnimation( anim);
			lastBearing = bearing;
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Registered only so that network location updates are requested; every callback is empty.
	 */
	private class NoOpLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
