/*
 * Tests the voice call over Wi-Fi P2P using the Phones helper. vcallhelp runs network checks and,
 * when they pass, starts voicecallhome as the host and finishes itself. vcalljoin is the caller:
 * it polls until it joins the host's group. Each side's microphone gets a distinct sample source,
 * and the test waits until each side's player holds the other side's samples. Statics of Alltools,
 * vcallhelp and voicecallhome are reset before each test. After each test, Phones closes every
 * screen it opened, and the tests check the Wi-Fi state it leaves behind.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Phones.app;
import static brasalia.allsmarttools.activities.Phones.message;
import static brasalia.allsmarttools.activities.Phones.networks;
import static brasalia.allsmarttools.activities.Phones.tap;
import static brasalia.allsmarttools.activities.Phones.text;
import static brasalia.allsmarttools.activities.Phones.wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.widget.TextView;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Tracks every screen opened, so close() can tear them all down even after a failed assertion.
     */
    private final Phones phones = new Phones();

    @Before
    public void reset() {
        AppState.reset(Alltools.class, vcallhelp.class, voicecallhome.class);
    }

    @After
    public void close() {
        phones.closeAll();
    }

    private void check(vcallhelp help) {
        // Network checks are run by hand, three at a time, instead of waiting for the screen's own
        // timer.
        for (int tick = 0; tick < 3; tick++) help.checkNetwork();
    }

    @Test
    public void hostAndCallerHearEachOther() throws Exception {
        networks(false, false);
        // Wi-Fi starts off so the test can see that the help screen turns it on and that closing
        // turns it back off.
        wifi().setWifiEnabled(false);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        vcallhelp help = phones.open(vcallhelp.class, new Intent(app(), vcallhelp.class));
        assertTrue(wifi().isWifiEnabled());
        check(help);
        Intent toHost = shadowOf(help).getNextStartedActivity();
        assertTrue(help.isFinishing());

        voicecallhome host = phones.open(voicecallhome.class, toHost);
        assertEquals(app().getString(R.string.rdytorec), text(host, R.id.txt));
        assertEquals(1, Alltools.ratingPromptFlag);
        // The host's own AudioRecord gets source 1 and any other record gets source 2. The
        // identity check reads the host field each time a record is created, so the host must play
        // back samples(2) and the caller samples(1).
        ShadowAudioRecord.setSourceProvider(record ->
                Phones.microphone(record == ReflectionHelpers.getField(host, "audioRecord") ? 1 : 2));
        vcalljoin caller = phones.open(vcalljoin.class, new Intent(app(), vcalljoin.class));
        // Phones.join drives the caller's pollTask until it connects and returns the group owner
        // name, which the caller then shows.
        String owner = Phones.join(caller::pollTask);
        assertEquals(owner, text(caller, R.id.search));
        assertEquals(View.VISIBLE, caller.findViewById(R.id.endcall).getVisibility());

        Phones.waitFor("the host plays the caller", () -> phones.heard(host, "audioTrack") != null);
        assertArrayEquals(Phones.samples(2), phones.heard(host, "audioTrack"));
        // The host's status is refreshed on each poll, because its connected text and buttons are
        // checked after this wait.
        Phones.waitFor("the caller plays the host", () -> {
            host.refreshStatus();
            return phones.heard(caller, "audioPlayer") != null;
        });
        assertArrayEquals(Phones.samples(1), phones.heard(caller, "audioPlayer"));
        assertEquals(app().getString(R.string.connected) + " " + InetAddress.getByName("127.0.0.1").getHostName(),
                text(host, R.id.txt));
        assertEquals(View.VISIBLE, host.findViewById(R.id.endcall).getVisibility());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.join).getVisibility());
        phones.closeAll();
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void helpWaitsForMobileDataOffAndWifiFreeThenTurnsWifiBackOffOnLeaving() {
        networks(true, true);
        wifi().setWifiEnabled(false);
        vcallhelp help = phones.open(vcallhelp.class, new Intent(app(), vcallhelp.class));
        assertEquals(1, Alltools.wifiReconnectFlag);
        check(help);
        assertEquals(app().getString(R.string.trnmdata), message());
        assertEquals(Color.RED, ((TextView) help.findViewById(R.id.jwtr)).getCurrentTextColor());
        networks(false, true);
        check(help);
        assertEquals(app().getString(R.string.load), text(help, R.id.jwtr));
        assertEquals(app().getString(R.string.trnofwifi), message());
        assertNull(shadowOf(help).getNextStartedActivity());
        assertTrue(wifi().isWifiEnabled());
        phones.closeAll();
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void hostThatCannotMakeTheGroupSaysSoAndJoinsOnceTheMicrophoneIsAllowed() {
        networks(false, false);
        wifi().setWifiEnabled(false);
        // The next P2P action fails with BUSY, so the host cannot create its group and shows both
        // failure lines.
        shadowOf(app().getSystemService(WifiP2pManager.class)).setNextActionFailure(WifiP2pManager.BUSY);
        ActivityController<voicecallhome> hostScreen = phones.start(voicecallhome.class, new Intent(app(), voicecallhome.class));
        voicecallhome host = hostScreen.get();
        assertTrue(wifi().isWifiEnabled());
        assertEquals(app().getString(R.string.failcregrp) + "\n" + app().getString(R.string.reappg), text(host, R.id.txt));
        tap(host, R.id.join);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        // A pause and resume while the microphone is still denied must not finish the host.
        hostScreen.pause().resume();
        assertFalse(host.isFinishing());
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(vcalljoin.class.getName(), tap(host, R.id.join).getComponent().getClassName());
        assertEquals(1, Alltools.dataPromptFlag);
        phones.closeAll();
        // In this test, closing everything leaves Wi-Fi enabled.
        assertTrue(wifi().isWifiEnabled());
    }
}
