package brasalia.allsmarttools.activities;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Keeps the last GSM signal strength that the telephony service reported, for metalnet to read.
 * metalnet creates one in onResume, on the main thread, so the reports arrive on the main looper.
 */
public class SignalStrengthListener extends PhoneStateListener {
    /**
     * The GSM signal strength of the last report (0 to 31, 99 when unknown). It stays 0 until a
     * report arrives, and is static so metalnet reads it without keeping the listener.
     */
    public static int gsmSignalStrength;

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        gsmSignalStrength = signalStrength.getGsmSignalStrength();
        super.onSignalStrengthsChanged(signalStrength);
    }
}
