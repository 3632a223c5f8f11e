/*
 * Joins a Wi-Fi Direct group hosted by another device and then carries push-to-talk voice over
 * UDP. On resume, a background thread posts refreshPeers to the main thread every 5 seconds. Each
 * call moves a chain of int flags one step: discover peers, show a dialog of group-owner names,
 * then connect to the chosen one. When a connected broadcast follows a successful connect, the
 * receiver stores the group owner's address and starts two pre-built workers once. One worker
 * announces this device until answered; the other sends microphone audio while the talk button is
 * held and plays incoming audio otherwise. Leaving through the exit dialog or onDestroy tears
 * everything down, guarded by one flag so it runs once.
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
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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

public class walkijoin extends AppCompatActivity {
    /**
     * Cross-thread flags, each 0 or 1. talkingFlag is set by the talk button and read by the audio
     * worker. connectedFlag is set when connect succeeds. stopFlag ends the control worker's
     * announce loop. warningFlag is raised by the refresh thread for showNotice.
     */
    private final AtomicInteger talkingFlag = new AtomicInteger(0), connectedFlag = new AtomicInteger(0), stopFlag = new AtomicInteger(0), warningFlag = new AtomicInteger(0);
    private String disconnectedMessage, micInUseMessage, exitMessage, cancelLabel, exitLabel, errorMessage;
    private TextView statusText, noteText, warningText;
    private String searchingMessage, noDeviceMessage, retryMessage, refreshLabel, selectDeviceTitle, connectLabel, enableWifiMessage;
    private Button talkButton, refreshButton;
    private NotificationManager notificationManager;
    private AlphaAnimation buttonAnimation;
    private InetAddress audioTargetAddress, controlTargetAddress;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;
    private WifiP2pDevice currentDevice, targetDevice, groupOwnerDevice;
    /**
     * noticeThread and refreshThread are made in onResume. controlThread and audioThread are made
     * unstarted in onCreate and started by the connection receiver.
     */
    private Thread noticeThread = null, refreshThread, controlThread, audioThread;
    /**
     * peerList holds every peer from the last peer request; groupOwnerList holds only its group
     * owners, in the same order as deviceNames, so a dialog index maps straight into it.
     */
    private List peerList = new ArrayList(), groupOwnerList = new ArrayList();
    private WifiP2pConfig connectConfig;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private ArrayList<String> deviceNames = new ArrayList<>();
    /**
     * Posted to refreshHandler by refreshThread, so refreshPeers runs on the main thread, where it
     * can touch views and show dialogs.
     */
    private Runnable refreshTask = new Runnable() {
        public void run() {
            refreshPeers();
        }
    };
    private Handler refreshHandler = new Handler();
    /**
     * Posted every 2 seconds by noticeThread so showNotice runs on the main thread.
     */
    private Runnable noticeTask = new Runnable() {
        public void run() {
            showNotice();
        }
    };
    private Handler noticeHandler = new Handler();
    /**
     * Acts only on connection-change broadcasts, and only once connectedFlag is 1, which means
     * this activity's own connect call has succeeded.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo;

            if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // If the link drops after the workers started, only a toast is shown;
                // connectionEstablished stays 1, so a later connected broadcast does not start the
                // workers again.
                if (networkInfo.isConnected() && connectedFlag.get() == 1) {
                    p2pManager.requestConnectionInfo(p2pChannel, new WifiP2pManager.ConnectionInfoListener() {
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            // Stored before the workers start, because both read groupOwnerIp when
                            // building their target address.
                            groupOwnerIp = info.groupOwnerAddress.getHostAddress();
                            // connectionEstablished limits this block to the first connected
                            // broadcast; starting a Thread a second time would throw
                            // IllegalThreadStateException.
                            if (connectionEstablished == 0) {
                                statusText.setText("");
                                statusText.setVisibility(View.INVISIBLE);
                                talkButton.setEnabled(true);
                                talkButton.setVisibility(View.VISIBLE);
                                refreshButton.setEnabled(false);
                                refreshButton.setVisibility(View.INVISIBLE);
                                noteText.setVisibility(View.VISIBLE);
                                controlThread.start();
                                audioThread.start();
                                connectionEstablished = 1;
                            }
                        }
                    });
                } else if (connectedFlag.get() == 1 && connectionEstablished == 1)
                    Toast.makeText(getBaseContext(), disconnectedMessage, Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Written on the main thread and read by the workers, hence volatile; it stays empty until
     * connection info arrives.
     */
    private volatile String groupOwnerIp = "";
    private DatagramSocket audioSendSocket = null, audioRecvSocket = null, controlSendSocket = null, controlRecvSocket = null;
    /**
     * Shared by sending and receiving in the audio worker: 1024 bytes of 16-bit mono PCM is 512
     * samples, about 11.6 ms at 44100 Hz.
     */
    private volatile byte[] audioBuffer = new byte[1024];
    private float fullAlpha = 1F, dimAlpha = 0.4F;
    private AudioRecord recorder = null;
    private AudioTrack player = null;
    private AudioManager audioManager = null;
    private IntentFilter connectionFilter;
    /**
     * Main-thread state used as 0/1 flags, except savedVolume and maxVolume, selectedIndex (the
     * dialog position) and countdown (refresh ticks). refreshPeers reads the flags to choose its
     * next step.
     */
    private int savedVolume = 0, maxVolume = 0, connectionEstablished = 0, refreshThreadStarted = 0, peerDiscoveryStarted = 0,
            notificationShown = 0, receiverRegistered = 0, discoveryRequested = 0, peersRequested = 0, deviceSelected = 0, connectRequested = 0,
            selectedIndex = 0, wifiWarningShown = 0, countdown = 0, exiting = 0, warningShown = 0;
    private int minRecordBuffer, minTrackBuffer, bytesRead;

    /**
     * Does at most one new step per Wi-Fi Direct stage on each 5-second tick, because the manager
     * calls are asynchronous and their callbacks set the flags that unlock the next stage. For
     * example, tick 1 calls discoverPeers. After onSuccess, a later tick calls requestPeers and
     * shows the dialog. After a choice, a later tick calls connect. Each stage's request flag
     * stops it from repeating until the refresh button clears the flags.
     */
    public void refreshPeers() {
        // The Wi-Fi hint, based on a static manager in walkihome, is shown at most once per
        // activity instance.
        if (!walkihome.wifiManager.isWifiEnabled() && wifiWarningShown == 0) {
            Toast.makeText(getBaseContext(), enableWifiMessage, Toast.LENGTH_LONG).show();
            wifiWarningShown = 1;
        }
        if (discoveryRequested == 0) {
            p2pManager.discoverPeers(p2pChannel, new WifiP2pManager.ActionListener() {
                public void onFailure(int errorCode) {
                    statusText.setTextColor(-65536);
                    statusText.setText("error \n" + retryMessage);
                    // A failure still marks discovery as requested while peerDiscoveryStarted
                    // stays 0, so later ticks call neither discoverPeers nor requestPeers.
                    discoveryRequested = 1;
                }

                public void onSuccess() {
                    statusText.setTextColor(-16777216);
                    statusText.setText(searchingMessage);
                    peerDiscoveryStarted = 1;
                    discoveryRequested = 1;
                }
            });
        }
        if (peerDiscoveryStarted == 1 && peersRequested == 0)
            p2pManager.requestPeers(p2pChannel, new WifiP2pManager.PeerListListener() {
                public void onPeersAvailable(WifiP2pDeviceList peers) {
                    deviceNames.clear();
                    peerList.clear();
                    peerList.addAll(peers.getDeviceList());
                    groupOwnerList.clear();
                    // With no peers, the dialog shows only the no-device text; groupOwnerList
                    // stays empty, so picking that entry selects nothing.
                    if (peerList.isEmpty()) {
                        deviceNames.add(noDeviceMessage);
                        statusText.setText(noDeviceMessage);
                    } else {
                        // Only peers reporting themselves as group owners are listed and can be
                        // connected to. If peers exist but none is a group owner, deviceNames
                        // stays empty and the dialog has no entries.
                        for (int counter = 0; counter < peerList.size(); counter++) {
                            currentDevice = (WifiP2pDevice) peerList.get(counter);
                            if (currentDevice.isGroupOwner()) {
                                groupOwnerList.add(peerList.get(counter));
                            }
                        }
                        for (int counter = 0; counter < groupOwnerList.size(); counter++) {
                            groupOwnerDevice = (WifiP2pDevice) groupOwnerList.get(counter);
                            deviceNames.add(groupOwnerDevice.deviceName);
                        }
                    }
                    CharSequence[] charSequenceArray = deviceNames.toArray(new CharSequence[deviceNames.size()]);
                    AlertDialog.Builder devicesDialog = new AlertDialog.Builder(walkijoin.this);
                    devicesDialog.setTitle(selectDeviceTitle);
                    devicesDialog.setItems(charSequenceArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes deviceNames, and groupOwnerList has the same order.
                            // deviceSelected is set only when a real group owner is behind the
                            // entry, and the connect step follows on a later tick.
                            selectedIndex = which;
                            if (!groupOwnerList.isEmpty())
                                deviceSelected = 1;
                            dialog.cancel();
                        }
                    });
                    devicesDialog.show();
                    // Set only once peers arrive; if this callback has not run by the next tick,
                    // requestPeers is called again.
                    peersRequested = 1;
                }
            });
        if (connectRequested == 0 && deviceSelected == 1) {
            // selectedIndex stays valid because groupOwnerList is rebuilt only by a new peer
            // request, and the refresh button no longer resets anything once a device is selected.
            targetDevice = (WifiP2pDevice) groupOwnerList.get(selectedIndex);
            connectConfig = new WifiP2pConfig();
            connectConfig.deviceAddress = targetDevice.deviceAddress;
            // Push-button WPS setup, so no PIN is entered on either side.
            connectConfig.wps.setup = WpsInfo.PBC;
            p2pManager.connect(p2pChannel, connectConfig, new WifiP2pManager.ActionListener() {
                public void onFailure(int errorCode) {
                    statusText.setTextColor(-65536);
                    statusText.setText("error \n" + retryMessage);
                }

                public void onSuccess() {
                    statusText.setText(connectLabel);
                    // Lets the connection receiver act on the following connected broadcast, and
                    // lets teardown call cancelConnect.
                    connectedFlag.set(1);
                }
            });
            // Set right away rather than in a callback, so a failed connect is not repeated by
            // later ticks.
            connectRequested = 1;
        }
        // countdown rises to 9 over the first nine calls; the tenth call, about 50 seconds after
        // the refresh thread starts, hides the note, and later calls keep it hidden.
        if (countdown > 8)
            noteText.setVisibility(View.INVISIBLE);
        else countdown++;
    }

    /**
     * Reveals the warning text a single time, on the first 2-second tick after the refresh thread
     * has raised warningFlag.
     */
    public void showNotice() {
        if (warningFlag.get() == 1 && warningShown == 0) {
            warningShown = 1;
            warningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks before leaving; back presses also land here. Confirming tears down every resource and
     * finishes the activity.
     */
    public void showExitDialog() {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
        exitDialog.setMessage(exitMessage).setCancelable(true);
        exitDialog.setPositiveButton(exitLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // exiting is shared with onDestroy so teardown runs once; the finish() below leads
                // to onDestroy, which then only clears the notification.
                if (exiting == 0) {
                    exiting = 1;
                    // The control loop checks stopFlag rather than interruption, so it ends on its
                    // next 500 ms receive timeout.
                    stopFlag.set(1);
                    if (noticeThread != null) {
                        noticeThread.interrupt();
                        noticeThread = null;
                    }
                    if (refreshThreadStarted == 1) {
                        refreshThread.interrupt();
                        refreshThreadStarted = 0;
                    }
                    if (controlThread != null) {
                        controlThread.interrupt();
                        controlThread = null;
                    }
                    if (audioThread != null) {
                        audioThread.interrupt();
                        // Waits for the worker to leave read and write, so the recorder and
                        // player are released below only after it is done with them.
                        try {
                            audioThread.join(1000);
                        } catch (InterruptedException e) {
                        }
                        audioThread = null;
                    }
                    // The receiver was registered on the first resume; removing it here stops
                    // further connection callbacks during shutdown.
                    unregisterReceiver(connectionReceiver);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    if (audioManager != null)
                        audioManager = null;
                    // Both are created inside the audio worker, which may never have run;
                    // recorder.stop is skipped if the recorder did not initialize.
                    if (recorder != null && player != null) {
                        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) recorder.stop();
                        player.stop();
                        recorder.release();
                        player.release();
                    }
                    if (audioSendSocket != null) {
                        try {
                            audioSendSocket.close();
                        } catch (Exception error) {
                        }
                    }
                    if (audioRecvSocket != null) {
                        try {
                            audioRecvSocket.close();
                        } catch (Exception error) {
                        }
                    }
                    if (controlSendSocket != null) {
                        try {
                            controlSendSocket.close();
                        } catch (Exception error) {
                        }
                    }
                    if (controlRecvSocket != null) {
                        try {
                            controlRecvSocket.close();
                        } catch (Exception error) {
                        }
                    }
                    // stopPeerDiscovery exists only from API 16, and is called only if discovery
                    // was requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && discoveryRequested == 1)
                        p2pManager.stopPeerDiscovery(p2pChannel, null);
                    // cancelConnect is called only after a connect request had succeeded.
                    if (connectedFlag.get() == 1)
                        p2pManager.cancelConnect(p2pChannel, null);
                    // Releases the wake lock taken in onCreate.
                    wakeLock.release();
                    finish();
                }
                dialog.cancel();
            }
        });

        exitDialog.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog exitAlert = exitDialog.create();
        exitAlert.show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so the workers keep
        // sending and playing; it is held until teardown.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "walkijoin");
        wakeLock.acquire();
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_walkijoin);
        // Hardware volume keys then adjust the music stream, which the player writes to.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        searchingMessage = getString(R.string.searchfodev);
        noDeviceMessage = getString(R.string.nodevfou);
        retryMessage = getString(R.string.reappg);
        refreshLabel = getString(R.string.refresh);
        selectDeviceTitle = getString(R.string.seldev);
        connectLabel = getString(R.string.connect);
        enableWifiMessage = getString(R.string.plzdntwifi);
        disconnectedMessage = getString(R.string.discntd);
        micInUseMessage = getString(R.string.micisused);
        exitMessage = getString(R.string.douwnt);
        cancelLabel = getString(R.string.cancel);
        exitLabel = getString(R.string.ext);
        errorMessage = getString(R.string.smwntwrong);
        connectedFlag.set(0);
        talkingFlag.set(0);
        stopFlag.set(0);
        warningFlag.set(0);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current music volume is saved for teardown to restore, and the stream is raised to
        // its maximum for playback.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
        statusText = (TextView) findViewById(R.id.search);
        noteText = (TextView) findViewById(R.id.note);
        warningText = (TextView) findViewById(R.id.smwntwrong);
        talkButton = (Button) findViewById(R.id.hldtalk);
        talkButton.setEnabled(false);
        refreshButton = (Button) findViewById(R.id.refresh);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks from this channel are delivered on the main looper, so the listener bodies
        // above can update views directly.
        p2pChannel = p2pManager.initialize(this, getMainLooper(), null);

        // The worker is built here but started only by the connection receiver, once the group
        // owner's address is known.
        if (audioThread == null) {
            audioThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        minRecordBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        // Recorder and player both use 44100 Hz mono 16-bit PCM at their minimum
                        // buffer sizes, so recorded and played bytes share one format.
                        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minRecordBuffer);
                        recorder.startRecording();
                        minTrackBuffer = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        player = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minTrackBuffer, AudioTrack.MODE_STREAM);
                        player.play();
                        try {
                            // The send socket binds any free port; incoming audio arrives on local
                            // port 8473 and outgoing audio goes to port 8374 on the group owner.
                            audioSendSocket = new DatagramSocket();
                            audioRecvSocket = new DatagramSocket(8473);
                            // The 400 ms timeout returns control to the loop, so the interrupt
                            // check and talkingFlag are re-read even when nothing arrives.
                            audioRecvSocket.setSoTimeout(400);
                            // Fall back to the default Wi-Fi Direct group owner address
                            if (groupOwnerIp.matches("0.0.0.0") || groupOwnerIp.matches("")) {
                                groupOwnerIp = "192.168.49.1";
                                audioTargetAddress = InetAddress.getByName(groupOwnerIp);
                            } else {
                                audioTargetAddress = InetAddress.getByName(groupOwnerIp);
                            }
                            // Send microphone audio while the button is held, otherwise play what arrives
                            while (!audioThread.isInterrupted()) {
                                if (talkingFlag.get() == 1) {
                                    // read waits for up to 1024 captured bytes; bytesRead becomes
                                    // the packet length, so a short read sends a short packet.
                                    bytesRead = recorder.read(audioBuffer, 0, 1024);
                                    audioSendSocket.send(new DatagramPacket(audioBuffer, bytesRead, audioTargetAddress, 8374));
                                } else {
                                    try {
                                        // A fresh packet resets its length to the whole buffer,
                                        // and getLength then gives exactly the bytes received for
                                        // the player.
                                        DatagramPacket audioRecPack = new DatagramPacket(audioBuffer, audioBuffer.length);
                                        audioRecvSocket.receive(audioRecPack);
                                        player.write(audioBuffer, 0, audioRecPack.getLength());
                                    } catch (SocketTimeoutException e) {
                                    }
                                }
                            }
                        } catch (IOException err) {
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Built now and started together with the audio worker. It sends a fixed token to port
        // 8614 on the group owner and waits on local port 9473 for any reply.
        if (controlThread == null) {
            controlThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        controlSendSocket = new DatagramSocket();
                        controlRecvSocket = new DatagramSocket(9473);
                        // Each 500 ms timeout leads to another send, so the token goes out about
                        // twice a second until answered or until teardown sets stopFlag.
                        controlRecvSocket.setSoTimeout(500);
                        byte[] replyBuffer = new byte[1024];
                        if (groupOwnerIp.matches("0.0.0.0") || groupOwnerIp.matches("")) {
                            groupOwnerIp = "192.168.49.1";
                            controlTargetAddress = InetAddress.getByName(groupOwnerIp);
                        } else {
                            controlTargetAddress = InetAddress.getByName(groupOwnerIp);
                        }
                        // Announce this device to the host until it answers
                        while (stopFlag.get() == 0) {
                            controlSendSocket.send(new DatagramPacket("tavorin".getBytes(), "tavorin".length(), controlTargetAddress, 8614));
                            try {
                                DatagramPacket controlRecvPack = new DatagramPacket(replyBuffer, replyBuffer.length);
                                controlRecvSocket.receive(controlRecvPack);
                                // Any datagram counts as the answer; its contents are not checked.
                                stopFlag.set(1);
                            } catch (SocketTimeoutException e) {
                            }
                        }
                    } catch (IOException err) {
                    }
                }
            });
        }
        // Registered in onResume; only connection changes are needed by the receiver.
        connectionFilter = new IntentFilter();
        connectionFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    }

    @Override
    protected void onDestroy() {
        // Removes the ongoing notification from onPause even when teardown already ran through the
        // exit dialog.
        if (notificationShown == 1) {
            notificationShown = 0;
            notificationManager.cancel(884);
        }
        // Same teardown as confirming the exit dialog, skipped when that path already ran.
        if (exiting == 0) {
            exiting = 1;
            stopFlag.set(1);
            if (noticeThread != null) {
                noticeThread.interrupt();
                noticeThread = null;
            }
            if (refreshThreadStarted == 1) {
                refreshThread.interrupt();
                refreshThreadStarted = 0;
            }
            if (controlThread != null) {
                controlThread.interrupt();
                controlThread = null;
            }
            if (audioThread != null) {
                audioThread.interrupt();
                try {
                    audioThread.join(1000);
                } catch (InterruptedException e) {
                }
                audioThread = null;
            }
            unregisterReceiver(connectionReceiver);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            if (audioManager != null)
                audioManager = null;
            if (recorder != null && player != null) {
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) recorder.stop();
                player.stop();
                recorder.release();
                player.release();
            }
            if (audioSendSocket != null) {
                try {
                    audioSendSocket.close();
                } catch (Exception error) {
                }
            }
            if (audioRecvSocket != null) {
                try {
                    audioRecvSocket.close();
                } catch (Exception error) {
                }
            }
            if (controlSendSocket != null) {
                try {
                    controlSendSocket.close();
                } catch (Exception error) {
                }
            }
            if (controlRecvSocket != null) {
                try {
                    controlRecvSocket.close();
                } catch (Exception error) {
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && discoveryRequested == 1)
                p2pManager.stopPeerDiscovery(p2pChannel, null);
            if (connectedFlag.get() == 1)
                p2pManager.cancelConnect(p2pChannel, null);
            wakeLock.release();
        }
        finish();
        super.onDestroy();
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onPause() {
        // Posted on every pause so the user can return to the running session; FLAG_NO_CLEAR keeps
        // it from being dismissed, and onResume or onDestroy cancels it by id 884.
        Notification appNotice = new Notification(R.drawable.walkiicon, "All tools", System.currentTimeMillis());
        Intent appIntent = new Intent(this, walkijoin.class);
        // CLEAR_TOP with SINGLE_TOP brings back the running instance instead of creating a new
        // one, so the connection and workers are kept.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent returnToAppIntent = PendingIntent.getActivity(this, 0, appIntent, 0);
        appNotice.tickerText = "All tools";
        appNotice.contentIntent = returnToAppIntent;
        appNotice.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(884, appNotice);
        notificationShown = 1;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // receiverRegistered makes this setup run only on the first resume. The receiver, threads
        // and listeners then stay in place across later pause and resume cycles until teardown.
        if (receiverRegistered == 0) {
            receiverRegistered = 1;
            registerReceiver(connectionReceiver, connectionFilter);
            if (noticeThread == null) {
                noticeThread = new Thread() {
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            try {
                                Thread.sleep(2000);
                                noticeHandler.post(noticeTask);
                            } catch (InterruptedException x) {
                                // Re-setting the interrupt flag lets the loop condition see it and
                                // exit.
                                Thread.currentThread().interrupt();
                            } catch (Exception e) {
                            }
                        }
                    }
                };
                noticeThread.start();
            }
            if (refreshThreadStarted == 0) {
                // Ticks every 5 seconds and hands refreshPeers to the main thread through
                // refreshHandler.
                refreshThread = new Thread() {
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            try {
                                try {
                                    Thread.sleep(5000);
                                    refreshHandler.post(refreshTask);
                                } catch (InterruptedException x) {
                                    Thread.currentThread().interrupt();
                                    return;
                                } catch (Exception e) {
                                }
                            } catch (NullPointerException | IllegalArgumentException error) {
                                warningFlag.set(1);
                                return;
                            }
                        }
                    }
                };
                refreshThread.start();
                refreshThreadStarted = 1;
            }
            // Holding the button sets talkingFlag so the audio worker records and sends; lifting
            // it switches back to receiving. Equal start and end alphas with fillAfter hold the
            // button at 0.4 alpha while pressed.
            talkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            talkingFlag.set(1);
                            buttonAnimation = new AlphaAnimation(dimAlpha, dimAlpha);
                            buttonAnimation.setFillAfter(true);
                            talkButton.startAnimation(buttonAnimation);
                            break;
                        case MotionEvent.ACTION_UP:
                            talkingFlag.set(0);
                            buttonAnimation = new AlphaAnimation(fullAlpha, fullAlpha);
                            buttonAnimation.setFillAfter(true);
                            talkButton.startAnimation(buttonAnimation);
                            break;
                    }
                    // Returning true consumes the touch, so no click handling runs for this
                    // button.
                    return true;
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                    refreshButton.startAnimation(animation);
                    animation.setDuration(600);
                    // Clears the flags only after the list was shown and nothing was picked, so
                    // the next tick starts discovery again; once a device is chosen, the button
                    // has no effect.
                    if (peersRequested == 1 && deviceSelected == 0) {
                        statusText.setTextColor(-65536);
                        statusText.setText(refreshLabel);
                        peerDiscoveryStarted = 0;
                        discoveryRequested = 0;
                        peersRequested = 0;
                        deviceSelected = 0;
                        connectRequested = 0;
                    }
                }
            });
        }
        // Returning to the activity removes the notification posted on pause.
        if (notificationShown == 1) {
            notificationShown = 0;
            notificationManager.cancel(884);
        }
        super.onResume();
    }
}
