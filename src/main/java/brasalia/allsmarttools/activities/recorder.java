/*
 * Records microphone audio into time-stamped 3GP files under ATEU/Audio on external storage, lists
 * those files for picking or deleting, and plays a picked file back with a progress bar. The
 * file-name TextView is the hand-off between these parts: the file dialog and a finished recording
 * both write a name into it, and play reads it back. A background thread wakes once a second and
 * posts updateProgress to a main-thread Handler. updateProgress reads playState, mediaPlayer and
 * duration, which are set by play and cleared by stoply and by its own end-of-clip branch. Start
 * and stop swap the two record buttons, and play and stoply swap the two playback buttons, so each
 * pair shows one usable button at a time.
 */
package brasalia.allsmarttools.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import brasalia.allsmarttools.R;

public class recorder extends AppCompatActivity {

    private ImageButton filesButton;
    private MediaRecorder mediaRecorder;
    /**
     * selectedName is the name read from fileNameView when play is pressed, recordingName is the
     * last name built by start and shown after stop, and playbackPath is the full path handed to
     * the player.
     */
    private String selectedName, recordingName, playbackPath = null;
    private TextView statusText, fileNameView;
    private Button startButton, stopButton;
    private MediaPlayer mediaPlayer;
    /**
     * fileIndex serves only as the loop counter of the files dialog; durationMs and
     * currentPositionMs hold the player's raw millisecond values before they are copied into the
     * float fields.
     */
    private int fileIndex, durationMs, currentPositionMs;
    private int roundedPercent;
    /**
     * These are floats so the ratio in updateProgress keeps its fraction; with ints, 4500 / 9000
     * would give 0.
     */
    private float currentPosition, duration, progressPercent;
    private ProgressBar progressBar;
    private int pausedFlag = 0;
    private ImageButton playButton, playStopButton;
    private int playState = 0; // 1=Playing, 0=Stopped
    private String outputPath = null;
    /**
     * fileNames feeds the pick dialog and fileNamesToDelete feeds the delete dialog; each is
     * rebuilt from the folder every time its dialog opens.
     */
    private ArrayList<String> fileNames, fileNamesToDelete;
    private CharSequence selectedFileName;
    /**
     * Filled once in onCreate from string resources and used by the dialogs and toasts.
     */
    private String fileNameHint, selectFileTitle, recordingText, recordDoneText, playingText, deleteFileTitle, deleteConfirmTitle, fileNotExistText, micInUseText, errorText, noFilesSavedText;
    /**
     * The thread only sleeps and posts; it touches no views itself, because view updates must run
     * on the main thread.
     */
    private Thread progressThread;
    /**
     * The thread posts this Runnable instead of calling updateProgress directly, so each update
     * runs on the Handler's thread.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Created during field initialisation while the activity is built on the main thread, so the
     * no-argument constructor binds it to the main Looper and posted runnables run there.
     */
    private Handler handler = new Handler();

    /**
     * Runs about once a second through the handler. While playing it sets the bar to the percent
     * played; otherwise it holds the bar at 1.
     */
    public void updateProgress() {

        if (playState == 1) // If playing, update progress
        {

            // Get the current position as a plain float:
            currentPositionMs = mediaPlayer.getCurrentPosition();

            // Widening int milliseconds to float is exact up to 2^24, which is 16,777,216 ms or
            // roughly four and a half hours.
            currentPosition = (currentPositionMs);

            // The ProgressBar wants integers only, so you'll need to convert them.
            // While you're at it, precalculate your percentage.
            progressPercent = currentPosition / duration; // Fraction played

            // Example: position 4500 ms of a 9000 ms clip gives 0.5, then 50, and Math.round keeps
            // 50; at 4499 ms the raw 49.99 also rounds to 50.
            progressPercent = progressPercent * 100; // Percentage

            roundedPercent = Math.round(progressPercent);

            // Playback is stopped and the player released once the clip has played to its end.
            if (progressPercent >= 100) {
                // Reaching 100 percent runs the same teardown as stoply, so the play button
                // returns without a tap; anything thrown there is ignored.
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        // playState is cleared together with nulling the player, so the next tick
                        // takes the else branch instead of calling getCurrentPosition on a null
                        // player.
                        playState = 0;
                        playButton.setEnabled(true);
                        playButton.setVisibility(View.VISIBLE);
                        playStopButton.setEnabled(false);
                        playStopButton.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }
            } // if

            // This runs after a possible stop above, so the final value shown is 100. The
            // next tick finds playState 0 and drops the bar to 1.
            progressBar.setProgress(roundedPercent);

        } // IF playing


