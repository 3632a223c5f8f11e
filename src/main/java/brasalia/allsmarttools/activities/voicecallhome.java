/*
 * Hosts a voice call over Wi-Fi Direct. onResume turns Wi-Fi on and creates a P2P group, and only
 * when that succeeds are the record, play and poll threads started. The record thread waits for a
 * first packet from a peer, answers it, then streams microphone audio to that address, while the
 * play thread writes each received datagram to a voice-call AudioTrack. The poll thread has the
 * main thread run refreshStatus about every 900 ms; it counts down a timeout, requests peer
 * discovery and sets callState to 1 to start streaming. Back, end-call and onPause share one
 * teardown, run once through the finished flag.
 */
package brasalia.allsmarttools.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class voicecallhome extends AppCompatActivity {
    //display widgets
    private Button joinButton;
    private TextView statusText;
    private ImageButton endCallButton;
    //sounds stuff
    private Thread pollThread,recordThread,playThread;
    private Runnable statusUpdater;
    /**
     * uiReady marks that refreshStatus has already acted on the timeout. pollRunning tells
     * teardown that pollThread was started. peersDiscovered records a successful discoverPeers, so
     * teardown stops discovery. finished keeps the teardown from running twice. discoverAttempts
     * and discoverRequested delay discovery and limit it to a single request.
     */
    private int uiReady=0,pollRunning=0,peersDiscovered=0,finished=0,discoverAttempts=0,discoverRequested=0;
    //shared prefs
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    //strings
    private String helpText,okText,dontShowText,transmitText,okNeutralText,cancelText,permissionText;
    private String finalPermissionText,settingsText,cancelNegText,wifiOffText,readyText,failText;
    private String retryText,connectedText,notConnectedText,micBusyText,wrongWifiText;
    //other data stuff
    private Handler handler;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;
    /**
     * sendSocket answers the peer and recordSocketIn listens on port 8614, both in the record
     * thread. audioSendSocket carries microphone audio out and playSocket receives audio on port
     * 8374. Teardown closes each one that is not null.
     */
    private DatagramSocket playSocket=null,recordSocketIn=null,sendSocket=null,audioSendSocket=null;
    private DatagramPacket receivePacket,sendPacket;
    /**
     * Set once by the record thread, from the sender of the first accepted packet; peerFound then
     * becomes 1 and no later sender replaces it.
     */
    private InetAddress peerAddress;
    private int peerFound=0;
    public static WifiManager wifiManager;
    /**
     * connectedFlag makes the back button do nothing once a call is connected. joinStarted stops
     * onDestroy from turning Wi-Fi off after the join screen was opened. permissionPending keeps
     * onPause from tearing down while the permission prompt covers the activity, and keeps the
     * following onResume from creating another group.
     */
    private int connectedFlag=0,joinStarted=0,permissionPending=0;
    //call and timeout states
    private AtomicInteger groupState=new AtomicInteger(0),callState=new AtomicInteger(0),timeoutCounter=new AtomicInteger(0);
    //audio stuff
    private volatile byte[] recordBuffer=new byte[512],playBuffer=new byte[512];
    private int bytesRead,recordMinBuffer,trackMinBuffer;
    private AudioRecord audioRecord=null;
    private AudioTrack audioTrack=null;
    private String peerHostName;
    /**
     * Shown from onCreate until the negative button stores walkivoicehelp=1 in the "metal"
     * preferences.
     */
    public void showVoiceHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(helpText);
        builder.setCancelable(true);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }});
        builder.setNegativeButton(dontShowText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prefsEditor=prefs.edit();
                prefsEditor.putInt("walkivoicehelp",1);
                prefsEditor.commit();
                dialog.cancel();
            }});
        AlertDialog alert3 = builder.create();
        LayoutInflater alertInflater =getLayoutInflater();
        View alertView=alertInflater.inflate(R.layout.voicecallalert,null);
        alert3.setView(alertView);
        alert3.show();
    }
    /**
     * Shown by the join button on the second tap without RECORD_AUDIO, between the two system
     * permission requests.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(permissionText).setCancelable(false);
        builder.setNeutralButton(okNeutralText, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }});
        builder.create().show();
    }
    /**
     * Shown from the fourth tap without RECORD_AUDIO onward. It only offers the system application
     * settings, since this activity asks for the permission no more.
     */
    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(finalPermissionText).setCancelable(false);
        builder.setPositiveButton(settingsText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                dialog.cancel();
            }});
        builder.setNegativeButton(cancelNegText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }});
        builder.create().show();
    }
    @Override
    public void onBackPressed() {
        // Tears down only while no call is connected. After refreshStatus sets connectedFlag, back
        // is ignored and the end-call button is the only exit here.
        if(finished==0&&connectedFlag==0)
        {
            // Set before the interrupts: the record thread leaves its listening loop within one
            // 400 ms receive timeout. It streams only when callState is 1, so with 2 it ends
            // without sending audio.
            callState.set(2);
            if(recordThread!=null)
            {
                recordThread.interrupt();
                // Waits for the thread to leave read or write, so the recorder and track are
                // released below only after it is done with them.
                try { recordThread.join(1000); } catch (InterruptedException e) {}
                recordThread=null;
            }
            if(playThread!=null)
            {
                playThread.interrupt();
                try { playThread.join(1000); } catch (InterruptedException e) {}
                playThread=null;
            }
            // pollThread is started only in the createGroup success callback; pollRunning shows
            // whether that happened.
            if(pollRunning==1)
            {
                pollThread.interrupt();
                pollRunning=0;
            }
            // The sockets are closed after the joins. This also ends any receive still blocked
            // when a join gave up after 1000 ms.
            if(sendSocket!=null)
            {
                try{
                    sendSocket.close();
                }catch(Exception e){}
            }
            if(recordSocketIn!=null)
            {
                try{
                    recordSocketIn.close();
                }catch(Exception e){}
            }
            // Both audio objects are released only when both exist, and stop is called on the
            // recorder only if it initialized.
            if(audioRecord!=null&&audioTrack!=null)
            {
                if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED) audioRecord.stop();
                audioTrack.stop();
                audioRecord.release();
                audioTrack.release();
            }
            if(playSocket!=null)
            {
                try{
                    playSocket.close();
                }catch(Exception e){}
            }
            if(audioSendSocket!=null)
            {
                try{
                    audioSendSocket.close();
                }catch(Exception e){}
            }
            // stopPeerDiscovery exists from API 16 (JELLY_BEAN), so on older devices discovery is
            // left to end by itself.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            {
                if(peersDiscovered==1)
                {
                    p2pManager.stopPeerDiscovery(p2pChannel,null);
                }
            }
            if(groupState.get()==1)
            {
                p2pManager.removeGroup(p2pChannel,null);
            }
            // Set before finish, so the onPause that follows sees finished and skips a second
            // teardown.
            finished=1;
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //ignore sensor rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        //layout
        setContentView(R.layout.voicecallhome);
        // Volume keys adjust the voice-call stream, the same stream the play thread's AudioTrack
        // uses.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        //export strings
        helpText=getString(R.string.vcallhelp);
        okText=getString(R.string.ok);dontShowText=getString(R.string.dntshag);transmitText=getString(R.string.trnmdata);
        okNeutralText=getString(R.string.ok);cancelText=getString(R.string.cancel);
        permissionText=getString(R.string.popermission);finalPermissionText=getString(R.string.finapermission);
        settingsText=getString(R.string.settings);cancelNegText=getString(R.string.cancel);wifiOffText=getString(R.string.trnofwifi);
        readyText=getString(R.string.rdytorec);failText=getString(R.string.failcregrp);retryText=getString(R.string.reappg);
        connectedText=getString(R.string.connected);notConnectedText=getString(R.string.ntconnected);micBusyText=getString(R.string.micisused);
        wrongWifiText=getString(R.string.smwntwrong);
        //status
        timeoutCounter.set(60);
        callState.set(0);
        groupState.set(0);
        //set up handler
        handler = new Handler();
        //shared prefs
        prefs=getSharedPreferences("metal",MODE_PRIVATE);
        //set up buttons
        joinButton=(Button)findViewById(R.id.join);
        statusText=(TextView)findViewById(R.id.txt);
        endCallButton=(ImageButton)findViewById(R.id.endcall);
        //wifi stuff
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //button stuff
        joinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Up to API 22 (LOLLIPOP_MR1), RECORD_AUDIO is granted at install, so the join
                // screen opens at once.
                if(Build.VERSION.SDK_INT<= Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    Alltools.dataPromptFlag=1;
                    joinStarted=1;
                    startActivity(new Intent(voicecallhome.this,vcalljoin.class));
                }
                else
                {
                    if (ContextCompat.checkSelfPermission(voicecallhome.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                    {
                        // Each tap without the permission moves the shared count up one step: tap
                        // 1 requests the permission, tap 2 explains why, tap 3 requests again, and
                        // tap 4 or later points to settings.
                        Alltools.audioPermissionCount=Alltools.audioPermissionCount+1;
                        if(Alltools.audioPermissionCount>3)
                        {
                            showSettingsDialog();
                        }
                        else if(Alltools.audioPermissionCount>2)
                        {
                            // Set before the request, because the system prompt pauses this
                            // activity and onPause would otherwise end the call setup.
                            permissionPending=1;
                            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO},4);
                        }
                        else if(Alltools.audioPermissionCount>1)
                        {
                            showPermissionDialog();
                        }
                        else if(Alltools.audioPermissionCount>0)
                        {
                            permissionPending=1;
                            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO},4);
                        }
                    }
                    else
                    {
                        // joinStarted keeps onDestroy from switching Wi-Fi off while the join
                        // screen uses it.
                        Alltools.dataPromptFlag=1;
                        joinStarted=1;
                        startActivity(new Intent(voicecallhome.this,vcalljoin.class));
                    }
                }
            }});
        // The same teardown as back, but it also works after a call is connected.
        endCallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if(finished==0)
                {
                    callState.set(2);
                    if(recordThread!=null)
                    {
                        recordThread.interrupt();
                        try { recordThread.join(1000); } catch (InterruptedException e) {}
                        recordThread=null;
                    }
                    if(playThread!=null)
                    {
                        playThread.interrupt();
                        try { playThread.join(1000); } catch (InterruptedException e) {}
                        playThread=null;
                    }
                    if(pollRunning==1)
                    {
                        pollThread.interrupt();
                        pollRunning=0;
                    }
                    if(sendSocket!=null)
                    {
                        try{
                            sendSocket.close();
                        }catch(Exception e){}
                    }
                    if(recordSocketIn!=null)
                    {
                        try{
                            recordSocketIn.close();
                        }catch(Exception e){}
                    }
                    if(audioRecord!=null&&audioTrack!=null)
                    {
                        if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED) audioRecord.stop();
                        audioTrack.stop();
                        audioRecord.release();
                        audioTrack.release();
                    }
                    if(playSocket!=null)
                    {
                        try{
                            playSocket.close();
                        }catch(Exception e){}
                    }
                    if(audioSendSocket!=null)
                    {
                        try{
                            audioSendSocket.close();
                        }catch(Exception e){}
                    }
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                    {
                        if(peersDiscovered==1)
                        {
                            p2pManager.stopPeerDiscovery(p2pChannel,null);
                        }
                    }
                    if(groupState.get()==1)
                    {
                        p2pManager.removeGroup(p2pChannel,null);
                    }
                    finished=1;
                    finish();
                }
            }});
        if (prefs.getInt("walkivoicehelp",0)==0)
        {
            showVoiceHelpDialog();
        }
        //set up record thread
        if(recordThread==null)
        {
            // Created here but started only when createGroup succeeds in onResume.
            recordThread=new Thread(new Runnable() {
                public void run() {
                    try {
                        // Captures 44.1 kHz mono 16-bit PCM, using the minimum buffer the device
                        // reports.
                        recordMinBuffer = AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
                        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,44100,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,recordMinBuffer);
                        audioRecord.startRecording();
                        byte[] data = new byte[512];
                        try {
                            sendSocket = new DatagramSocket();
                            recordSocketIn=new DatagramSocket(8614);
                            // The 400 ms timeout makes the loop recheck callState at least that
                            // often, even when no packet arrives.
                            recordSocketIn.setSoTimeout(400);
                            while(callState.get()==0)
                            {
                                try
                                {
                                    byte[] buf = new byte[1024];
                                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                                    recordSocketIn.receive(packet);
                                    InetAddress addr = packet.getAddress();
                                    String addrCurrent = addr.getHostAddress();
                                    // Only the first sender with a usable address is accepted.
                                    // Setting timeoutCounter to 0 makes the next refreshStatus
                                    // tick set callState to 1, which ends this loop.
                                    if(!addrCurrent.matches("")
                                            &&!addrCurrent.matches("0.0.0.0")
                                            &&peerFound==0)
                                    {
                                        peerAddress=InetAddress.getByName(addrCurrent);
                                        // Replies with a 512-byte packet to port 9473 on the
                                        // sender's address.
                                        sendSocket.send(new DatagramPacket(data, data.length, peerAddress, 9473));
                                        peerHostName=addr.getHostName();
                                        peerFound=1;timeoutCounter.set(0);
                                    }
                                }
                                catch(SocketTimeoutException e){}
                            }
                        } catch (IOException e) {}
                        // Reached when callState leaves 0. When teardown set it to 2, no audio is
                        // sent.
                        if(callState.get()==1)
                        {
                            try {
                                audioSendSocket = new DatagramSocket();
                                if(peerFound==1)
                                {
                                    // Each read of up to 512 bytes (256 samples, about 5.8 ms at
                                    // 44.1 kHz) goes out as one datagram to port 8473. This runs
                                    // until teardown interrupts the thread or an error ends it.
                                    while (!recordThread.isInterrupted()) {
                                        bytesRead = audioRecord.read(recordBuffer, 0, 512);
                                        sendPacket = new DatagramPacket(recordBuffer, bytesRead, peerAddress, 8473);
                                        audioSendSocket.send(sendPacket);
                                    }
                                }
                            } catch (IOException e) {}
                        }
                    } catch (Exception e) {}
                }});
        }
        //set up playing thread
        if(playThread==null)
        {
            // Also created here and started only after the group exists.
            playThread=new Thread(new Runnable() {
                public void run() {
                    try {
                        trackMinBuffer = AudioTrack.getMinBufferSize(44100,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
                        audioTrack= new AudioTrack(AudioManager.STREAM_VOICE_CALL,44100,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,trackMinBuffer, AudioTrack.MODE_STREAM);
                        audioTrack.play();
                        // Listens on port 8374. The 400 ms timeout lets the loop see an interrupt
                        // even when no audio arrives.
                        playSocket = new DatagramSocket(8374);
                        playSocket.setSoTimeout(400);
                        while (!playThread.isInterrupted()) {
                            try
                            {
                                receivePacket = new DatagramPacket(playBuffer, playBuffer.length);
                                playSocket.receive(receivePacket);
                                // Writes only the received length, so short packets do not replay
                                // stale bytes from the buffer.
                                audioTrack.write(playBuffer, 0, receivePacket.getLength());
                            }
                            catch(SocketTimeoutException e){}
                        }
                    } catch (IOException e) {} catch (Exception e) {}
                }});}
        //set up poll thread
        if(pollRunning==0)
        {
            // Posted to the handler made on the main thread in onCreate, so refreshStatus may
            // change views.
            statusUpdater=new Runnable() {
                @Override
                public void run() {
                    refreshStatus();
                }
            };
            pollThread=new Thread(){
                @Override
                public void run() {
                    // An interrupt that arrives during sleep clears the flag; the catch sets it
                    // again so this loop condition ends.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(900);
                            // gui code here
                            handler.post(statusUpdater);
                        } catch (InterruptedException e) {Thread.currentThread().interrupt();} catch (Exception e) {}
                    }
                }};}
        //set up wifi p2p
        p2pManager=(WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks for this channel run on the main looper.
        p2pChannel=p2pManager.initialize(this, Looper.getMainLooper(), null);
        Alltools.ratingPromptFlag=1;
    }
    @Override
    protected void onDestroy()
    {
        // Turns Wi-Fi off only if the join screen was never opened, vcallhelp.wifiInitiallyOn is 0
        // and Wi-Fi is still on.
        if(joinStarted==0&&vcallhelp.wifiInitiallyOn==0&&wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(false);
        finish();
        super.onDestroy();
    }
    @Override
    protected void onPause()
    {
        // Skipped while a permission prompt is showing, so the prompt does not end the activity.
        if(finished==0&&permissionPending==0)
        {
            callState.set(2);
            if(recordThread!=null)
            {
                recordThread.interrupt();
                try { recordThread.join(1000); } catch (InterruptedException e) {}
                recordThread=null;
            }
            if(playThread!=null)
            {
                playThread.interrupt();
                try { playThread.join(1000); } catch (InterruptedException e) {}
                playThread=null;
            }
            if(pollRunning==1)
            {
                pollThread.interrupt();
                pollRunning=0;
            }
            if(sendSocket!=null)
            {
                try{
                    sendSocket.close();
                }catch(Exception e){}
            }
            if(recordSocketIn!=null)
            {
                try{
                    recordSocketIn.close();
                }catch(Exception e){}
            }
            if(audioRecord!=null&&audioTrack!=null)
            {
                if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED) audioRecord.stop();
                audioTrack.stop();
                audioRecord.release();
                audioTrack.release();
            }
            if(playSocket!=null)
            {
                try{
                    playSocket.close();
                }catch(Exception e){}
            }
            if(audioSendSocket!=null)
            {
                try{
                    audioSendSocket.close();
                }catch(Exception e){}
            }
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            {
                if(peersDiscovered==1)
                {
                    p2pManager.stopPeerDiscovery(p2pChannel,null);
                }
            }
            if(groupState.get()==1)
            {
                p2pManager.removeGroup(p2pChannel,null);
            }
            finished=1;
            finish();
        }
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        // Returning from the permission prompt: the group from the first onResume is kept, and
        // another createGroup is not issued.
        if(permissionPending==1)
        {
            permissionPending=0;
            super.onResume();
            return;
        }
        if(wifiManager.isWifiEnabled()==false) wifiManager.setWifiEnabled(true);
        //create an access point and start the threads
        p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // After a teardown the thread fields are null, so start throws
                // NullPointerException and the toast appears instead.
                try {
                    statusText.setText(readyText);
                    groupState.set(1);
                    recordThread.start();
                    playThread.start();
                    pollThread.start();
                    pollRunning=1;
                } catch (NullPointerException npe) {
                    Toast.makeText(getBaseContext(), wrongWifiText, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(int reason) {
                // On failure the threads are never started, and the status shows the failure and
                // retry text in red.
                statusText.setTextColor(Color.RED);
                statusText.setText(failText + "\n" + retryText);
            }});
        super.onResume();
    }
    //helper functions
    public void refreshStatus()
    {
        // Trace: ticks 1 to 7 raise discoverAttempts from 0 to 7, and tick 8 (about 7.2 s) calls
        // discoverPeers. discoverRequested=1 then stops both branches.
        if(discoverAttempts>6&&discoverRequested==0)
        {
            p2pManager.discoverPeers(p2pChannel,
                    new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            peersDiscovered=1;
                        }
                        @Override
                        public void onFailure(int reason) {}});
            discoverRequested=1;
        }
        else if(discoverRequested==0) discoverAttempts++;
        // The compare-and-set turns, for example, 60 into 59. If the record thread set the counter
        // to 0 between the get and the CAS, the CAS fails and 0 stays.
        int remaining=timeoutCounter.get();
        if(remaining>0) timeoutCounter.compareAndSet(remaining,remaining-1);
        // uiReady makes this block run once. Setting callState to 1 ends the record thread's
        // listening loop. It streams only if a peer was found; otherwise the not-connected text is
        // shown.
        if(timeoutCounter.get()==0&&uiReady==0)
        {
            callState.set(1);
            if(peerHostName==null)
            {
                statusText.setText(notConnectedText);
            }
            else
            {
                // Swaps the join button for the end-call button and sets connectedFlag, which
                // disables back.
                joinButton.setEnabled(false);joinButton.setVisibility(View.INVISIBLE);
                endCallButton.setEnabled(true);endCallButton.setVisibility(View.VISIBLE);
                statusText.setText(connectedText + " " + peerHostName);
                connectedFlag=1;
            }
            uiReady=1;
        }
    }
}
