/*
 * Checks the text recognition screen txtrecog, which is opened fresh before each test with camera
 * and storage granted and torn down after. One test draws printed words into a camera preview
 * frame and expects them to appear in the text field. The other saves the field to a file under
 * ATEU/Documents, lists and reloads that file, and clears the field with the new button.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class TextRecognitionTest {
    private ActivityController<txtrecog> controller;
    private txtrecog screen;

    @Before
    public void open() {
        AppState.reset(Alltools.class);
        CameraFrames.grantCameraAndStorage();
        controller = Readings.open(R.id.txtrecog, txtrecog.class);
        screen = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void printedWordsInFrontOfTheCameraAppearInTheField() {
        CameraFrames.show(screen.findViewById(R.id.surfaceview));
        // The screen's camera is reached through its cameraSource field, so the page can be drawn
        // at the preview size.
        Camera lens = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "cameraSource"), "camera");
        Camera.Size size = lens.getParameters().getPreviewSize();
        Bitmap page = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        // A white page with the paint's default black ink: the red channel of each pixel gives its
        // grey level, 255 on paper and 0 in solid ink. That level is what CameraFrames.grey
        // receives for each pixel.
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setTextSize(64);
        canvas.drawText("HELLO WORLD", 60, size.height / 2f, ink);
        shadowOf(lens).invokePreviewCallback(CameraFrames.grey(lens, (x, y) -> Color.red(page.getPixel(x, y))));
        shadowOf(Looper.getMainLooper()).idle();
        screen.revealResultAndStop();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.redtxt).getVisibility());
        // The recognised line ends with a newline in the field.
        assertEquals("HELLO WORLD\n", field().getText().toString());
        controller.pause();
        // Pausing the screen releases the camera.
        assertTrue(shadowOf(lens).isReleased());
    }

    @Test
    public void theTextIsSavedToDocumentsListedLoadedAndClearedForNew() throws IOException {
        // With the field empty, saving shows cntsav, and listing with no files shows noflsvd.
        screen.findViewById(R.id.savebut).performClick();
        assertEquals(screen.getString(R.string.cntsav), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.savfiles).performClick();
        assertEquals(screen.getString(R.string.noflsvd), ShadowToast.getTextOfLatestToast());

        field().setText("milk\nbread");
        screen.findViewById(R.id.savebut).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.justente), shadowOf(name).getMessage().toString());
        ((TextView) name.findViewById(R.id.edsvclip)).setText("list");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs anything the save posted to the main looper before the file is read.
        shadowOf(Looper.getMainLooper()).idle();
        File saved = new File(Environment.getExternalStorageDirectory(), "ATEU/Documents/list.txt");
        assertEquals("milk\nbread", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // The file content matches the field exactly, with no added newline.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.newbut).performClick();
        assertEquals("", field().getText().toString());
        screen.findViewById(R.id.savfiles).performClick();
        ShadowAlertDialog files = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(screen.getString(R.string.selfile), files.getTitle().toString());
        assertArrayEquals(new CharSequence[]{"list.txt"}, files.getItems());
        files.clickOnItem(0);
        // Loading adds a trailing newline, so the text comes back as "milk\nbread\n".
        assertEquals("milk\nbread\n", field().getText().toString());
    }

    private TextView field() {
        return screen.findViewById(R.id.redtxt);
    }
}
