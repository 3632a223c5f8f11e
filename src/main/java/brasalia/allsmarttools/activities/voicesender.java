/*
 * Captures microphone audio and streams it as UDP packets to a Wi-Fi Direct group owner that the
 * user picks from a list. A background thread posts discoverAndConnect to the main thread every
 * five seconds. Each tick advances one stage, tracked by integer flags: start peer discovery, show
 * a dialog of group owners, then connect to the chosen one. When the connection-changed broadcast
 * reports a link after a successful connect request, the receiver reads the group owner address
 * and starts the streaming thread, which records 16-bit mono PCM at 44100 Hz and sends it in
 * chunks of up to 512 bytes. A second thread checks a shared error flag every two seconds, and
 * cleanup runs once, from the exit dialog or from onDestroy.
 */
package brasalia.allsmarttools.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class voicesender extends AppCompatActivity
{
    /**
     * discoverThread drives the discovery ticks. streamThread is created, but not started, in
     * onCreate; the receiver starts it once, guarded by connectionInfoHandled.
     */
    private Thread discoverThread,streamThread;
    private TextView statusText,speakInfoView,errorView;
    private String wrongText,refreshText,connectText,connectedText,disconnectedText,confirmExitText,exitText,cancelText,searchingText,noDevicesText,selectDeviceTitle,wifiPromptText,retryText;
    private String peerName="";
    /**
     * connectionState becomes 1 only after a connect request succeeds, and it gates the receiver,
     * the refresh button and cancelConnect on cleanup. errorFlag is set to 1 by background threads
     * and read on the main thread by the error check, which is why both are atomic.
     */
    private AtomicInteger connectionState=new AtomicInteger(0),errorFlag=new AtomicInteger(0);
    /**
     * peerDevices holds every discovered device; groupOwners holds only the group owners, in the
     * same order as the dialog items, so a dialog index selects directly from it.
     */
    private List peerDevices=new ArrayList(),groupOwners=new ArrayList();
    /**
     * Labels for the selection dialog; when no peers are found it holds only the placeholder text.
     */
    private ArrayList<String> peerNames=new ArrayList();

    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;
    private WifiP2pDevice candidateDevice,selectedDevice,groupOwnerDevice;
    private WifiP2pConfig connectConfig;
    /**
     * Volatile because the receiver callback writes it on the main thread and the stream thread
     * reads it.
     */
    private volatile String hostAddress="";
    private DatagramSocket socket=null;
    /**
     * Reused for every read; each packet wraps this array with the byte count of the latest read.
     */
    private volatile byte[] audioBuffer= new byte[512];
    private int minBufferSize,bytesRead;
    private AudioRecord audioRecord=null;
    private InetAddress targetAddress;
    private Button refreshButton;
    /**
     * Stays 0 until the first connection info arrives; it keeps streamThread from being started
     * twice, since a second start() on a Thread throws IllegalThreadStateException.
     */
    private int connectionInfoHandled=0;

    private Thread timerThread= null;
    /**
     * Posted through discoverHandler so that the stages run on the main thread, where they update
     * views and show dialogs.
     */
    private Runnable discoverTask =new Runnable()
    {
        @Override
        public void run()
        {
            discoverAndConnect();
        }
    };
    private Handler discoverHandler=new Handler();
    /**
     * Posted by the timer thread every two seconds to check errorFlag.
     */
    private Runnable errorBlinkTask =new Runnable()
    {
        @Override
        public void run()
        {
            showErrorView();
        }
    };
    private Handler blinkHandler=new Handler();

    private BroadcastReceiver p2pReceiver=new BroadcastReceiver() {//Reacts to Wi-Fi Direct connection changes
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo=intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // A connected state is acted on only after a connect request has succeeded (state
                // 1), so links that exist before then are ignored.
                if (networkInfo.isConnected()&&connectionState.get()==1) {
                    p2pManager.requestConnectionInfo(p2pChannel, new WifiP2pManager.ConnectionInfoListener() //requests info about connected device
                    {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            // Overwritten on every connected broadcast, but only the first one
                            // starts the stream thread, which reads this address when it starts.
                            hostAddress = info.groupOwnerAddress.getHostAddress();//this device sends the stream to the group owner
                            if (connectionInfoHandled == 0) {
                                statusText.setText(connectedText + peerName);
                                refreshButton.setEnabled(false);
                                refreshButton.setVisibility(View.INVISIBLE);
                                speakInfoView.setVisibility(View.VISIBLE);
                                streamThread.start();
                                connectionInfoHandled = 1;
                            }
                        }
                    });
                }
                else if(connectionState.get()==1&&connectionInfoHandled==1) Toast.makeText(getBaseContext(),disconnectedText,Toast.LENGTH_LONG).show();
            }
        }
    };
    private IntentFilter intentFilter;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private NotificationManager notificationManager;
    /**
     * Single-threaded 0/1 flags used on the main thread. discoveryStarted records that a discovery
     * request got an answer, whether success or failure; peersDiscovered records success only.
     * peerListShown, deviceSelected and connectStarted track the later stages, and resumeHandled,
     * errorShown and wifiWarned make their blocks run once.
     */
    private int discoverStarted=0,cleanedUp=0,peersDiscovered=0,notificationShown=0,discoveryStarted=0
            ,peerListShown=0,deviceSelected=0,connectStarted=0,selectedIndex=0,wifiWarned=0,resumeHandled=0,errorShown=0;
    public void discoverAndConnect()//Sender loop
    {
        // Warns only once per activity instance if Wi-Fi is off, using the wifiManager held by
        // voicewifihome.
        if(!voicewifihome.wifiManager.isWifiEnabled()&&wifiWarned==0) {
            Toast.makeText(getBaseContext(),wifiPromptText,Toast.LENGTH_LONG).show();
            wifiWarned=1;
        }
        if(discoveryStarted==0)
        {
            p2pManager.discoverPeers(p2pChannel,new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess()
                {
                    statusText.setTextColor(Color.BLACK);
                    statusText.setText(searchingText);
                    // Only a successful request sets peersDiscovered, so after a failure the list
                    // stage never runs until refresh clears discoveryStarted.
                    peersDiscovered=1;
                    discoveryStarted=1;
                }

                @Override
                public void onFailure(int reason)
                {
                    statusText.setTextColor(Color.RED);
                    statusText.setText("error \n"+retryText);
                    discoveryStarted=1;
                }
            });
        }
        // The peer list is requested once per discovery round; the dialog is built and shown from
        // the async callback.
        if(peersDiscovered==1&&peerListShown==0)
        {
            p2pManager.requestPeers(p2pChannel,new WifiP2pManager.PeerListListener() {
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peers)
                {
                    peerNames.clear();
                    peerDevices.clear();
                    peerDevices.addAll(peers.getDeviceList());
                    groupOwners.clear();
                    // Example: with three peers where only the second is a group owner,
                    // groupOwners and peerNames each get one entry, so dialog item 0 maps to
                    // groupOwners.get(0). If there are peers but none is a group owner, both lists
                    // stay empty and the dialog has no items.
                    if(peerDevices.isEmpty())
                    {
                        peerNames.add(noDevicesText);
                        statusText.setText(noDevicesText);
                    }
                    else//get only groupowners
                    {
                        for (int i=0;i<peerDevices.size();i++)
                        {
                            candidateDevice=(WifiP2pDevice)peerDevices.get(i);
                            if(candidateDevice.isGroupOwner()) groupOwners.add(peerDevices.get(i));
                        }
                        for (int i=0;i<groupOwners.size();i++)
                        {
                            groupOwnerDevice=(WifiP2pDevice)groupOwners.get(i);
                            peerNames.add(groupOwnerDevice.deviceName);
                        }
                    }
                    final CharSequence[] peerNamesChars= peerNames.toArray(new CharSequence[peerNames.size()]);

                    AlertDialog.Builder selectDevicedBuilder=new AlertDialog.Builder(voicesender.this);
                    selectDevicedBuilder.setTitle(selectDeviceTitle);
                    selectDevicedBuilder.setItems(peerNamesChars, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int index)
                        {
                            selectedIndex = index;
                            // Picking the placeholder item leaves deviceSelected at 0, because
                            // groupOwners is empty, so no connect follows.
                            if (!groupOwners.isEmpty()) deviceSelected = 1;
                            dialog.cancel();
                        }
                    });
                    selectDevicedBuilder.show();
                    // Set inside the callback, so the flag only flips once the list has actually
                    // arrived.
                    peerListShown=1;
                }
            });
        }
        // connectStarted is set as soon as the request is issued, whatever the outcome, so a
        // failed connect is not retried until refresh resets the flags.
        if(connectStarted==0&&deviceSelected==1)
        {
            selectedDevice=(WifiP2pDevice)groupOwners.get(selectedIndex);
            peerName=selectedDevice.deviceName;
            connectConfig=new WifiP2pConfig();
            connectConfig.deviceAddress=selectedDevice.deviceAddress;
            // PBC means push-button setup, so no PIN is entered.
            connectConfig.wps.setup=WpsInfo.PBC;//No pin=button
            p2pManager.connect(p2pChannel,connectConfig,new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess()
                {
                    statusText.setText(connectText);
                    // A successful request only means the connect was accepted; the broadcast
                    // receiver later confirms the actual link.
                    connectionState.set(1);
                }

                @Override
                public void onFailure(int reason)
                {
                    statusText.setTextColor(Color.RED);
                    statusText.setText("error \n"+retryText);
                }
            });
            connectStarted=1;
        }
    }
    /**
     * Runs every two seconds; the error view is made visible at most once, on the first check
     * after a background thread sets errorFlag.
     */
    public void showErrorView()
    {
        if(errorFlag.get()==1)
        {
            if(errorShown==0)
            {
                errorShown=1;
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * The positive button runs the same cleanup as onDestroy. cleanedUp makes it run once,
     * whichever path comes first, so the receiver is not unregistered and the wake lock is not
     * released twice.
     */
    public void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(confirmExitText).setCancelable(true);
        builder.setPositiveButton(exitText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if(cleanedUp==0)
                {
                    cleanedUp=1;
                    if(timerThread!=null)
                    {
                        timerThread.interrupt();
                        timerThread=null;
                    }
                    if(discoverStarted==1)
                    {
                        discoverThread.interrupt();
                        discoverStarted=0;
                    }
                    if(streamThread!=null)
                    {
                        streamThread.interrupt();
                        streamThread=null;
                    }
                    unregisterReceiver(p2pReceiver);
                    // Holds the same monitor that the stream thread holds while creating the
                    // recorder and reading from it, so release never overlaps a read.
                    synchronized (voicesender.this)
                    {
                        if(audioRecord!=null)
                        {
                            // stop is called only on an initialized recorder, while release is
                            // always called.
                            if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED) audioRecord.stop();
                            audioRecord.release();
                        }
                    }

                    // Once the socket is closed, a send from the stream thread throws an
                    // IOException, which ends its loop.
                    if(socket!=null)
                    {
                        try{socket.close();}
                        catch (Exception ignored){}
                    }
                    // stopPeerDiscovery is available only from API 16.
                    if(Build.VERSION.SDK_INT>=16)
                    {
                        if(discoveryStarted==1)
                            p2pManager.stopPeerDiscovery(p2pChannel, null);
                    }
                    if(connectionState.get()==1) p2pManager.cancelConnect(p2pChannel, null);
                    wakeLock.release();
                    // After finish, onDestroy skips cleanup because cleanedUp is already 1.
                    voicesender.this.finish();
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog exitDialog= builder.create();
        exitDialog.show();
    }
    @Override
    public void onBackPressed()
    {
        // Back goes through the confirmation dialog, so the stream is not cut off by a single
        // press.
        showExitDialog();
    }
    @Override
    public void onCreate(Bundle sis)
    {
        super.onCreate(sis);
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running, so recording and sending continue with the
        // screen off; it is released during cleanup.
        wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"voicesender");
        wakeLock.acquire();
        if(getSupportActionBar()!=null)getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Ignoring the orientation sensor keeps rotation from recreating the activity and
        // resetting its threads and flags mid-session.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.voicesender);
        searchingText=getString(R.string.searchfodev);
        noDevicesText=getString(R.string.nodevfou);
        retryText=getString(R.string.reappg);
        refreshText=getString(R.string.refresh);
        selectDeviceTitle=getString(R.string.seldev);
        connectText=getString(R.string.connect);
        wifiPromptText=getString(R.string.plzdntwifi);
        disconnectedText=getString(R.string.discntd);
        connectedText=getString(R.string.connected);
        confirmExitText=getString(R.string.douwnt);
        cancelText=getString(R.string.cancel);
        exitText=getString(R.string.ext);
        wrongText=getString(R.string.smwntwrong);
        connectionState.set(0);
        errorFlag.set(0);
        statusText = (TextView)findViewById(R.id.search);
        speakInfoView = (TextView)findViewById(R.id.spekin);
        errorView= (TextView)findViewById(R.id.smwntwrong);
        refreshButton=(Button)findViewById(R.id.refresh);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        p2pManager=(WifiP2pManager) getSystemService( WIFI_P2P_SERVICE);
        // The channel uses the main looper, so P2P callbacks run on the main thread and can update
        // views directly.
        p2pChannel=p2pManager.initialize(this,getMainLooper(),null);
        if(streamThread==null) streamThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The minimum buffer for 44100 Hz mono 16-bit sizes the recorder's internal
                    // buffer. Each read takes 512 bytes, which is 256 samples, about 5.8 ms of
                    // audio per packet.
                    minBufferSize = AudioRecord.getMinBufferSize(44100,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    synchronized (voicesender.this) {
                        // Checking for interruption inside the lock means no recorder is created
                        // after cleanup has already interrupted this thread.
                        if (Thread.currentThread().isInterrupted()) return;
                        // Records from the voice communication source, not the default one.
                        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
                        audioRecord.startRecording();
                    }
                    // An IOException, for example from a closed socket, ends streaming without
                    // setting errorFlag; any other exception sets errorFlag to 1 and shows the
                    // error view.
                    try {
                        socket = new DatagramSocket();//bound to any free local port
                        if (hostAddress.matches("0.0.0.0") || hostAddress.matches(""))
                            hostAddress = "192.168.49.1";//no usable address received, fall back to the default Wi-Fi Direct group owner address
                        targetAddress = InetAddress.getByName(hostAddress);
                        // Loops until interrupted. Each pass reads up to 512 bytes under the lock
                        // and sends exactly bytesRead bytes to port 8374 on the group owner. A
                        // negative read result makes the DatagramPacket constructor throw
                        // IllegalArgumentException, which the outer catch turns into errorFlag 1.
                        while (!Thread.currentThread().isInterrupted()) {
                            synchronized (voicesender.this) {
                                if (Thread.currentThread().isInterrupted()) break;
                                bytesRead = audioRecord.read(audioBuffer, 0, 512);
                            }
                            socket.send(new DatagramPacket(audioBuffer, bytesRead, targetAddress, 8374));
                        }
                    } catch (IOException ignored) {}
                } catch (NullPointerException e) {errorFlag.set(1);} catch (Exception e) {errorFlag.set(1);}
            }
        });
        // The filter is registered together with p2pReceiver on the first onResume.
        intentFilter=new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION); //Registering for Wi-Fi Direct connection changes
    }
    @Override
    protected void onDestroy() {
        // Removes the ongoing notification that onPause posted under the same id.
        if(notificationShown==1)
        {
            notificationShown=0;
            notificationManager.cancel(882);
        }
        // Same cleanup as the exit dialog's positive button, guarded by the same cleanedUp flag.
        if(cleanedUp==0)
        {
            cleanedUp=1;
            if(timerThread!=null)
            {
                timerThread.interrupt();
                timerThread=null;
            }
            if(discoverStarted==1)
            {
                discoverThread.interrupt();
                discoverStarted=0;
            }
            if(streamThread!=null)
            {
                streamThread.interrupt();
                streamThread=null;
            }
            unregisterReceiver(p2pReceiver);
            synchronized (voicesender.this)
            {
                if(audioRecord!=null)
                {
                    if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED) audioRecord.stop();
                    audioRecord.release();
                }
            }

            if(socket!=null)
            {
                try{socket.close();}
                catch (Exception ignored){}
            }
            if(Build.VERSION.SDK_INT>=16)
            {
                if(discoveryStarted==1)
                    p2pManager.stopPeerDiscovery(p2pChannel, null);
            }
            if(connectionState.get()==1) p2pManager.cancelConnect(p2pChannel, null);
            wakeLock.release();
        }
        finish();
        super.onDestroy();
    }
    @SuppressLint("WrongConstant")
    @SuppressWarnings("deprecation")
    @Override
    protected void onPause()
    {
        // Every pause posts a notification that cannot be swiped away and leads back here.
        // SINGLE_TOP with CLEAR_TOP brings back the existing instance instead of stacking a new
        // one. The deprecated Notification constructor is why the warnings are suppressed.
        int icon=R.drawable.mikenoti;
        CharSequence tickerText="All tools";
        long when=System.currentTimeMillis();
        Notification notification=new Notification(icon,tickerText,when);
        Intent notificationIntent=new Intent(this,voicesender.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notification.tickerText=tickerText;
        PendingIntent contentIntent=PendingIntent.getActivity(this,0,notificationIntent,0);
        notification.contentIntent=contentIntent;
        notification.flags|=Notification.FLAG_NO_CLEAR ;
        notificationManager.notify(882,notification);
        notificationShown=1;
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        // Setup runs only on the first resume; later resumes only remove the notification.
        if(resumeHandled==0)
        {
            resumeHandled=1;
            registerReceiver(p2pReceiver, intentFilter);
            if(timerThread==null)
            {
                // Posts the error check every 2000 ms. An interrupt during sleep restores the
                // interrupt flag, so the loop condition ends the thread.
                timerThread=new Thread()
                {
                    @Override
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            try {
                                Thread.sleep(2000);
                                blinkHandler.post(errorBlinkTask);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }  catch (Exception ignored) {}
                        }
                    }
                };
                timerThread.start();
            }
            if(discoverStarted==0)
            {
                // Posts one discovery tick every 5000 ms, so each stage waits at least five
                // seconds after the previous one. It stops on interrupt the same way as the timer
                // thread.
                discoverThread=new Thread()
                {
                    @Override
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            try {
                                try {
                                    Thread.sleep(5000);
                                    discoverHandler.post(discoverTask);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                } catch (Exception ignored) {}
                            } catch (NullPointerException e) {errorFlag.set(1);break;}
                        }
                    }
                };
                discoverThread.start();
                discoverStarted=1;
            }
            // The listener is attached once, on the first resume.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    refreshButton.startAnimation(fadeInAnimation);
                    fadeInAnimation.setDuration(600);
                    // Refresh works until a connect request has succeeded. Clearing the flags
                    // makes the next tick discover again and show a new list.
                    if (connectionState.get() == 0) {
                        statusText.setTextColor(Color.RED);
                        statusText.setText(refreshText);
                        peersDiscovered = 0;
                        discoveryStarted = 0;
                        peerListShown = 0;
                        deviceSelected = 0;
                        connectStarted = 0;
                    }
                }
            });
        }
        // Coming back to the foreground clears the notification that onPause posted.
        if(notificationShown==1)
        {
            notificationShown=0;
            notificationManager.cancel(882);
        }
        super.onResume();
    }
}
