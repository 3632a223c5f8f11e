/*
 * Checks the voice mike screen, which plays what an AudioRecord source reads through an
 * AudioTrack. A ShadowAudioTrack listener captures each written chunk into heard. The playback
 * thread fills that list while the test thread reads it, hence the copy-on-write list. One test
 * checks chunk order, the volume change and the hand-off to voicewifihome. The other checks that a
 * read still under way when the wifi button is pressed gets played. The listener and source are
 * removed after each test.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class VoiceMikeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<byte[]> heard = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, bytes, format) -> heard.add(bytes);

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void quiet() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears three chunks of 11s, then 22s. */
    private static void microphone() {
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // The counter is incremented before the fill, so reads 1 to 3 give 11s and read 4
                // onwards gives 22s.
                Arrays.fill(buffer, offset, offset + size, (byte) (reads.incrementAndGet() <= 3 ? 11 : 22));
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static byte[] chunk(int value) {
        // 1024 bytes, the size each heard write is compared against.
        byte[] chunk = new byte[1024];
        Arrays.fill(chunk, (byte) value);
        return chunk;
    }

    @Test
    public void theMicrophoneIsHeardInTheSpeakerUntilTheWifiButtonIsPressed() throws InterruptedException {
        microphone();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume 3 is set before the screen opens, so the test can see it raised to 7 and later
        // restored.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ActivityController<voicemike> screen = Readings.open(R.id.mike, voicemike.class);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Waits up to 5 s for five writes, checking every 10 ms.
        for (long end = System.currentTimeMillis() + 5000; heard.size() < 5 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(heard.size() >= 5);
        assertArrayEquals(chunk(11), heard.get(0));
        assertArrayEquals(chunk(11), heard.get(2));
        // Writes 1 and 3 carry 11s and write 5 carries 22s, matching one write per read.
        assertArrayEquals(chunk(22), heard.get(4));

        screen.get().findViewById(R.id.useitwifi).performClick();
        assertEquals(voicewifihome.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        // The wifi button puts the music volume back to the 3 it found.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        screen.pause().stop().destroy();
    }

    @Test
    public void aReadInProgressWhenTheWifiButtonIsPressedIsPlayedBeforeTheRelease() throws InterruptedException {
        CountDownLatch reading = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Counting down as soon as the read starts lets the test press the button while
                // the read is under way.
                reading.countDown();
                Arrays.fill(buffer, offset, offset + size, (byte) 33);
                // Like a native read, this one does not end early on an interrupt.
                boolean interrupted = false;
                // The read lasts 300 ms. An interrupt is noted and sleeping continues, and the
                // flag is restored before returning.
                for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ActivityController<voicemike> screen = Readings.open(R.id.mike, voicemike.class);
        assertTrue(reading.await(5, TimeUnit.SECONDS));
        screen.get().findViewById(R.id.useitwifi).performClick();
        // Right after the click exactly one chunk of 33s has been written, so the click waited for
        // the read in progress and played it.
        assertEquals(1, heard.size());
        assertArrayEquals(chunk(33), heard.get(0));
        screen.pause().stop().destroy();
    }
}
