/*
 * Joins an existing Wi-Fi Direct group as a client and runs a two-way voice call with its group
 * owner over UDP. A polling thread posts pollTask to the main thread every 5 s, and int flags move
 * it through discovery, a one-time dialog of group owners, and a connect request. When the
 * connection broadcast reports a link while connectionState is CONNECTING, the receiver stores the
 * owner's address in targetId and starts three prebuilt threads: one streams microphone PCM, one
 * plays incoming PCM, one exchanges keep-alive packets. Back press, the end-call button and
 * onPause each run nearly the same teardown, then open vcallhelp and finish, with isExiting
 * stopping a second run.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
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
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class vcalljoin extends AppCompatActivity {

    /**
     * connectionState becomes CONNECTING only in the connect onSuccess callback; the receiver
     * needs that value before it starts the call, and each teardown reads it to decide whether
     * cancelConnect is needed.
     */
    private static final int CONNECTION_STATE_NONE = 0;
    private static final int CONNECTION_STATE_CONNECTING = 1;

    private String failureText;
    private String refreshText;
    private String selectDeviceText;
    private String connectingText;
    private String keepWifiOnText;
    private String disconnectAlertText;
    private String micUnavailableText;
    private String errorText;
    private Button refreshButton;
    private ImageButton terminateButton;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel wifiP2pChannel;
    private WifiP2pDevice selectedDevice;
    private WifiP2pDevice peerDevice;
    private WifiP2pDevice currentDevice;
    private WifiP2pConfig connectConfig;
    private InetAddress serverAddress;
    private InetAddress pingAddress;
    private int recordBufferSize;
    private int playBufferSize;
    /**
     * Byte count returned by the last AudioRecord.read, reused as the datagram length so each
     * packet carries exactly what was read.
     */
    private int readLen;
    private IntentFilter networkFilter;
    private Thread pollingThread;
    private Thread recordingThread;
    private Thread localReceiverThread;
    private Thread sendingThread;
    private TextView textMessage;
    private String searchingText;
    private String deviceNotFoundText;

    private String connectedDeviceName = "";
    private AtomicInteger connectionState = new AtomicInteger(CONNECTION_STATE_NONE);
    /**
     * Stays 0 while the call may run; every teardown sets it to 1 first, which ends the keep-alive
     * loop and suppresses the microphone toast for errors raised while shutting down.
     */
    private AtomicInteger isTransferComplete = new AtomicInteger(0);
    private List peers = new ArrayList<>();
    private List groupOwners = new ArrayList<>();
    private ArrayList<String> groupOwnerNames = new ArrayList<>();

    /**
     * Written on the main thread by the ConnectionInfoListener before the workers start, then read
     * by all three worker threads, so it is volatile.
     */
    private volatile String targetId = "";
    private DatagramSocket callSocket = null;
    private DatagramSocket playSocket = null;
    private DatagramSocket pingSenderSocket = null;
    private DatagramSocket pingListenerSocket = null;
    /**
     * 512 bytes of 16-bit mono PCM at 44100 Hz is 256 samples, about 5.8 ms of audio per datagram
     * sent or received.
     */
    private volatile byte[] encodedData = new byte[512];
    private volatile byte[] receivedData = new byte[512];
    private AudioRecord audioRecorder = null;
    private AudioTrack audioPlayer = null;
    /**
     * Ensures the worker threads are started once; a second Thread.start on the same object would
     * throw IllegalThreadStateException if the connection broadcast arrives again.
     */
    private volatile int callStarted = 0;

    /**
     * Posted through handler so pollTask, its Wi-Fi Direct calls and the dialog it builds run on
     * the main thread, not on the polling thread.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollTask();
        }
    };
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and everything posted to it touches the UI safely.
     */
    private Handler handler = new Handler();

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo net = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // Both conditions are needed: a connected network alone could be a link this
                // activity did not ask for, and CONNECTING is set only after our own connect
                // request succeeded.
                if (net.isConnected() && connectionState.get() == CONNECTION_STATE_CONNECTING) {
                    wifiP2pManager.requestConnectionInfo(wifiP2pChannel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            targetId = info.groupOwnerAddress.getHostAddress();
                            if (callStarted == 0) {
                                textMessage.setText(connectedDeviceName);
                                refreshButton.setEnabled(false);
                                refreshButton.setVisibility(View.INVISIBLE);
                                terminateButton.setEnabled(true);
                                terminateButton.setVisibility(View.VISIBLE);
                                // targetId is assigned just above, before any worker starts, so
                                // each thread resolves the owner address from the value delivered
                                // here.
                                sendingThread.start();
                                recordingThread.start();
                                localReceiverThread.start();
                                callStarted = 1;
                                // Once callAccepted is 1, onBackPressed does nothing; only the
                                // end-call button or onPause can end the call from here on.
                                callAccepted = 1;
                            }
                        }
                    });
                } else if (connectionState.get() == CONNECTION_STATE_CONNECTING && callStarted == 1) {
                    Toast.makeText(getBaseContext(), disconnectAlertText, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * pollTask's state machine, advanced one step per 5 s tick: discoveryRequested,
     * discoveryStarted, deviceListShown, deviceSelected, peerConnected. All of them are read and
     * written on the main thread only, since the Wi-Fi Direct channel uses the main looper.
     */
    private int pollingRunning = 0;
    private int discoveryStarted = 0;
    private int discoveryRequested = 0;
    private int deviceListShown = 0;
    private int deviceSelected = 0;
    private int peerConnected = 0;
    private int selectedIndex = 0;
    private int shutdownAlertShown = 0;
    /**
     * Set to 1 at the end of a teardown; any later teardown path checks it and skips, so the
     * receiver is unregistered and the threads are stopped once.
     */
    private int isExiting = 0;
    private int callAccepted = 0;

    /**
     * Runs one step of the join sequence per call; because each step sets its flag inside an
     * asynchronous callback, going from discovery to connect takes several 5 s ticks, for example
     * discovery on the first tick, the dialog on the second, and connect on the tick after the
     * user picks a device.
     */
    public void pollTask() {
        // The warning is shown once per activity, however many ticks find Wi-Fi disabled.
        if (!voicecallhome.wifiManager.isWifiEnabled() && shutdownAlertShown == 0) {
            Toast.makeText(getBaseContext(), keepWifiOnText, Toast.LENGTH_LONG).show();
            shutdownAlertShown = 1;
        }
        // discoveryRequested is set in both callbacks, so discovery is attempted once until
        // refresh clears it; after a failure discoveryStarted stays 0 and no peer list is
        // requested.
        if (discoveryRequested == 0) {
            wifiP2pManager.discoverPeers(wifiP2pChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    textMessage.setTextColor(Color.BLACK);
                    textMessage.setText(searchingText);
                    discoveryStarted = 1;
                    discoveryRequested = 1;
                }

                @Override
                public void onFailure(int reason) {
                    textMessage.setTextColor(Color.RED);
                    textMessage.setText("error \n" + failureText);
                    discoveryRequested = 1;
                }
            });
        }
        // The peer list and the dialog are requested once. Without deviceListShown the dialog would
        // reappear every 5 s.
        if (discoveryStarted == 1 && deviceListShown == 0) {
            wifiP2pManager.requestPeers(wifiP2pChannel, new WifiP2pManager.PeerListListener() {
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peerList) {
                    groupOwnerNames.clear();
                    peers.clear();
                    peers.addAll(peerList.getDeviceList());
                    groupOwners.clear();
                    // The placeholder keeps the dialog from being empty; tapping it leaves
                    // deviceSelected at 0 because groupOwners is empty. If peers exist but none is
                    // a group owner, the dialog shows only its title.
                    if (peers.isEmpty()) {
                        groupOwnerNames.add(deviceNotFoundText);
                        textMessage.setText(deviceNotFoundText);
                    } else {
                        // only group owners can be joined
                        for (int i = 0; i < peers.size(); i++) {
                            peerDevice = (WifiP2pDevice) peers.get(i);
                            if (peerDevice.isGroupOwner()) {
                                groupOwners.add(peers.get(i));
                            }
                        }
                        // Names are added in groupOwners order, so a dialog index maps straight
                        // back to a device: peers [A client, B owner, C owner] gives groupOwners
                        // [B, C], and tapping item 1 selects C.
                        for (int j = 0; j < groupOwners.size(); j++) {
                            currentDevice = (WifiP2pDevice) groupOwners.get(j);
                            groupOwnerNames.add(currentDevice.deviceName);
                        }
                    }
                    CharSequence[] deviceNames = groupOwnerNames.toArray(new CharSequence[groupOwnerNames.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(vcalljoin.this);
                    builder.setTitle(selectDeviceText);
                    builder.setItems(deviceNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedIndex = which;
                            if (!groupOwners.isEmpty()) {
                                deviceSelected = 1;
                            }
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    // Set after show so the next tick does not build a second dialog while this
                    // one is open.
                    deviceListShown = 1;
                }
            });
        }
        // Runs on the first tick after the user picks a device, so the connect request can lag the
        // tap by up to 5 s.
        if (peerConnected == 0 && deviceSelected == 1) {
            selectedDevice = (WifiP2pDevice) groupOwners.get(selectedIndex);
            connectedDeviceName = selectedDevice.deviceName;
            connectConfig = new WifiP2pConfig();
            connectConfig.deviceAddress = selectedDevice.deviceAddress;
            // Push-button WPS setup, so no PIN has to be entered on either device.
            connectConfig.wps.setup = WpsInfo.PBC;
            wifiP2pManager.connect(wifiP2pChannel, connectConfig, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    textMessage.setText(connectingText);
                    connectionState.set(CONNECTION_STATE_CONNECTING);
                }

                @Override
                public void onFailure(int errorCode) {
                    textMessage.setTextColor(Color.RED);
                    textMessage.setText("error \n" + failureText);
                }
            });
            // Set right after the request is issued, before any callback, so the next tick does
            // not send a second connect whether this one succeeds or fails.
            peerConnected = 1;
        }
    }

    /**
     * Ends the session only before a call is running; once callAccepted is set, back presses are
     * ignored.
     */
    @Override
    public void onBackPressed() {
        if (isExiting == 0 && callAccepted == 0) {
            // Set before anything is closed so the keep-alive loop stops and the recording thread
            // does not toast about errors caused by the shutdown itself.
            isTransferComplete.set(1);
            if (pollingRunning == 1) {
                pollingThread.interrupt();
                pollingRunning = 0;
            }
            // Not joined: its blocked receive ends when pingListenerSocket is closed below, which
            // throws a SocketException and leaves the loop.
            if (sendingThread != null) {
                sendingThread.interrupt();
                sendingThread = null;
            }
            if (recordingThread != null) {
                recordingThread.interrupt();
                // Waits for the thread to leave read or write, so the recorder and player are
                // released below only after it is done with them.
                try {
                    recordingThread.join(1000);
                } catch (InterruptedException e) {
                }
                recordingThread = null;
            }
            // The receive loop wakes at least every 400 ms through its socket timeout, so it sees
            // the interrupt well within the 1000 ms join.
            if (localReceiverThread != null) {
                localReceiverThread.interrupt();
                try {
                    localReceiverThread.join(1000);
                } catch (InterruptedException e) {
                }
                localReceiverThread = null;
            }
            // Pairs with the registerReceiver call in onResume.
            unregisterReceiver(networkReceiver);
            // The recorder and player are created by two different threads, so either may still be
            // null if a thread never started or failed early.
            if (audioRecorder != null && audioPlayer != null) {
                if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecorder.stop();
                }
                if (audioPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioPlayer.stop();
                }
                audioRecorder.release();
                audioPlayer.release();
            }
            // Closing each socket also breaks any receive or send still blocked in a worker
            // thread, which ends that thread through its IOException catch.
            if (callSocket != null) {
                try {
                    callSocket.close();
                } catch (Exception ex) {
                    // close error
                }
            }
            if (playSocket != null) {
                try {
                    playSocket.close();
                } catch (Exception ex) {
                    // close error
                }
            }
            if (pingSenderSocket != null) {
                try {
                    pingSenderSocket.close();
                } catch (Exception ex) {
                    // close error
                }
            }
            if (pingListenerSocket != null) {
                try {
                    pingListenerSocket.close();
                } catch (Exception ex) {
                    // close error
                }
            }
            // Discovery is stopped only if it was requested, and a pending connect is cancelled
            // only while one is in progress.
            if (discoveryRequested == 1) {
                wifiP2pManager.stopPeerDiscovery(wifiP2pChannel, null);
            }
            if (connectionState.get() == CONNECTION_STATE_CONNECTING) {
                wifiP2pManager.cancelConnect(wifiP2pChannel, null);
            }
            // Set before finish so the onPause that follows skips its own teardown and does not
            // unregister the receiver a second time.
            isExiting = 1;
            Intent helpIntent = new Intent(this, vcallhelp.class);
            startActivity(helpIntent);
            finish();
        }
    }

    /**
     * Reads UI strings, binds views and opens the Wi-Fi Direct channel, then builds the three
     * worker threads without starting them; only the connection receiver starts them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.vcalljoin);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        searchingText = getString(R.string.searchfodev);
        deviceNotFoundText = getString(R.string.nodevfou);
        failureText = getString(R.string.reappg);
        refreshText = getString(R.string.refresh);
        selectDeviceText = getString(R.string.seldev);
        connectingText = getString(R.string.connect);
        keepWifiOnText = getString(R.string.plzdntwifi);
        disconnectAlertText = getString(R.string.discntd);
        micUnavailableText = getString(R.string.micisused);
        errorText = getString(R.string.smwntwrong);
        connectionState.set(CONNECTION_STATE_NONE);
        isTransferComplete.set(0);
        callAccepted = 0;
        textMessage = (TextView) findViewById(R.id.search);
        refreshButton = (Button) findViewById(R.id.refresh);
        terminateButton = (ImageButton) findViewById(R.id.endcall);
        // Hidden and disabled until the receiver starts a call, so before that the back button is
        // the way out.
        terminateButton.setEnabled(false);
        terminateButton.setVisibility(View.INVISIBLE);
        wifiP2pManager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
        // The main looper makes every Wi-Fi Direct callback run on the UI thread, which is why the
        // pollTask flags can stay plain ints.
        wifiP2pChannel = wifiP2pManager.initialize(this, Looper.getMainLooper(), null);
        if (recordingThread == null) {
            recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 44100 Hz mono 16-bit is 88200 bytes of audio per second; any failure
                        // creating or starting the recorder falls to the outer catch, which shows
                        // the microphone-in-use toast.
                        recordBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        audioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
                        audioRecorder.startRecording();
                        try {
                            // Unbound socket on an ephemeral local port; only the destination port
                            // matters to the peer.
                            callSocket = new DatagramSocket();
                            // fall back to the default Wi-Fi Direct group owner address
                            if (targetId.matches("0.0.0.0") || targetId.matches("")) {
                                targetId = "192.168.49.1";
                                serverAddress = InetAddress.getByName(targetId);
                            } else {
                                serverAddress = InetAddress.getByName(targetId);
                            }
                            // Loops until interrupted; if teardown closes callSocket first, send
                            // throws an IOException and the thread ends through the inner catch.
                            while (!recordingThread.isInterrupted()) {
                                readLen = audioRecorder.read(encodedData, 0, encodedData.length);
                                // Sent to port 8374 on the owner. A negative error code from read
                                // would make this constructor throw IllegalArgumentException,
                                // which is not an IOException and reaches the outer catch.
                                DatagramPacket packet = new DatagramPacket(encodedData, readLen, serverAddress, 8374);
                                callSocket.send(packet);
                            }
                        } catch (IOException e) {
                            // socket error ends the thread
                        }
                    } catch (Exception e) {
                        // recording error
                        if (isTransferComplete.get() == 0) {
                            // Toasts must be shown from the main thread, so the message is posted
                            // through the main-looper handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getBaseContext(), micUnavailableText, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            });
        }
        if (localReceiverThread == null) {
            localReceiverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        playBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        audioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, playBufferSize, AudioTrack.MODE_STREAM);
                        audioPlayer.play();
                        try {
                            // Bound to fixed port 8473 so the group owner knows where to send
                            // audio.
                            playSocket = new DatagramSocket(8473);
                            // The 400 ms timeout lets a silent socket return to the loop check, so
                            // an interrupt is noticed even when no packets arrive.
                            playSocket.setSoTimeout(400);
                            InetAddress peerAddress;
                            if (targetId.matches("0.0.0.0") || targetId.matches("")) {
                                peerAddress = InetAddress.getByName("192.168.49.1");
                            } else {
                                peerAddress = InetAddress.getByName(targetId);
                            }
                            while (!localReceiverThread.isInterrupted()) {
                                try {
                                    // A fresh packet each pass restores the full 512-byte length;
                                    // receive shrinks a packet's length to the last datagram, so
                                    // reusing one would truncate later packets.
                                    DatagramPacket packet = new DatagramPacket(receivedData, receivedData.length);
                                    playSocket.receive(packet);
                                    // only audio from the connected group owner is played
                                    if (peerAddress.equals(packet.getAddress())) {
                                        // Only the received byte count is played, so stale bytes
                                        // left in receivedData from a longer earlier packet are
                                        // never written.
                                        audioPlayer.write(receivedData, 0, packet.getLength());
                                    }
                                } catch (SocketTimeoutException e) {
                                    // timeout
                                }
                            }
                        } catch (IOException e) {
                            // socket error ends the thread
                        }
                    } catch (Exception e) {
                        // play error
                    }
                }
            });
        }
        if (sendingThread == null) {
            sendingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Pings go out from an ephemeral port, while replies are read on fixed
                        // port 9473 with a 500 ms timeout.
                        pingSenderSocket = new DatagramSocket();
                        pingListenerSocket = new DatagramSocket(9473);
                        pingListenerSocket.setSoTimeout(500);
                        byte data[] = new byte[512];
                        if (targetId.matches("0.0.0.0") || targetId.matches("")) {
                            targetId = "192.168.49.1";
                            pingAddress = InetAddress.getByName(targetId);
                        } else {
                            pingAddress = InetAddress.getByName(targetId);
                        }
                        // keep-alive exchange with the group owner until the call ends
                        while (isTransferComplete.get() == 0) {
                            // Sends a fixed payload to port 8614; with no replies the 500 ms
                            // timeout paces it at about two pings per second, and with replies it
                            // sends again as soon as each one arrives.
                            DatagramPacket packet = new DatagramPacket("tovanel".getBytes(), ("tovanel").length(), pingAddress, 8614);
                            pingSenderSocket.send(packet);
                            try {
                                DatagramPacket pongPacket = new DatagramPacket(data, data.length);
                                pingListenerSocket.receive(pongPacket);
                            } catch (SocketTimeoutException e) {
                                // timeout
                            }
                        }
                    } catch (IOException e) {
                        // socket error ends the thread
                    }
                }
            });
        }
        // Only connection changes are watched; the filter is registered in onResume and
        // unregistered by whichever teardown runs.
        networkFilter = new IntentFilter();
        networkFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    }

    /**
     * Stops the polling thread if it is still running, since the teardown paths may not have run
     * when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (pollingRunning == 1) {
            pollingThread.interrupt();
            pollingRunning = 0;
        }
        finish();
        super.onDestroy();
    }

    /**
     * Leaving the screen for any reason ends the call and opens vcallhelp, unless a teardown
     * already ran and set isExiting.
     */
    @Override
    protected void onPause() {
        if (isExiting == 0) {
            isTransferComplete.set(1);
            if (pollingRunning == 1) {
                pollingThread.interrupt();
                pollingRunning = 0;
            }
            if (sendingThread != null) {
                sendingThread.interrupt();
                sendingThread = null;
            }
            if (recordingThread != null) {
                recordingThread.interrupt();
                try {
                    recordingThread.join(1000);
                } catch (InterruptedException e) {
                }
                recordingThread = null;
            }
            if (localReceiverThread != null) {
                localReceiverThread.interrupt();
                try {
                    localReceiverThread.join(1000);
                } catch (InterruptedException e) {
                }
                localReceiverThread = null;
            }
            unregisterReceiver(networkReceiver);
            if (audioRecorder != null && audioPlayer != null) {
                if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecorder.stop();
                }
                if (audioPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioPlayer.stop();
                }
                audioRecorder.release();
                audioPlayer.release();
            }
            if (callSocket != null) {
                try {
                    callSocket.close();
                } catch (Exception ex) {
                    // close error
                }
            }
            if (playSocket != null) {
                try {
                    playSocket.close();
                } catch (Exception ex) {
                    // close error
                }
            }
            if (pingSenderSocket != null) {
                try {
                    pingSenderSocket.close();
                } catch (Exception ex) {
                    // close error
                }
            }
            if (pingListenerSocket != null) {
                try {
                    pingListenerSocket.close();
                } catch (Exception ex) {
                    // close error
                }
            }
            // Guarded by API level 16, the level where stopPeerDiscovery was added to
            // WifiP2pManager.
            if ((Build.VERSION.SDK_INT >= 16) && discoveryRequested == 1) {
                wifiP2pManager.stopPeerDiscovery(wifiP2pChannel, null);
            }
            if (connectionState.get() == CONNECTION_STATE_CONNECTING) {
                wifiP2pManager.cancelConnect(wifiP2pChannel, null);
            }
            isExiting = 1;
            Intent helpIntent = new Intent(this, vcallhelp.class);
            startActivity(helpIntent);
            finish();
        }
        // Called on every path, since the framework requires super.onPause even when the teardown
        // was skipped.
        super.onPause();
    }

    /**
     * Registers the connection receiver on every resume and starts the polling thread unless
     * pollingRunning shows one is already active.
     */
    @Override
    protected void onResume() {
        registerReceiver(networkReceiver, networkFilter);
        if (pollingRunning == 0) {
            pollingThread = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // The first poll comes 5 s after resume, and each later poll 5 s after
                            // the one before.
                            Thread.sleep(5000L);
                            handler.post(pollRunnable);
                        } catch (InterruptedException e) {
                            // Catching InterruptedException clears the interrupt flag, so it is
                            // set again to make the loop condition see it and exit.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            // other exception
                        }
                    }
                }
            };
            pollingThread.start();
            pollingRunning = 1;
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation refreshAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                refreshButton.startAnimation(refreshAnim);
                refreshAnim.setDuration(600L);
                // Resets only when the dialog was shown and nothing was chosen, such as after
                // tapping the not-found entry; clearing the flags makes the next ticks redo
                // discovery and show a new dialog.
                if (deviceListShown == 1 && deviceSelected == 0) {
                    textMessage.setTextColor(Color.RED);
                    textMessage.setText(refreshText);
                    deviceListShown = 0;
                    discoveryRequested = 0;
                    discoveryStarted = 0;
                    deviceSelected = 0;
                    peerConnected = 0;
                }
            }
        });
        // Runs the same teardown as onBackPressed but without the callAccepted check, so it also
        // works during a call.
        terminateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExiting == 0) {
                    isTransferComplete.set(1);
                    if (pollingRunning == 1) {
                        pollingThread.interrupt();
                        pollingRunning = 0;
                    }
                    if (sendingThread != null) {
                        sendingThread.interrupt();
                        sendingThread = null;
                    }
                    if (recordingThread != null) {
                        recordingThread.interrupt();
                        try {
                            recordingThread.join(1000);
                        } catch (InterruptedException e) {
                        }
                        recordingThread = null;
                    }
                    if (localReceiverThread != null) {
                        localReceiverThread.interrupt();
                        try {
                            localReceiverThread.join(1000);
                        } catch (InterruptedException e) {
                        }
                        localReceiverThread = null;
                    }
                    unregisterReceiver(networkReceiver);
                    if (audioRecorder != null && audioPlayer != null) {
                        if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                            audioRecorder.stop();
                        }
                        if (audioPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
                            audioPlayer.stop();
                        }
                        audioRecorder.release();
                        audioPlayer.release();
                    }
                    if (callSocket != null) {
                        try {
                            callSocket.close();
                        } catch (Exception ex) {
                            // close error
                        }
                    }
                    if (playSocket != null) {
                        try {
                            playSocket.close();
                        } catch (Exception ex) {
                            // close error
                        }
                    }
                    if (pingSenderSocket != null) {
                        try {
                            pingSenderSocket.close();
                        } catch (Exception ex) {
                            // close error
                        }
                    }
                    if (pingListenerSocket != null) {
                        try {
                            pingListenerSocket.close();
                        } catch (Exception ex) {
                            // close error
                        }
                    }
                    if (discoveryRequested == 1) {
                        wifiP2pManager.stopPeerDiscovery(wifiP2pChannel, null);
                    }
                    if (connectionState.get() == CONNECTION_STATE_CONNECTING) {
                        wifiP2pManager.cancelConnect(wifiP2pChannel, null);
                    }
                    isExiting = 1;
                    Intent helpIntent = new Intent(vcalljoin.this, vcallhelp.class);
                    startActivity(helpIntent);
                    finish();
                }
            }
        });
        // Called last, after the receiver is registered and the listeners are attached.
        super.onResume();
    }
}
