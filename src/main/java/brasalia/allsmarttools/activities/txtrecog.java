/*
 * Camera-based text recognition screen: a CameraSource feeds back-camera frames to a
 * TextRecognizer, whose processor writes the detected text blocks into an EditText on the UI
 * thread. The text can be saved to, or loaded from, .txt files in ATEU/Documents on external
 * storage. A background thread sleeps two seconds and then posts a task that reveals the hidden
 * result field and interrupts that same thread, so the field appears shortly after launch. The
 * camera starts only once the preview surface exists and camera permission is granted. onPause
 * stops the thread and the camera and finishes the activity; onDestroy then releases the camera
 * source, or the recognizer if no source was built.
 */
package brasalia.allsmarttools.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import brasalia.allsmarttools.R;

public class txtrecog extends AppCompatActivity {

    /**
     * One-shot timer thread started in onCreate; it is interrupted by revealResultAndStop or
     * onPause, and its loop ends once the interrupt lands.
     */
    private Thread refreshThread;
    private EditText resultText;
    private SurfaceView previewView;
    /**
     * Built in onCreate on the main thread, so Runnables that the timer thread posts through it
     * run on the UI thread.
     */
    private Handler handler;
    private Runnable refreshTask;
    private TextRecognizer textRecognizer;
    private int previewWidth, previewHeight;
    private CameraSource cameraSource;
    private ArrayList<String> fileNames;
    /**
     * Assigned each time the save dialog is built and read inside that dialog's Save listener, so
     * it always refers to the most recently shown dialog's field.
     */
    private EditText fileNameField;
    private ImageButton saveButton, newButton, loadButton;
    private String saveConfirmMessage;
    private String selectFileTitle;
    private String nothingToSaveMessage;
    private String somethingWentWrongMessage;
    private String noFilesMessage;
    private String cameraBusyMessage;


