/*
 * Tests the barcode screen by drawing QR codes into fake camera preview frames, then driving the
 * save dialog, the list of saved items, the open-link button and the clear button. Before each
 * test, the camera and storage are granted, the screen is opened and its preview surface is
 * created; after each test, whatever controller is current is destroyed. scan feeds one frame,
 * idles the main looper and resumes scanning, so each call reads one code. save and fill type into
 * the dialog's name and value fields and press OK.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    /**
     * Reassigned when a test reopens the screen, so close() always destroys the latest one.
     */
    private ActivityController<barcode> controller;
    private barcode screen;

    @Before
    public void open() {
        AppState.reset(Alltools.class);
        CameraFrames.grantCameraAndStorage();
        controller = Readings.open(R.id.barcode, barcode.class);
        screen = controller.get();
        // The preview surface must exist and have a size before the camera frames reach the
        // scanner.
        CameraFrames.show(screen.findViewById(R.id.pgfdb));
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void aScannedCodeIsSavedAndAddsItsValueToTheTotalWhenSeenAgain() {
        // A first scan fills the text, vibrates for 300 ms and reveals the save button.
        scan("MILK-42");
        assertEquals("MILK-42", text(R.id.txt));
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.savebut).getVisibility());
        save("Milk", "2.5");
        assertEquals("Milk = 2.5", ShadowToast.getTextOfLatestToast());
        // After an unsaved code and two more scans of the saved one, the asserted total is 2.5 and
        // one Milk entry is listed.
        scan("BREAD-7");
        scan("MILK-42");
        scan("MILK-42");
        assertEquals("2.5", text(R.id.caltdval));
        assertEquals("Milk = 2.5\n     +\n", text(R.id.itemstxt));
        // Clear puts the total back to "000" and empties the item list.
        screen.findViewById(R.id.clrbut).performClick();
        assertEquals("000", text(R.id.caltdval));
        assertEquals("", text(R.id.itemstxt));
    }

    @Test
    public void savedItemsAreListedAndEdited() {
        scan("MILK-42");
        save("Milk", "2.5");
        screen.findViewById(R.id.savfiles).performClick();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(screen.getString(R.string.savcodes), list.getTitle().toString());
        assertArrayEquals(new CharSequence[]{"Milk = 2.5"}, list.getItems());
        list.clickOnItem(0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MILK-42", shadowOf(edit).getMessage().toString());
        assertEquals("Milk", ((TextView) edit.findViewById(R.id.entname)).getText().toString());
        // An empty value is refused with the same toast as an empty name, and the list below still
        // shows the old entry.
        fill(edit, "Bread", "");
        assertEquals(screen.getString(R.string.dntbarcd), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.savfiles).performClick();
        list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"Milk = 2.5"}, list.getItems());
        list.clickOnItem(0);
        edit = ShadowAlertDialog.getLatestAlertDialog();
        // A valid edit replaces the name and value; the value "3" comes back formatted as 3.0.
        fill(edit, "Bread", "3");
        screen.findViewById(R.id.savfiles).performClick();
        assertArrayEquals(new CharSequence[]{"Bread = 3.0"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void theCodeOpensAsALinkOrAsASearch() {
        // A code that is a link opens as it is, while "MILK 42" opens as a web search with the
        // space encoded as %20.
        scan("https://example.com/milk");
        screen.findViewById(R.id.gotosym).performClick();
        assertEquals("https://example.com/milk", opened());
        scan("MILK 42");
        screen.findViewById(R.id.gotosym).performClick();
        assertEquals("https://www.google.com/search?q=MILK%2042", opened());
    }

    @Test
    public void nothingScannedAnEmptyNameAndASavedCodeGiveTheirToasts() {
        scan("MILK-42");
        save("", "2");
        assertEquals(screen.getString(R.string.dntbarcd), ShadowToast.getTextOfLatestToast());
        save("Milk", "2");
        screen.findViewById(R.id.savebut).performClick();
        assertEquals(screen.getString(R.string.alredsave), ShadowToast.getTextOfLatestToast());
        // The screen is reopened to check the toasts shown when nothing has been scanned;
        // clickOnItem(0) works only because the saved entry survived the reopen.
        controller.pause().stop().destroy();

        controller = Readings.open(R.id.barcode, barcode.class);
        screen = controller.get();
        screen.findViewById(R.id.savfiles).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        screen.findViewById(R.id.savebut).performClick();
        assertEquals(screen.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.gotosym).performClick();
        assertEquals(screen.getString(R.string.nourl), ShadowToast.getTextOfLatestToast());
    }

    /** Shows the camera a frame with the code drawn as a QR code in its middle, then lets the screen catch up. */
    private void scan(String code) {
        BitMatrix qr;
        try {
            // ZXing encodes the text into a 300 by 300 module matrix.
            qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        // The camera is reached by reflection, through the screen's cameraSource field and then
        // that object's camera field.
        Camera lens = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "cameraSource"), "camera");
        // Pixels inside the square from (170, 90) to (469, 389) copy the QR matrix, with set
        // modules black (0); all other pixels are white (255). For example, pixel (170, 90) reads
        // matrix cell (0, 0).
        shadowOf(lens).invokePreviewCallback(CameraFrames.grey(lens, (x, y) ->
                x >= 170 && x < 470 && y >= 90 && y < 390 && qr.get(x - 170, y - 90) ? 0 : 255));
        // Idling lets results posted to the main thread update the views; resumeScanning then lets
        // the next frame be read.
        shadowOf(Looper.getMainLooper()).idle();
        screen.resumeScanning();
    }

    private void save(String name, String value) {
        screen.findViewById(R.id.savebut).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.desofitem), shadowOf(dialog).getMessage().toString());
        fill(dialog, name, value);
    }

    private static void fill(AlertDialog dialog, String name, String value) {
        ((TextView) dialog.findViewById(R.id.entname)).setText(name);
        ((TextView) dialog.findViewById(R.id.entvalue)).setText(value);
        // Pressing OK and then idling the looper lets the dialog's handler and its toast finish
        // before the caller asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String opened() {
        // Takes and removes the next started intent, so consecutive calls see consecutive
        // launches.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
