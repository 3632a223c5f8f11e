/*
 * Tests the voice recorder screen, opened through its grid tile, using Robolectric's storage,
 * recorder, player, dialog and toast shadows. Before each test, app state is reset, external
 * storage is mounted, and microphone and storage permissions are granted. The tests record into
 * ATEU/Audio, list, play and delete saved files through dialogs, and check the toast shown for
 * each mistake. One test swaps in a recorder shadow whose start fails.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.ToolScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A microphone another app holds: starting a recording fails. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new IllegalStateException("microphone in use");
        }
    }

    @Before
    public void reset() {
        AppState.reset(Alltools.class);
        // The screen saves under external storage, so it must report MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File audio(String name) {
        return new File(Environment.getExternalStorageDirectory(), "ATEU/Audio/" + name);
    }

    private static void click(ActivityController<recorder> screen, int id) {
        screen.get().findViewById(id).performClick();
    }

    /**
     * Idling the main looper runs work posted by the click, such as showing the next dialog,
     * before the test reads it.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the named file in a file list dialog. */
    private static void pick(AlertDialog list, String name) {
        // Linear search over the dialog items; a name that is not listed runs past the end and
        // ends the test with ArrayIndexOutOfBoundsException.
        CharSequence[] names = shadowOf(list).getItems();
        int item = 0;
        while (!names[item].toString().equals(name)) {
            item++;
        }
        shadowOf(list).clickOnItem(item);
    }

    private static int shown(ActivityController<recorder> screen, int id) {
        return screen.get().findViewById(id).getVisibility();
    }

    @Test
    public void recordsTheMicrophoneIntoAteuAudio() {
        ActivityController<recorder> screen = Readings.open(R.id.recorder, recorder.class);
        click(screen, R.id.star);
        assertEquals(app.getString(R.string.recing), text(screen.get(), R.id.pfhh));
        assertEquals(View.VISIBLE, shown(screen, R.id.sto));
        assertEquals(View.INVISIBLE, shown(screen, R.id.star));
        // The recorder is a private field read by reflection, so renaming "mediaRecorder" breaks
        // this test.
        ShadowMediaRecorder microphone = shadowOf((MediaRecorder) ReflectionHelpers.getField(screen.get(), "mediaRecorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, microphone.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, microphone.getState());

        click(screen, R.id.sto);
        String name = text(screen.get(), R.id.filename);
        // The saved name is eight digits, an underscore, six digits and .3gp, and it must be where
        // the recorder actually wrote.
        assertTrue(name, name.matches("\\d{8}_\\d{6}\\.3gp"));
        assertEquals(audio(name).getPath(), microphone.getOutputPath());
        assertEquals("Saved in " + audio(name).getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.recdone), text(screen.get(), R.id.pfhh));
        assertEquals(View.VISIBLE, shown(screen, R.id.star));
        screen.pause().stop().destroy();
    }

    @Test
    public void savedRecordingsAreListedPlayedAndDeleted() throws IOException {
        ActivityController<recorder> screen = Readings.open(R.id.recorder, recorder.class);
        // Files are created after the screen opens and are only listed when filesin is clicked.
        assertTrue(audio("first.3gp").createNewFile());
        assertTrue(audio("second.3gp").createNewFile());
        // ShadowMediaPlayer needs media info for a source before it can play. Here that is a 10000
        // ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio("second.3gp").getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));

        click(screen, R.id.filesin);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(list).getItems().length);
        pick(list, "second.3gp");
        assertEquals("second.3gp", text(screen.get(), R.id.filename));

        click(screen, R.id.ply);
        assertEquals(app.getString(R.string.plying) + "second.3gp", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(screen, R.id.plysto));
        // Worked progress: after 4 of 10 seconds, updateProgress sets the bar to 4000 / 10000 *
        // 100 = 40. It is called directly rather than waiting for a scheduled update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.get().updateProgress();
        assertEquals(40, ((ProgressBar) screen.get().findViewById(R.id.probar)).getProgress());
        click(screen, R.id.plysto);
        assertEquals(View.VISIBLE, shown(screen, R.id.ply));

        click(screen, R.id.filesin);
        // The neutral button opens a second list for deletion, the picked file is asked about, and
        // the negative button confirms. Only first.3gp may go.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        pick(ShadowAlertDialog.getLatestAlertDialog(), "first.3gp");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(audio("first.3gp").exists());
        assertTrue(audio("second.3gp").exists());
        screen.pause().stop().destroy();
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void mistakesAreExplained() {
        ActivityController<recorder> screen = Readings.open(R.id.recorder, recorder.class);
        // Nothing saved yet, so listing shows noflsvd; playing with no file chosen shows selfile.
        click(screen, R.id.filesin);
        assertEquals(app.getString(R.string.noflsvd), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.ply);
        assertEquals(app.getString(R.string.selfile), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.get().findViewById(R.id.filename)).setText("gone.3gp");
        // A name whose file does not exist gives fldntexst instead of starting playback.
        click(screen, R.id.ply);
        assertEquals(app.getString(R.string.fldntexst), ShadowToast.getTextOfLatestToast());
        // With BusyMicrophone active, start fails, micisused is shown and the start button stays
        // visible.
        click(screen, R.id.star);
        assertEquals(app.getString(R.string.micisused), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(screen, R.id.star));
        screen.pause().stop().destroy();
    }
}
