/*
 * Robolectric tests drive the clipboard activity through its buttons, its dialogs and incoming
 * VIEW intents. They check the editor field, the file-name label, toasts and the .txt files under
 * ATEU/Documents on emulated external storage. setUp resets state, marks storage mounted and
 * grants read and write permission before any activity is built. Each test then builds its own
 * controller into the shared screen field, which tearDown walks down. The helpers save through the
 * name dialog, press dialog buttons, pick list items by label and read files back as UTF-8.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    /**
     * Each test sets this field. tearDown closes only the last controller stored here, so a test
     * that rebuilds it must close the earlier one itself.
     */
    private ActivityController<clipboard> screen;
    /**
     * This is the folder where saved and listed files are expected. It is resolved against the
     * emulated external storage root, so it needs no real device path.
     */
    private File documents;

    @Before
    public void setUp() {
        // This runs first in every test, so each test starts from whatever AppState.reset sets up
        // for Alltools.
        AppState.reset(Alltools.class);
        // Storage is marked mounted and both storage permissions are granted before any activity
        // exists, because the tests below write and list real files there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        documents = new File(Environment.getExternalStorageDirectory(), "ATEU/Documents");
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // The lifecycle is walked down in order. It is skipped when a test failed before
            // building a controller.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void typedTextIsSavedUnderANameListedOpenedAndClearedByNew() throws IOException {
        // startedByTile gives the intent that the clipboard tile starts, so the activity opens as
        // it does from the menu.
        screen = Robolectric.buildActivity(clipboard.class, SimpleToolsTest.startedByTile(R.id.clipboard)).setup();
        editor().setText("milk\neggs");
        saveAs("shopping");
        // Saving writes the text exactly as typed, with no newline added at the end.
        assertEquals("milk\neggs", read(new File(documents, "shopping.txt")));
        assertEquals("shopping.txt", label().getText().toString());

        // After nvclip clears the screen, saving again under a name that is already taken must be
        // refused with a toast. The old file's bytes must stay unchanged.
        click(R.id.nvclip);
        assertEquals("", editor().getText().toString());
        assertEquals("", label().getText().toString());
        editor().setText("other");
        saveAs("shopping");
        assertEquals("file \"Exists\" \n Please \n Rename your file", ShadowToast.getTextOfLatestToast());
        assertEquals("milk\neggs", read(new File(documents, "shopping.txt")));

        // filesin lists the folder in a dialog, and picking a name loads that file. Every loaded
        // line comes back ending in a newline, which is why there is an extra newline after eggs.
        click(R.id.filesin);
        pickItem(ShadowAlertDialog.getLatestAlertDialog(), "shopping.txt");
        assertEquals("milk\neggs\n", editor().getText().toString());
        assertEquals("shopping.txt", label().getText().toString());
    }

    @Test
    public void aListedFileIsDeletedAfterConfirming() throws IOException {
        screen = Robolectric.buildActivity(clipboard.class, SimpleToolsTest.startedByTile(R.id.clipboard)).setup();
        // The file is created after the activity has started, so the listing must read the folder
        // when filesin is clicked, not at startup.
        File old = new File(documents, "old.txt");
        Files.write(old.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        click(R.id.filesin);
        // The expected flow is: the neutral button switches the list to deleting, picking a name
        // asks for confirmation, and the negative button is the one that deletes.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        pickItem(ShadowAlertDialog.getLatestAlertDialog(), "old.txt");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(old.exists());
    }

    @Test
    public void aTextFileHandedInWithViewOpensInTheEditor() throws IOException {
        File note = new File(Environment.getExternalStorageDirectory(), "Download/note.txt");
        // mkdirs is needed because Files.write does not create missing parent folders.
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "a\nb".getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(note), "text/plain");
        // Resolving the intent checks that the manifest makes clipboard the handler for plain-text
        // VIEW intents. Building the activity directly would not test that.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(clipboard.class.getName(), handler.activityInfo.name);

        screen = Robolectric.buildActivity(clipboard.class, view).setup();
        assertEquals("a\nb\n", editor().getText().toString());
        // For a file URI, both the label and the toast show the file's full path.
        assertEquals(note.getPath(), label().getText().toString());
        assertEquals(note.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSharedContentUriOpensAndAViewWithoutDataStartsEmpty() {
        // A content URI has no file behind it, so the shadow resolver is told which stream to
        // return. The label then shows only the URI's path part, /document/7.
        Uri shared = Uri.parse("content://documents.provider/document/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared,
                new ByteArrayInputStream("hi".getBytes(StandardCharsets.UTF_8)));
        screen = Robolectric.buildActivity(clipboard.class, new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "text/plain")).setup();
        assertEquals("hi\n", editor().getText().toString());
        assertEquals("/document/7", label().getText().toString());
        // This controller is closed here because the next build replaces screen, and tearDown
        // reaches only the last one.
        screen.pause().stop().destroy();

        // A VIEW intent that carries no data must still set up, and it leaves the editor empty.
        screen = Robolectric.buildActivity(clipboard.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertEquals("", editor().getText().toString());
    }

    /**
     * This helper opens the name dialog with vefn, types into its edsvclip field and confirms. It
     * relies on that dialog being the latest one shown.
     */
    private void saveAs(String name) {
        click(R.id.vefn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edsvclip)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The main looper is idled after the click, so work the button posts, such as a toast or a
     * file write, has run before the caller asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickItem(AlertDialog list, String name) {
        // Items are matched by label, not by position, so the test does not depend on the order of
        // the folder listing.
        shadowOf(list).clickOnItem(Arrays.asList(shadowOf(list).getItems()).indexOf(name));
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
    }

    private EditText editor() {
        return screen.get().findViewById(R.id.enternewtext);
    }

    private TextView label() {
        return screen.get().findViewById(R.id.svtxt);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
