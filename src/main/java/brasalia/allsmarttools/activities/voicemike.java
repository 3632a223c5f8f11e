/*
 * Plays the microphone straight back through the music stream as a live loudspeaker. onCreate
 * saves the music volume, sets it to half its maximum and starts one worker thread, which writes
 * each 1024-byte recorder read to a streaming AudioTrack. The wifi button, onPause and onDestroy
 * each interrupt and join the worker, then release the recorder and track. The stopped flag makes
 * that release, and the volume restore in the button and onPause, happen once. The wifi button
 * then opens voicewifihome.
 */
package brasalia.allsmarttools.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import brasalia.allsmarttools.R;

public class voicemike extends AppCompatActivity {
    //display widget
    private ImageView helpImage;
    private Button wifiButton;
    //sound widgets
    private int stopped=0;
    private Thread audioThread=null;
    private int recordMinBuffer,trackMinBuffer,bytesRead;
    private byte[] audioBuffer;
    private AudioRecord audioRecord=null;
    private AudioTrack audioTrack=null;
    private AudioManager audioManager=null;
    /**
     * savedVolume holds the music volume found at start and is put back on leaving. halfVolume is
     * what the screen sets while it runs.
     */
    private int savedVolume=0,halfVolume=0;
    //strings
    private String speakText,busyText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //ignore sensor rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        //layout
        setContentView(R.layout.activity_voicemike);
        //stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //widgets
        helpImage=(ImageView)findViewById(R.id.mikehelp);
        wifiButton=(Button)findViewById(R.id.useitwifi);
        //strings
        speakText=getString(R.string.contospeak);
        busyText=getString(R.string.micisused);
        Alltools.skipDialogFlag=1;
        //set up stream change
        audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        savedVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer division, for example a maximum of 15 gives 7.
        halfVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        halfVolume=halfVolume/2;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,halfVolume,AudioManager.FLAG_SHOW_UI);
        //set up thread
        Toast.makeText(getApplicationContext(),speakText,Toast.LENGTH_LONG).show();
        if(audioThread==null)
        {
            audioThread=new Thread(new Runnable() {
                public void run() {
                    try {
                        // Urgent-audio priority helps the copy loop keep up with the recorder.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                        recordMinBuffer = AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
                        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,44100,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,recordMinBuffer);
                        audioRecord.startRecording();
                        trackMinBuffer = AudioTrack.getMinBufferSize(44100,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
                        audioTrack= new AudioTrack(AudioManager.STREAM_MUSIC,44100,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,trackMinBuffer,AudioTrack.MODE_STREAM);
                        audioTrack.play();
                        // Each pass uses a fresh 1024-byte array (512 samples, about 11.6 ms at
                        // 44.1 kHz). It writes exactly the number of bytes read, and runs until
                        // the thread is interrupted or an error ends it.
                        while (!audioThread.isInterrupted()) {
                            audioBuffer=new byte[1024];
                            bytesRead = audioRecord.read(audioBuffer, 0, 1024);
                            audioTrack.write(audioBuffer, 0, bytesRead);
                        }
                    } catch (Exception e) {}
                }});
            audioThread.start();
        }
        //button
        wifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if(audioThread!=null)
                {
                    audioThread.interrupt();
                    // Waits for the worker to leave read and write, so the recorder and track it
                    // created are released below only after it is done with them.
                    try { audioThread.join(1000); } catch (InterruptedException e) {}
                    audioThread=null;
                }
                if(stopped==0)
                {
                    // The volume is restored here, before audioManager is set to null below.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume,0);
                    if(audioRecord!=null&&audioTrack!=null)
                    {
                        if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED) audioRecord.stop();
                        audioTrack.stop();
                        audioRecord.release();
                        audioTrack.release();
                    }
                    if(audioManager!=null)
                    {
                        // After this, stopped=1 keeps onPause and onDestroy from calling
                        // setStreamVolume on the null manager.
                        audioManager=null;
                    }
                    stopped=1;
                }
                startActivity(new Intent(voicemike.this,voicewifihome.class));
                finish();
            }
        });
        // Below API 14 (ICE_CREAM_SANDWICH) the Wi-Fi option is hidden and disabled.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            wifiButton.setEnabled(false);
            wifiButton.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        if(audioThread!=null)
        {
            audioThread.interrupt();
            try { audioThread.join(1000); } catch (InterruptedException e) {}
            audioThread=null;
        }
        // Does not restore the volume. onPause normally runs first and has already done so,
        // setting stopped.
        if(stopped==0)
        {
            if(audioRecord!=null&&audioTrack!=null)
            {
                if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED) audioRecord.stop();
                audioTrack.stop();
                audioRecord.release();
                audioTrack.release();
            }
            if(audioManager!=null)
            {
                audioManager=null;
            }
            stopped=1;
        }
        finish();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar up arrow behaves like back.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause()
    {
        if(audioThread!=null)
        {
            audioThread.interrupt();
            try { audioThread.join(1000); } catch (InterruptedException e) {}
            audioThread=null;
        }
        if(stopped==0)
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume,0);
            if(audioRecord!=null&&audioTrack!=null)
            {
                if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED) audioRecord.stop();
                audioTrack.stop();
                audioRecord.release();
                audioTrack.release();
            }
            if(audioManager!=null)
            {
                audioManager=null;
            }
            stopped=1;
        }
        // Leaving the screen ends the activity, since the worker is created only in onCreate and
        // cannot be restarted on resume.
        finish();
        super.onPause();
    }
}
