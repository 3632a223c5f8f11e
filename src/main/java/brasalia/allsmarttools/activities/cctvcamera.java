/*
 * Runs the camera end of a Wi-Fi Direct CCTV link: it finds nearby group owners, lets the user
 * pick one, connects, and streams low-quality JPEG crops of the camera preview to that device over
 * UDP. A thread started in onResume posts startDiscovery to the main thread every 5 seconds, and
 * the int flags make each call advance one stage: discover, list peers, connect. Once the
 * broadcast receiver sees the connection, connectThread opens the socket and starts streamThread.
 * That thread keeps sending the latest frame the preview callback has written into frameBytes.
 * onPause and the exit dialog share the same teardown, guarded by the paused flag.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.net.NetworkInfo;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

/**
 * Camera side of a Wi-Fi Direct CCTV link. It finds peers that are group owners, connects to the
 * one the user picks, and sends cropped JPEG preview frames over UDP to the group owner on the
 * port chosen by cctvhome.cameraId.
 */
public class cctvcamera extends AppCompatActivity {


    private String cameraInUseMessage;
    //DEVICE DISCOVERY
    private TextView statusText;
    private TextView warningText;
    private String searchingText;
    private String connectedDeviceName = "";
    private WifiP2pDevice currentDevice;
    private WifiP2pDevice selectedDevice;
    private WifiP2pDevice groupOwnerDevice;
    /**
     * Set to 1 only when wifiP2pManager.connect reports success; the receiver and the teardown
     * code act only when it is 1.
     */
    private AtomicInteger connectState = new AtomicInteger(0);
    /**
     * Set to 1 by any background thread that stops on an error; showWarning, polled every 2
     * seconds, then reveals warningText.
     */
    private AtomicInteger errorFlag = new AtomicInteger(0);
    private List peerList = new ArrayList();
    /**
     * Holds only the peers that report isGroupOwner, in the same order as deviceNames, so a dialog
     * row index selects the matching device here.
     */
    private List groupOwners = new ArrayList();
    private ArrayList<String> deviceNames = new ArrayList<String>();
    private WifiP2pConfig connectConfig;
    private Button refreshButton;
    private String noPeersText;
    private String refreshText;
    private String retryText;
    private String selectDeviceTitle;
    private String connectText;
    private String wifiOffMessage;
    private String disconnectedMessage;
    private String connectedPrefix;
    private String exitMessage;
    private String cancelText;
    private String exitText;
    //SOCKET & CAMERA
    private volatile String serverHost = "";
    private DatagramSocket socket;
    private InetAddress serverAddress;
    private int serverPort;
    private CameraPreview cameraPreview;
    private RelativeLayout previewContainer;
    private int previewWidth;
    private int previewHeight;
    private int cropLeft;
    private int cropTop;
    private int cropRight;
    private int cropBottom;
    private YuvImage yuvImage;
    private ByteArrayOutputStream jpegStream;
    /**
     * Replaced on every preview frame on the main thread and read in a loop by streamThread; it
     * stays null until the first frame is compressed.
     */
    private volatile byte[] frameBytes;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private IntentFilter intentFilter;
    //FLAGS
    private int discoveryRunning;
    private int discoverySucceeded;
    private int discoveryRequested;
    private int peersListed;
    private int deviceChosen;
    private int connectRequested;
    private int connectedFlag;
    /**
     * Index of the tapped dialog row; it is used as an index into groupOwners only when
     * deviceChosen is 1.
     */
    private int selectedIndex;
    private int wifiOffShown;
    private int cameraFailed;
    private int paused;
    private int warningShown;
    //THREADS
    private Thread discoveryThread;
    private Thread warningThread;
    private Thread connectThread;
    private Thread streamThread;
    private Runnable discoveryTask;
    private Handler discoveryHandler;
    private Runnable warningTask;
    private Handler warningHandler;
    private BroadcastReceiver p2pReceiver;