    /**
     * Runs on the UI thread through handler; it shows the result field and stops the timer thread,
     * so the reveal repeats at most until the interrupt takes effect.
     */
    public void revealResultAndStop() {
        resultText.setVisibility(View.VISIBLE);
        // Check if the thread is not null to avoid NullPointerException
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread.
        handler = new Handler();
        cameraSource = null;
        // Requested preview size passed to the CameraSource builder below; the camera may choose
        // the closest size it supports.
        previewWidth = 1024;
        previewHeight = 1600;
        // Check if the support action bar is available
        if (getSupportActionBar() != null) {
            // Display the back button (home button) in the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ignore the orientation sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Set the layout for the activity to activity_txtrecog.xml
        setContentView(R.layout.activity_txtrecog);

        // Retrieve various strings from resources for use in the activity
        saveConfirmMessage = getString(R.string.justente);
        selectFileTitle = getString(R.string.selfile);
        nothingToSaveMessage = getString(R.string.cntsav);
        somethingWentWrongMessage = getString(R.string.smwntwrong);
        noFilesMessage = getString(R.string.noflsvd);
        cameraBusyMessage = getString(R.string.camusdbyapps);

        // Runnable for refreshing the result text field after delay
        refreshTask = new Runnable() {
            @Override
            public void run() {
                revealResultAndStop();
            }
        };

        // Create the directory if it doesn't exist
        File folder = new File(Environment.getExternalStorageDirectory() + "/ATEU/Documents/");
        // The save and load handlers build the same path, so this folder is shared by both.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Initialize UI components
        resultText = (EditText) findViewById(R.id.redtxt);
        // Kept hidden until refreshTask calls revealResultAndStop about two seconds after launch.
        resultText.setVisibility(View.INVISIBLE);
        saveButton = (ImageButton) findViewById(R.id.savebut);
        newButton = (ImageButton) findViewById(R.id.newbut);
        loadButton = (ImageButton) findViewById(R.id.savfiles);

        // Surface view for camera preview
        previewView = (SurfaceView) findViewById(R.id.surfaceview);

        // Try initializing the text recognizer and camera
        try {
            // The recognizer is built first because the CameraSource builder takes it as the
            // detector that receives every frame.
            textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();

            // Set up camera source for capturing images
            cameraSource = new CameraSource.Builder(getApplicationContext(), textRecognizer)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(previewWidth, previewHeight)
                    .setRequestedFps(2.0f)
                    .setAutoFocusEnabled(true)
                    .build();

            // Add callback to handle camera preview surface changes
            previewView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    try {
                        // Without the CAMERA permission nothing starts and no permission request
                        // is made here, so the preview stays empty.
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            cameraSource.start(previewView.getHolder());
                        }
                    } catch (IOException e) {
                        // Handle IOException
                        Toast.makeText(getBaseContext(), somethingWentWrongMessage, Toast.LENGTH_LONG).show();
                    } catch (RuntimeException e) {
                        Toast.makeText(getBaseContext(), cameraBusyMessage, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                    // No action needed on surface changes
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    // Stops frame delivery when the surface goes away; surfaceCreated starts the
                    // camera again if the surface returns.
                    cameraSource.stop(); // Stop the camera when surface is destroyed
                }
            });


            // Set processor for text recognition
            textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
                @Override
                public void release() {
                    // No specific resources to release
                }

                @Override
                public void receiveDetections(Detector.Detections<TextBlock> detections) {
                    final SparseArray<TextBlock> items = detections.getDetectedItems();

                    // Process the detected text if any items are found
                    if (items.size() != 0) {
                        resultText.post(new Runnable() {
                            @Override
                            public void run() {
                                StringBuilder stringBuilder = new StringBuilder();

                                // Append each detected text block to the result string
                                for (int i = 0; i < items.size(); i++) {
                                    TextBlock item = items.valueAt(i);
                                    stringBuilder.append(item.getValue());
                                    stringBuilder.append("\n"); // Add newline between blocks
                                }

                                // Each frame with text replaces the whole field, overwriting any
                                // user edits or text loaded from a file.
                                resultText.setText(stringBuilder.toString());
                            }
                        });
                    }
                }
            });


        } catch (RuntimeException e) {
            // If building the recognizer or the camera source throws, the preview callback and
            // processor may not be registered, so no text is recognized.
            Toast.makeText(getBaseContext(), cameraBusyMessage, Toast.LENGTH_SHORT).show();
        }



        /*
        Button listener to open save dialog
         */
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // matches("") is true only when the field is empty, so nothing is saved.
                    if (resultText.getText().toString().matches("")) {
                        Toast.makeText(getBaseContext(), nothingToSaveMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(txtrecog.this);

                        // Set message
                        alertDialogBuilder.setMessage(saveConfirmMessage);

                        // Set cancelable
                        alertDialogBuilder.setCancelable(false);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                String destinationPath = "";

                                // Determine file name, defaulting to timestamp if none is given
                                String userProvidedFileName = fileNameField.getText().toString();
                                // An empty name falls back to a timestamp name in yyyyMMdd_HHmmss
                                // form with .txt appended; otherwise .txt is appended to the
                                // user's name.
                                if (userProvidedFileName.matches("")) {
                                    Toast.makeText(getBaseContext(), "Saving", Toast.LENGTH_SHORT).show();
                                    String generatedFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".txt";
                                    destinationPath = Environment.getExternalStorageDirectory() + "/ATEU/Documents/" + generatedFileName;
                                } else {
                                    destinationPath = Environment.getExternalStorageDirectory() + "/ATEU/Documents/" + userProvidedFileName + ".txt";
                                }
                                /*
                                Dialog's positive button from save dialog
                                Dumps the recognized text to a text file with the file name gathered from the EditText
                                 */
                                String textToSave = resultText.getText().toString();
                                try {
                                    File file = new File(destinationPath);
                                    // createNewFile does nothing if the file already exists, and
                                    // FileOutputStream then truncates it, so reusing a name
                                    // replaces the earlier text.
                                    file.createNewFile();
                                    OutputStream fOut = new FileOutputStream(file);
                                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                                    myOutWriter.append(textToSave);
                                    // Closing the writer flushes its buffered, encoded characters
                                    // into fOut before fOut is closed.
                                    myOutWriter.close();
                                    fOut.close();
                                    Toast.makeText(getBaseContext(), "Saved", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    // On any write failure the dialog closes and the return skips
                                    // the media scan broadcast below.
                                    Toast.makeText(getBaseContext(), somethingWentWrongMessage, Toast.LENGTH_LONG).show();
                                    dialog.cancel();
                                    return;
                                }

                                // Asks the media scanner to index the new file so it shows up to
                                // other apps browsing storage.
                                Uri uri = Uri.fromFile(new File(destinationPath));
                                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                scanFileIntent.setData(uri);
                                sendBroadcast(scanFileIntent);

                                dialog.cancel();
                            }
                        };

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        alertDialogBuilder.setPositiveButton("Save", listener);

                        LayoutInflater li = getLayoutInflater();

                        // Inflate the file name layout
                        View dialoglayout = li.inflate(R.layout.svclip, null);
                        // Set the layout for the dialog
                        alertDialogBuilder.setView(dialoglayout);

                        // Looked up before show, but read only when Save is clicked, so the
                        // listener sees what the user typed.
                        fileNameField = (EditText) dialoglayout.findViewById(R.id.edsvclip);
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                } catch (NullPointerException e) {
                    // Any NullPointerException while checking the text or building the dialog ends
                    // in a toast instead of a crash.
                    Toast.makeText(getApplicationContext(), somethingWentWrongMessage, Toast.LENGTH_LONG).show();
                }
            }
        });



        /*
        Button listener to clear the existing text
         */
        newButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resultText.setText("");
            }
        });


        /*
        Button listener to invoke the load dialog. Here it works with the "Save" dialog to load saved files
        Lists the files of the folder then loads the chosen one
         */
        loadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rebuilt on every click; it holds every entry name in the folder, not only .txt
                // files.
                fileNames = new ArrayList<String>();
                File folderPath = new File(Environment.getExternalStorageDirectory() + "/ATEU/Documents/");
                if (folderPath.exists()) {
                    File[] files = folderPath.listFiles();
                    for (File file : files) {
                        fileNames.add(file.getName());
                    }

                    // An existing but empty folder gives the no-files message; a missing folder
                    // gives the generic error below.
                    if (fileNames.isEmpty()) {
                        Toast.makeText(getApplicationContext(), noFilesMessage, Toast.LENGTH_LONG).show();
                    } else {
                        final CharSequence[] fileNameArray =
                                fileNames.toArray(new CharSequence[fileNames.size()]);
                        AlertDialog.Builder builder = new AlertDialog.Builder(txtrecog.this);
                        builder.setTitle(selectFileTitle);
                        // The clicked index maps straight back into fileNameArray because the
                        // dialog lists the items in that array's order.
                        builder.setItems(fileNameArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                // Do something with the selection
                                String fileName = fileNameArray[item].toString();

                                try {
                                    // The file is read from the same folder path used for saving,
                                    // decoded with the platform's default charset.
                                    BufferedReader buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/ATEU/Documents/" + fileName))));
                                    String textLines = "";
                                    String line;

                                    // readLine strips line endings, so each line gets "\n" added
                                    // back; a file holding "a\nb" loads as "a\nb\n".
                                    while ((line = buffReader.readLine()) != null) {
                                        textLines += line + "\n";
                                    }
                                    /*
                                    Passes the text of the loaded file to resultText
                                     */
                                    resultText.setText(textLines);
                                    buffReader.close();
                                    // The toast shows a fixed /sdcard prefix followed by the
                                    // chosen file name.
                                    Toast.makeText(getBaseContext(), "/sdcard/ATEU/Documents/" + fileName, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(getBaseContext(), somethingWentWrongMessage, Toast.LENGTH_LONG).show();
                                }
                                // The dialog is closed whether the load succeeded or failed.
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), somethingWentWrongMessage, Toast.LENGTH_LONG).show();
                }
            }
        });


        // onCreate is the only place that creates the thread, so at most one timer runs per
        // activity instance.
        if (refreshThread == null) {
            refreshThread = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        // sleep clears the interrupt flag when it throws, so the catch sets the
                        // flag again and the while check then ends the loop.
                        try {
                            // Sleep for 2 seconds between updates (can be adjusted)
                            Thread.sleep(2000);

                            // Post the Runnable to update UI on the main thread
                            handler.post(refreshTask);

                        } catch (InterruptedException e) {
                            // Handle InterruptedException and stop the thread if interrupted
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            // Other exceptions are only printed, and the loop goes on to the next
                            // two-second cycle.
                            e.printStackTrace();
                        }
                    }
                }
            };
            refreshThread.start();
        }
    }

        /**
         * Only one resource is released here: the camera source when it exists, otherwise the
         * recognizer.
         */
        @Override
        protected void onDestroy() {
            finish();
            if (cameraSource != null) {
                cameraSource.release();
            } else if (textRecognizer != null) {
                textRecognizer.release();
            }
            super.onDestroy();
        }

        /**
         * Pausing interrupts the timer, stops the camera and finishes the activity, so returning
         * to this screen starts again from onCreate.
         */
        @Override
        protected void onPause() {
            // Stop the thread if it's running
            if (refreshThread != null) {
                refreshThread.interrupt();
            }

            try {
                // Stop the camera source if it exists
                if (cameraSource != null) {
                    // stop can throw a RuntimeException from the camera layer, which is reported
                    // as the camera-busy message.
                    cameraSource.stop();
                }
            } catch (RuntimeException e) {
                Toast.makeText(getBaseContext(), cameraBusyMessage, Toast.LENGTH_SHORT).show(); // Show warning
            }

            // Finish the activity
            finish();
            super.onPause();
        }

    }
