/*
 * Runs the walkie-talkie screens under Robolectric: the home screen checks the network state,
 * shows help and data dialogs and asks for the microphone before starting the owner (create) or
 * member (join) screen, and the two started screens are then linked. Audio is faked by wire, which
 * makes each side's recorder fill buffers with its own byte value and sorts every AudioTrack write
 * into the owner's or the member's list. The lists are filled on audio threads and read on the
 * test thread, so every read goes through count or heard under the list's lock. Each test resets
 * static flags and starts with no mobile data and no wifi network; close stops the screens and
 * then removes the audio listener.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Phones.app;
import static brasalia.allsmarttools.activities.Phones.idle;
import static brasalia.allsmarttools.activities.Phones.message;
import static brasalia.allsmarttools.activities.Phones.networks;
import static brasalia.allsmarttools.activities.Phones.started;
import static brasalia.allsmarttools.activities.Phones.waitFor;
import static brasalia.allsmarttools.activities.Phones.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class WalkieTalkieTest {
    private final Phones phones = new Phones();
    /**
     * Filled from audio listener callbacks on other threads; guarded by synchronizing on the list
     * itself.
     */
    private final List<byte[]> ownerHeard = new ArrayList<>(), memberHeard = new ArrayList<>();
    /**
     * Registered through a static method, so close removes it to keep it out of later tests.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener ears;

    @Before
    public void reset() {
        AppState.reset(Alltools.class, walkihome.class);
        networks(false, false);
    }

    @After
    public void close() {
        phones.closeAll();
        if (ears != null) {
            ShadowAudioTrack.removeAudioDataListener(ears);
        }
    }

    /**
     * Sends one touch event with the given action at (0, 0); the talk buttons are driven this way
     * rather than by performClick.
     */
    private static void press(View button, int action) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Each side's microphone says its own byte value; each side's speaker is recorded. */
    private void wire(walkicreate owner, walkijoin member) {
        // The provider is asked for each AudioRecord, and comparing that record with the owner's
        // audioRecorder field at read time picks the fill byte: 2 for the owner and 1 for any
        // other recorder, so a buffer of all 2s can only come from the owner.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) (record == ReflectionHelpers.getField(owner, "audioRecorder") ? 2 : 1));
                try {
                    // The short sleep paces each recording loop to about one buffer per 5 ms
                    // instead of letting it spin.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // Any track that is not the owner's audioTrack counts as the member's, so member playback
        // lands in memberHeard.
        ears = (track, bytes, format) -> {
            List<byte[]> heard = track == ReflectionHelpers.<AudioTrack>getField(owner, "audioTrack") ? ownerHeard : memberHeard;
            synchronized (heard) {
                // Stores a copy so that later changes to the array passed in do not alter what was
                // recorded.
                heard.add(bytes.clone());
            }
        };
        ShadowAudioTrack.addAudioDataListener(ears);
    }

    private static int count(List<byte[]> heard) {
        synchronized (heard) {
            return heard.size();
        }
    }

    /**
     * True if some non-empty buffer holds only the given byte: for voice 1, [1,1,1] matches and
     * [1,2] does not, and empty buffers never match, so mixed or silent writes do not count.
     */
    private static boolean heard(List<byte[]> heard, int voice) {
        synchronized (heard) {
            for (byte[] bytes : heard) {
                byte[] expected = new byte[bytes.length];
                Arrays.fill(expected, (byte) voice);
                if (bytes.length > 0 && Arrays.equals(bytes, expected)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void homeKeepsWifiOnWhileOpenShowsHelpAndDataDialogsAndAsksForTheMicrophone() {
        // Wifi starts off and mobile data on, so opening the home screen turns wifi on and the
        // first click meets the mobile-data dialog.
        wifi().setWifiEnabled(false);
        networks(true, false);
        ActivityController<walkihome> controller = Readings.open(R.id.walkitalkie, walkihome.class);
        walkihome home = controller.get();
        assertTrue(wifi().isWifiEnabled());
        assertEquals(1, Alltools.ratingPromptFlag);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.walkihelp), message());
        // The negative button on the help dialog stores walkihelp = 1 in the metal preferences.
        help.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, app().getSharedPreferences("metal", Context.MODE_PRIVATE).getInt("walkihelp", 0));

        home.findViewById(R.id.create).performClick();
        AlertDialog data = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.trnmdata), message());
        // The neutral button leads to the system data usage settings.
        data.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", started(home).getComponent().getClassName());

        networks(false, false);
        home.findViewById(R.id.join).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Until the permission is granted, started(home) yields an intent with no component.
        assertNull(started(home).getComponent());
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // After granting, the pause and resume cycle alone starts the member screen, without
        // another click.
        controller.pause().resume();
        assertEquals(walkijoin.class.getName(), started(home).getComponent().getClassName());
        assertEquals(1, Alltools.dataPromptFlag);
        // Destroying the home screen turns wifi back off because it was off when the test began.
        controller.pause().stop().destroy();
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void homeDropsAWifiNetworkAndStartsNothingWhileConnectedToOne() {
        // Connected to a wifi network with no mobile data: opening raises wifiReconnectFlag, and
        // create shows the turn-off-wifi dialog.
        networks(false, true);
        ActivityController<walkihome> controller = Readings.open(R.id.walkitalkie, walkihome.class);
        walkihome home = controller.get();
        assertEquals(1, Alltools.wifiReconnectFlag);
        home.findViewById(R.id.create).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.trnofwifi), message());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining that dialog finishes the home screen without starting anything, and wifi is
        // left on.
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        controller.pause().stop().destroy();
        assertTrue(wifi().isWifiEnabled());
    }

    @Test
    public void heldTalkIsHeardOnTheOtherSideBothWays() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // keep hands the home controller to phones, so closeAll also tears it down.
        walkihome home = phones.keep(Readings.open(R.id.walkitalkie, walkihome.class)).get();
        home.findViewById(R.id.create).performClick();
        walkicreate owner = phones.open(walkicreate.class, started(home));
        idle();
        home.findViewById(R.id.join).performClick();
        walkijoin member = phones.open(walkijoin.class, started(home));
        // wire needs the owner screen, whose recorder and track fields it compares on each call.
        wire(owner, member);

        Phones.join(member::refreshPeers);
        View memberTalk = member.findViewById(R.id.hldtalk);
        // Both waits poll because the connection is made on other threads.
        waitFor("the member is connected", memberTalk::isEnabled);
        waitFor("the owner has registered the member's hello",
                () -> ReflectionHelpers.<Integer>getField(owner, "peer0Found") == 1);
        // Setting secondsLeft to 0 and refreshing the text lets the owner's talk button become
        // enabled and visible without waiting.
        ReflectionHelpers.setField(owner, "secondsLeft", 0);
        owner.updateTheTextGUI();
        View ownerTalk = owner.findViewById(R.id.hldtalk);
        assertTrue(ownerTalk.isEnabled());
        assertEquals(View.VISIBLE, ownerTalk.getVisibility());

        // The member talks with byte 1 and the owner with byte 2, so each wait checks one side's
        // list for the other side's byte.
        press(memberTalk, MotionEvent.ACTION_DOWN);
        waitFor("the owner hears the member", () -> heard(ownerHeard, 1));
        press(memberTalk, MotionEvent.ACTION_UP);
        press(ownerTalk, MotionEvent.ACTION_DOWN);
        waitFor("the member hears the owner", () -> heard(memberHeard, 2));
        press(ownerTalk, MotionEvent.ACTION_UP);

        // Polls the member's count every 500 ms until two readings agree or 5 s pass; counts of
        // 40, 43, 43 stop on the third reading. One more second must then add nothing, so the
        // owner writes nothing more to the member once its talk button is released.
        int quiet = -1, now = count(memberHeard);
        for (long end = System.currentTimeMillis() + 5000; quiet != now && System.currentTimeMillis() < end; now = count(memberHeard)) {
            quiet = now;
            Thread.sleep(500);
        }
        Thread.sleep(1000);
        assertEquals("the owner repeats its last buffer while nobody talks", now, count(memberHeard));
        // The member's list must hold no buffer of 1s, which is the member's own voice.
        assertFalse("the owner relays the member's voice back to the member", heard(memberHeard, 1));
    }
}
