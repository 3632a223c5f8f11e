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
    private volatile byte[] audioBuffer = new byte[1024];
    private String[] peerHosts = new String[10];
    private WifiP2pManager p2pManager;
    private NotificationManager notificationManager;
    private WifiP2pManager.Channel p2pChannel;
    private DatagramSocket audioInSocket=null, sgnlOutSocket=null, peerSendSocket=null, micPeer0Socket=null, micPeer1Socket=null, micPeer2Socket=null;
    private DatagramPacket micDataToPeer0Packet, micDataToPeer1Packet, micDataToPeer2Packet, audioPlaybackPacket;
    private TextView wairTxt, watiCnt, note, cntdown, nonwolf;
    private String crtngGrp, wtfrcon, failcre, reappg, nowifinow, grrmicsugd, rettry, douwnt, cancel, ext;
    private PowerManager powerManager;
    private AudioRecord audioRecode=null; private AudioTrack audioTrack=null;
    private AudioManager audioManager=null;
    private PowerManager.WakeLock wakeLock;
    private AlphaAnimation buttonClick;
    private int savedVolume=0, mxVolume =0;
    private Button holdtalk;
    private Thread reveleThrd=null, wait0Thd=null, wait1Thd=null, wait2Thd=null, hintThread=null;
    private InetAddress ip0, ip1, ip2;
    private Runnable myrun = new Runnable() {
        public void run() {
            updateTheTextGUI();
        }
    };
    private Handler handlr = new Handler();
    private Runnable hintRun = new Runnable() {
        public void run() {
            showErrorHint();
        }
    };
    private Handler hintHandlr = new Handler();
    private int trackBufferSize, recordBufferSize;
    private int peer0Found=0, peer1Found=0, peer2Found=0, secondsLeft=60, resumeDoneOnce=0, showingWalkieNotification=0, oncceInfo=0, countdownDone=0, countingThreadRunning=0, stopTrying=0, counter=0, rethr=0, appExiting=0, errorHintShown=0;
    private Thread gochat=null;
    private AtomicInteger canTalk=new AtomicInteger(0), groupCreated=new AtomicInteger(0), gotError=new AtomicInteger(0), working=new AtomicInteger(0), becomenNonptr0=new AtomicInteger(0), becomenNonptr1=new AtomicInteger(0), becomenNonptr2=new AtomicInteger(0);
    private float btnRealiseAlpha=1.0f, btnPressAlpha=0.4f;

    @Override
    public void onBackPressed() {
        showExitDialog();
    }
    public void updateTheTextGUI(){
        if (walkihome.wifiManager.isWifiEnabled()==false&&oncceInfo==0){
            Toast.makeText(getBaseContext(),nowifinow,Toast.LENGTH_LONG).show(); oncceInfo=1; // warn about disabled Wi-Fi only once
        }
        if (counter>6&&rethr==0){p2pManager.discoverPeers(p2pChannel, new WifiP2pManager.ActionListener() {@Override public void onFailure(int reason) { } @Override public void onSuccess() {stopTrying=1;}});rethr=1;} // after more than 6 ticks, start peer discovery once
        else if(rethr==0) {
            counter++;
        }
        cntdown.setText(String.valueOf(secondsLeft));
        if (secondsLeft<=0&&countdownDone==0){
            working.set(1);
            wairTxt.setText("");
            wairTxt.setVisibility(View.INVISIBLE);
            cntdown.setText("");
            cntdown.setVisibility(View.INVISIBLE);
            holdtalk.setEnabled(true);
            holdtalk.setVisibility(View.VISIBLE);
            watiCnt.setVisibility(View.INVISIBLE);
            countdownDone=1;
        } else if (countdownDone==0){secondsLeft--;}// count down, then switch to talking mode
    }

    public void showErrorHint(){
        if (gotError.get()==1&&errorHintShown==0){
            errorHintShown=1;
            nonwolf.setVisibility(View.VISIBLE); // show the error hint once
        }
    }

    public void showExitDialog(){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(douwnt).setCancelable(true);
        alertbox.setPositiveButton(ext, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                if (appExiting==0){
                    appExiting=1;
                    working.set(2);
                    if (hintThread!=null){hintThread.interrupt();hintThread=null;}
                    if (wait0Thd!=null){wait0Thd.interrupt();wait0Thd=null;}
                    if (wait1Thd!=null){wait1Thd.interrupt();wait1Thd=null;}
                    if (wait2Thd!=null){wait2Thd.interrupt();wait2Thd=null;}
                    if (reveleThrd !=null){reveleThrd.interrupt(); reveleThrd =null;}
                    if (countingThreadRunning==1){gochat.interrupt(); countingThreadRunning=0;}
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    if (audioManager!=null){audioManager=null;
                    }
                    if (peerSendSocket!=null){try{peerSendSocket.close();}catch(Exception e){}}
                    if (sgnlOutSocket !=null){try{sgnlOutSocket.close();}catch(Exception e){}}
                    if (audioRecode!=null&&audioTrack!=null){if(audioRecode.getState()==AudioRecord.STATE_INITIALIZED)audioRecode.stop();audioTrack.stop();audioRecode.release();audioTrack.release();}
                    if (audioInSocket !=null){try{audioInSocket.close();}catch(Exception e){}}
                    if (micPeer0Socket!=null){try{micPeer0Socket.close();}catch(Exception e){}}
                    if (micPeer1Socket!=null){try{micPeer1Socket.close();}catch(Exception e){}}
                    if (micPeer2Socket!=null){try{micPeer2Socket.close();}catch(Exception e){}}
                    if (Build.VERSION.SDK_INT>=16 && stopTrying==1){p2pManager.stopPeerDiscovery(p2pChannel, null);}
                    if (groupCreated.get()==1){p2pManager.removeGroup(p2pChannel, null);}
                    wakeLock.release();finish();
                }
                dialog.cancel(); }});
        alertbox.setNegativeButton(cancel, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }});
        AlertDialog alert = alertbox.create();
        alert.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "walkicreate");
        wakeLock.acquire();
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_walkicreate);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        wairTxt=(TextView)findViewById(R.id.waittxt); watiCnt=(TextView)findViewById(R.id.cntwait);
        note=(TextView)findViewById(R.id.note);cntdown=(TextView)findViewById(R.id.countdown); nonwolf=(TextView)findViewById(R.id.smwntwrong);
        holdtalk=(Button)findViewById(R.id.hldtalk);
        holdtalk.setEnabled(false);
        notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        canTalk.set(0);
        groupCreated.set(0);
        gotError.set(0);
        working.set(0);
        becomenNonptr0.set(0);
        becomenNonptr1.set(0);
        becomenNonptr2.set(0);
        crtngGrp=getString(R.string.creatinggrp);
        wtfrcon=getString(R.string.waitforcon);
        failcre=getString(R.string.failcregrp);
        reappg=getString(R.string.reappg);
        nowifinow=getString(R.string.plzdntwifi);
        grrmicsugd=getString(R.string.micisused);
        rettry=getString(R.string.rettry);
        douwnt=getString(R.string.douwnt);
        cancel=getString(R.string.cancel);
        ext=getString(R.string.ext);
        // raise the media volume to max; the saved volume is restored on exit
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  mxVolume, AudioManager.FLAG_SHOW_UI);
        wairTxt.setText(crtngGrp);
        if (reveleThrd ==null){
            reveleThrd =new Thread(new Runnable(){ public void run() { // audio thread: registers peers, then records from the mic or plays incoming UDP audio
                try {
                    recordBufferSize=AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioRecode=new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
                    audioRecode.startRecording();
                    trackBufferSize=AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT , trackBufferSize, AudioTrack.MODE_STREAM);
                    audioTrack.play();
                    byte[] dataFromAudio = new byte[1024];
                    try {
                        peerSendSocket = new DatagramSocket();
                        sgnlOutSocket = new DatagramSocket(8614);
                        sgnlOutSocket.setSoTimeout(400);
                        while (working.get()==0){
                            try {
                                try{
                                    byte[] peerMsgBuffer = new byte[1024]; // wait for a peer's hello and reply to it
                                    DatagramPacket peerLookupReply = new DatagramPacket(peerMsgBuffer, peerMsgBuffer.length);
                                    sgnlOutSocket.receive(peerLookupReply);
                                    String address=peerLookupReply.getAddress().getHostAddress(); // sender address of the hello
                                    if (!address.matches("")&&!address.matches("0.0.0.0")) { // ignore empty and wildcard addresses; the first peer goes to index 0
                                        if (peer0Found==0){
                                            peerHosts[0]=address;
                                            ip0=InetAddress.getByName(peerHosts[0]);
                                            peerLookupReply = new DatagramPacket(dataFromAudio,dataFromAudio.length,ip0,9473);
                                            peerSendSocket.send(peerLookupReply); // reply so the peer knows it was heard
                                            peer0Found=1;
                                        }else if (peer1Found==0&&!(peerHosts[0].equals(address))){
                                            peerHosts[1]=address;
                                            ip1=InetAddress.getByName(peerHosts[1]);
                                            //send message to the ip so peer knows that we heard him
                                            peerLookupReply = new DatagramPacket(dataFromAudio,dataFromAudio.length,ip1,9473);
                                            peerSendSocket.send(peerLookupReply);
                                            peer1Found=1;
                                        }else if(peer2Found==0&&!(peerHosts[0].equals(address))&&!(peerHosts[1].equals(address))){
                                            peerHosts[2]=address;
                                            ip2=InetAddress.getByName(peerHosts[2]);
                                            //send message to the ip so peer knows that we heard him
                                            peerLookupReply = new DatagramPacket(dataFromAudio,dataFromAudio.length,ip2,9473);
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
                    if (working.get()==1){
                        try{
                            audioInSocket =new DatagramSocket(8374);// incoming audio
                            audioInSocket.setSoTimeout(400);
                            if (peer0Found==1){ // once a peer is known, record while talking, otherwise play incoming audio
                                while(!reveleThrd.isInterrupted()){
                                    if (becomenNonptr0.get()==0&&becomenNonptr1.get()==0&&becomenNonptr2.get()==0) {
                                        InetAddress from=null;
                                        if (canTalk.get() == 1) {
                                            // record mic audio into the shared buffer
                                                audioRecode.read(audioBuffer, 0, 1024);
                                        } else {
                                            try {
                                                // play received audio
                                                audioPlaybackPacket = new DatagramPacket(audioBuffer, audioBuffer.length);
                                                audioInSocket.receive(audioPlaybackPacket);
                                                audioTrack.write(audioBuffer, 0, audioPlaybackPacket.getLength());
                                                from=audioPlaybackPacket.getAddress();
                                            } catch (SocketTimeoutException wts){
                                                continue; // nothing new to relay
                                            } catch (IOException | NullPointerException e) {
                                            }
                                        }
                                        becomenNonptr0.set(from!=null&&from.equals(ip0)?0:1);
                                        becomenNonptr1.set(from!=null&&from.equals(ip1)?0:1);
                                        becomenNonptr2.set(from!=null&&from.equals(ip2)?0:1); // let the sender threads send the buffer to every peer but its source
                                    }
                                }
                            }
                        } catch (IOException e) {gotError.set(1);}
                    }
                } catch (IllegalStateException e){gotError.set(1);}
                catch (Exception e){gotError.set(1);}
                }});}
            // sender threads: one per peer, each sends the shared buffer when flagged
            if (wait0Thd ==null){
                wait0Thd =new Thread(new Runnable(){ public void run() { // sends to peer 0
                    try {
                        micPeer0Socket = new DatagramSocket();
                        while (!wait0Thd.isInterrupted()){
                            if (working.get()==1&&peer0Found==1&&becomenNonptr0.get()==1) {
                                try {
                                    micDataToPeer0Packet=new DatagramPacket(audioBuffer,audioBuffer.length,ip0,8473);
                                    micPeer0Socket.send(micDataToPeer0Packet);
                                } catch (IOException | NullPointerException e) {
                                } catch (Exception e) {gotError.set(1);}
                                becomenNonptr0.set(0);
                            }
                        }
                    } catch (IOException | NullPointerException e) { gotError.set(1); } catch (Exception e){gotError.set(1);}
                }});}
            if (wait1Thd ==null){
                wait1Thd =new Thread(new Runnable(){ public void run() { // sends to peer 1
                    try {
                        micPeer1Socket = new DatagramSocket();
                        while (!wait1Thd.isInterrupted()){
                            if (working.get()==1){
                                if (peer1Found==1&&becomenNonptr1.get()==1) {
                                    try {
                                        micDataToPeer1Packet=new DatagramPacket(audioBuffer,audioBuffer.length,ip1,8473);
                                        micPeer1Socket.send(micDataToPeer1Packet);
                                    } catch (IOException | NullPointerException e) {
                                    } catch (Exception e) {gotError.set(1);}
                                    becomenNonptr1.set(0);
                                } else becomenNonptr1.set(0);
                            }
                        }
                    } catch (IOException | NullPointerException e) { gotError.set(1); } catch (Exception e){gotError.set(1);}
                }});}
            if (wait2Thd ==null){
                wait2Thd =new Thread(new Runnable(){ public void run() { // sends to peer 2
                    try {
                        micPeer2Socket = new DatagramSocket();
                        while (!wait2Thd.isInterrupted()){
                            if (working.get()==1){
                                if (peer2Found==1&&becomenNonptr2.get()==1) {
                                    try {
                                        micDataToPeer2Packet=new DatagramPacket(audioBuffer,audioBuffer.length,ip2,8473);
                                        micPeer2Socket.send(micDataToPeer2Packet);
                                    } catch (IOException | NullPointerException e) {
                                    } catch (Exception e) {gotError.set(1);}
                                    becomenNonptr2.set(0);
                                } else becomenNonptr2.set(0);
                            }
                        }
                    } catch (IOException | NullPointerException e) { gotError.set(1); } catch (Exception e){gotError.set(1);}
                }});}
            if (countingThreadRunning==0) {
                gochat = new Thread() {
                    @Override
                    public void run() {
                        while (!currentThread().isInterrupted()) { // ticks the countdown
                            try {
                                try{
                                    Thread.sleep(900);
                                    handlr.post(myrun);
                                }catch (InterruptedException e) {currentThread().interrupt();return;} catch (Exception e){}
                            } catch (NullPointerException e) {
                            gotError.set(1); return; }
                        }
                    }
                };
            }
            if (hintThread==null){
                hintThread=new Thread(){// periodically checks whether the error hint must be shown
                    @Override
                    public void run() {
                        while (!currentThread().isInterrupted()) {
                            try{
                                Thread.sleep(2000);
                                hintHandlr.post(hintRun);
                            } catch (InterruptedException e) {currentThread().interrupt();break;} catch (Exception e){}
                        }
                    }
                };
                hintThread.start();
            }
        p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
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
            if (wait0Thd!=null){wait0Thd.interrupt();wait0Thd=null;}
            if (wait1Thd!=null){wait1Thd.interrupt();wait1Thd=null;}
            if (wait2Thd!=null){wait2Thd.interrupt();wait2Thd=null;}
            if (reveleThrd !=null){reveleThrd.interrupt(); reveleThrd =null;}
            if (countingThreadRunning==1){gochat.interrupt();countingThreadRunning=0; }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            if (audioManager!=null){audioManager=null; }
            if (peerSendSocket !=null){try{peerSendSocket.close();}catch(Exception e){}}
            if (sgnlOutSocket !=null){try{sgnlOutSocket.close();}catch(Exception e){}}
            if (audioRecode!=null&&audioTrack!=null){if(audioRecode.getState()==AudioRecord.STATE_INITIALIZED)audioRecode.stop();audioTrack.stop();audioRecode.release();audioTrack.release();}
            if (audioInSocket!=null){try{audioInSocket.close();}catch(Exception e){}}
            if (micPeer0Socket!=null){try{micPeer0Socket.close();}catch(Exception e){}}
            if (micPeer1Socket!=null){try{micPeer1Socket.close();}catch(Exception e){}}
            if (micPeer2Socket!=null){try{micPeer2Socket.close();}catch(Exception e){}}
            if (Build.VERSION.SDK_INT>=16 && stopTrying==1){p2pManager.stopPeerDiscovery(p2pChannel, null);}
            if (groupCreated.get()==1){p2pManager.removeGroup(p2pChannel, null);}
            wakeLock.release();
        }
        finish();
        super.onDestroy();
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onPause() {
        final Notification notification = new Notification(R.drawable.walkiicon, "All tools", System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, walkicreate.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // bring back the existing activity
        notification.tickerText = "All tools";
        notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.flags |= Notification.FLAG_NO_CLEAR;// stays until the activity resumes
        notificationManager.notify(883, notification);
        showingWalkieNotification = 1;
        super.onPause();
    }
    @Override
    protected void onResume() {
        if (resumeDoneOnce==0){
            resumeDoneOnce=1;
            holdtalk.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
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
                    return true;
                }
            });
            p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onFailure(int reasonCode) {
                    wairTxt.setTextColor(Color.RED);
                    wairTxt.setText(failcre);
                    cntdown.setText(reappg);
                }
                @Override
                public void onSuccess() { //The onSuccess listener is called if the group was created
                    wairTxt.setText(wtfrcon);
                    groupCreated.set(1);
                    reveleThrd.start();
                    wait0Thd.start();wait1Thd.start();wait2Thd.start();
                    gochat.start();
                    countingThreadRunning=1;
                }
            });
        }
        if (showingWalkieNotification==1){
            showingWalkieNotification=0;
            notificationManager.cancel(883);
        }
        super.onResume();
    }
}
