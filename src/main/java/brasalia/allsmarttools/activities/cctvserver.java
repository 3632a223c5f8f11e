/*
 * Runs a Wi-Fi Direct group that receives image frames over UDP on four ports and shows each
 * stream in its own ImageView. onCreate builds four receiver threads, a discovery ticker thread
 * and a failure-check thread, and opens the P2P channel. onResume asks for a group, and only its
 * success callback starts the receivers and the discovery ticker. Both tickers post Runnables to
 * main-thread Handlers, so retryPeerDiscovery and showConnectionFailure run on the UI thread.
 * onPause and the exit dialog share one teardown, guarded by the stopped flag, that ends with
 * finish().
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class cctvserver extends AppCompatActivity{
    /**
     * One socket per screen, each opened inside its receiver thread; closing it during teardown
     * makes a blocked receive throw, which is what actually ends that thread.
     */
    private DatagramSocket socketA = null, socketB = null, socketC = null, socketD = null;
    private DatagramPacket lastPacketA, lastPacketB, lastPacketC, lastPacketD;
    /**
     * Written on a receiver thread and read later by a Runnable on the UI thread, so the view
     * shows whatever frame the field holds when that Runnable runs.
     */
    private Bitmap frameBitmapA, frameBitmapB, frameBitmapC, frameBitmapD;
    /**
     * groupCreated becomes 1 when createGroup succeeds and tells teardown to call removeGroup.
     * groupFailed becomes 1 only when starting the threads throws, and the failure check polls it.
     */
    private AtomicInteger groupCreated = new AtomicInteger(0), groupFailed = new AtomicInteger(0);
    private WifiP2pManager.Channel channel;
    private WifiP2pManager wifiP2pManager;
    /**
     * A null thread field means it was never built or teardown already ran. Teardown nulls the
     * receiver and failure-check fields but not discoveryThread, which is tracked by
     * discoveryStarted.
     */
    private Thread failureCheckThread = null, discoveryThread, receiverThreadA = null, receiverThreadB= null, receiverThreadC= null, receiverThreadD = null;
    private ImageView screenViewA, screenViewB, screenViewC, screenViewD;
    private TextView creatingTextView, failureTextView;
    private String creatingMessage, waitingMessage, groupFailedMessage, retryMessage, wifiDisabledMessage, exitMessage, cancelLabel, exitLabel;
    /**
     * discoveryTask is posted every 900 ms by discoveryThread, and failureCheckTask every 2000 ms
     * by failureCheckThread.
     */
    private Runnable discoveryTask = new Runnable() {
        public void run() {
            retryPeerDiscovery();
        }
    }, failureCheckTask = new Runnable() {
        public void run() {
            showConnectionFailure();
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so both Handlers run posted
     * tasks on the main looper.
     */
    private Handler discoveryHandler = new Handler(), failureHandler = new Handler();
    /**
     * These are used as 0/1 flags, except discoveryRetries, which counts ticks. stopped makes the
     * shared teardown run at most once.
     */
    private int wifiToastShown = 0, spareCounter = 0, discoveryStarted = 0, peersDiscovered = 0, discoveryRetries = 0, discoveryRequested = 0, stopped = 0, failureShown = 0;

    // Warns once when Wi-Fi is off and requests peer discovery once after several ticks.
    public void retryPeerDiscovery() {
        // wifiToastShown is only ever set to 1, so the toast appears at most once for the life of
        // the activity, even if Wi-Fi is toggled again.
        if (cctvhome.wifiManager.isWifiEnabled() == false && wifiToastShown == 0) {
            Toast.makeText(getBaseContext(), wifiDisabledMessage, Toast.LENGTH_LONG).show();
            wifiToastShown = 1;
        }
        // Trace: discoveryRetries starts at 0, and ticks 1 through 7 raise it to 7. Tick 8, about
        // 7.2 s after discoveryThread starts, fails the test and requests discovery. Every later
        // tick then does nothing, because discoveryRequested is 1.
        if (discoveryRetries <= 6 || discoveryRequested == 1) {
            if (discoveryRequested == 0)
                discoveryRetries = discoveryRetries + 1;
        } else {
            // discoverPeers is asynchronous, and peersDiscovered is set only on success. Teardown
            // relies on that flag before calling stopPeerDiscovery. A failure is ignored and not
            // retried, since discoveryRequested is already 1.
            wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    peersDiscovered = 1;
                }
                @Override
                public void onFailure(int errorreason) {
                }
            });
            // Set as soon as the request is issued, whatever its outcome.
            discoveryRequested = 1;
        }
    }

    public void showConnectionFailure(){
        // groupFailed is set only in the catch of the createGroup success callback. failureShown
        // limits the reveal to a single setVisibility call across the repeated 2-second checks.
        if (groupFailed.get() == 1 && failureShown == 0){
            failureShown = 1;
            failureTextView.setVisibility(View.VISIBLE);
        }
    }

    public void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(exitMessage)
                .setCancelable(true);
        // The exit button runs the same teardown as onPause.
        alertDialogBuilder.setPositiveButton(exitLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // If onPause has already torn down, stopped is 1 and only the dialog is
                        // cancelled.
                        if(stopped == 0) {
                            stopped = 1;
                            if (failureCheckThread != null) {
                                failureCheckThread.interrupt();
                                failureCheckThread = null;
                            }
                            // discoveryThread is interrupted only when discoveryStarted shows it
                            // was actually started in the createGroup success path.
                            if(discoveryStarted == 1){
                                discoveryThread.interrupt();
                                discoveryStarted = 0;
                            }
                            // Interrupting a receiver does not unblock a pending receive. The
                            // socket closes below do that. Nulling the field also makes the
                            // thread's own loop check throw NullPointerException, which its catch
                            // absorbs.
                            if (receiverThreadA != null) {
                                receiverThreadA.interrupt();
                                receiverThreadA = null;
                            }
                            if (receiverThreadB != null) {
                                receiverThreadB.interrupt();
                                receiverThreadB = null;
                            }
                            if (receiverThreadC != null) {
                                receiverThreadC.interrupt();
                                receiverThreadC = null;
                            }
                            if (receiverThreadD != null) {
                                receiverThreadD.interrupt();
                                receiverThreadD = null;
                            }
                            if (socketA != null) {
                                try {
                                    socketA.close();
                                } catch (Exception e) {
                                }
                            }
                            if (socketB != null) {
                                try {
                                    socketB.close();
                                } catch (Exception e) {
                                }
                            }
                            if (socketC != null) {
                                try {
                                    socketC.close();
                                } catch (Exception e) {
                                }
                            }
                            if (socketD != null) {
                                try {
                                    socketD.close();
                                } catch (Exception e) {
                                }
                            }
                            frameBitmapA = null;
                            frameBitmapB = null;
                            frameBitmapC = null;
                            frameBitmapD = null;
                            // stopPeerDiscovery exists only from API 16, and it is called only
                            // when discovery was reported successful.
                            if (Build.VERSION.SDK_INT >= 16 && peersDiscovered == 1) {
                                wifiP2pManager.stopPeerDiscovery(channel, null);
                            }
                            // The group is removed only when createGroup reported success.
                            if (groupCreated.get() == 1) {
                                wifiP2pManager.removeGroup(channel, null);
                            }
                            // finish() leads to onPause, which then finds stopped already 1 and
                            // skips its own teardown.
                            finish();
                        }
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton(cancelLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void onBackPressed(){
        // Back never closes the screen directly; it asks for confirmation through the exit dialog.
        showExitDialog();
    }

    /**
     * Builds the threads but starts only the failure checker here. The receivers and discovery
     * ticker wait for the group to be created in onResume.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Fixes the orientation so a rotation does not recreate the activity and repeat the setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_cctvserver);
        creatingTextView = (TextView) findViewById(R.id.txtinfo);
        failureTextView = (TextView) findViewById(R.id.smwntwrong);
        screenViewA = (ImageView) findViewById(R.id.screena);
        screenViewB = (ImageView) findViewById(R.id.screenb);
        screenViewC = (ImageView) findViewById(R.id.screenc);
        screenViewD = (ImageView) findViewById(R.id.screend);
        // Resets the shared flags before any callback or thread can read them.
        groupCreated.set(0);
        groupFailed.set(0);
        creatingMessage = getString(R.string.creatingserver);
        waitingMessage = getString(R.string.waitforcon);
        groupFailedMessage = getString(R.string.failcregrp);
        retryMessage = getString(R.string.reappg);
        wifiDisabledMessage = getString(R.string.plzdntwifi);
        exitMessage = getString(R.string.douwnt);
        cancelLabel = getString(R.string.cancel);
        exitLabel = getString(R.string.ext);
        creatingTextView.setText(creatingMessage);
        // Screen A listens on port 9378. B, C and D follow the same pattern on 9478, 9578 and
        // 9678.
        if (receiverThreadA == null)
            receiverThreadA = new Thread(new Runnable() {
                public void run() {
                    try {
                        socketA = new DatagramSocket(9378);
                        // Teardown may run before this bind completes. Closing here makes the
                        // following receive throw, so the thread exits instead of holding the
                        // port.
                        if (stopped == 1)
                            socketA.close();
                        while (receiverThreadA.isInterrupted() == false) {
                            // Each datagram is read into a fresh 5120-byte buffer, and longer
                            // datagrams are truncated to that size. The whole buffer is decoded,
                            // and if the bytes are not an image, decodeByteArray returns null,
                            // which clears the view.
                            byte buffer[] = new byte[5120];
                            lastPacketA = new DatagramPacket(buffer, buffer.length);
                            socketA.receive(lastPacketA);
                            frameBitmapA = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                            // setImageBitmap must run on the UI thread, so the decoded frame is
                            // handed over through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    screenViewA.setImageBitmap(frameBitmapA);
                                }
                            });
                        }
                    } catch (IOException e1) {
                    } catch (Exception e) {
                    }
                }
            });
        // Same receive loop as screen A, bound to port 9478 and drawing into screenViewB.
        if (receiverThreadB == null)
            receiverThreadB = new Thread(new Runnable() {
                public void run() {
                    try {
                        socketB = new DatagramSocket(9478);
                        if (stopped == 1)
                            socketB.close();
                        while (receiverThreadB.isInterrupted() == false) {
                            byte buffer[] = new byte[5120];
                            lastPacketB = new DatagramPacket(buffer, buffer.length);
                            socketB.receive(lastPacketB);
                            frameBitmapB = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    screenViewB.setImageBitmap(frameBitmapB);
                                }
                            });
                        }
                    } catch (IOException e1) {
                    } catch (Exception e) {
                    }
                }
            });
        // Same receive loop as screen A, bound to port 9578 and drawing into screenViewC.
        if (receiverThreadC == null)
            receiverThreadC = new Thread(new Runnable() {
                public void run() {
                    try {
                        socketC = new DatagramSocket(9578);
                        if (stopped == 1)
                            socketC.close();
                        while (receiverThreadC.isInterrupted() == false) {
                            byte buffer[] = new byte[5120];
                            lastPacketC = new DatagramPacket(buffer, buffer.length);
                            socketC.receive(lastPacketC);
                            frameBitmapC = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    screenViewC.setImageBitmap(frameBitmapC);
                                }
                            });
                        }
                    } catch (IOException e1) {
                    } catch (Exception e) {
                    }
                }
            });
        // Same receive loop as screen A, bound to port 9678 and drawing into screenViewD.
        if (receiverThreadD == null)
            receiverThreadD = new Thread(new Runnable() {
                public void run() {
                    try {
                        socketD = new DatagramSocket(9678);
                        if (stopped == 1)
                            socketD.close();
                        while (receiverThreadD.isInterrupted() == false) {
                            byte buffer[] = new byte[5120];
                            lastPacketD = new DatagramPacket(buffer, buffer.length);
                            socketD.receive(lastPacketD);
                            frameBitmapD = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    screenViewD.setImageBitmap(frameBitmapD);
                                }
                            });
                        }
                    } catch (IOException e1) {
                    } catch (Exception e) {
                    }
                }
            });
        // Built here but started only after createGroup succeeds, when discoveryStarted is set to
        // 1.
        if(discoveryStarted == 0)
            discoveryThread = new Thread() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // Sleeping clears the interrupt flag when it throws, so the catch
                            // restores it, letting the while condition see it and end the loop.
                            Thread.sleep(900);
                            discoveryHandler.post(discoveryTask);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
        // Polls every 2 s whether starting the streams failed, and runs from creation until
        // teardown interrupts it.
        if (failureCheckThread == null) {
            failureCheckThread = new Thread() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(2000);
                            failureHandler.post(failureCheckTask);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            };
            failureCheckThread.start();
        }
        wifiP2pManager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
        // Passing the main looper makes the P2P listener callbacks, including createGroup's, run
        // on the UI thread. That is why they can touch views directly.
        channel = wifiP2pManager.initialize(this, Looper.getMainLooper(), null);
    }

    protected void onDestroy() {
        // finish() is called before super.onDestroy() on every destroy, including ones the system
        // starts itself.
        finish();
        super.onDestroy();
    }

    protected void onPause() {
        // Pausing always tears everything down and finishes, so leaving the screen ends the
        // session instead of resuming it later.
        if(stopped == 0) {
            stopped = 1;
            if (failureCheckThread != null) {
                failureCheckThread.interrupt();
                failureCheckThread = null;
            }
            if(discoveryStarted == 1){
                discoveryThread.interrupt();
                discoveryStarted = 0;
            }
            if (receiverThreadA != null) {
                receiverThreadA.interrupt();
                receiverThreadA = null;
            }
            if (receiverThreadB != null) {
                receiverThreadB.interrupt();
                receiverThreadB = null;
            }
            if (receiverThreadC != null) {
                receiverThreadC.interrupt();
                receiverThreadC = null;
            }
            if (receiverThreadD != null) {
                receiverThreadD.interrupt();
                receiverThreadD = null;
            }
            if (socketA != null) {
                try {
                    socketA.close();
                } catch (Exception e) {
                }
            }
            if (socketB != null) {
                try {
                    socketB.close();
                } catch (Exception e) {
                }
            }
            if (socketC != null) {
                try {
                    socketC.close();
                } catch (Exception e) {
                }
            }
            if (socketD != null) {
                try {
                    socketD.close();
                } catch (Exception e) {
                }
            }
            frameBitmapA = null;
            frameBitmapB = null;
            frameBitmapC = null;
            frameBitmapD = null;
            if (Build.VERSION.SDK_INT >= 16 && peersDiscovered == 1) {
                wifiP2pManager.stopPeerDiscovery(channel, null);
            }
            if (groupCreated.get() == 1) {
                wifiP2pManager.removeGroup(channel, null);
            }
            finish();
        }
        super.onPause();
    }

    protected void onResume() {
        // A group is requested on every resume. When it succeeds, the receivers and discovery
        // ticker start, and the status text switches to the waiting message.
        wifiP2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                try {
                    creatingTextView.setText(waitingMessage);
                    groupCreated.set(1);
                    // If a thread field is null, for example after teardown, start() throws
                    // NullPointerException. Threads after that one stay unstarted, and groupFailed
                    // lets the periodic check reveal the failure text.
                    receiverThreadA.start();
                    receiverThreadB.start();
                    receiverThreadC.start();
                    receiverThreadD.start();
                    discoveryThread.start();
                    discoveryStarted = 1;
                } catch (NullPointerException e) {
                    groupFailed.set(1);
                }
            }
            @Override
            public void onFailure(int errorreason) {
                creatingTextView.setTextColor(Color.RED);
                creatingTextView.setText(groupFailedMessage + "\n \n" + retryMessage);
            }
        });
        super.onResume();
    }
}
