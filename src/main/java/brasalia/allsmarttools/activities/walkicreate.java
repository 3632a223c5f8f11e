/*
 * Hosts a Wi-Fi Direct push-to-talk group that relays voice between this device and up to three
 * peers over UDP. On the first resume it creates the group, and when that succeeds it starts a
 * relay thread, three per-peer sender threads and a countdown thread that ticks the UI about every
 * 900 ms. During the countdown the relay thread collects peer addresses from datagrams arriving on
 * port 8614. When the count reaches zero the UI sets working to 1, and the relay thread then
 * records the microphone while the button is held, or plays audio received on port 8374. Each
 * filled audioBuffer goes to the sender threads through the sendToPeer flags, and they send it to
 * port 8473 of every peer except its source; the exit dialog and onDestroy share one teardown,
 * guarded by appExiting.
 */
package brasalia.allsmarttools.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class walkicreate extends AppCompatActivity{
    /**
     * Single buffer shared by the relay thread, which fills it, and the three sender threads,
     * which send it. It is only refilled once every sendToPeer flag is back to 0, so a buffer is
     * never overwritten while it is still queued for a peer.
     */
    private volatile byte[] audioBuffer = new byte[1024];
    /**
     * Only slots 0 to 2 are ever written, one per registered peer, in the order their first
     * datagrams arrived.
     */
    private String[] peerHosts = new String[10];
    private WifiP2pManager p2pManager;
    private NotificationManager notificationManager;
    private WifiP2pManager.Channel p2pChannel;
    /**
     * helloSocket listens on 8614 for peers during the countdown, peerSendSocket answers them,
     * audioInSocket receives audio on 8374, and each micPeerN socket is owned by one sender
     * thread.
     */
    private DatagramSocket audioInSocket=null, helloSocket=null, peerSendSocket=null, micPeer0Socket=null, micPeer1Socket=null, micPeer2Socket=null;
    private DatagramPacket micDataToPeer0Packet, micDataToPeer1Packet, micDataToPeer2Packet, audioPlaybackPacket;
    private TextView waitText, countdownLabel, note, cntdown, errorHintText;
    private String creatingText, waitingText, failedText, reopenText, wifiOffText, micBusyText, retryText, exitQuestion, cancel, exitText;
    private PowerManager powerManager;
    private AudioRecord audioRecorder=null; private AudioTrack audioTrack=null;
    private AudioManager audioManager=null;
    private PowerManager.WakeLock wakeLock;
    private AlphaAnimation buttonClick;
    private int savedVolume=0, mxVolume =0;
    private Button holdtalk;
    /**
     * All of these are created in onCreate. The relay, sender and countdown threads are only
     * started when group creation succeeds, while hintThread starts at once.
     */
    private Thread relayThread=null, peer0SendThread=null, peer1SendThread=null, peer2SendThread=null, hintThread=null;
    private InetAddress ip0, ip1, ip2;
    /**
     * Posted to the main-thread handler by the countdown thread, so updateTheTextGUI can touch
     * views.
     */
    private Runnable tickRunnable = new Runnable() {
        public void run() {
            updateTheTextGUI();
        }
    };
    private Handler handler = new Handler();
    /**
     * Posted by hintThread every 2 s so that the error hint is checked on the main thread.
     */
    private Runnable hintRun = new Runnable() {
        public void run() {
            showErrorHint();
        }
    };
    private Handler hintHandler = new Handler();
    private int trackBufferSize, recordBufferSize;
    /**
     * These ints act as 0/1 flags. They are written only from the main thread, except the
     * peerNFound flags, which the relay thread sets and the sender threads read.
     */
    private int peer0Found=0, peer1Found=0, peer2Found=0, secondsLeft=60, resumeDoneOnce=0, showingWalkieNotification=0, wifiWarningShown=0, countdownDone=0, countingThreadRunning=0, discoveryStarted=0, counter=0, discoveryRequested=0, appExiting=0, errorHintShown=0;
    private Thread countdownThread=null;
    /**
     * working has three phases: 0 while peers register, 1 once talking is enabled, and 2 on exit.
     * Each sendToPeerN is a handshake: the relay thread sets it to 1 when the buffer is ready, and
     * sender thread N resets it to 0 after sending or skipping.
     */
    private AtomicInteger canTalk=new AtomicInteger(0), groupCreated=new AtomicInteger(0), gotError=new AtomicInteger(0), working=new AtomicInteger(0), sendToPeer0=new AtomicInteger(0), sendToPeer1=new AtomicInteger(0), sendToPeer2=new AtomicInteger(0);
    /**
     * Alpha values held on the talk button while it is pressed and after it is released.
     */
    private float btnRealiseAlpha=1.0f, btnPressAlpha=0.4f;

    @Override
    public void onBackPressed() {
        // Back goes through the confirmation dialog so that the full teardown runs before
        // finishing.
        showExitDialog();
    }
    /**
     * Runs once per countdown tick on the main thread. It shows a Wi-Fi-off warning, starts peer
     * discovery once after a delay, shows the remaining seconds, and on reaching zero switches the
     * screen to talking mode.
     */
    public void updateTheTextGUI(){
        if (walkihome.wifiManager.isWifiEnabled()==false&&wifiWarningShown==0){
            Toast.makeText(getBaseContext(),wifiOffText,Toast.LENGTH_LONG).show(); wifiWarningShown=1; // warn about disabled Wi-Fi only once
        }
        // counter grows by one per tick up to 7. On the eighth tick (about 7.2 s) discoverPeers is
        // requested once, and discoveryStarted is set only if the request succeeds, which is what
        // the teardown checks before stopping discovery.
        if (counter>6&&discoveryRequested==0){p2pManager.discoverPeers(p2pChannel, new WifiP2pManager.ActionListener() {@Override public void onFailure(int reason) { } @Override public void onSuccess() {discoveryStarted=1;}});discoveryRequested=1;} // after more than 6 ticks, start peer discovery once
        else if(discoveryRequested==0) {
            counter++;
        }
        // The number is shown before it is decremented, so 60 appears on the first tick.
        cntdown.setText(String.valueOf(secondsLeft));
        // With secondsLeft starting at 60, the value reaches 0 after 60 decrements. The 61st tick,
        // about 55 s in, takes this branch, and countdownDone stops any further changes.
        if (secondsLeft<=0&&countdownDone==0){
            // Setting working to 1 ends the relay thread's peer-registration loop and lets it and
            // the sender threads enter the audio phase.
            working.set(1);
            waitText.setText("");
            waitText.setVisibility(View.INVISIBLE);
            cntdown.setText("");
            cntdown.setVisibility(View.INVISIBLE);
            // The talk button becomes usable only now, since no audio is moved before this point.
            holdtalk.setEnabled(true);
            holdtalk.setVisibility(View.VISIBLE);
            countdownLabel.setVisibility(View.INVISIBLE);
            countdownDone=1;
        } else if (countdownDone==0){secondsLeft--;}// count down, then switch to talking mode
    }

    /**
     * gotError can be set by any worker thread. The hint is shown at most once, and the
     * errorHintShown flag keeps later ticks from touching the view again.
     */
    public void showErrorHint(){
        if (gotError.get()==1&&errorHintShown==0){
            errorHintShown=1;
            errorHintText.setVisibility(View.VISIBLE); // show the error hint once
        }
    }

    /**
     * Confirms exit. On confirm it stops the threads, restores the volume, closes sockets,
     * releases audio and Wi-Fi Direct resources and the wake lock, then finishes.
     */
    public void showExitDialog(){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(exitQuestion).setCancelable(true);
        alertbox.setPositiveButton(exitText, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                // appExiting makes this teardown and the matching block in onDestroy mutually
                // exclusive, so resources are released only once.
                if (appExiting==0){
                    appExiting=1;
                    // working 2 matches neither loop condition, so the relay thread skips or
                    // leaves the registration phase, and the sender threads stop sending.
                    working.set(2);
                    if (hintThread!=null){hintThread.interrupt();hintThread=null;}
                    if (peer0SendThread!=null){peer0SendThread.interrupt();peer0SendThread=null;}
                    if (peer1SendThread!=null){peer1SendThread.interrupt();peer1SendThread=null;}
                    if (peer2SendThread!=null){peer2SendThread.interrupt();peer2SendThread=null;}
                    if (relayThread !=null){relayThread.interrupt();try{relayThread.join(1000);}catch(InterruptedException e){} relayThread =null;} // the recorder and track are released below only after the relay thread ends
                    if (countingThreadRunning==1){countdownThread.interrupt(); countingThreadRunning=0;}
                    // Puts back the media volume saved in onCreate, this time without showing the
                    // volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    if (audioManager!=null){audioManager=null;
                    }
                    if (peerSendSocket!=null){try{peerSendSocket.close();}catch(Exception e){}}
                    if (helloSocket !=null){try{helloSocket.close();}catch(Exception e){}}
                    if (audioRecorder!=null&&audioTrack!=null){if(audioRecorder.getState()==AudioRecord.STATE_INITIALIZED)audioRecorder.stop();audioTrack.stop();audioRecorder.release();audioTrack.release();}
                    if (audioInSocket !=null){try{audioInSocket.close();}catch(Exception e){}}
                    if (micPeer0Socket!=null){try{micPeer0Socket.close();}catch(Exception e){}}
                    if (micPeer1Socket!=null){try{micPeer1Socket.close();}catch(Exception e){}}
                    if (micPeer2Socket!=null){try{micPeer2Socket.close();}catch(Exception e){}}
                    // stopPeerDiscovery is only called on API 16 and later, and only if
                    // discoverPeers reported success.
                    if (Build.VERSION.SDK_INT>=16 && discoveryStarted==1){p2pManager.stopPeerDiscovery(p2pChannel, null);}
                    // The group is removed only if createGroup reported success.
                    if (groupCreated.get()==1){p2pManager.removeGroup(p2pChannel, null);}
                    // The partial wake lock taken in onCreate is released before the activity
                    // finishes.
                    wakeLock.release();finish();
                }
                // Closes the dialog whether or not the teardown ran.
                dialog.cancel(); }});
        alertbox.setNegativeButton(cancel, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }});
        AlertDialog alert = alertbox.create();
        alert.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prepares the wake lock, screen, volume, strings and worker threads. Nothing is started
        // over the network here except the channel setup; group creation waits for the first
        // onResume.
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running, so audio relaying continues with the screen
        // off.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "walkicreate");
        wakeLock.acquire();
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The orientation is fixed, so rotation does not recreate the activity and rebuild the
        // threads.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_walkicreate);
        // Hardware volume keys adjust the music stream, which is the stream used for playback.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        waitText=(TextView)findViewById(R.id.waittxt); countdownLabel=(TextView)findViewById(R.id.cntwait);
        note=(TextView)findViewById(R.id.note);cntdown=(TextView)findViewById(R.id.countdown); errorHintText=(TextView)findViewById(R.id.smwntwrong);
        holdtalk=(Button)findViewById(R.id.hldtalk);
        // The button stays disabled until the countdown finishes.
        holdtalk.setEnabled(false);
        notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every cross-thread flag so each new activity instance starts in the registration
        // phase.
        canTalk.set(0);
        groupCreated.set(0);
        gotError.set(0);
        working.set(0);
        sendToPeer0.set(0);
        sendToPeer1.set(0);
        sendToPeer2.set(0);
        creatingText=getString(R.string.creatinggrp);
        waitingText=getString(R.string.waitforcon);
        failedText=getString(R.string.failcregrp);
        reopenText=getString(R.string.reappg);
        wifiOffText=getString(R.string.plzdntwifi);
        micBusyText=getString(R.string.micisused);
        retryText=getString(R.string.rettry);
        exitQuestion=getString(R.string.douwnt);
        cancel=getString(R.string.cancel);
        exitText=getString(R.string.ext);
        // raise the media volume to max; the saved volume is restored on exit
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The music stream is set to its maximum with the volume UI shown; the previous level is
        // restored on exit.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  mxVolume, AudioManager.FLAG_SHOW_UI);
        waitText.setText(creatingText);
        // Only built here. It is started in the createGroup success callback, because a Thread can
        // be started only once.
        if (relayThread ==null){
            relayThread =new Thread(new Runnable(){ public void run() { // audio thread: registers peers, then records from the mic or plays incoming UDP audio
                try {
                    // The recorder and the track both use 44100 Hz mono 16-bit PCM with the
                    // platform's minimum buffer sizes, so received frames can be played at the
                    // rate they were recorded.
                    recordBufferSize=AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioRecorder=new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
                    // Recording starts at once, but the recorder is only read while the button is
                    // held.
                    audioRecorder.startRecording();
                    trackBufferSize=AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT , trackBufferSize, AudioTrack.MODE_STREAM);
                    audioTrack.play();
                    byte[] helloReply = new byte[1024];
                    try {
                        peerSendSocket = new DatagramSocket();
                        // The hello port 8614 uses a 400 ms timeout, so the loop wakes regularly
                        // to see whether working has left 0.
                        helloSocket = new DatagramSocket(8614);
                        helloSocket.setSoTimeout(400);
                        while (working.get()==0){
                            try {
                                try{
                                    byte[] peerMsgBuffer = new byte[1024]; // wait for a peer's hello and reply to it
                                    DatagramPacket peerLookupReply = new DatagramPacket(peerMsgBuffer, peerMsgBuffer.length);
                                    helloSocket.receive(peerLookupReply);
                                    String address=peerLookupReply.getAddress().getHostAddress(); // sender address of the hello
                                    if (!address.matches("")&&!address.matches("0.0.0.0")) { // ignore empty and wildcard addresses; the first peer goes to index 0
                                        if (peer0Found==0){
                                            peerHosts[0]=address;
                                            ip0=InetAddress.getByName(peerHosts[0]);
                                            peerLookupReply = new DatagramPacket(helloReply,helloReply.length,ip0,9473);
                                            peerSendSocket.send(peerLookupReply); // reply so the peer knows it was heard
                                            peer0Found=1;
                                        }else if (peer1Found==0&&!(peerHosts[0].equals(address))){
                                            peerHosts[1]=address;
                                            ip1=InetAddress.getByName(peerHosts[1]);
                                            //send message to the ip so peer knows that we heard him
                                            peerLookupReply = new DatagramPacket(helloReply,helloReply.length,ip1,9473);
                                            peerSendSocket.send(peerLookupReply);
                                            peer1Found=1;
                                        }else if(peer2Found==0&&!(peerHosts[0].equals(address))&&!(peerHosts[1].equals(address))){
                                            peerHosts[2]=address;
                                            ip2=InetAddress.getByName(peerHosts[2]);
                                            //send message to the ip so peer knows that we heard him
                                            peerLookupReply = new DatagramPacket(helloReply,helloReply.length,ip2,9473);
                                            peerSendSocket.send(peerLookupReply);
                                            peer2Found=1;
                                        }
                                    }
                                }catch (SocketTimeoutException bewilderment){
                                }catch (IOException e) {
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    } catch (IOException e) { gotError.set(1); }
                    // This is skipped when exit set working to 2 during registration, so the
                    // thread ends without opening the audio socket.
                    if (working.get()==1){
                        try{
                            audioInSocket =new DatagramSocket(8374);// incoming audio
                            audioInSocket.setSoTimeout(400);
                            if (peer0Found==1){ // once a peer is known, record while talking, otherwise play incoming audio
                                while(!relayThread.isInterrupted()){
                                    // The next buffer is produced only after every sender has
                                    // cleared its flag. This keeps the shared buffer stable while
                                    // it is being sent.
                                    if (sendToPeer0.get()==0&&sendToPeer1.get()==0&&sendToPeer2.get()==0) {
                                        InetAddress from=null;
                                        // canTalk follows the talk button. While it is held, 1024
                                        // bytes of microphone PCM fill the buffer, and from stays
                                        // null.
                                        if (canTalk.get() == 1) {
                                            // record mic audio into the shared buffer
                                                audioRecorder.read(audioBuffer, 0, 1024);
                                        } else {
                                            try {
                                                // play received audio
                                                audioPlaybackPacket = new DatagramPacket(audioBuffer, audioBuffer.length);
                                                audioInSocket.receive(audioPlaybackPacket);
                                                // Only the received length is played, so a short
                                                // datagram does not play stale bytes from the
                                                // previous buffer.
                                                audioTrack.write(audioBuffer, 0, audioPlaybackPacket.getLength());
                                                from=audioPlaybackPacket.getAddress();
                                            } catch (SocketTimeoutException wts){
                                                continue; // nothing new to relay
                                            } catch (IOException | NullPointerException e) {
                                            }
                                        }
                                        // from is null for microphone audio, so all three flags
                                        // become 1. For audio received from ip1, flags 0 and 2
                                        // become 1 and flag 1 stays 0, so audio is not echoed back
                                        // to its source. After any other receive error, from is
                                        // also null and the buffer is flagged for all peers.
                                        sendToPeer0.set(from!=null&&from.equals(ip0)?0:1);
                                        sendToPeer1.set(from!=null&&from.equals(ip1)?0:1);
                                        sendToPeer2.set(from!=null&&from.equals(ip2)?0:1); // let the sender threads send the buffer to every peer but its source
                                    }
                                }
                            }
                        } catch (IOException e) {gotError.set(1);}
                    }
                } catch (IllegalStateException e){gotError.set(1);}
                catch (Exception e){gotError.set(1);}
                }});}
            // sender threads: one per peer, each sends the shared buffer when flagged
            if (peer0SendThread ==null){
                // Sends the shared buffer to peer 0 whenever its flag is set, then clears the
                // flag. The loop spins until it is interrupted.
                peer0SendThread =new Thread(new Runnable(){ public void run() { // sends to peer 0
                    try {
                        micPeer0Socket = new DatagramSocket();
                        while (!peer0SendThread.isInterrupted()){
                            // Unlike the other two sender threads, this one does not clear its
                            // flag when peer 0 is missing. The relay loop only runs when
                            // peer0Found is 1, so the flag is never set in that case.
                            if (working.get()==1&&peer0Found==1&&sendToPeer0.get()==1) {
                                try {
                                    // The full 1024-byte buffer is sent, whatever length was last
                                    // received into it.
                                    micDataToPeer0Packet=new DatagramPacket(audioBuffer,audioBuffer.length,ip0,8473);
                                    micPeer0Socket.send(micDataToPeer0Packet);
                                } catch (IOException | NullPointerException e) {
                                } catch (Exception e) {gotError.set(1);}
                                // Clearing the flag after sending, even after a failed send, tells
                                // the relay thread this peer is done with the buffer.
                                sendToPeer0.set(0);
                            }
                        }
                    } catch (IOException | NullPointerException e) { gotError.set(1); } catch (Exception e){gotError.set(1);}
                }});}
            if (peer1SendThread ==null){
                peer1SendThread =new Thread(new Runnable(){ public void run() { // sends to peer 1
                    try {
                        micPeer1Socket = new DatagramSocket();
                        while (!peer1SendThread.isInterrupted()){
                            if (working.get()==1){
                                // The flag is cleared even when peer 1 never registered (ip1
                                // null), so the relay thread is not blocked waiting for a missing
                                // peer.
                                if (peer1Found==1&&sendToPeer1.get()==1) {
                                    try {
                                        micDataToPeer1Packet=new DatagramPacket(audioBuffer,audioBuffer.length,ip1,8473);
                                        micPeer1Socket.send(micDataToPeer1Packet);
                                    } catch (IOException | NullPointerException e) {
                                    } catch (Exception e) {gotError.set(1);}
                                    sendToPeer1.set(0);
                                } else sendToPeer1.set(0);
                            }
                        }
                    } catch (IOException | NullPointerException e) { gotError.set(1); } catch (Exception e){gotError.set(1);}
                }});}
            if (peer2SendThread ==null){
                peer2SendThread =new Thread(new Runnable(){ public void run() { // sends to peer 2
                    try {
                        micPeer2Socket = new DatagramSocket();
                        while (!peer2SendThread.isInterrupted()){
                            if (working.get()==1){
                                // Same pattern as peer 1. Clearing the flag for an absent peer 2
                                // keeps the relay loop moving.
                                if (peer2Found==1&&sendToPeer2.get()==1) {
                                    try {
                                        micDataToPeer2Packet=new DatagramPacket(audioBuffer,audioBuffer.length,ip2,8473);
                                        micPeer2Socket.send(micDataToPeer2Packet);
                                    } catch (IOException | NullPointerException e) {
                                    } catch (Exception e) {gotError.set(1);}
                                    sendToPeer2.set(0);
                                } else sendToPeer2.set(0);
                            }
                        }
                    } catch (IOException | NullPointerException e) { gotError.set(1); } catch (Exception e){gotError.set(1);}
                }});}
            // Built here and started only in the createGroup success callback, which also sets
            // countingThreadRunning so the teardown knows to interrupt it.
            if (countingThreadRunning==0) {
                countdownThread = new Thread() {
                    @Override
                    public void run() {
                        while (!currentThread().isInterrupted()) { // ticks the countdown
                            try {
                                try{
                                    // A 900 ms period makes the 60-step countdown finish in about
                                    // 55 s of real time.
                                    Thread.sleep(900);
                                    handler.post(tickRunnable);
                                }catch (InterruptedException e) {currentThread().interrupt();return;} catch (Exception e){}
                            } catch (NullPointerException e) {
                            gotError.set(1); return; }
                        }
                    }
                };
            }
            // Unlike the other workers, this thread starts right away, so errors raised before the
            // group exists can still show the hint.
            if (hintThread==null){
                hintThread=new Thread(){// periodically checks whether the error hint must be shown
                    @Override
                    public void run() {
                        while (!currentThread().isInterrupted()) {
                            try{
                                // Checks for an error every 2 s.
                                Thread.sleep(2000);
                                hintHandler.post(hintRun);
                            } catch (InterruptedException e) {currentThread().interrupt();break;} catch (Exception e){}
                        }
                    }
                };
                hintThread.start();
            }
        p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel is bound to the main looper, so createGroup and discovery callbacks run on
        // the UI thread and can update views.
        p2pChannel = p2pManager.initialize(this, getMainLooper(), null);
    }

    @Override
    protected void onDestroy() {
        if (showingWalkieNotification==1){
            showingWalkieNotification=0;
            notificationManager.cancel(883);
        }
        if (appExiting==0){
            appExiting=1;
            working.set(2);
            if (hintThread!=null){hintThread.interrupt();hintThread=null;}
            if (peer0SendThread!=null){peer0SendThread.interrupt();peer0SendThread=null;}
            if (peer1SendThread!=null){peer1SendThread.interrupt();peer1SendThread=null;}
            if (peer2SendThread!=null){peer2SendThread.interrupt();peer2SendThread=null;}
            if (relayThread !=null){relayThread.interrupt();try{relayThread.join(1000);}catch(InterruptedException e){} relayThread =null;}
            // countingThreadRunning is only 1 after a successful group creation, so a countdown
            // thread that was never started is not touched.
            if (countingThreadRunning==1){countdownThread.interrupt();countingThreadRunning=0; }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            if (audioManager!=null){audioManager=null; }
            if (peerSendSocket !=null){try{peerSendSocket.close();}catch(Exception e){}}
            if (helloSocket !=null){try{helloSocket.close();}catch(Exception e){}}
            if (audioRecorder!=null&&audioTrack!=null){if(audioRecorder.getState()==AudioRecord.STATE_INITIALIZED)audioRecorder.stop();audioTrack.stop();audioRecorder.release();audioTrack.release();}
            if (audioInSocket!=null){try{audioInSocket.close();}catch(Exception e){}}
            if (micPeer0Socket!=null){try{micPeer0Socket.close();}catch(Exception e){}}
            if (micPeer1Socket!=null){try{micPeer1Socket.close();}catch(Exception e){}}
            if (micPeer2Socket!=null){try{micPeer2Socket.close();}catch(Exception e){}}
            if (Build.VERSION.SDK_INT>=16 && discoveryStarted==1){p2pManager.stopPeerDiscovery(p2pChannel, null);}
            if (groupCreated.get()==1){p2pManager.removeGroup(p2pChannel, null);}
            wakeLock.release();
        }
        // finish is still called when the exit dialog already ran the teardown and finished.
        finish();
        super.onDestroy();
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onPause() {
        // Shown while the activity is paused, so the running walkie session stays reachable from
        // the status bar.
        final Notification notification = new Notification(R.drawable.walkiicon, "All tools", System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, walkicreate.class);
        // CLEAR_TOP with SINGLE_TOP returns to the existing instance instead of starting a new
        // one, which would open new sockets on the same ports.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // bring back the existing activity
        notification.tickerText = "All tools";
        notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // FLAG_NO_CLEAR stops the user from dismissing it; it is removed by id 883 in onResume or
        // onDestroy.
        notification.flags |= Notification.FLAG_NO_CLEAR;// stays until the activity resumes
        notificationManager.notify(883, notification);
        showingWalkieNotification = 1;
        super.onPause();
    }
    @Override
    protected void onResume() {
        // resumeDoneOnce limits setup to the first resume, because the worker threads can only be
        // started once and a second createGroup is not wanted.
        if (resumeDoneOnce==0){
            resumeDoneOnce=1;
            holdtalk.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    // Only DOWN and UP change state, so moving a finger while pressed keeps
                    // transmitting.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            canTalk.set(1);
                            buttonClick = new AlphaAnimation(btnPressAlpha, btnPressAlpha);
                            buttonClick.setFillAfter(true);
                            holdtalk.startAnimation(buttonClick);
                            break; // pressed: record and transmit
                        case MotionEvent.ACTION_UP:
                            canTalk.set(0);
                            buttonClick = new AlphaAnimation(btnRealiseAlpha, btnRealiseAlpha);
                            buttonClick.setFillAfter(true);
                            holdtalk.startAnimation(buttonClick);
                            note.setVisibility(View.INVISIBLE);
                            break; // released: stop recording
                    }
                    // Returning true consumes the gesture, which is needed for ACTION_UP to be
                    // delivered to this listener.
                    return true;
                }
            });
            p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onFailure(int reasonCode) {
                    // On failure no threads are started. The screen shows the failure and asks to
                    // reopen, and the countdown never runs.
                    waitText.setTextColor(Color.RED);
                    waitText.setText(failedText);
                    cntdown.setText(reopenText);
                }
                @Override
                public void onSuccess() { //The onSuccess listener is called if the group was created
                    waitText.setText(waitingText);
                    // groupCreated is set before the threads start, so any later teardown removes
                    // the group.
                    groupCreated.set(1);
                    // The relay, sender and countdown threads all start together. The relay thread
                    // begins listening for peers while the countdown runs on the UI.
                    relayThread.start();
                    peer0SendThread.start();peer1SendThread.start();peer2SendThread.start();
                    countdownThread.start();
                    countingThreadRunning=1;
                }
            });
        }
        // Returning to the activity removes the notification posted in onPause.
        if (showingWalkieNotification==1){
            showingWalkieNotification=0;
            notificationManager.cancel(883);
        }
        super.onResume();
    }
}
