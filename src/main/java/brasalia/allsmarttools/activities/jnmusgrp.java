/*
 * Joins a Wi-Fi Direct group owned by another device, receives a song file from it over TCP, and
 * starts or stops playing that file when UDP signals arrive. onCreate loads strings, raises the
 * music volume and builds four worker threads without starting them. The first onResume registers
 * the connection receiver and starts two timer threads that post refreshPeers every 5 seconds and
 * showErrorView every 2 seconds onto the main thread. refreshPeers moves through discovery, a
 * group-owner picker dialog and a connect request, driven by int flags. When the receiver sees the
 * connection, it starts the workers, which share AtomicInteger and volatile flags with the UI; the
 * exit dialog and onDestroy run one teardown, guarded by shutdownDone.
 */
package brasalia.allsmarttools.activities;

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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

public class jnmusgrp extends AppCompatActivity {

	/**
	 * Created by the play-signal thread and stopped and released by the stop-signal thread or by
	 * teardown. Which of them may touch it is decided through playState.
	 */
	private MediaPlayer mediaPlayer;
	private TextView status ;
	private TextView note  ;
	private TextView playStatusText ;
	private TextView errorView ;
	private Button refresh ;
	private AudioManager audioManager = null;
	private String plsWait ;
	private String noDevFound ;
	private String restartAppMessage ;
	private String refreshingMessage ;
	private String selectDev ;
	private String connecting ;
	private String keepWifiOnMessage ;
	private String disconnectedMessage ;
	private String connectedToLabel ;
	private String playingLabel ;
	private String waitingForMusicMessage ;
	private String exitQuestion ;
	private String cancelLabel ;
	private String exit ;
	private String somethingWentWrongMessage ;
	private String retry ;
	/**
	 * Music stream volume saved in onCreate before it is raised to the maximum, and written back
	 * during teardown.
	 */
	private int oriVol = 0;
	private int receiverRegistered = 0 ;
	private int notificationShown = 0 ;
	private int maxV = 0;
	private int connected = 0 ;
	private int refreshThreadRunning = 0;
	/**
	 * Set only when discoverPeers succeeds. It gates the requestPeers step of refreshPeers.
	 */
	private int discoveryStarted = 0 ;
	/**
	 * Set after either discoverPeers outcome, so discovery is requested only once per search until
	 * the refresh button clears it.
	 */
	private int discoveryRequested = 0 ;
	private int deviceListShown = 0 ;
	private int devicePicked = 0 ;
	private int connectRequested = 0 ;
	private int selectedIndex = 0 ;
	private int wifiToastShown = 0 ;
	private int refreshCount = 0 ;
	private int errorViewShown = 0 ;
	/**
	 * Read by the receive thread before each accept and cleared at teardown. The loop ends after
	 * the current transfer or accept returns.
	 */
	private boolean receiveLoop = true ;
	/**
	 * 0 until the ping thread gets any reply, then 1, which lets refreshPeers show the play
	 * status. Teardown sets it to 2, which ends the ping loop because that loop only runs while it
	 * is 0.
	 */
	private AtomicInteger hostReached = new AtomicInteger(0);
	/**
	 * Set to 1 after the first complete file is written and never reset. Both signal threads open
	 * their sockets and listen only once it is 1.
	 */
	private AtomicInteger streamFinished = new AtomicInteger(0);
	/**
	 * 0 means idle, 1 means playing and 2 means being stopped. compareAndSet(1, 2) lets exactly
	 * one of the stop thread or teardown stop and release the player, and that one then sets it
	 * back to 0.
	 */
	private AtomicInteger playState = new AtomicInteger(0);
	/**
	 * Set by worker threads when they catch NullPointerException or OutOfMemoryError.
	 * showErrorView reads it on the UI thread.
	 */
	private AtomicInteger errorOccurred = new AtomicInteger(0);
	private Thread refreshThread;
	private Thread errorCheckThread = null;

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshPeers();
		}
	} ;

	/**
	 * Created on the main thread without a looper argument, so runnables posted to it run on the
	 * UI thread, where views may be changed.
	 */
	private Handler refreshHandler = new Handler() ;

	private Runnable errorCheckRunnable = new Runnable() {
		@Override
		public void run() {
			showErrorView();
		}
	} ;

	private Handler errorCheckHandler = new Handler() ;

	/**
	 * Acts only after connect succeeded (connection is 1). The connected flag makes the four
	 * threads start just once, since calling start on a Thread a second time throws
	 * IllegalThreadStateException.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if (networkInfo.isConnected() && connection.get() == 1) {
					p2pManager.requestConnectionInfo(p2pChannel, new WifiP2pManager.ConnectionInfoListener() {
						@Override
						public void onConnectionInfoAvailable(WifiP2pInfo connectionInfo) {
							group_owner_address = connectionInfo.groupOwnerAddress.getHostAddress();
							if (connected == 0) {
								status.setText(connectedToLabel + targetDevice.deviceName);
								refresh.setEnabled(false) ;
								refresh.setVisibility(View.INVISIBLE) ;
								note.setVisibility(View.VISIBLE);
								pingThread.start();
								receiveThread.start();
								playSignalThread.start() ;
								stopSignalThread.start();
								connected = 1;
							}
						}
					});
				} else if (connection.get() == 1 && connected == 1) {
					Toast.makeText(getBaseContext(), disconnectedMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private WifiP2pManager p2pManager ;

	private WifiP2pManager.Channel p2pChannel ;

	private IntentFilter p2pIntentFilter;

	/**
	 * Built in onCreate and started once by the connection receiver. Teardown interrupts them and
	 * sets them to null.
	 */
	private Thread pingThread, receiveThread, playSignalThread, stopSignalThread ;

	private PowerManager pm ;

	private PowerManager.WakeLock mywakelock ;

	private NotificationManager notificationManager ;
	private boolean playLoop = true ;
	private boolean stopLoop = true ;
	/**
	 * Volatile because it is written in a main-thread callback and read by the ping thread.
	 */
	private volatile String group_owner_address = "" ;
	private DatagramSocket pingSocket = null;
	private DatagramSocket replySocket = null;
	private DatagramSocket playSignalSocket = null;
	private DatagramSocket stopSignalSocket = null;
	/**
	 * Volatile open flags for the two signal sockets. Teardown closes a socket only when its flag
	 * is 1, so a socket the thread never opened is skipped.
	 */
	private volatile int playSocketOpen = 0;
	private volatile int stopSocketOpen = 0;
	private volatile int shutdownDone = 0;
	private InetAddress host;
	private WifiP2pDevice targetDevice ;
	private WifiP2pDevice  peer ;
	private WifiP2pDevice groupOwner ;
	private WifiP2pConfig connectConfigs ;
	private ServerSocket serverSocket;
	private Socket client;
	private InputStream inputstream;
	private OutputStream outputstream;
	/**
	 * Peers from the last requestPeers call. groupOwners keeps only the group owners, in the same
	 * order as the names in deviceList, so a dialog index maps straight to groupOwners when that
	 * list is not empty.
	 */
	private List peerDevices  = new ArrayList() ;
	private List groupOwners = new ArrayList() ;
	private ArrayList<String> deviceList = new ArrayList<String>();
	private AtomicInteger connection = new AtomicInteger(0);

	/**
	 * Runs on the UI thread every 5 seconds. Each call advances at most the steps whose flags
	 * allow it, and the callbacks are asynchronous, so the steps land on later calls. Example:
	 * call 1 requests discovery and onSuccess sets discoveryStarted; call 2 requests peers and
	 * shows the dialog; the user taps row 1; call 3 connects to groupOwners.get(1).
	 */
	public void refreshPeers() {
		// The wifiToastShown flag limits this warning to one toast for the whole session.
		if (!musichome.wifiManager.isWifiEnabled() && wifiToastShown == 0) {
			Toast.makeText(getBaseContext(), keepWifiOnMessage, Toast.LENGTH_LONG).show();
			wifiToastShown = 1;
		}
		if (discoveryRequested == 0) {
			p2pManager.discoverPeers(p2pChannel, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					status.setTextColor(Color.BLACK) ;
					status.setText(plsWait);
					discoveryStarted = 1;
					discoveryRequested = 1;

				}


				@Override
				public void onFailure(int reasonCode) {
					status.setTextColor(Color.RED) ;
					status.setText("error \n"+restartAppMessage);
					discoveryRequested = 1;
				}
			});
		}

		// deviceListShown keeps the dialog from reopening on every tick until the refresh button
		// clears it.
		if (discoveryStarted == 1 && deviceListShown == 0) {

			p2pManager.requestPeers(p2pChannel, new WifiP2pManager.PeerListListener() {
				@Override
				public void onPeersAvailable(WifiP2pDeviceList peers) {
					int k = 0;

					deviceList.clear();
					peerDevices.clear();
					peerDevices.addAll(peers.getDeviceList());

					groupOwners.clear();
					// With no peers, the placeholder text becomes the only row. If there are peers
					// but none is a group owner, the dialog shows no rows.
					if (peerDevices.isEmpty()) {
						deviceList.add(noDevFound);
						status.setText(noDevFound);
					} else {

						// only group owners can be joined
						for (k = 0; k < peerDevices.size(); k++) {
							peer = (WifiP2pDevice) peerDevices.get(k);
							if (peer.isGroupOwner()) {
								groupOwners.add(peerDevices.get(k));
							}


						}
						for (k = 0; k < groupOwners.size(); k++) {

							groupOwner = (WifiP2pDevice) groupOwners.get(k);
							deviceList.add(groupOwner.deviceName);
						}

					}

					CharSequence[] deviceNames = deviceList.toArray(new CharSequence[deviceList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(jnmusgrp.this);
					builder.setTitle(selectDev);
					builder.setItems(deviceNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing the placeholder row leaves devicePicked at 0, because
							// groupOwners is empty, so no connect follows.
							selectedIndex = which;
							if (!groupOwners.isEmpty()) {
								devicePicked = 1;
							}
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					deviceListShown = 1;
				}
			});
		}

		// connectRequested is set right after connect is called, not in its callback, so the next
		// tick does not send a second connect while the first is pending. On failure only the
		// status text changes.
		if (connectRequested == 0 && devicePicked == 1 ) {
			targetDevice = (WifiP2pDevice) groupOwners.get(selectedIndex);
			connectConfigs = new WifiP2pConfig();
			connectConfigs.deviceAddress = targetDevice.deviceAddress;
			// Push-button configuration is used for the WPS setup.
			connectConfigs.wps.setup = WpsInfo.PBC;

			p2pManager.connect(p2pChannel, connectConfigs, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					status.setText(connecting);
					connection.set(1);
				}

				@Override
				public void onFailure(int reason) {
					status.setTextColor(Color.RED) ;
					status.setText("error \n" +restartAppMessage);
				}
			});
			connectRequested = 1;

		}

		// refreshCount grows from 0 to 7 over the first seven calls. From the eighth call, about
		// 40 seconds in, every tick hides the note, including a note that the receiver showed
		// later.
		if (refreshCount > 6) {
			note.setVisibility(View.INVISIBLE);
		} else {
			refreshCount += 1;
		}

		// Once a ping reply has come back, the text shows playing or waiting, depending on
		// playState.
		if (hostReached.get() == 1) {

			if (playState.get() == 1) {
				playStatusText.setText(playingLabel) ;
			} else {
				playStatusText.setText(waitingForMusicMessage) ;
			}

		}

	}

	/**
	 * Called every 2 seconds through errorCheckHandler. errorViewShown makes the error text appear
	 * only once.
	 */
	public void showErrorView()
	{
		if(errorOccurred.get()==1 && errorViewShown ==0)
		{
			errorViewShown  = 1 ;
			errorView.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * Closes each resource in its own try, so one failure does not skip the rest. It then nulls
	 * them, so teardown does not close them again. The server socket must be closed here so the
	 * next receive loop can bind port 9517 again.
	 */
	private void closeTransfer() {
		try { if (outputstream != null) outputstream.close(); } catch (IOException e) { }
		try { if (inputstream != null) inputstream.close(); } catch (IOException e) { }
		try { if (client != null) client.close(); } catch (IOException e) { }
		try { if (serverSocket != null) serverSocket.close(); } catch (IOException e) { }
		outputstream = null;
		inputstream = null;
		client = null;
		serverSocket = null;
	}

	/**
	 * The exit button runs the same teardown as onDestroy. shutdownDone makes it run once,
	 * whichever comes first.
	 */
	public void showExitDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(exitQuestion).setCancelable(true);
		alertDialogBuilder.setPositiveButton(exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (shutdownDone == 0) {
					shutdownDone = 1;
					// The loop flags are cleared before the interrupts. Interrupting a thread does
					// not wake a blocking receive on a plain DatagramSocket, so the signal sockets
					// are closed below to end those calls.
					hostReached.set(2);
					receiveLoop = false;
					playLoop = false ;
					stopLoop = false;

					if (errorCheckThread != null) {
						errorCheckThread.interrupt();
						errorCheckThread = null;
					}

					if (stopSignalThread != null) {
						stopSignalThread.interrupt();
						stopSignalThread = null;
					}

					if (playSignalThread != null) {
						playSignalThread.interrupt();
						playSignalThread = null;
					}

					if (receiveThread != null) {
						receiveThread.interrupt();
						receiveThread = null;
					}

					if (pingThread != null) {
						pingThread.interrupt();
						pingThread = null;
					}

					if (refreshThreadRunning == 1) {
						refreshThread.interrupt();
						refreshThreadRunning = 0;
					}

					if (stopSocketOpen == 1) {
						try{
							stopSignalSocket.close();
						}catch(Exception e)
						{

						}
					}

					if (playSocketOpen == 1) {
						try{
							playSignalSocket.close();
						}catch(Exception e)
						{

						}
					}

					// Stops the player only if it is playing now and the stop thread has not
					// already claimed it.
					if (playState.compareAndSet(1, 2)) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						playState.set(0) ;
					}

					unregisterReceiver(connectionReceiver);
					// Restores the music volume saved in onCreate.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oriVol, 0);

					if (audioManager != null) {
						audioManager= null ;
					}

					if (pingSocket != null) {
						try{
							pingSocket.close();
						}catch(Exception e)
						{

						}
					}

					if (replySocket != null) {
						try{
							replySocket.close();
						}catch(Exception e)
						{

						}
					}

					if (outputstream != null) {
						try {
							outputstream.close();
							outputstream = null;
						} catch (IOException e) {

						}
					}

					if (inputstream != null) {
						try {
							inputstream.close();
							inputstream = null;
						} catch (IOException e) {

						}
					}

					if (client != null) {
						try {
							client.close();
						} catch (Exception e) {

						}
					}

					if (serverSocket != null) {
						try {
							serverSocket.close();
						} catch (Exception e) {

						}
					}

					// stopPeerDiscovery needs API 16 or higher, and it is called only if discovery
					// was requested.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && discoveryRequested == 1) {
						p2pManager.stopPeerDiscovery(p2pChannel, null);
					}

					// Cancels the connection only if connect had succeeded.
					if (connection.get() == 1) {
						p2pManager.cancelConnect(p2pChannel, null);
					}
					// Releases the wake lock taken in onCreate. finish leads to onDestroy, which
					// skips this teardown because shutdownDone is 1 but still deletes the song
					// file.
					mywakelock.release();
					finish();
				}
				dialog.cancel();
			}
		});
		alertDialogBuilder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Back does not leave directly; it asks for confirmation through the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off, so the worker threads
		// keep receiving and playing. It is held until teardown.
		mywakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jnmusgrp");
		mywakelock.acquire();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Ignoring the rotation sensor means turning the device does not rotate the screen and
		// recreate the activity along with its threads.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_jnmusgrp);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);


		plsWait = getString(R.string.searchfodev);
		noDevFound = getString(R.string.nodevfou);
		restartAppMessage = getString(R.string.reappg);
		refreshingMessage = getString(R.string.refresh);
		selectDev = getString(R.string.seldev);

		connecting = getString(R.string.connect);
		keepWifiOnMessage = getString(R.string.plzdntwifi);
		disconnectedMessage = getString(R.string.discntd);
		connectedToLabel = getString(R.string.connected);
		playingLabel = getString(R.string.plying);
		waitingForMusicMessage = getString(R.string.wtplymus);
		exitQuestion = getString(R.string.douwnt);
		cancelLabel = getString(R.string.cancel);
		exit = getString(R.string.ext);
		somethingWentWrongMessage = getString(R.string.smwntwrong);
		retry = getString(R.string.rettry);

		// The atomic and shutdown flags start from their idle values for each new instance.
		connection.set(0);
		hostReached.set(0);
		streamFinished.set(0) ;
		playState.set(0) ;
		shutdownDone = 0;
		errorOccurred.set(0);


		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		oriVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxV = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Saves the current music volume, then sets it to the stream maximum and shows the volume
		// UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxV, AudioManager.FLAG_SHOW_UI);


		status = (TextView) findViewById(R.id.search);
		note = (TextView) findViewById(R.id.note);
		playStatusText = (TextView) findViewById(R.id.plyornt);
		errorView  = (TextView) findViewById(R.id.smwntwrong);
		refresh = (Button)findViewById(R.id.refresh) ;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel uses the main looper, so the p2p callbacks in refreshPeers and the receiver
		// run on the UI thread.
		p2pChannel = p2pManager.initialize(this, getMainLooper(), null);

		// pings the group owner until it answers
		if (pingThread == null) {
			pingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						pingSocket = new DatagramSocket();
						replySocket = new DatagramSocket(9473);
						replySocket.setSoTimeout(500);
						DatagramPacket pingPacket = null;
						DatagramPacket replyPacket = null;
						byte[] replyBuffer = new byte[1024];
						byte[] pingData = "janedoe".getBytes();

						// fall back to the default Wi-Fi Direct group owner address
						if (group_owner_address.matches("0.0.0.0") || group_owner_address.matches("") ) {

							// This is the default address of a Wi-Fi Direct group owner, used when
							// the connection info gave nothing usable.
							group_owner_address = "192.168.49.1";
							host = InetAddress.getByName(group_owner_address);
						}else
						{
							host = InetAddress.getByName(group_owner_address);
						}


						while (hostReached.get() == 0) {

							try {

								pingPacket = new DatagramPacket(pingData, pingData.length, host, 8614);
								pingSocket.send(pingPacket);
								replyPacket = new DatagramPacket(replyBuffer, replyBuffer.length);

								try {
									replySocket.receive(replyPacket);
									hostReached.set(1);
								} catch (SocketTimeoutException ex) {

								}
							} catch (IOException ex) {

							}
							catch(NullPointerException | OutOfMemoryError e)
							{

							}
						}

					} catch (IOException e) {

					}

					catch(NullPointerException | OutOfMemoryError e)
					{
						errorOccurred.set(1) ;
					}

				}
			});
		}

		// receives the song file from the host
		if (receiveThread == null) {
			receiveThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (receiveLoop) {

						try {

							File folder = new File(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/");
							if (!folder.exists()) {
								folder.mkdirs();
							}

							serverSocket = new ServerSocket(9517);
							client = serverSocket.accept();

							File songFile = new File(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3");

							// Any earlier song is deleted first, so each transfer starts from an
							// empty file.
							if (songFile.exists()) {

								songFile.delete();

							}

							songFile = new File(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3");

							if (!songFile.exists())

								songFile.createNewFile();
							inputstream = client.getInputStream();
							outputstream = new FileOutputStream(songFile);

							byte[] buffer = new byte[20480000];
							int read;
							while ((read = inputstream.read(buffer)) > 0) {

								outputstream.write(buffer, 0, read);
							}

							outputstream.close();
							outputstream = null;
							inputstream.close();
							inputstream = null;
							client.close();
							client = null;
							serverSocket.close();
							serverSocket = null;
							streamFinished.set(1) ;

						} catch (IOException e) {

						}
						catch(NullPointerException | OutOfMemoryError e)
						{
							errorOccurred.set(1) ;
						}
						finally {
							// Runs after success too; by then the fields are null, so the call
							// does nothing unless a transfer was cut short.
							closeTransfer();
						}

					}

				}
			});
		}

		// starts playback when the host signals
		if (playSignalThread == null) {
			playSignalThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (playLoop) {

						if (streamFinished.get() == 1) {

							try {
								DatagramPacket signalPacket = null;
								byte[] signalBuffer = new byte[1024];
								if (playSocketOpen == 0) {
									playSignalSocket = new DatagramSocket(9188);
									playSocketOpen = 1;
								}

								signalPacket = new DatagramPacket(signalBuffer, signalBuffer.length);

								playSignalSocket.receive(signalPacket);

								if (playState.get() == 0) {
									// MediaPlayer.create returns null if the file cannot be
									// opened. The resulting NullPointerException is caught and
									// playState stays 0, so the next play signal tries again.
									mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3"));
									mediaPlayer.setLooping(false);
									mediaPlayer.start();
									playState.set(1) ;
								}



							} catch (IOException e) {

							}
							catch(NullPointerException | OutOfMemoryError e)
							{

							}
						}
					}
				}
			});
		}

		// stops playback when the host signals
		if (stopSignalThread == null) {
			stopSignalThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (stopLoop) {

						if (streamFinished.get() == 1) {

							try {
								DatagramPacket signalPacket = null;
								byte[] signalBuffer = new byte[1024];
								if (stopSocketOpen == 0) {
									stopSignalSocket = new DatagramSocket(9288);
									stopSocketOpen = 1;
								}

								signalPacket = new DatagramPacket(signalBuffer, signalBuffer.length);

								stopSignalSocket.receive(signalPacket);

								if (playState.compareAndSet(1, 2)) {
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
									playState.set(0) ;
								}



							} catch (IOException e) {

							}
							catch(NullPointerException | OutOfMemoryError e)
							{

							}
						}
					}
				}
			});
		}

		// Only connection-changed broadcasts are handled. The receiver is registered in onResume
		// and unregistered during teardown.
		p2pIntentFilter = new IntentFilter();
		p2pIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
	}

	/**
	 * Removes the notification from onPause, runs the shared teardown unless the exit dialog
	 * already did, and deletes the temporary song file on every destroy.
	 */
	@Override
	protected void onDestroy() {
		if (notificationShown == 1) {
			notificationShown = 0;
			notificationManager.cancel(886);
		}
		if (shutdownDone == 0) {
			shutdownDone = 1;
			hostReached.set(2);
			receiveLoop = false;
			playLoop = false ;
			stopLoop = false;

			if (errorCheckThread != null) {
				errorCheckThread.interrupt();
				errorCheckThread = null;
			}

			if (stopSignalThread != null) {
				stopSignalThread.interrupt();
				stopSignalThread = null;
			}

			if (playSignalThread != null) {
				playSignalThread.interrupt();
				playSignalThread = null;
			}

			if (receiveThread != null) {
				receiveThread.interrupt();
				receiveThread = null;
			}

			if (pingThread != null) {
				pingThread.interrupt();
				pingThread = null;
			}

			if (refreshThreadRunning == 1) {
				refreshThread.interrupt();
				refreshThreadRunning = 0;
			}

			if (stopSocketOpen == 1) {
				try{
					stopSignalSocket.close();
				}catch(Exception e)
				{

				}
			}

			if (playSocketOpen == 1) {
				try{
					playSignalSocket.close();
				}catch(Exception e)
				{

				}
			}

			if (playState.compareAndSet(1, 2)) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				playState.set(0) ;

			}

			unregisterReceiver(connectionReceiver);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oriVol, 0);

			if (audioManager != null) {
				audioManager = null;
			}

			if (pingSocket != null) {
				try{
					pingSocket.close();
				}catch(Exception e)
				{

				}
			}

			if (replySocket != null) {
				try{
					replySocket.close();
				}catch(Exception e)
				{

				}
			}

			if (outputstream != null) {
				try {
					outputstream.close();
					outputstream = null;
				} catch (IOException e) {

				}
			}

			if (inputstream != null) {
				try {
					inputstream.close();
					inputstream = null;
				} catch (IOException e) {

				}
			}

			if (client != null) {
				try {
					client.close();
				} catch (Exception e) {

				}
			}

			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (Exception e) {

				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && discoveryRequested == 1) {
				p2pManager.stopPeerDiscovery(p2pChannel, null);
			}

			if (connection.get() == 1) {
				p2pManager.cancelConnect(p2pChannel, null);
			}
			mywakelock.release();
		}
		// Interrupts the refresh timer again in case it is still running after an earlier
		// teardown.
		if (refreshThreadRunning == 1) {
			refreshThread.interrupt();
			refreshThreadRunning = 0;
		}

		File songFile = new File(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3");
		if (songFile.exists()) {
			songFile.delete();
		}

		finish();

		super.onDestroy();
	}

	/**
	 * Each pause posts notification 886, which the user cannot clear. Its intent uses CLEAR_TOP
	 * with SINGLE_TOP, so tapping it brings back the existing instance instead of creating a new
	 * one.
	 */
	@Override
	protected void onPause() {
		Notification notification = new Notification(R.drawable.musicicon, "All tools", System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, jnmusgrp.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.tickerText = "All tools";
		notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.flags |= Notification.FLAG_NO_CLEAR;

		notificationManager.notify(886, notification);
		notificationShown = 1;

		super.onPause();
	}

	/**
	 * receiverRegistered limits registration, the timer threads and the click listener to the
	 * first resume. Every resume removes the pause notification.
	 */
	@Override
	protected void onResume() {
		if (receiverRegistered == 0) {
			receiverRegistered = 1;
			registerReceiver(connectionReceiver, p2pIntentFilter);

			if (errorCheckThread == null) {
				errorCheckThread = new Thread() {
					@Override
					public void run() {
						// Catching InterruptedException sets the interrupt flag again, so the
						// while condition fails and the thread ends.
						while (!Thread.currentThread().isInterrupted()) {
							try {
								Thread.sleep(2000);
								errorCheckHandler.post(errorCheckRunnable);


							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							} catch (Exception e) {

							}

						}

					}

				};
				errorCheckThread.start();
			}

			// Posts refreshPeers to the UI thread every 5 seconds. An interrupt during sleep ends
			// the thread through the return.
			if (refreshThreadRunning == 0) {
				refreshThread = new Thread() {
					@Override
					public void run() {
						while (!Thread.currentThread().isInterrupted()) {
							try {
								try {
									Thread.sleep(5000);
									refreshHandler.post(refreshRunnable);

								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
									return;
								} catch (Exception e) {

								}
							}
							catch(NullPointerException e)
							{
								errorOccurred.set(1) ;
								return ;
							}
						}

					}
				};

				refreshThread.start();

				refreshThreadRunning = 1;
			}

			refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
					refresh.startAnimation(myFadeInAnimation);
					myFadeInAnimation.setDuration(600);
					// restart the search when the device list was shown but nothing was picked
					if (deviceListShown == 1 && devicePicked == 0) {
						status.setTextColor(Color.RED);

						status.setText(refreshingMessage);
						discoveryStarted = 0 ;
						discoveryRequested = 0 ;
						deviceListShown = 0 ;
						devicePicked = 0 ;
						connectRequested = 0 ;

					}

				}
			});
		}

		// Removes the notification posted in onPause, now that the activity is in front again.
		if (notificationShown == 1) {
			notificationShown = 0;
			notificationManager.cancel(886);
		}

		super.onResume();
	}

}
