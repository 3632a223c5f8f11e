package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import brasalia.allsmarttools.R;

/**
 * Sound level meter on a 17-bar gauge (the decibels tile when "abcd" in the "decibel"
 * preferences is 1, the default). The microphone is read with AudioRecord (44100 Hz, mono,
 * 16-bit) on a background thread while the screen is in front. Each read of 4410 samples (0.1 s)
 * gives a level of 20 * log10(RMS) in dB of the samples (full scale is about 90 dB), and the
 * screen shows the current level and the highest one of this visit.
 */
public class deciultra extends AppCompatActivity {

    private static final int SAMPLE_RATE = 44100;
    private static final int READ_SAMPLES = 4410;

    private ImageView[] bars = new ImageView[17];
    private TextView levelText, maxText;
    private String micBusyText;

    private AudioRecord audioRecord = null;
    private Thread readThread = null;
    private volatile boolean reading = false;
    private volatile int level = 0;
    private volatile int maxLevel = 0;
    private int micToastShown = 0;
    /**
     * True while a showLevel is posted and not yet run, so the reader never floods the main looper.
     */
    private final AtomicBoolean uiPending = new AtomicBoolean(false);

    private Handler uiHandler = new Handler();
    private Runnable levelUpdater = new Runnable() {
        @Override
        public void run() {
            uiPending.set(false);
            showLevel();
        }
    };
    private Runnable micBusyNotice = new Runnable() {
        @Override
        public void run() {
            showMicBusy();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setUpGauge();
        micBusyText = getString(R.string.micisused);
        levelText = (TextView) findViewById(R.id.dbnow);
        maxText = (TextView) findViewById(R.id.dbmax);
    }

    /**
     * Sets the layout and finds the gauge's 17 bars; decibels shows a needle instead.
     */
    protected void setUpGauge() {
        setContentView(R.layout.activity_deciultra);
        // Bar order matters: bars[0] is lit first and bars[16] last, as typhumid's bar1..bar17.
        int[] barIds = {R.id.la, R.id.lb, R.id.lc, R.id.ld, R.id.le, R.id.lf, R.id.lg, R.id.lh, R.id.li,
                R.id.lm, R.id.ln, R.id.lo, R.id.lp, R.id.lq, R.id.lr, R.id.ls, R.id.lt};
        for (int i = 0; i < bars.length; i++) {
            bars[i] = (ImageView) findViewById(barIds[i]);
        }
    }

    @Override
    protected void onResume() {
        startReading();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopReading();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopReading();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the microphone; if it can't be had (no valid buffer size, not initialized, or it does
     * not start recording) the micisused toast is shown and nothing is read.
     */
    private void startReading() {
        if (readThread != null) {
            return;
        }
        micToastShown = 0;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBuffer <= 0) {
                showMicBusy();
                return;
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, READ_SAMPLES * 2 * 2));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                releaseRecorder();
                showMicBusy();
                return;
            }
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                releaseRecorder();
                showMicBusy();
                return;
            }
        } catch (RuntimeException e) {
            releaseRecorder();
            showMicBusy();
            return;
        }
        reading = true;
        final AudioRecord recorder = audioRecord;
        readThread = new Thread() {
            @Override
            public void run() {
                short[] samples = new short[READ_SAMPLES];
                while (reading && !Thread.currentThread().isInterrupted()) {
                    int count;
                    try {
                        count = recorder.read(samples, 0, samples.length);
                    } catch (RuntimeException e) {
                        count = -1;
                    }
                    if (!reading) {
                        break;
                    }
                    if (count < 0) {
                        // A read error: the microphone was taken away.
                        uiHandler.post(micBusyNotice);
                        break;
                    }
                    if (count == 0) {
                        continue;
                    }
                    level = decibelsOf(samples, count);
                    if (level > maxLevel) {
                        maxLevel = level;
                    }
                    if (uiPending.compareAndSet(false, true)) {
                        uiHandler.post(levelUpdater);
                    }
                }
            }
        };
        readThread.start();
    }

    /**
     * Stops the reader, then stops and releases the microphone.
     */
    private void stopReading() {
        reading = false;
        if (readThread != null) {
            readThread.interrupt();
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                }
            }
            try {
                readThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            readThread = null;
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (RuntimeException e) {
            }
            audioRecord = null;
        }
    }

    /**
     * 20 * log10 of the root mean square of the 16-bit samples, rounded; 0 below an RMS of 1. A
     * full-scale square wave (32767) gives 90 dB, an RMS of 1000 gives 60 dB.
     */
    static int decibelsOf(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double rms = Math.sqrt(sum / count);
        if (rms < 1) {
            return 0;
        }
        return (int) Math.round(20 * Math.log10(rms));
    }

    public void showMicBusy() {
        if (micToastShown == 0) {
            micToastShown = 1;
            Toast.makeText(getApplicationContext(), micBusyText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the latest level and the highest one, then the level on the gauge.
     */
    public void showLevel() {
        int current = level;
        levelText.setText(current + " dB");
        maxText.setText(maxLevel + " dB");
        showGauge(current);
    }

    /**
     * One bar is lit per 5 dB and the first is always lit, as typhumid's gauge: 0-4 dB lights
     * 1 bar, 45-49 dB lights 10, 80 dB and above all 17.
     */
    protected void showGauge(int current) {
        int lit = Math.min(bars.length, current / 5 + 1);
        for (int i = 0; i < bars.length; i++) {
            bars[i].setVisibility(i < lit ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
