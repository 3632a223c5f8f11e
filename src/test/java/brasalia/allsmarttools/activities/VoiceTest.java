/*
 * Runs the voice-over-wifi screens under Robolectric: the home screen hands out intents for a
 * speaker screen and a microphone screen, the Phones helper opens both and links them, and the
 * sample pattern fed to the microphone is checked against what the speaker plays. Each test resets
 * the app's static flags first and closes every screen the helper opened afterwards. The home
 * screen turns wifi on while it is open, and in the first test turns it off again once closed.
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
import android.view.View;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private final Phones phones = new Phones();

    @Before
    public void reset() {
        AppState.reset(Alltools.class, voicewifihome.class);
    }

    @After
    public void close() {
        phones.closeAll();
    }

    @Test
    public void microphoneSamplesPlayOnTheSpeakerPhone() throws Exception {
        networks(false, false);
        wifi().setWifiEnabled(false);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voicewifihome home = phones.open(voicewifihome.class, new Intent(app(), voicewifihome.class));
        assertTrue(wifi().isWifiEnabled());
        assertEquals(1, Alltools.ratingPromptFlag);
        // tap returns the intent each button would start, so the speaker and microphone screens
        // are later built from what the home screen sends.
        Intent toSpeaker = tap(home, R.id.create);
        Intent toMicrophone = tap(home, R.id.join);

        voicereceiver speaker = phones.open(voicereceiver.class, toSpeaker);
        assertEquals(app().getString(R.string.waitforcon), text(speaker, R.id.waittxt));
        // Set before the microphone screen opens so that its recording uses the pattern
        // Phones.microphone(1) supplies, which the speaker's output must later match as
        // samples(1).
        ShadowAudioRecord.setSource(Phones.microphone(1));
        voicesender microphone = phones.open(voicesender.class, toMicrophone);
        // Phones.join runs the discovery call and returns the owner's name, which the search label
        // must show after the connected text.
        String owner = Phones.join(microphone::discoverAndConnect);
        assertEquals(app().getString(R.string.connected) + owner, text(microphone, R.id.search));
        assertEquals(View.VISIBLE, microphone.findViewById(R.id.spekin).getVisibility());

        // Playback happens on another thread, so the test polls until the speaker's audioTrack has
        // written something before comparing.
        Phones.waitFor("the speaker plays", () -> phones.heard(speaker, "audioTrack") != null);
        assertArrayEquals(Phones.samples(1), phones.heard(speaker, "audioTrack"));
        speaker.tick();
        assertEquals(app().getString(R.string.connected) + " " + InetAddress.getByName("127.0.0.1").getHostName(),
                text(speaker, R.id.waittxt));

        // Both screens are closed before the check so that the home screen can turn wifi back off,
        // as it was at the start.
        phones.closeAll();
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void homeAsksToTurnOffMobileDataThenForTheMicrophone() {
        // With both flags set, the mobile-data prompt is the one shown, and wifiReconnectFlag is
        // raised.
        networks(true, true);
        ActivityController<voicewifihome> home = phones.start(voicewifihome.class, new Intent(app(), voicewifihome.class));
        assertEquals(1, Alltools.wifiReconnectFlag);
        assertNull(tap(home.get(), R.id.join));
        assertEquals(app().getString(R.string.trnmdata), message());
        networks(false, false);
        // The pause and resume cycle comes between the network change and the next tap; after it,
        // join asks for the microphone instead of for mobile data.
        home.pause().resume();
        tap(home.get(), R.id.join);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(home.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The permission was never granted, so no screen is started yet.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        phones.closeAll();
        assertTrue(wifi().isWifiEnabled());
    }
}