        else // Not playing, show default progress
        {
            // This idle value applies whenever playState is 0: before any playback, after a user
            // stop and after a clip ends.
            progressBar.setProgress(1);
        }

    } // updateProgress


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Call parent class's onCreate()
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme has no action bar, hence the check
        // before enabling the Up arrow that onOptionsItemSelected handles.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Keep the orientation fixed, ignoring the sensor:
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Inflate the layout
        setContentView(R.layout.activity_recorder);

        fileNameHint = getString(R.string.filenam);
        selectFileTitle = getString(R.string.selfile);
        recordingText = getString(R.string.recing);
        recordDoneText = getString(R.string.recdone);
        playingText = getString(R.string.plying);
        deleteFileTitle = getString(R.string.dltfil);
        deleteConfirmTitle = getString(R.string.downtdlt);
        fileNotExistText = getString(R.string.fldntexst);
        micInUseText = getString(R.string.micisused);
        errorText = getString(R.string.smwntwrong);
        noFilesSavedText = getString(R.string.noflsvd);

        // mkdirs creates ATEU and Audio in one call when they are missing; if that fails, the
        // files dialog later shows errorText because the folder still does not exist.
        File audioDir = new File(Environment.getExternalStorageDirectory() + "/ATEU/Audio/");

        if (!audioDir.exists()) {
            audioDir.mkdirs();

        }

        // Connect variables to GUI elements:
        filesButton = (ImageButton) findViewById(R.id.filesin);
        startButton = (Button) findViewById(R.id.star);
        stopButton = (Button) findViewById(R.id.sto);
        playButton = (ImageButton) findViewById(R.id.ply);
        playStopButton = (ImageButton) findViewById(R.id.plysto);
        statusText = (TextView) findViewById(R.id.pfhh);
        fileNameView = (TextView) findViewById(R.id.filename);
        progressBar = (ProgressBar) findViewById(R.id.probar);

        // Initialize the button states:
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
        stopButton.setEnabled(false);
        stopButton.setVisibility(View.INVISIBLE);
        playButton.setEnabled(true);
        playButton.setVisibility(View.VISIBLE);
        playStopButton.setEnabled(false);
        playStopButton.setVisibility(View.INVISIBLE);

        // Create a thread that posts regular updates of the playback
        // progress bar to the handler:
        if (progressThread == null) {
            progressThread = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        // The sleep comes before the post, so the first update lands about one
                        // second after onCreate. An interrupt during the sleep is caught, the flag
                        // is set again, and this check ends the loop on the next pass.
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                            handler.post(progressUpdater);
                        } catch (InterruptedException e) {
                            // Throwing InterruptedException clears the interrupt flag, so it must
                            // be restored here or the loop would keep running after onDestroy.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };

            progressThread.start();
        }

        // Now pass another clickListener to the files button .. -----------------
        filesButton.setOnClickListener(new View.OnClickListener() {
            // Each tap re-reads the folder, so recordings made since the last tap appear. A folder
            // that exists but is empty gets the no-files toast instead of a dialog.
            public void onClick(View view) {

                //get files names
                fileNames = new ArrayList<String>();
                File dir = new File(Environment.getExternalStorageDirectory() + "/ATEU/Audio/");
                if (dir.exists()) {
                    File[] listFile = dir.listFiles();

                    for (fileIndex = 0; fileIndex < listFile.length; fileIndex++) {
                        fileNames.add(listFile[fileIndex].getName());
                    }

                    //Show dialog box with files
                    if (fileNames.isEmpty()) {
                        Toast.makeText(getApplicationContext(), noFilesSavedText, Toast.LENGTH_LONG).show();
                    } else {
                        // setItems takes a CharSequence array, hence the copy; its order is
                        // whatever listFiles returned.
                        final CharSequence[] fileNameArray = fileNames.toArray(new CharSequence[fileNames.size()]);
                        AlertDialog.Builder fileBuilder = new AlertDialog.Builder(recorder.this);
                        fileBuilder.setTitle(selectFileTitle);
                        fileBuilder.setItems(fileNameArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                // The picked name only goes into fileNameView; nothing plays until
                                // the play button reads it back.
                                selectedFileName = fileNameArray[item];
                                if (selectedFileName != null) {
                                    fileNameView.setText(String.valueOf(selectedFileName));
                                } else {
                                    fileNameView.setText("");
                                }
                                dialog.cancel();
                            }
                        });

                        // This button lists the folder again instead of reusing fileNameArray, so
                        // the delete list is current at the moment it opens.
                        fileBuilder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                fileNamesToDelete = new ArrayList<String>();
                                File dir = new File(Environment.getExternalStorageDirectory() + "/ATEU/Audio/");
                                File list[] = dir.listFiles();

                                for (File f : list) {
                                    fileNamesToDelete.add(f.getName());
                                }

                                final CharSequence[] sequences = fileNamesToDelete.toArray(new CharSequence[fileNamesToDelete.size()]);
                                AlertDialog.Builder builder = new AlertDialog.Builder(recorder.this);
                                builder.setTitle(deleteFileTitle);
                                builder.setItems(sequences, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // Held in a local so the confirm dialog's inner listener
                                        // can capture it.
                                        String selectedToDeleteFile = String.valueOf(sequences[i]);

                                        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(recorder.this);
                                        // The title shows the confirmation text and the file name
                                        // on two lines.
                                        deleteBuilder.setTitle(deleteConfirmTitle + "\n" + selectedToDeleteFile);
                                        deleteBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.cancel();
                                            }
                                        });
                                        // Only this button removes the file; the button labelled
                                        // Cancel just closes the dialog. If the deleted file is
                                        // the one shown in fileNameView, the name stays there and
                                        // play then reports fileNotExistText.
                                        deleteBuilder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                File fileToDelete = new File(Environment.getExternalStorageDirectory() + "/ATEU/Audio/" + selectedToDeleteFile);
                                                if (fileToDelete.exists()) {
                                                    fileToDelete.delete();
                                                }
                                                dialogInterface.cancel();
                                            }
                                        });
                                        deleteBuilder.show();
                                    }
                                });
                                builder.show();


                            }
                        });

                        fileBuilder.show();
                    }
                } else {
                    // Reached when the Audio folder does not exist, for instance when mkdirs in
                    // onCreate failed or the folder was removed later.
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                }
            }

        });

        // Now pass another clickListener to the start button .. ---------------
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                start(view);
            }
        });

        // Now pass another clickListener to the stop button .. ---------------
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stop(view);
            }
        });

        // Now pass another clickListener to the play button ..
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                play(view);
            }
        });

        playStopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stoply(view);
            }
        });

    }

    /**
     * Teardown runs in this order: stop the ticker and drop queued updates, clear playState, then
     * release the player and recorder, so no late updateProgress touches a released player.
     */
    @Override
    protected void onDestroy() {
        if (pausedFlag == 1)
            pausedFlag = 0;
        if (progressThread != null) {
            progressThread.interrupt();
        }
        handler.removeCallbacks(progressUpdater);
        playState = 0;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        }

        // A recorder still set here means the activity is closing mid-recording; stop is attempted
        // so the file is finalised, and release runs whether stop throws or not.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // just eat the exception since we're shutting down
            }
            // releases the media recorder
            mediaRecorder.release();
            mediaRecorder = null;
        }

        finish();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Up/Home item is handled; after onBackPressed the item still goes to the
        // superclass, and its result is returned.
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // ----------------------------------------------------------------------
    // When the user leaves this activity, a notification is built but never
    // posted; only the paused flag is set.
    // ----------------------------------------------------------------------


    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("WrongConstant")
    protected void onPause() {
        Notification vNotification = new Notification(R.drawable.recorderabc,
                "All tools",
                System.currentTimeMillis());

        @SuppressWarnings("deprecation")
        Intent notifyIntent = new Intent(this, recorder.class);

        // Tapping the notification brings back this activity instead of
        // creating a new one on top of it.
        notifyIntent
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Ticker text shown in the status bar
        vNotification.tickerText = "All tools";

        // The PendingIntent is for the event that you'll tell the Activity
        // Manager
        // to run when the user clicks on this notification in the bar.
        // Since you'll want to launch this activity, you just
        // pass in the intent you want.

        PendingIntent appIntent = PendingIntent.getActivity(this, 0,
                notifyIntent, 0);

        vNotification.contentIntent = appIntent;

        // Keep the notification from being cleared by the user.

        vNotification.flags = vNotification.flags
                | Notification.FLAG_NO_CLEAR;
        // pausedFlag is set here and cleared in onResume and onDestroy; no other method reads it.
        pausedFlag = 1;
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (pausedFlag == 1)
            pausedFlag = 0;
        super.onResume();
    }

    /**
     * Plays whatever name fileNameView holds, taken from the Audio folder. playState 1 and
     * duration, both set here, are what updateProgress needs to compute the percent.
     */
    public void play(View view) {

        try {
            selectedName = String.valueOf(fileNameView.getText().toString());
        } catch (NumberFormatException nfe) {
        }
        // matches("") succeeds only for an empty name, so with nothing picked or recorded the user
        // sees the select-file prompt instead.
        if (selectedName.matches("")) {
            Toast.makeText(getApplicationContext(), selectFileTitle, Toast.LENGTH_LONG).show();
        } else {

            playbackPath = Environment.getExternalStorageDirectory() + "/ATEU/Audio/" + selectedName;
            File audioFile = new File(playbackPath);
            if (audioFile.exists()) {
                try {
                    // Each call makes a fresh player. prepare is synchronous, so getDuration below
                    // already returns the clip length in milliseconds.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(playbackPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    Toast.makeText(getApplicationContext(), playingText + selectedName, Toast.LENGTH_LONG).show();
                    durationMs = mediaPlayer.getDuration();
                    duration = (durationMs);
                    // Set the play state now so the progress thread will
                    // catch it:
                    playState = 1;

                    // Swap the play button for the stop button:
                    playButton.setEnabled(false);
                    playButton.setVisibility(View.INVISIBLE);
                    playStopButton.setEnabled(true);
                    playStopButton.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    // An IOException from setDataSource or prepare leaves a half-set-up player;
                    // releasing and nulling it keeps stoply and onDestroy from touching it.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), fileNotExistText, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void start(View view) {

        // Name the recording after the current date and time
        SimpleDateFormat currentSimpleDateFormat;
        // The pattern yields 8 date digits, an underscore and 6 time digits, so two starts within
        // the same second produce the same name.
        currentSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        recordingName = currentSimpleDateFormat.format(new Date());
        recordingName = recordingName + ".3gp";

        outputPath = Environment.getExternalStorageDirectory() + "/ATEU/Audio/" + recordingName;

        try {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare and start. Setting the encoder before the format throws
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.prepare();
            mediaRecorder.start();

            startButton.setEnabled(false);
            startButton.setVisibility(View.INVISIBLE);
            stopButton.setEnabled(true);
            stopButton.setVisibility(View.VISIBLE);
            statusText.setText(recordingText);

        } catch (RuntimeException ex) {
            releaseRecorder();
            Toast.makeText(getApplicationContext(), micInUseText, Toast.LENGTH_LONG).show();
        } catch (IOException ioe) {
            releaseRecorder();
            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Safe to call with no recorder; both failure paths of start use it, and so does the failure
     * path of stop.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * On success the recorder is released, the file is announced to the media scanner, and the new
     * name is put in fileNameView so play can use it directly.
     */
    public void stop(View view) {
        try {

            // stop() throws a RuntimeException when no valid audio was captured. A null recorder
            // also ends up here. Either way the recorder is released, the start button comes back
            // and the error toast is shown.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;

            stopButton.setEnabled(false);
            stopButton.setVisibility(View.INVISIBLE);
            startButton.setEnabled(true);
            startButton.setVisibility(View.VISIBLE);
            playButton.setEnabled(true);
            statusText.setText((recordDoneText));
            Uri audiofiletoSave = Uri.fromFile(new File(outputPath));
            // This broadcast asks the media scanner to index just this one file, so other apps can
            // find it.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(audiofiletoSave);
            sendBroadcast(scanFileIntent);
            Toast.makeText(getApplicationContext(), "Saved in " + outputPath, Toast.LENGTH_LONG).show();
            fileNameView.setText(recordingName);

        } catch (RuntimeException stopException) {
            releaseRecorder();
            stopButton.setEnabled(false);
            stopButton.setVisibility(View.INVISIBLE);
            startButton.setEnabled(true);
            startButton.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops playback on a user tap, with the same teardown as the end-of-clip branch in
     * updateProgress; with no player it does nothing.
     */
    public void stoply(View view) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playState = 0;
                playButton.setEnabled(true);
                playButton.setVisibility(View.VISIBLE);
                playStopButton.setEnabled(false);
                playStopButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // If stop or release throws, the buttons stay as they were and only the error toast is
            // shown.
            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
        }
    }

}
