/*
 * Shows the current GPS altitude in whole meters as five animated digit columns. onResume checks
 * that the GPS provider is enabled, registers a GPS listener and, where the device supports it, a
 * network listener whose updates are ignored. It also warns by toast when neither mobile data nor
 * Wi-Fi is connected; with GPS off it opens a dialog pointing to location settings instead. Each
 * GPS fix is rounded and split into ten-thousands down to units, and only columns whose digit
 * differs from the last shown one get a view raised and animated. onPause and onDestroy unregister
 * the listeners and drop the manager, so updates flow only between onResume and onPause.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import brasalia.allsmarttools.R;

public class altitude extends AppCompatActivity {

    /**
     * Fetched fresh in every onResume and set to null in onPause, so it is non-null only while the
     * activity is resumed.
     */
    private LocationManager locationManager;
    /**
     * Created in onResume when registered and set to null once unregistered.
     */
    private LocationListener gpsListener, networkListener;

    /**
     * Each is 1 while its listener is registered with locationManager and 0 otherwise. onPause and
     * onDestroy check them so removeUpdates is called only for a listener that was actually
     * registered.
     */
    private int gpsListening = 0;
    private int networkListening = 0;
    /**
     * rawAltitude is the fix's altitude in meters; roundedAltitude is that value rounded half up,
     * so 1234.5 becomes 1235.0.
     */
    private double rawAltitude, roundedAltitude;
    /**
     * Scratch values for the digit split in GpsLocationListener.onLocationChanged. thousandsDigit
     * briefly holds tenThousandsDigit times 10000 before it is overwritten with the real thousands
     * digit.
     */
    private int altitudeMeters, tenThousandsDigit, thousandsDigit, hundredsDigit, tensDigit, unitsDigit, belowThousandsRemainder, belowHundredsRemainder, belowTensRemainder;
    private TextView statusText;
    /**
     * One image per digit value 0 to 9 for the ten-thousands column, bound in onCreate so the
     * view's index equals the digit it shows; the four rows below follow the same layout for the
     * lower columns.
     */
    private ImageView tenThousandsDigit0View, tenThousandsDigit1View, tenThousandsDigit2View, tenThousandsDigit3View, tenThousandsDigit4View, tenThousandsDigit5View, tenThousandsDigit6View, tenThousandsDigit7View, tenThousandsDigit8View, tenThousandsDigit9View;
    private ImageView thousandsDigit0View, thousandsDigit1View, thousandsDigit2View, thousandsDigit3View, thousandsDigit4View, thousandsDigit5View, thousandsDigit6View, thousandsDigit7View, thousandsDigit8View, thousandsDigit9View;
    private ImageView hundredsDigit0View, hundredsDigit1View, hundredsDigit2View, hundredsDigit3View, hundredsDigit4View, hundredsDigit5View, hundredsDigit6View, hundredsDigit7View, hundredsDigit8View, hundredsDigit9View;
    private ImageView tensDigit0View, tensDigit1View, tensDigit2View, tensDigit3View, tensDigit4View, tensDigit5View, tensDigit6View, tensDigit7View, tensDigit8View, tensDigit9View;
    private ImageView unitsDigit0View, unitsDigit1View, unitsDigit2View, unitsDigit3View, unitsDigit4View, unitsDigit5View, unitsDigit6View, unitsDigit7View, unitsDigit8View, unitsDigit9View;
    /**
     * Digit last handled in each column. They start at 0, so a first fix whose digit in a column
     * is 0 leaves that column's views untouched.
     */
    private int prevTenThousandsDigit, prevThousandsDigit, prevHundredsDigit, prevTensDigit, prevUnitsDigit;
    /**
     * Read in onResume. They are used only to decide whether to show the no-internet toast.
     */
    private boolean mobileConnected = false;
    private boolean wifiConnected = false;

    /**
     * Resolved once in onCreate and reused by the dialog, the toasts and the status text.
     */
    private String waitingForGpsMessage,turnGpsOnMessage,turnLocationOnMessage,settingsLabel,cancelLabel,noInternetMessage,somethingWentWrongMessage;

    /* Asks the user to turn location on and offers to open the location settings */
    private void showLocationSettingsDialog() {

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Not cancelable, so Back and outside taps do nothing; only the Settings or Cancel button
        // closes the dialog.
        builder.setMessage(turnLocationOnMessage)
                .setCancelable(false)
                .setPositiveButton(settingsLabel,new DialogInterface.OnClickListener() {
                    // Opening the system location settings pauses this activity; on return
                    // onResume checks the GPS provider again.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));}
                });
        // Cancel only dismisses the dialog. The next onResume shows it again if GPS is still off.
        builder.setNegativeButton(cancelLabel,new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int id) {dialog.cancel();}});
        builder.create().show();
    }

    /**
     * Only loads strings and binds views here; all location work waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar can be absent depending on the theme, hence the null check. The up arrow
        // it enables is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_altitude);

        waitingForGpsMessage=getString(R.string.waitfogp);
        turnGpsOnMessage=getString(R.string.turngpson);
        turnLocationOnMessage=getString(R.string.turnlocon);
        settingsLabel=getString(R.string.settings);
        cancelLabel=getString(R.string.cancel);
        noInternetMessage=getString(R.string.trninternet);
        somethingWentWrongMessage=getString(R.string.smwntwrong);

        // Shows the waiting message set in onResume until the first GPS fix clears it.
        statusText = (TextView) this.findViewById(R.id.plsgps);

        // Columns are bound from the ten-thousands place down to units, ten views each, in the
        // order a to j for digits 0 to 9.
        tenThousandsDigit0View = (ImageView) this.findViewById(R.id.onea);
        tenThousandsDigit1View = (ImageView) this.findViewById(R.id.oneb);
        tenThousandsDigit2View = (ImageView) this.findViewById(R.id.onec);
        tenThousandsDigit3View = (ImageView) this.findViewById(R.id.oned);
        tenThousandsDigit4View = (ImageView) this.findViewById(R.id.onee);
        tenThousandsDigit5View = (ImageView) this.findViewById(R.id.onef);
        tenThousandsDigit6View = (ImageView) this.findViewById(R.id.oneg);
        tenThousandsDigit7View = (ImageView) this.findViewById(R.id.oneh);
        tenThousandsDigit8View = (ImageView) this.findViewById(R.id.onei);
        tenThousandsDigit9View = (ImageView) this.findViewById(R.id.onej);

        thousandsDigit0View = (ImageView) this.findViewById(R.id.twoa);
        thousandsDigit1View = (ImageView) this.findViewById(R.id.twob);
        thousandsDigit2View = (ImageView) this.findViewById(R.id.twoc);
        thousandsDigit3View = (ImageView) this.findViewById(R.id.twod);
        thousandsDigit4View = (ImageView) this.findViewById(R.id.twoe);
        thousandsDigit5View = (ImageView) this.findViewById(R.id.twof);
        thousandsDigit6View = (ImageView) this.findViewById(R.id.twog);
        thousandsDigit7View = (ImageView) this.findViewById(R.id.twoh);
        thousandsDigit8View = (ImageView) this.findViewById(R.id.twoi);
        thousandsDigit9View = (ImageView) this.findViewById(R.id.twoj);

        hundredsDigit0View = (ImageView) this.findViewById(R.id.threea);
        hundredsDigit1View = (ImageView) this.findViewById(R.id.threeb);
        hundredsDigit2View = (ImageView) this.findViewById(R.id.threec);
        hundredsDigit3View = (ImageView) this.findViewById(R.id.threed);
        hundredsDigit4View = (ImageView) this.findViewById(R.id.threee);
        hundredsDigit5View = (ImageView) this.findViewById(R.id.threef);
        hundredsDigit6View = (ImageView) this.findViewById(R.id.threeg);
        hundredsDigit7View = (ImageView) this.findViewById(R.id.threeh);
        hundredsDigit8View = (ImageView) this.findViewById(R.id.threei);
        hundredsDigit9View = (ImageView) this.findViewById(R.id.threej);

        tensDigit0View = (ImageView) this.findViewById(R.id.foura);
        tensDigit1View = (ImageView) this.findViewById(R.id.fourb);
        tensDigit2View = (ImageView) this.findViewById(R.id.fourc);
        tensDigit3View = (ImageView) this.findViewById(R.id.fourd);
        tensDigit4View = (ImageView) this.findViewById(R.id.foure);
        tensDigit5View = (ImageView) this.findViewById(R.id.fourf);
        tensDigit6View = (ImageView) this.findViewById(R.id.fourg);
        tensDigit7View = (ImageView) this.findViewById(R.id.fourh);
        tensDigit8View = (ImageView) this.findViewById(R.id.fouri);
        tensDigit9View = (ImageView) this.findViewById(R.id.fourj);

        unitsDigit0View = (ImageView) this.findViewById(R.id.fivea);
        unitsDigit1View = (ImageView) this.findViewById(R.id.fiveb);
        unitsDigit2View = (ImageView) this.findViewById(R.id.fivec);
        unitsDigit3View = (ImageView) this.findViewById(R.id.fived);
        unitsDigit4View = (ImageView) this.findViewById(R.id.fivee);
        unitsDigit5View = (ImageView) this.findViewById(R.id.fivef);
        unitsDigit6View = (ImageView) this.findViewById(R.id.fiveg);
        unitsDigit7View = (ImageView) this.findViewById(R.id.fiveh);
        unitsDigit8View = (ImageView) this.findViewById(R.id.fivei);
        unitsDigit9View = (ImageView) this.findViewById(R.id.fivej);
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup from onPause. onPause always runs before onDestroy and nulls
        // locationManager, so this block is normally skipped.
        if(locationManager != null) {
            if(gpsListening == 1) {
                locationManager.removeUpdates(gpsListener);
				gpsListening = 0;
            }
            if(networkListening == 1) {
                locationManager.removeUpdates(networkListener);
				networkListening = 0;
            }
	    // Only the references are dropped here; unregistering already happened above under the
	    // flags.
	    if (gpsListener!=null) gpsListener = null;
    	if (networkListener!=null) networkListener = null;
        locationManager = null;
        }
        this.finish();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and acts like Back; the call still falls
        // through to super afterwards.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unregistering here stops location updates while the activity is not in the foreground.
        // The next onResume registers new listeners on a freshly fetched manager.
        if(locationManager != null) {
            // The flag check avoids removeUpdates for a listener that was never registered, as
            // when GPS was off during onResume.
            if(gpsListening == 1) {
                locationManager.removeUpdates(gpsListener);
				gpsListening = 0;
            }
            if(networkListening == 1) {
                locationManager.removeUpdates(networkListener);
				networkListening = 0;
            }
	    if (gpsListener!=null) gpsListener = null;
    	if (networkListener!=null) networkListener = null;
        // Nulling the manager makes a later onDestroy skip its identical cleanup.
        locationManager = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A new manager reference each time, which matches the null set in onPause.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Both listeners depend on the GPS provider being enabled. With it off, not even the
        // network listener is registered.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The feature flags are shared static fields on Alltools. A device lacking a feature
            // gets no listener of that kind, and its flag here stays 0.
            if (Alltools.hasNetworkLocationFeature) {
                networkListener = new NetworkLocationListener();
                // Minimum interval 1000 ms and minimum distance 0, so updates may arrive about
                // once a second even when the device does not move.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, networkListener);
                networkListening = 1;
            }

            if (Alltools.hasGpsFeature) {
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                gpsListener = new GpsLocationListener();
                // Registered from the main thread, so the listener's callbacks run on the main
                // thread's looper and can update the views directly.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
                gpsListening = 1;
            }

            // Cleared by every GPS fix in onLocationChanged; it stays if no fix ever arrives.
            this.statusText.setText(waitingForGpsMessage);

            // A NullPointerException here, for example from a null ConnectivityManager, shows a
            // generic error toast. Both flags then keep their earlier values, which are false on
            // the first resume.
            try{
                ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                // getNetworkInfo returns null for a network type the device lacks. Such a type
                // counts as not connected.
                mobileConnected = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                wifiConnected = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                } catch(NullPointerException e) {
                    Toast.makeText(getApplicationContext(),somethingWentWrongMessage,Toast.LENGTH_LONG).show();
                }

            // Only a warning; nothing else here depends on these flags. After a caught exception
            // on the first resume both flags are false, so this toast follows the error toast.
            if(!mobileConnected && !wifiConnected) {
                Toast.makeText(getBaseContext(),noInternetMessage,Toast.LENGTH_LONG).show();
                 }
        } else {
            // The dialog and the toast appear together. The flags are zeroed so the next onPause
            // calls removeUpdates for nothing.
            showLocationSettingsDialog();
            Toast.makeText(getBaseContext(),turnGpsOnMessage,Toast.LENGTH_LONG).show();
            networkListening = 0;
            gpsListening = 0;
        }

        super.onResume();
    }

    // Ignores the network updates; the altitude is taken from the GPS listener
    private class NetworkLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
    }

    /**
     * Turns each GPS fix into five digits and animates only the columns whose digit changed since
     * the previous fix.
     */
    private class GpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            // getAltitude returns 0.0 when the fix carries no altitude, which then splits into all
            // zero digits.
            rawAltitude = location.getAltitude();
            // Math.round on a double rounds half up: 1234.5 gives 1235, and -12.5 gives -12.
            roundedAltitude = Math.round(rawAltitude);
            altitudeMeters = (int) roundedAltitude;

            // Integer division already truncates, so Math.round gets a whole number and changes
            // nothing. For 1235, 1235/10000 gives 0.
            tenThousandsDigit = Math.round (altitudeMeters/10000);
            // Here thousandsDigit temporarily holds the ten-thousands part in meters (0 for 1235),
            // which is subtracted next.
            thousandsDigit = tenThousandsDigit * 10000;
            belowThousandsRemainder = altitudeMeters - thousandsDigit;
            // Continuing with 1235: the remainder is 1235, and 1235/1000 gives 1, leaving 235.
            // That gives hundreds 2 leaving 35, then tens 3, then units 5.
            thousandsDigit = Math.round(belowThousandsRemainder/1000);
            belowHundredsRemainder = belowThousandsRemainder - (thousandsDigit * 1000);
            hundredsDigit = Math.round(belowHundredsRemainder/100);
            belowTensRemainder = belowHundredsRemainder - (hundredsDigit * 100);
            tensDigit = Math.round(belowTensRemainder/10);
            // Division truncates toward zero, so -37 yields tens -3 and units -7, and 100000 or
            // more yields a ten-thousands digit of 10. No branch below matches such values, so
            // those columns stay as they were, but their prev fields still take the new value.
            unitsDigit = belowTensRemainder - (tensDigit * 10);

            // Loaded again for each fix and shared by every column animated in this call.
            Animation slideInFromTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_top);

            // Only a changed digit triggers work, so repeated fixes at the same altitude cause no
            // animation in this column.
            if (prevTenThousandsDigit != tenThousandsDigit) {
                if (tenThousandsDigit==0) {
                    // Views of the other digits in this column are never hidden here. bringToFront
                    // moves this one to the end of its parent's child list, which is drawn last by
                    // default.
                    tenThousandsDigit0View.setVisibility(View.VISIBLE);
                    tenThousandsDigit0View.bringToFront();
                    tenThousandsDigit0View.startAnimation(slideInFromTop);
                    // The same 500 ms duration is set on the shared animation in every branch of
                    // every column.
                    slideInFromTop.setDuration(500);
                } else if (tenThousandsDigit==1) {
                    tenThousandsDigit1View.setVisibility(View.VISIBLE);
                    tenThousandsDigit1View.bringToFront();
                    tenThousandsDigit1View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tenThousandsDigit==2) {
                    tenThousandsDigit2View.setVisibility(View.VISIBLE);
                    tenThousandsDigit2View.bringToFront();
                    tenThousandsDigit2View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tenThousandsDigit==3) {
                    tenThousandsDigit3View.setVisibility(View.VISIBLE);
                    tenThousandsDigit3View.bringToFront();
                    tenThousandsDigit3View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tenThousandsDigit==4) {
                    tenThousandsDigit4View.setVisibility(View.VISIBLE);
                    tenThousandsDigit4View.bringToFront();
                    tenThousandsDigit4View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tenThousandsDigit==5) {
                    tenThousandsDigit5View.setVisibility(View.VISIBLE);
                    tenThousandsDigit5View.bringToFront();
                    tenThousandsDigit5View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tenThousandsDigit==6) {
                    tenThousandsDigit6View.setVisibility(View.VISIBLE);
                    tenThousandsDigit6View.bringToFront();
                    tenThousandsDigit6View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tenThousandsDigit==7) {
                    tenThousandsDigit7View.setVisibility(View.VISIBLE);
                    tenThousandsDigit7View.bringToFront();
                    tenThousandsDigit7View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tenThousandsDigit==8) {
                    tenThousandsDigit8View.setVisibility(View.VISIBLE);
                    tenThousandsDigit8View.bringToFront();
                    tenThousandsDigit8View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tenThousandsDigit==9) {
                    tenThousandsDigit9View.setVisibility(View.VISIBLE);
                    tenThousandsDigit9View.bringToFront();
                    tenThousandsDigit9View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                }
                // Recorded even when no branch matched, such as a digit of 10, so the same value
                // later is skipped too.
                prevTenThousandsDigit = tenThousandsDigit;
            }

            // The thousands column follows the same pattern. After the ten-thousands part is
            // removed, this digit is 0 to 9 for any non-negative altitude.
            if (prevThousandsDigit != thousandsDigit) {
                if (thousandsDigit==0) {
                    // A change from 1 to 0, as from 1235 down to 935, raises the zero view over
                    // the one still visible beneath it.
                    thousandsDigit0View.setVisibility(View.VISIBLE);
                    thousandsDigit0View.bringToFront();
                    thousandsDigit0View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (thousandsDigit==1) {
                    thousandsDigit1View.setVisibility(View.VISIBLE);
                    thousandsDigit1View.bringToFront();
                    thousandsDigit1View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (thousandsDigit==2) {
                    thousandsDigit2View.setVisibility(View.VISIBLE);
                    thousandsDigit2View.bringToFront();
                    thousandsDigit2View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (thousandsDigit==3) {
                    thousandsDigit3View.setVisibility(View.VISIBLE);
                    thousandsDigit3View.bringToFront();
                    thousandsDigit3View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (thousandsDigit==4) {
                    thousandsDigit4View.setVisibility(View.VISIBLE);
                    thousandsDigit4View.bringToFront();
                    thousandsDigit4View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (thousandsDigit==5) {
                    thousandsDigit5View.setVisibility(View.VISIBLE);
                    thousandsDigit5View.bringToFront();
                    thousandsDigit5View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (thousandsDigit==6) {
                    thousandsDigit6View.setVisibility(View.VISIBLE);
                    thousandsDigit6View.bringToFront();
                    thousandsDigit6View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (thousandsDigit==7) {
                    thousandsDigit7View.setVisibility(View.VISIBLE);
                    thousandsDigit7View.bringToFront();
                    thousandsDigit7View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (thousandsDigit==8) {
                    thousandsDigit8View.setVisibility(View.VISIBLE);
                    thousandsDigit8View.bringToFront();
                    thousandsDigit8View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (thousandsDigit==9) {
                    thousandsDigit9View.setVisibility(View.VISIBLE);
                    thousandsDigit9View.bringToFront();
                    thousandsDigit9View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                }
                // Stored so the next fix with the same thousands digit skips this column.
                prevThousandsDigit = thousandsDigit;
            }

            // The hundreds column: for 1235 the digit is 2, so hundredsDigit2View is raised and
            // animated.
            if (prevHundredsDigit != hundredsDigit) {
                if (hundredsDigit==0) {
                    hundredsDigit0View.setVisibility(View.VISIBLE);
                    hundredsDigit0View.bringToFront();
                    hundredsDigit0View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (hundredsDigit==1) {
                    hundredsDigit1View.setVisibility(View.VISIBLE);
                    hundredsDigit1View.bringToFront();
                    hundredsDigit1View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (hundredsDigit==2) {
                    hundredsDigit2View.setVisibility(View.VISIBLE);
                    hundredsDigit2View.bringToFront();
                    hundredsDigit2View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (hundredsDigit==3) {
                    hundredsDigit3View.setVisibility(View.VISIBLE);
                    hundredsDigit3View.bringToFront();
                    hundredsDigit3View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (hundredsDigit==4) {
                    hundredsDigit4View.setVisibility(View.VISIBLE);
                    hundredsDigit4View.bringToFront();
                    hundredsDigit4View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (hundredsDigit==5) {
                    hundredsDigit5View.setVisibility(View.VISIBLE);
                    hundredsDigit5View.bringToFront();
                    hundredsDigit5View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (hundredsDigit==6) {
                    hundredsDigit6View.setVisibility(View.VISIBLE);
                    hundredsDigit6View.bringToFront();
                    hundredsDigit6View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (hundredsDigit==7) {
                    hundredsDigit7View.setVisibility(View.VISIBLE);
                    hundredsDigit7View.bringToFront();
                    hundredsDigit7View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (hundredsDigit==8) {
                    hundredsDigit8View.setVisibility(View.VISIBLE);
                    hundredsDigit8View.bringToFront();
                    hundredsDigit8View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (hundredsDigit==9) {
                    hundredsDigit9View.setVisibility(View.VISIBLE);
                    hundredsDigit9View.bringToFront();
                    hundredsDigit9View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                }
                // Without this update, every later fix would animate the hundreds column again.
                prevHundredsDigit = hundredsDigit;
            }

            // The tens column: 3 for 1235. For a negative altitude such as -37, the value -3
            // matches no branch and nothing is shown.
            if (prevTensDigit != tensDigit) {
                if (tensDigit==0) {
                    tensDigit0View.setVisibility(View.VISIBLE);
                    tensDigit0View.bringToFront();
                    tensDigit0View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tensDigit==1) {
                    tensDigit1View.setVisibility(View.VISIBLE);
                    tensDigit1View.bringToFront();
                    tensDigit1View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tensDigit==2) {
                    tensDigit2View.setVisibility(View.VISIBLE);
                    tensDigit2View.bringToFront();
                    tensDigit2View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tensDigit==3) {
                    tensDigit3View.setVisibility(View.VISIBLE);
                    tensDigit3View.bringToFront();
                    tensDigit3View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tensDigit==4) {
                    tensDigit4View.setVisibility(View.VISIBLE);
                    tensDigit4View.bringToFront();
                    tensDigit4View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tensDigit==5) {
                    tensDigit5View.setVisibility(View.VISIBLE);
                    tensDigit5View.bringToFront();
                    tensDigit5View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tensDigit==6) {
                    tensDigit6View.setVisibility(View.VISIBLE);
                    tensDigit6View.bringToFront();
                    tensDigit6View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tensDigit==7) {
                    tensDigit7View.setVisibility(View.VISIBLE);
                    tensDigit7View.bringToFront();
                    tensDigit7View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tensDigit==8) {
                    tensDigit8View.setVisibility(View.VISIBLE);
                    tensDigit8View.bringToFront();
                    tensDigit8View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (tensDigit==9) {
                    tensDigit9View.setVisibility(View.VISIBLE);
                    tensDigit9View.bringToFront();
                    tensDigit9View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                }
                // Stored even for negative digits, so returning from -3 to 3 counts as a change.
                prevTensDigit = tensDigit;
            }

            // The units column: 5 for 1235. A following fix at 1236 changes only this column, so
            // only unitsDigit6View is animated in that call.
            if (prevUnitsDigit != unitsDigit) {
                if (unitsDigit==0) {
                    unitsDigit0View.setVisibility(View.VISIBLE);
                    unitsDigit0View.bringToFront();
                    unitsDigit0View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (unitsDigit==1) {
                    unitsDigit1View.setVisibility(View.VISIBLE);
                    unitsDigit1View.bringToFront();
                    unitsDigit1View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (unitsDigit==2) {
                    unitsDigit2View.setVisibility(View.VISIBLE);
                    unitsDigit2View.bringToFront();
                    unitsDigit2View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (unitsDigit==3) {
                    unitsDigit3View.setVisibility(View.VISIBLE);
                    unitsDigit3View.bringToFront();
                    unitsDigit3View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (unitsDigit==4) {
                    unitsDigit4View.setVisibility(View.VISIBLE);
                    unitsDigit4View.bringToFront();
                    unitsDigit4View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (unitsDigit==5) {
                    unitsDigit5View.setVisibility(View.VISIBLE);
                    unitsDigit5View.bringToFront();
                    unitsDigit5View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (unitsDigit==6) {
                    unitsDigit6View.setVisibility(View.VISIBLE);
                    unitsDigit6View.bringToFront();
                    unitsDigit6View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (unitsDigit==7) {
                    unitsDigit7View.setVisibility(View.VISIBLE);
                    unitsDigit7View.bringToFront();
                    unitsDigit7View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (unitsDigit==8) {
                    unitsDigit8View.setVisibility(View.VISIBLE);
                    unitsDigit8View.bringToFront();
                    unitsDigit8View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                } else if (unitsDigit==9) {
                    unitsDigit9View.setVisibility(View.VISIBLE);
                    unitsDigit9View.bringToFront();
                    unitsDigit9View.startAnimation(slideInFromTop);
                    slideInFromTop.setDuration(500);
                }
                // This is the last column, so after this the prev fields mirror the fix just
                // handled.
                prevUnitsDigit = unitsDigit;
            }
            // Clears the waiting message on every fix, not only on the first one.
            statusText.setText("");
    }

    /**
     * Provider and status changes are ignored here; whether GPS is enabled is only checked in
     * onResume.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
    }
}
}
