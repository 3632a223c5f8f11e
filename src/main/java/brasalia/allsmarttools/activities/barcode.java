/*
 * Scans barcodes with the camera and keeps a running total of values tied to saved codes. The
 * detector's processor handles each newly seen code: it adds the saved value of every matching
 * entry to the total and posts the results to the views. Saved entries live in private preferences
 * as a count plus three semicolon-joined lists of codes, names and values matched by position, and
 * the save and edit dialogs rewrite those lists. A thread started in onResume posts resumeScanning
 * every second to reveal the buttons after a scan, and onPause stops everything and finishes the
 * activity.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;

import brasalia.allsmarttools.R;

public class barcode extends AppCompatActivity {

    /**
     * scanState is 0 before any new detection, 2 right after the processor handles one, and 1 once
     * resumeScanning has shown the buttons. threadState is 1 while the refresh thread runs and 0
     * otherwise. duplicateFlag is raised by the save check and reset at the end of every save
     * click.
     */
    private int duplicateFlag = 0,
            itemsCount,
            barCount,
            selectedIndex,
            threadState = 0,
            scanBarCount,
            editBarCount,
            scanState = 0;
    private TextView displayText,
            calculatedValueText,
            itemsText;
    /**
     * lastBarcode suppresses repeats: the processor acts only when a code differs from the
     * previous one, so scanning A, A, B, A adds A, B, A to the total. lastLine holds the latest
     * matched entry, and accumulatedLines holds the whole list shown under the total.
     */
    private String lastLine = "", accumulatedLines = "", lastBarcode = "";
    /**
     * Written by the detector's processor thread and read by click handlers on the UI thread,
     * hence volatile; it stays empty until the first detection.
     */
    private volatile String scannedCode = "";
    private String itemName, noUrlMessage,
            noDataMessage, itemDescription,
            saveLabel, alreadySavedMessage,
            savedItemsTitle, invalidInputMessage,
            cameraBusyMessage, errorMessage,
            retryMessage, cancelLabel;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ImageButton gotoSymbolButton,
            saveFilesButton;
    private Button saveButton, clearButton;
    private EditText editNameInput, editValueInput,
            nameInput, valueInput;
    private SurfaceView cameraView;
    private BarcodeDetector barcodeDetector = null;
    private CameraSource cameraSource = null;
    private ArrayList<String> savedItems;
    private Thread refreshThread;

    /**
     * Runs on the main thread through handler, which is created with the activity and so bound to
     * the main looper; the refresh thread posts it every second.
     */
    private Runnable updateTask = new Runnable() {
        public void run() {
            resumeScanning();
        }
    };
    private Handler handler = new Handler();
    private int previewWidth = 1024,
            previewHeight = 1600;

    //float calculations for addition of bar values
    private float enteredValue;
    /**
     * currentValue is the last matched entry's value and totalValue is the sum since the last
     * clear; both are changed only inside synchronized (barcode.this) blocks, so the clear button
     * and the processor do not interleave their updates.
     */
    private float currentValue = 0;
    private float totalValue = 0;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ignores the orientation sensor, so turning the device does not rotate the screen and
        // recreate the activity with its camera.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_barcode);

        // The ad is requested right away, so it can be ready by the time the user presses back.
        initAdmobInterstitial(this);
        loadAdmobInterstitial();

        noUrlMessage = getString(R.string.nourl);
        noDataMessage = getString(R.string.nodata);
        itemDescription = getString(R.string.desofitem);
        saveLabel = getString(R.string.savestr);
        cancelLabel = getString(R.string.cancel);
        alreadySavedMessage = getString(R.string.alredsave);
        savedItemsTitle = getString(R.string.savcodes);
        invalidInputMessage = getString(R.string.dntbarcd);
        cameraBusyMessage = getString(R.string.camusdbyapps);
        errorMessage = getString(R.string.smwntwrong);
        retryMessage = getString(R.string.rettry);

        // The noofbars key holds the count. The keys barcodes, namesofit and valuesofit hold
        // semicolon-terminated lists whose entry i all belong to the same saved item.
        prefs = getSharedPreferences("barnqr", MODE_PRIVATE);
        displayText = (TextView) findViewById(R.id.txt);
        itemsText = (TextView) findViewById(R.id.itemstxt);
        calculatedValueText = (TextView) findViewById(R.id.caltdval);
        gotoSymbolButton = (ImageButton) findViewById(R.id.gotosym);
        // The goto, save and clear buttons stay hidden and disabled until resumeScanning or a pick
        // from the saved list reveals them.
        gotoSymbolButton.setEnabled(false);
        gotoSymbolButton.setVisibility(View.INVISIBLE);
        saveButton = (Button) findViewById(R.id.savebut);
        saveButton.setEnabled(false);
        saveButton.setVisibility(View.INVISIBLE);
        clearButton = (Button) findViewById(R.id.clrbut);
        clearButton.setEnabled(false);
        clearButton.setVisibility(View.INVISIBLE);
        saveFilesButton = (ImageButton) findViewById(R.id.savfiles);
        cameraView = (SurfaceView) findViewById(R.id.pgfdb);
        // Opens the last scanned code. A valid URL is opened directly, anything else is sent as a
        // web search query, and an empty code only shows a message.
        gotoSymbolButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (scannedCode
                        .matches("")) {
                    Toast.makeText(getBaseContext(), noUrlMessage,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (URLUtil.isValidUrl(scannedCode)) {
                        String url = scannedCode;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Uri.encode percent-encodes the code, so characters such as spaces or &
                        // stay inside the q parameter; for example, ABC 123 becomes ABC%20123.
                        i.setData(Uri.parse("https://www.google.com/search?q="
                                + Uri.encode(scannedCode)));
                        startActivity(i);
                    }
                }
            }
        });
        saveButton
                .setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        // The stored count bounds the loop, not the split length. Splitting drops
                        // trailing empty strings, so a stored list such as a;b; yields exactly the
                        // two entries the count describes.
                        scanBarCount = prefs.getInt("noofbars",
                                0);
                        String[] saved = prefs.getString(
                                "barcodes", "").split(
                                ";");
                        int scncount = 0;
                        while (scncount < scanBarCount) {
                            // Marks the scan as already saved if it equals any stored code; the
                            // flag is read just below.
                            if (saved[scncount].equals(scannedCode)) {
                                duplicateFlag = 1;
                            }
                            scncount++;
                        }
                        if (scannedCode.matches("")) {
                            Toast
                                    .makeText(
                                            getBaseContext(),
                                            noDataMessage,
                                            Toast.LENGTH_SHORT).show();
                        } else if (duplicateFlag == 1) {
                            Toast
                                    .makeText(
                                            getBaseContext(),
                                            alreadySavedMessage,
                                            Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                showSaveDialog();
                            } catch (NumberFormatException e) {
                                Toast.makeText(getApplicationContext(),
                                        retryMessage, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                        // Reset so the next click starts a fresh duplicate check.
                        duplicateFlag = 0;
                    }
                });
        clearButton
                .setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        // Locks on the activity, as the processor does while summing, so a clear
                        // cannot land in the middle of a detection's update.
                        synchronized (barcode.this) {
                            // lastBarcode is left unchanged, so the code scanned just before
                            // clearing is not counted again until a different code has been seen
                            // in between.
                            currentValue = 0;
                            totalValue = 0;
                            lastLine = "";
                            accumulatedLines = "";
                        }
                        // Shows 000 rather than the float text the processor writes, which would
                        // read 0.0.
                        calculatedValueText.setText("000");
                        itemsText.setText("");
                    }
                });
        saveFilesButton
                .setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        // Rebuilt from preferences on every click, with one name = value line per
                        // saved entry in saved order. Position item in this list is therefore the
                        // same index in all three stored lists.
                        savedItems = new ArrayList<>();
                        itemsCount = prefs.getInt("noofbars",
                                0);
                        String[] nms = prefs.getString("namesofit",
                                "").split(";");
                        String[] vals = prefs.getString("valuesofit",
                                "").split(";");
                        int counter = 0;
                        while (counter < itemsCount) {
                            savedItems.add(nms[counter]
                                    + " = " + vals[counter]);
                            counter++;
                        }
                        CharSequence[] items = savedItems
                                .toArray(new CharSequence[savedItems.size()]);
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                barcode.this);
                        builder.setCancelable(true);
                        builder.setTitle(savedItemsTitle);
                        builder.setItems(items,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        // This index is what showEditDialog reads. The buttons are
                                        // revealed here too, since the list can be opened before
                                        // any scan.
                                        selectedIndex = item;
                                        gotoSymbolButton.setEnabled(true);
                                        gotoSymbolButton.setVisibility(View.VISIBLE);
                                        saveButton.setEnabled(true);
                                        saveButton.setVisibility(View.VISIBLE);
                                        clearButton.setEnabled(true);
                                        clearButton.setVisibility(View.VISIBLE);
                                        showEditDialog();
                                    }
                                });
                        builder.show();
                    }
                });
        try {
            // Accepts every barcode format. A RuntimeException while building the detector or the
            // camera source is caught at the end of onCreate and shown as the camera-busy message.
            barcodeDetector =
                    new BarcodeDetector.Builder(this)
                            .setBarcodeFormats(Barcode.ALL_FORMATS)
                            .build();
            cameraSource = new CameraSource
                    .Builder(this, barcodeDetector)
                    .setRequestedPreviewSize(previewWidth, previewHeight)
                    .setAutoFocusEnabled(true)
                    .build();
            // The camera source starts only once the surface exists and stops when the surface is
            // destroyed. An IOException or RuntimeException from start shows the camera-busy
            // message instead.
            cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        cameraSource.start(cameraView.getHolder());
                    } catch (IOException ie) {
                        Toast.makeText(getBaseContext(),
                                cameraBusyMessage,
                                Toast.LENGTH_LONG).show();
                    } catch (RuntimeException rtex) {
                        Toast.makeText(getBaseContext(),
                                cameraBusyMessage,
                                Toast.LENGTH_LONG).show();
                    }
                }
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }
                public void surfaceDestroyed(SurfaceHolder holder) {
                    cameraSource.stop();
                }
            });
            barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                public void release() {
                }
                // Runs on the camera source's frame-processing thread, not the UI thread, so views
                // are changed only through post.
                public void receiveDetections(final Detector.Detections<Barcode> detections) {
                    final android.util.SparseArray<Barcode> items = detections.getDetectedItems();
                    if (items.size() > 0) {
                        // Only the first barcode of a frame is used. scannedCode is overwritten on
                        // every frame that has one, repeats included.
                        scannedCode = (items.valueAt(0)).displayValue;
                        // The rest runs once per change of code, so holding the same code in view
                        // does not add its value again.
                        if (!lastBarcode.equals(scannedCode)) {
                            int noofbars = prefs.getInt("noofbars", 0);
                            displayText.post(new Runnable() {
                                public void run() {
                                    displayText.setText((items.valueAt(0)).displayValue
                                    );
                                }
                            });
                            // Vibrates 300 ms for each new code. Setting scanState to 2 makes
                            // resumeScanning reveal the buttons on its next tick, about a second
                            // later at most.
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(300);
                            scanState = 2;
                            String[] codes = prefs.getString("barcodes",
                                    "").split(";");
                            String[] nms = prefs.getString("namesofit",
                                    "").split(";");
                            String[] vals = prefs.getString("valuesofit",
                                    "").split(";");
                            int counter = 0;
                            synchronized (barcode.this) {
                                // Walks the first noofbars saved entries; each one whose code
                                // equals the scan adds its value to the total and appends its name
                                // = value line. With saved A = 2.5 and B = 1.0, scanning A and
                                // then B shows 2.5 and then 3.5.
                                while (counter < noofbars) {
                                    if (scannedCode.equals(codes[counter])) {
                                        currentValue = Float.valueOf(vals[counter]);
                                        totalValue = totalValue + currentValue;
                                        lastLine = nms[counter] + " = " + vals[counter];
                                        // Each matched line is followed by a plus line, so the
                                        // list reads as a running sum.
                                        accumulatedLines = accumulatedLines
                                                + lastLine + "\n     +\n";
                                    }
                                    counter++;
                                }
                            }
                            calculatedValueText.post(new Runnable() {
                                public void run() {
                                    calculatedValueText.setText(String.valueOf(totalValue));
                                }
                            });
                            itemsText.post(new Runnable() {
                                public void run() {
                                    itemsText.setText(accumulatedLines);
                                }
                            });
                            // Recorded after the update, so later frames with the same code are
                            // skipped.
                            lastBarcode = scannedCode;
                        }
                    }
                }
            });
        } catch (RuntimeException rte) {
            Toast.makeText(getApplicationContext(), cameraBusyMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called on the main thread every second by updateTask. It acts only right after a detection
     * (scanState 2) and drops the state to 1, so the buttons are revealed once per new code rather
     * than on every tick.
     */
    public void resumeScanning() {
        if (scanState == 2) {
            scanState = 1;
            gotoSymbolButton.setEnabled(true);
            gotoSymbolButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
            saveButton.setVisibility(View.VISIBLE);
            clearButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for a name and a value for the current scannedCode, then appends the entry to all three
     * stored lists. An empty value counts as 0, and an empty name or a zero value is rejected with
     * a message.
     */
    public void showSaveDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(barcode.this);
        builder.setMessage(itemDescription);
        builder.setCancelable(true);
        builder.setPositiveButton(saveLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (valueInput.getText().toString()
                                .matches("")) {
                            enteredValue = 0;
                        } else {
                            enteredValue = Float.valueOf(valueInput
                                    .getText().toString());
                        }
                        itemName = nameInput.getText().toString();
                        if (itemName.matches("")
                                || enteredValue == 0) {
                            Toast.makeText(
                                    getBaseContext(),
                                    invalidInputMessage,
                                    Toast.LENGTH_LONG).show();
                        } else {

                            barCount = prefs.getInt("noofbars",
                                    0);

                            Toast.makeText(
                                    getBaseContext(),
                                    itemName
                                            + " = "
                                            + String.valueOf(enteredValue),
                                    Toast.LENGTH_LONG).show();
                            // Each list is rebuilt the same way: the first barCount stored entries
                            // are copied into a 1000-slot array, the new entry goes at index
                            // barCount, and entries 0 to barCount are joined, each followed by a
                            // semicolon. With barCount 2, stored a;b; and scan c, the result is
                            // a;b;c;.
                            String[] codes = prefs.getString(
                                    "barcodes", "").split(
                                    ";");
                            String[] newCodes = new String[1000];
                            int counter = 0;
                            while (counter < barCount) {
                                newCodes[counter] = codes[counter];
                                counter++;
                            }
                            newCodes[barCount] = scannedCode;
                            StringBuilder updatedCodes = new StringBuilder();
                            int counter2 = 0;
                            while (counter2 <= barCount) {
                                updatedCodes.append(newCodes[counter2]).append(";");
                                ++counter2;
                            }
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("barcodes",
                                    updatedCodes.toString());
                            prefsEditor.commit();
                            String[] storedNames = prefs.getString(
                                    "namesofit", "").split(
                                    ";");
                            String[] newNames = new String[1000];
                            int counter3 = 0;
                            while (counter3 < barCount) {
                                newNames[counter3] = storedNames[counter3];
                                counter3++;
                            }
                            newNames[barCount] = itemName;
                            StringBuilder updatedNames = new StringBuilder();
                            int counter4 = 0;
                            while (counter4 <= barCount) {
                                updatedNames.append(newNames[counter4]).append(";");
                                ++counter4;
                            }
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("namesofit",
                                    updatedNames
                                            .toString());
                            prefsEditor.commit();
                            String[] storedValues = prefs.getString(
                                    "valuesofit", "").split(
                                    ";");
                            String[] updatedVals = new String[1000];
                            int counter5 = 0;
                            while (counter5 < barCount) {
                                updatedVals[counter5] = storedValues[counter5];
                                counter5++;
                            }
                            // Stored in String.valueOf float form, so 4 becomes 4.0; the processor
                            // reads it back with Float.valueOf.
                            updatedVals[barCount] = String
                                    .valueOf(enteredValue);
                            StringBuilder updatedValues = new StringBuilder();
                            int counter6 = 0;
                            while (counter6 <= barCount) {
                                updatedValues.append(updatedVals[counter6]).append(";");
                                ++counter6;
                            }
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("valuesofit",
                                    updatedValues.toString());
                            prefsEditor.commit();
                            // The count is written after all three lists, so a reader bounded by
                            // noofbars finds that many entries in each list.
                            ++barCount;
                            prefsEditor = prefs.edit();
                            prefsEditor.putInt("noofbars", barCount);
                            prefsEditor.commit();
                        }
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(cancelLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // nameInput and valueInput are bound to this freshly inflated view before the dialog
        // shows, so the save handler reads this dialog's fields.
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.savebarlayout,
                null);
        builder.setView(view);
        nameInput = (EditText) view.findViewById(R.id.entname);
        valueInput = (EditText) view.findViewById(R.id.entvalue);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //show edit dialog to edit saved id
    public void showEditDialog() {
        // Loads the three stored lists once. The dialog shows the code at selectedIndex and
        // pre-fills its name and value. Saving rewrites only the name and value lists, so the code
        // keeps its position and stays matched by index.
        final String[] codes = prefs.getString("barcodes",
                "").split(";");
        final String[] nms = prefs.getString("namesofit",
                "").split(";");
        final String[] vls = prefs.getString("valuesofit",
                "").split(";");

        AlertDialog.Builder builder = new AlertDialog.Builder(barcode.this);
        builder.setMessage(codes[selectedIndex]);
        builder.setCancelable(true);
        builder.setPositiveButton(saveLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String editedName = editNameInput.getText().toString();
                        // Float.valueOf throws NumberFormatException for empty or non-numeric
                        // input; such input is rejected with a message.
                        float editedValue;
                        try {
                            editedValue = Float.valueOf(editValueInput
                                    .getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(getBaseContext(), invalidInputMessage,
                                    Toast.LENGTH_LONG).show();
                            dialog.cancel();
                            return;
                        }
                        // The count is re-read at click time. Names and values are copied up to
                        // it, and the entry at selectedIndex is replaced before the lists are
                        // joined back.
                        editBarCount = prefs.getInt("noofbars",
                                0);
                        Toast.makeText(getBaseContext(), editedName + " = " + String.valueOf(editedValue),
                                Toast.LENGTH_LONG).show();
                        String[] storedNames = prefs.getString("namesofit",
                                "").split(";");
                        String[] newNames = new String[1000];
                        int counter3 = 0;
                        while (counter3 < editBarCount) {
                            newNames[counter3] = storedNames[counter3];
                            counter3++;
                        }
                        newNames[selectedIndex] = editedName;
                        StringBuilder updatedNames = new StringBuilder();
                        int counter4 = 0;
                        while (counter4 <= editBarCount) {
                            updatedNames.append(newNames[counter4]).append(";");
                            ++counter4;
                        }
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("namesofit",
                                updatedNames.toString());
                        prefsEditor.commit();
                        String[] storedValues = prefs.getString("valuesofit",
                                "").split(";");
                        String[] updatedVals = new String[1000];
                        int counter5 = 0;
                        while (counter5 < editBarCount) {
                            updatedVals[counter5] = storedValues[counter5];
                            counter5++;
                        }
                        // Kept in the same float text form as entries added by showSaveDialog.
                        updatedVals[selectedIndex] = String
                                .valueOf(editedValue);
                        StringBuilder updatedValues = new StringBuilder();
                        int counter6 = 0;
                        while (counter6 <= editBarCount) {
                            updatedValues.append(updatedVals[counter6]).append(";");
                            ++counter6;
                        }
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("valuesofit",
                                updatedValues.toString());
                        prefsEditor.commit();
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(cancelLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.savebarlayout,
                null);
        builder.setView(view);
        // These are separate fields from the save dialog's inputs, so the two dialogs do not read
        // each other's views.
        editNameInput = (EditText) view.findViewById(R.id.entname);
        editValueInput = (EditText) view.findViewById(R.id.entvalue);
        editNameInput.setText(nms[selectedIndex]);
        editValueInput.setText(vls[selectedIndex]);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void onDestroy() {
        finish();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    protected void onPause() {
        // Stops the refresh thread started in onResume; clearing threadState lets the next
        // onResume start a new thread.
        if (threadState == 1) {
            refreshThread.interrupt();
            threadState = 0;
        }
        // The camera and the detector are shut down in separate try blocks, so a failure stopping
        // one still releases the other.
        try {
            if (cameraSource != null) {
                cameraSource.stop();
            }
        } catch (RuntimeException rtex) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
        try {
            if (barcodeDetector != null) {
                barcodeDetector.release();
            }
        } catch (RuntimeException rtex) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
        // The activity ends whenever it is paused. Because the detector has just been released,
        // scanning again goes through onCreate, which builds a new detector and camera source.
        finish();
        super.onPause();
    }

    //thread that re-enables the buttons every second after a scan
    protected void onResume() {
        // threadState keeps the activity to one refresh thread at a time.
        if (threadState == 0) {
            refreshThread = new Thread() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(1000);
                            handler.post(updateTask);
                        } catch (InterruptedException e) {
                            // sleep clears the interrupt flag when it throws, so the flag is set
                            // again here to end the while loop.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            refreshThread.start();
            threadState = 1;
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is shown after the default back handling, and only if one has finished loading.
        showAdmobIntrestitial();
    }

    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(
                context
        );
        mInterstitialAd.setAdUnitId(context.getResources().getString(
                R.string.admob_inter
        ));
        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdClosed() {
                                              super.onAdClosed();
                                              // A new ad is requested as soon as one is closed, so
                                              // a later back press has one ready.
                                              loadAdmobInterstitial();
                                          }

                                          @Override
                                          public void onAdFailedToLoad(int errorCode) {
                                              super.onAdFailedToLoad(errorCode);
                                          }

                                          @Override
                                          public void onAdLeftApplication() {
                                              super.onAdLeftApplication();
                                          }

                                          @Override
                                          public void onAdOpened() {
                                              super.onAdOpened();
                                          }

                                          @Override
                                          public void onAdLoaded() {
                                              super.onAdLoaded();
                                          }
                                      }

        );
    }

    private void loadAdmobInterstitial() {
        // mInterstitialAd is set by initAdmobInterstitial, which onCreate calls just before this
        // method.
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