    {
        // Puts every field in its starting state before onCreate runs; the Handlers created here
        // bind to the looper of the thread that builds the activity, so the tasks they post run on
        // that thread.
        connectedDeviceName = "";
        currentDevice = null;
        selectedDevice = null;
        groupOwnerDevice = null;
        connectConfig = null;
        socket = null;
        previewWidth = 0;
        previewHeight = 0;
        cropLeft = 0;
        cropTop = 0;
        cropRight = 0;
        cropBottom = 0;
        discoveryRunning = 0;
        discoverySucceeded = 0;
        discoveryRequested = 0;
        peersListed = 0;
        deviceChosen = 0;
        connectRequested = 0;
        connectedFlag = 0;
        selectedIndex = 0;
        wifiOffShown = 0;
        cameraFailed = 0;
        paused = 0;
        warningShown = 0;
        discoveryThread = null;
        warningThread = null;
        connectThread = null;
        streamThread = null;
        connectState.set(0);
        errorFlag.set(0);
        discoveryTask = new Runnable() {
            @Override
            public void run() {
                startDiscovery();
            }
        };
        discoveryHandler = new Handler();
        warningTask = new Runnable() {
            @Override
            public void run() {
                showWarning();
            }
        };
        warningHandler = new Handler();
        // Only WIFI_P2P_CONNECTION_CHANGED_ACTION is registered, in onResume, and this receiver is
        // where the network link that connect() started is noticed.
        p2pReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                    // Acts only after our own connect call succeeded (connectState 1), so
                    // connection changes caused by other apps before that are ignored.
                    if (((NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO)).isConnected() && connectState.get() == 1) {
                        wifiP2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                            @Override
                            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                                serverHost = info.groupOwnerAddress.getHostAddress();
                                // Connection broadcasts can repeat; connectedFlag makes sure
                                // connectThread is started once and the refresh button is hidden
                                // once.
                                if (connectedFlag == 0) {
                                    statusText.setText(connectedPrefix + connectedDeviceName);
                                    refreshButton.setEnabled(false);
                                    refreshButton.setVisibility(View.INVISIBLE);
                                    connectThread.start();
                                    connectedFlag = 1;
                                }
                            }
                        });
                    } else {
                        // Reaching here with both flags set means a link that had been up is now
                        // down; the user is told, but nothing is torn down or retried.
                        if (connectState.get() == 1 && connectedFlag == 1) {
                            Toast.makeText(getBaseContext(), disconnectedMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };
    }

    /**
     * Runs for each preview frame on the thread that opened the camera; it compresses only the
     * crop rectangle and publishes the bytes for streamThread.
     */
    private PreviewCallback previewCallback = new PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                yuvImage = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
                jpegStream = new ByteArrayOutputStream();
                // Quality is 10 on the 0 to 100 JPEG scale. Each frame goes out as one UDP
                // datagram, so a frame larger than a datagram can carry makes send throw
                // IOException, which the send loop ignores.
                yuvImage.compressToJpeg(new Rect(cropLeft, cropTop, cropRight, cropBottom), 10, jpegStream);
                frameBytes = jpegStream.toByteArray();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Called every 5 seconds on the main thread. Each pass checks the flags and starts the next
     * step: discoverPeers, then requestPeers and the picker dialog, then connect. Steps finish in
     * callbacks, so one stage can take several passes.
     */
    public void startDiscovery() {
        // The toast shows once per activity, because wifiOffShown is never reset.
        if (!cctvhome.wifiManager.isWifiEnabled() && wifiOffShown == 0) {
            Toast.makeText(getBaseContext(), wifiOffMessage, Toast.LENGTH_LONG).show();
            wifiOffShown = 1;
        }
        // discoveryRequested is set in both callbacks, so discoverPeers is not called again until
        // the refresh button clears it. On failure discoverySucceeded stays 0, so the peer step
        // never runs.
        if (discoveryRequested == 0) {
            wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
                public void onFailure(int reason) {
                    // -65536 is opaque red as an ARGB int; the success branch uses -1, opaque
                    // white.
                    statusText.setTextColor(-65536);
                    statusText.setText("error \n" + retryText);
                    discoveryRequested = 1;
                }

                public void onSuccess() {
                    statusText.setTextColor(-1);
                    statusText.setText(searchingText);
                    discoverySucceeded = 1;
                    discoveryRequested = 1;
                }
            });
        }
        // peersListed is set after the dialog is shown, so the list is fetched and shown only once
        // per discovery round.
        if (discoverySucceeded == 1 && peersListed == 0) {
            wifiP2pManager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                public void onPeersAvailable(WifiP2pDeviceList peers) {
                    deviceNames.clear();
                    peerList.clear();
                    peerList.addAll(peers.getDeviceList());
                    groupOwners.clear();
                    // With no peers the dialog shows one placeholder row. Peers exist but none is
                    // a group owner: deviceNames stays empty, so the dialog has no rows.
                    if (peerList.isEmpty()) {
                        deviceNames.add(noPeersText);
                        statusText.setText(noPeersText);
                    } else {
                        // Only group owners are kept, because the stream goes to the group owner
                        // address that the connection info reports.
                        for (int peerIndex = 0; peerIndex < peerList.size(); peerIndex++) {
                            currentDevice = (WifiP2pDevice) peerList.get(peerIndex);
                            if (currentDevice.isGroupOwner()) {
                                groupOwners.add(peerList.get(peerIndex));
                            }
                        }
                        for (int ownerIndex = 0; ownerIndex < groupOwners.size(); ownerIndex++) {
                            groupOwnerDevice = (WifiP2pDevice) groupOwners.get(ownerIndex);
                            deviceNames.add(groupOwnerDevice.deviceName);
                        }
                    }
                    // setItems needs an array, so the names are copied in list order, keeping row
                    // index equal to groupOwners index.
                    CharSequence[] deviceArray = (CharSequence[]) deviceNames.toArray(new CharSequence[deviceNames.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(cctvcamera.this);
                    builder.setTitle(selectDeviceTitle);
                    builder.setItems(deviceArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedIndex = which;
                            // Tapping the placeholder row when no group owner exists records the
                            // index but leaves deviceChosen at 0, so no connection is attempted.
                            if (!groupOwners.isEmpty()) {
                                deviceChosen = 1;
                            }
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    // The flag is set once the dialog is up, not when the user answers. Until a
                    // row is tapped later passes do nothing, and refresh can start a new round.
                    peersListed = 1;
                }
            });
        }
        // Runs on the next pass after a row is tapped, at most 5 seconds later, and only once,
        // because connectRequested is set whatever connect reports.
        if (connectRequested == 0 && deviceChosen == 1) {
            selectedDevice = (WifiP2pDevice) groupOwners.get(selectedIndex);
            connectedDeviceName = selectedDevice.deviceName;
            connectConfig = new WifiP2pConfig();
            connectConfig.deviceAddress = selectedDevice.deviceAddress;
            // 0 is WpsInfo.PBC, push-button setup, so no PIN is exchanged.
            connectConfig.wps.setup = 0;
            wifiP2pManager.connect(channel, connectConfig, new WifiP2pManager.ActionListener() {
                public void onFailure(int reason) {
                    statusText.setTextColor(-65536);
                    statusText.setText("error \n" + retryText);
                }

                public void onSuccess() {
                    statusText.setText(connectText);
                    // Success here means only that the request was accepted; the link itself is
                    // reported later through the broadcast receiver.
                    connectState.set(1);
                }
            });
            connectRequested = 1;
        }
    }

    /**
     * Called every 2 seconds by warningThread; warningShown keeps the view change to a single
     * time.
     */
    public void showWarning() {
        if (errorFlag.get() == 1 && warningShown == 0) {
            warningShown = 1;
            warningText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Offers to leave the stream; confirming runs the same teardown as onPause and then finishes
     * the activity.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(cctvcamera.this);
        builder.setMessage(exitMessage).setCancelable(true);
        builder.setPositiveButton(exitText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // paused guards the teardown so it runs once, even when onPause follows finish()
                // and would otherwise release the camera and unregister the receiver a second
                // time.
                if (paused == 0) {
                    paused = 1;
                    if (warningThread != null) {
                        warningThread.interrupt();
                        warningThread = null;
                    }
                    // When opening the camera failed, Alltools.camera is already null and
                    // released, so it is skipped.
                    if (cameraFailed == 0) {
                        try {
                            Alltools.camera.stopPreview();
                            Alltools.camera.setPreviewCallback(null);
                            if (Alltools.camera != null) {
                                Alltools.camera.release();
                                Alltools.camera = null;
                            }
                        } catch (Exception e1) {
                        }
                    }
                    if (discoveryRunning == 1) {
                        discoveryThread.interrupt();
                        discoveryRunning = 0;
                    }
                    if (connectThread != null) {
                        connectThread.interrupt();
                        connectThread = null;
                    }
                    if (streamThread != null) {
                        streamThread.interrupt();
                        streamThread = null;
                    }
                    // Paired with registerReceiver in onResume.
                    unregisterReceiver(p2pReceiver);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e2) {
                        }
                    }
                    // stopPeerDiscovery exists only from API 16, and is called only if discovery
                    // was requested.
                    if (Build.VERSION.SDK_INT >= 16 && discoveryRequested == 1) {
                        wifiP2pManager.stopPeerDiscovery(channel, null);
                    }
                    // Cancels a pending or live connection only when our connect request
                    // succeeded.
                    if (connectState.get() == 1) {
                        wifiP2pManager.cancelConnect(channel, null);
                    }
                    cctvcamera.this.finish();
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the confirmation dialog instead of closing the screen at once.
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A fixed orientation keeps the activity from being rebuilt on rotation, which would
        // reopen the camera and restart the threads.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_cctvcamera);
        searchingText = getString(R.string.seacfoser);
        noPeersText = getString(R.string.noserfoun);
        retryText = getString(R.string.reappg);
        refreshText = getString(R.string.refresh);
        selectDeviceTitle = getString(R.string.seldev);
        connectText = getString(R.string.connect);
        wifiOffMessage = getString(R.string.plzdntwifi);
        disconnectedMessage = getString(R.string.discntd);
        connectedPrefix = getString(R.string.connected);
        exitMessage = getString(R.string.douwnt);
        cancelText = getString(R.string.cancel);
        exitText = getString(R.string.ext);
        cameraInUseMessage = getString(R.string.camisusd);
        connectState.set(0);
        errorFlag.set(0);
        cameraFailed = 0;
        statusText = (TextView) findViewById(R.id.txtinfo);
        warningText = (TextView) findViewById(R.id.smwntwrong);
        refreshButton = (Button) findViewById(R.id.refresh);
        try {
            // The camera lives in the static Alltools.camera, so an instance opened elsewhere is
            // reused. Camera.open throws RuntimeException when the camera is busy, and the catch
            // below handles that.
            if (Alltools.camera == null) {
                Alltools.camera = Camera.open();
            }
            cameraPreview = new CameraPreview(this, Alltools.camera);
            previewContainer = (RelativeLayout) findViewById(R.id.pgfdb);
            previewContainer.addView(cameraPreview);
            Camera.Size previewSize = Alltools.camera.getParameters().getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            // Only the centre part of each frame is sent
            cropLeft = Math.round(((float) previewWidth) / 2.6f);
            cropTop = Math.round(((float) previewHeight) / 2.6f);
            // For a 640x480 preview: left 640/2.6=246.15 becomes 246, top 480/2.6=184.6 becomes
            // 185, right 640-246.15 becomes 394, bottom 480-184.6 becomes 295, so a 148x110 centre
            // region is sent.
            cropRight = Math.round(((float) previewWidth) - (((float) previewWidth) / 2.6f));
            cropBottom = Math.round(((float) previewHeight) - (((float) previewHeight) / 2.6f));
            Alltools.camera.setPreviewCallback(previewCallback);
        } catch (RuntimeException e) {
            // The catch also covers failures after opening, such as in the preview setup.
            // cameraFailed then stops streamThread from starting and skips releasing the camera at
            // teardown.
            Toast.makeText(getBaseContext(), cameraInUseMessage, Toast.LENGTH_LONG).show();
            cameraFailed = 1;
            if (Alltools.camera != null) {
                Alltools.camera.release();
            }
            Alltools.camera = null;
        }
        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Binding the channel to the main looper makes every WifiP2pManager callback here run on
        // the UI thread, so they can update views directly.
        channel = wifiP2pManager.initialize(this, Looper.getMainLooper(), null);
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Each camera slot streams to its own port
        if (cctvhome.cameraId == 1) {
            // Ids 1 to 4 map to ports 100 apart; any other cameraId leaves serverPort at its
            // default 0.
            serverPort = 9378;
        } else if (cctvhome.cameraId == 2) {
            serverPort = 9478;
        } else if (cctvhome.cameraId == 3) {
            serverPort = 9578;
        } else if (cctvhome.cameraId == 4) {
            serverPort = 9678;
        }
        if (warningThread == null) {
            // Posts showWarning to the main thread every 2 seconds until it is interrupted at
            // teardown; other exceptions are ignored and the loop goes on.
            warningThread = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(2000);
                            warningHandler.post(warningTask);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        } catch (Exception e2) {

                        }
                    }
                }
            };
            warningThread.start();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops only the warning and discovery threads; the rest is stopped in onPause, which
        // always runs before onDestroy.
        if (warningThread != null) {
            warningThread.interrupt();
            warningThread = null;
        }

        if (discoveryRunning == 1) {
            discoveryThread.interrupt();
            discoveryRunning = 0;
        }

        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Any pause ends the session: camera, threads, receiver, socket and Wi-Fi Direct state are
        // all released and the activity finishes, so returning means starting over.
        if (paused == 0) {
            paused = 1;
            if (warningThread != null) {
                warningThread.interrupt();
                warningThread = null;
            }
            if (cameraFailed == 0) {
                try {
                    Alltools.camera.stopPreview();
                    Alltools.camera.setPreviewCallback(null);
                    if (Alltools.camera != null) {
                        Alltools.camera.release();
                        Alltools.camera = null;
                    }
                } catch (Exception e1) {
                }
            }
            if (discoveryRunning == 1) {
                discoveryThread.interrupt();
                discoveryRunning = 0;
            }
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }
            if (streamThread != null) {
                streamThread.interrupt();
                streamThread = null;
            }
            unregisterReceiver(p2pReceiver);
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e2) {
                }
            }
            if (Build.VERSION.SDK_INT >= 16 && discoveryRequested == 1) {
                wifiP2pManager.stopPeerDiscovery(channel, null);
            }
            if (connectState.get() == 1) {
                wifiP2pManager.cancelConnect(channel, null);
            }
            finish();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registered here and unregistered in the teardown, so connection broadcasts reach the
        // activity only while it is in the foreground.
        registerReceiver(p2pReceiver, intentFilter);
        if (streamThread == null) {
            // Created here but started only by connectThread after the socket and address exist.
            // It sends the newest frame in a tight loop with no delay, so an unchanged frame may
            // go out many times.
            streamThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // Before the first frame frameBytes is null, and the
                            // NullPointerException is ignored so the loop keeps waiting for one.
                            // Send failures are ignored too; any other exception sets errorFlag
                            // and ends the thread.
                            socket.send(new DatagramPacket(frameBytes, frameBytes.length, serverAddress, serverPort));
                        } catch (IOException e) {
                        } catch (NullPointerException e2) {
                        } catch (Exception e3) {
                            errorFlag.set(1);
                            return;
                        }
                    }
                }
            });
        }
        if (connectThread == null) {
            // Started once by the receiver when the link is up. It creates the unbound socket,
            // resolves serverHost, and then starts streamThread; an IOException only sets
            // errorFlag.
            connectThread = new Thread(new Runnable() {
                public void run() {
                    try{
                        socket = new DatagramSocket();
                        // Fall back to the default Wi-Fi Direct group owner address
                        if (serverHost.matches("0.0.0.0") || serverHost.matches("")) {
                            serverHost = "192.168.49.1";
                            serverAddress = InetAddress.getByName(serverHost);
                        } else {
                            serverAddress = InetAddress.getByName(serverHost);
                        }
                        // With no camera, no frames are produced, so streaming is not started.
                        if (cameraFailed == 0) {
                            streamThread.start();
                        }
                    } catch (IOException e) {
                        try {
                            errorFlag.set(1);
                        } catch (Exception e2) {
                            errorFlag.set(1);
                        }
                    }
                }
            });
        }
        if (discoveryRunning == 0) {
            // Posts discoveryTask to the main thread every 5 seconds, so the first discovery
            // attempt comes 5 seconds after resume.
            discoveryThread = new Thread() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // sleep throws InterruptedException when teardown interrupts the
                            // thread; the interrupt status is restored and the thread exits.
                            Thread.sleep((long) 5000);
                            discoveryHandler.post(discoveryTask);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        } catch (Exception e2) {
                            errorFlag.set(1);
                            return;
                        }
                    }
                }
            };
            discoveryThread.start();
            discoveryRunning = 1;
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
                refreshButton.startAnimation(myFadeInAnimation);
                myFadeInAnimation.setDuration(600);
                // Refresh restarts discovery only after a list was shown and nothing was picked;
                // it clears the flags so the next pass calls discoverPeers again. In other states
                // the tap only plays the animation.
                if (peersListed == 1 && deviceChosen == 0) {
                    statusText.setTextColor(-65536);
                    statusText.setText(refreshText);
                    discoverySucceeded = 0;
                    discoveryRequested = 0;
                    peersListed = 0;
                    deviceChosen = 0;
                    connectRequested = 0;
                }

            }
        });
        super.onResume();
    }
}
