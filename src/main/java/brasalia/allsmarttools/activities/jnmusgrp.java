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

	private MediaPlayer myplay;
	private TextView status ;
	private TextView note  ;
	private TextView ply ;
	private TextView smwntwrong ;
	private Button refresh ;
	private AudioManager audioManager = null;
	private String plsWait ;
	private String noDevFound ;
	private String reAppl ;
	private String ref ;
	private String selectDev ;
	private String connecting ;
	private String plsStWifi ;
	private String discnted ;
	private String con2 ;
	private String plying ;
	private String wtMus ;
	private String done ;
	private String okay ;
	private String exit ;
	private String smWntWrong ;
	private String retry ;
	private int oriVol = 0;
	private int regBro = 0 ;
	private int dp = 0 ;
	private int maxV = 0;
	private int con = 0 ;
	private int relyDone = 0;
	private int devSchDon = 0 ;
	private int devSchStrt = 0 ;
	private int listDonW = 0 ;
	private int connectFn = 0 ;
	private int forcInd = 0 ;
	private int j = 0 ;
	private int xyz = 0 ;
	private int xtrRfcb = 0 ;
	private int errorViewShown = 0 ;
	private boolean receiveLoop = true ;
	private AtomicInteger deviceIp1 = new AtomicInteger(0);
	private AtomicInteger streamFinished = new AtomicInteger(0);
	private AtomicInteger isPlayingm = new AtomicInteger(0);
	private AtomicInteger chkErr = new AtomicInteger(0);
	private Thread middle;
	private Thread trdRef = null;

	private Runnable mrRun = new Runnable() {
		@Override
		public void run() {
			refreshPeers();
		}
	} ;

	private Handler dvcTm = new Handler() ;

	private Runnable chkErrorViw = new Runnable() {
		@Override
		public void run() {
			showErrorView();
		}
	} ;

	private Handler chkError = new Handler() ;

	private BroadcastReceiver p2pDcntd = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
				NetworkInfo conns = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				if (conns.isConnected() && connection.get() == 1) {
					p2pManager.requestConnectionInfo(p2pChannel, new WifiP2pManager.ConnectionInfoListener() {
						@Override
						public void onConnectionInfoAvailable(WifiP2pInfo conInf) {
							group_owner_address = conInf.groupOwnerAddress.getHostAddress();
							if (con == 0) {
								status.setText(con2 + targetDevice.deviceName);
								refresh.setEnabled(false) ;
								refresh.setVisibility(View.INVISIBLE) ;
								note.setVisibility(View.VISIBLE);
								md5Check.start();
								mrTmout.start();
								edlys.start() ;
								sply.start();
								con = 1;
							}
						}
					});
				} else if (connection.get() == 1 && con == 1) {
					Toast.makeText(getBaseContext(), discnted, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private WifiP2pManager p2pManager ;

	private WifiP2pManager.Channel p2pChannel ;

	private IntentFilter p2pIntentFilter;

	private Thread md5Check, mrTmout, edlys, sply ;

	private PowerManager pm ;

	private PowerManager.WakeLock mywakelock ;

	private NotificationManager notm ;
	private boolean loop = true ;
	private boolean pl = true ;
	private volatile String group_owner_address = "" ;
	private DatagramSocket broadcastSocket = null;
	private DatagramSocket s_brte = null;
	private DatagramSocket edlysSoc = null;
	private DatagramSocket splySoctor = null;
	private volatile int edlSocStts = 0;
	private volatile int splySocStts = 0;
	private volatile int pryTrd = 0;
	private InetAddress host;
	private WifiP2pDevice targetDevice ;
	private WifiP2pDevice  dv ;
	private WifiP2pDevice toDevice ;
	private WifiP2pConfig connectConfigs ;
	private ServerSocket serverSocket;
	private Socket client;
	private InputStream inputstream;
	private OutputStream outputstream;
	private List connectedDevices  = new ArrayList() ;
	private List toAdrsFortoDev = new ArrayList() ;
	private ArrayList<String> deviceList = new ArrayList<String>();
	private AtomicInteger connection = new AtomicInteger(0);

	public void refreshPeers() {
		if (!musichome.wifiManager.isWifiEnabled() && xyz == 0) {
			Toast.makeText(getBaseContext(), plsStWifi, Toast.LENGTH_LONG).show();
			xyz = 1;
		}
		if (devSchStrt == 0) {
			p2pManager.discoverPeers(p2pChannel, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					status.setTextColor(Color.BLACK) ;
					status.setText(plsWait);
					devSchDon = 1;
					devSchStrt = 1;

				}


				@Override
				public void onFailure(int reasonCode) {
					status.setTextColor(Color.RED) ;
					status.setText("error \n"+reAppl);
					devSchStrt = 1;
				}
			});
		}

		if (devSchDon == 1 && listDonW == 0) {

			p2pManager.requestPeers(p2pChannel, new WifiP2pManager.PeerListListener() {
				@Override
				public void onPeersAvailable(WifiP2pDeviceList peers) {
					int k = 0;

					deviceList.clear();
					connectedDevices.clear();
					connectedDevices.addAll(peers.getDeviceList());

					toAdrsFortoDev.clear();
					if (connectedDevices.isEmpty()) {
						deviceList.add(noDevFound);
						status.setText(noDevFound);
					} else {

						// only group owners can be joined
						for (k = 0; k < connectedDevices.size(); k++) {
							dv = (WifiP2pDevice) connectedDevices.get(k);
							if (dv.isGroupOwner()) {
								toAdrsFortoDev.add(connectedDevices.get(k));
							}


						}
						for (k = 0; k < toAdrsFortoDev.size(); k++) {

							toDevice = (WifiP2pDevice) toAdrsFortoDev.get(k);
							deviceList.add(toDevice.deviceName);
						}

					}

					CharSequence[] deviceNames = deviceList.toArray(new CharSequence[deviceList.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(jnmusgrp.this);
					builder.setTitle(selectDev);
					builder.setItems(deviceNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							j = which;
							if (!toAdrsFortoDev.isEmpty()) {
								connectFn = 1;
							}
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					listDonW = 1;
				}
			});
		}

		if (forcInd == 0 && connectFn == 1 ) {
			targetDevice = (WifiP2pDevice) toAdrsFortoDev.get(j);
			connectConfigs = new WifiP2pConfig();
			connectConfigs.deviceAddress = targetDevice.deviceAddress;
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
					status.setText("error \n" +reAppl);
				}
			});
			forcInd = 1;

		}

		if (xtrRfcb > 6) {
			note.setVisibility(View.INVISIBLE);
		} else {
			xtrRfcb += 1;
		}

		if (deviceIp1.get() == 1) {

			if (isPlayingm.get() == 1) {
				ply.setText(plying) ;
			} else {
				ply.setText(wtMus) ;
			}

		}

	}

	public void showErrorView()
	{
		if(chkErr.get()==1 && errorViewShown ==0)
		{
			errorViewShown  = 1 ;
			smwntwrong.setVisibility(TextView.VISIBLE);
		}
	}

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

	public void showExitDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(done).setCancelable(true);
		alertDialogBuilder.setPositiveButton(exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (pryTrd == 0) {
					pryTrd = 1;
					deviceIp1.set(2);
					receiveLoop = false;
					loop = false ;
					pl = false;

					if (trdRef != null) {
						trdRef.interrupt();
						trdRef = null;
					}

					if (sply != null) {
						sply.interrupt();
						sply = null;
					}

					if (edlys != null) {
						edlys.interrupt();
						edlys = null;
					}

					if (mrTmout != null) {
						mrTmout.interrupt();
						mrTmout = null;
					}

					if (md5Check != null) {
						md5Check.interrupt();
						md5Check = null;
					}

					if (relyDone == 1) {
						middle.interrupt();
						relyDone = 0;
					}

					if (splySocStts == 1) {
						try{
							splySoctor.close();
						}catch(Exception e)
						{

						}
					}

					if (edlSocStts == 1) {
						try{
							edlysSoc.close();
						}catch(Exception e)
						{

						}
					}

					if (isPlayingm.compareAndSet(1, 2)) {
						myplay.stop();
						myplay.release();
						myplay = null;
						isPlayingm.set(0) ;
					}

					unregisterReceiver(p2pDcntd);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oriVol, 0);

					if (audioManager != null) {
						audioManager= null ;
					}

					if (broadcastSocket != null) {
						try{
							broadcastSocket.close();
						}catch(Exception e)
						{

						}
					}

					if (s_brte != null) {
						try{
							s_brte.close();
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

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && devSchStrt == 1) {
						p2pManager.stopPeerDiscovery(p2pChannel, null);
					}

					if (connection.get() == 1) {
						p2pManager.cancelConnect(p2pChannel, null);
					}
					mywakelock.release();
					finish();
				}
				dialog.cancel();
			}
		});
		alertDialogBuilder.setNegativeButton(okay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		mywakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jnmusgrp");
		mywakelock.acquire();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_jnmusgrp);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);


		plsWait = getString(R.string.searchfodev);
		noDevFound = getString(R.string.nodevfou);
		reAppl = getString(R.string.reappg);
		ref = getString(R.string.refresh);
		selectDev = getString(R.string.seldev);

		connecting = getString(R.string.connect);
		plsStWifi = getString(R.string.plzdntwifi);
		discnted = getString(R.string.discntd);
		con2 = getString(R.string.connected);
		plying = getString(R.string.plying);
		wtMus = getString(R.string.wtplymus);
		done = getString(R.string.douwnt);
		okay = getString(R.string.cancel);
		exit = getString(R.string.ext);
		smWntWrong = getString(R.string.smwntwrong);
		retry = getString(R.string.rettry);

		connection.set(0);
		deviceIp1.set(0);
		streamFinished.set(0) ;
		isPlayingm.set(0) ;
		pryTrd = 0;
		chkErr.set(0);


		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		oriVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxV = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxV, AudioManager.FLAG_SHOW_UI);


		status = (TextView) findViewById(R.id.search);
		note = (TextView) findViewById(R.id.note);
		ply = (TextView) findViewById(R.id.plyornt);
		smwntwrong  = (TextView) findViewById(R.id.smwntwrong);
		refresh = (Button)findViewById(R.id.refresh) ;
		notm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		p2pChannel = p2pManager.initialize(this, getMainLooper(), null);

		// pings the group owner until it answers
		if (md5Check == null) {
			md5Check = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						broadcastSocket = new DatagramSocket();
						s_brte = new DatagramSocket(9473);
						s_brte.setSoTimeout(500);
						DatagramPacket bscPcket = null;
						DatagramPacket dpReceive = null;
						byte[] bsrAry = new byte[1024];
						byte[] dpArray = "janedoe".getBytes();

						// fall back to the default Wi-Fi Direct group owner address
						if (group_owner_address.matches("0.0.0.0") || group_owner_address.matches("") ) {

							group_owner_address = "192.168.49.1";
							host = InetAddress.getByName(group_owner_address);
						}else
						{
							host = InetAddress.getByName(group_owner_address);
						}


						while (deviceIp1.get() == 0) {

							try {

								bscPcket = new DatagramPacket(dpArray, dpArray.length, host, 8614);
								broadcastSocket.send(bscPcket);
								dpReceive = new DatagramPacket(bsrAry, bsrAry.length);

								try {
									s_brte.receive(dpReceive);
									deviceIp1.set(1);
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
						chkErr.set(1) ;
					}

				}
			});
		}

		// receives the song file from the host
		if (mrTmout == null) {
			mrTmout = new Thread(new Runnable() {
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

							File f = new File(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3");

							if (f.exists()) {

								f.delete();

							}

							f = new File(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3");

							if (!f.exists())

								f.createNewFile();
							inputstream = client.getInputStream();
							outputstream = new FileOutputStream(f);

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
							chkErr.set(1) ;
						}
						finally {
							closeTransfer();
						}

					}

				}
			});
		}

		// starts playback when the host signals
		if (edlys == null) {
			edlys = new Thread(new Runnable() {
				@Override
				public void run() {
					while (loop) {

						if (streamFinished.get() == 1) {

							try {
								DatagramPacket edbcpost = null;
								byte[] bsrAry1 = new byte[1024];
								if (edlSocStts == 0) {
									edlysSoc = new DatagramSocket(9188);
									edlSocStts = 1;
								}

								edbcpost = new DatagramPacket(bsrAry1, bsrAry1.length);

								edlysSoc.receive(edbcpost);

								if (isPlayingm.get() == 0) {
									myplay = MediaPlayer.create(getApplicationContext(), Uri.parse(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3"));
									myplay.setLooping(false);
									myplay.start();
									isPlayingm.set(1) ;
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
		if (sply == null) {
			sply = new Thread(new Runnable() {
				@Override
				public void run() {
					while (pl) {

						if (streamFinished.get() == 1) {

							try {
								DatagramPacket edbcpost = null;
								byte[] bsrAry1 = new byte[1024];
								if (splySocStts == 0) {
									splySoctor = new DatagramSocket(9288);
									splySocStts = 1;
								}

								edbcpost = new DatagramPacket(bsrAry1, bsrAry1.length);

								splySoctor.receive(edbcpost);

								if (isPlayingm.compareAndSet(1, 2)) {
									myplay.stop();
									myplay.release();
									myplay = null;
									isPlayingm.set(0) ;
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

		p2pIntentFilter = new IntentFilter();
		p2pIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
	}

	@Override
	protected void onDestroy() {
		if (dp == 1) {
			dp = 0;
			notm.cancel(886);
		}
		if (pryTrd == 0) {
			pryTrd = 1;
			deviceIp1.set(2);
			receiveLoop = false;
			loop = false ;
			pl = false;

			if (trdRef != null) {
				trdRef.interrupt();
				trdRef = null;
			}

			if (sply != null) {
				sply.interrupt();
				sply = null;
			}

			if (edlys != null) {
				edlys.interrupt();
				edlys = null;
			}

			if (mrTmout != null) {
				mrTmout.interrupt();
				mrTmout = null;
			}

			if (md5Check != null) {
				md5Check.interrupt();
				md5Check = null;
			}

			if (relyDone == 1) {
				middle.interrupt();
				relyDone = 0;
			}

			if (splySocStts == 1) {
				try{
					splySoctor.close();
				}catch(Exception e)
				{

				}
			}

			if (edlSocStts == 1) {
				try{
					edlysSoc.close();
				}catch(Exception e)
				{

				}
			}

			if (isPlayingm.compareAndSet(1, 2)) {
				myplay.stop();
				myplay.release();
				myplay = null;
				isPlayingm.set(0) ;

			}

			unregisterReceiver(p2pDcntd);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oriVol, 0);

			if (audioManager != null) {
				audioManager = null;
			}

			if (broadcastSocket != null) {
				try{
					broadcastSocket.close();
				}catch(Exception e)
				{

				}
			}

			if (s_brte != null) {
				try{
					s_brte.close();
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

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && devSchStrt == 1) {
				p2pManager.stopPeerDiscovery(p2pChannel, null);
			}

			if (connection.get() == 1) {
				p2pManager.cancelConnect(p2pChannel, null);
			}
			mywakelock.release();
		}
		if (relyDone == 1) {
			middle.interrupt();
			relyDone = 0;
		}

		File f = new File(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3");
		if (f.exists()) {
			f.delete();
		}

		finish();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Notification n = new Notification(R.drawable.musicicon, "All tools", System.currentTimeMillis());
		Intent inr = new Intent(this, jnmusgrp.class);
		inr.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		n.tickerText = "All tools";
		n.contentIntent = PendingIntent.getActivity(this, 0, inr, 0);
		n.flags |= Notification.FLAG_NO_CLEAR;

		notm.notify(886, n);
		dp = 1;

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (regBro == 0) {
			regBro = 1;
			registerReceiver(p2pDcntd, p2pIntentFilter);

			if (trdRef == null) {
				trdRef = new Thread() {
					@Override
					public void run() {
						while (!Thread.currentThread().isInterrupted()) {
							try {
								Thread.sleep(2000);
								chkError.post(chkErrorViw);


							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							} catch (Exception e) {

							}

						}

					}

				};
				trdRef.start();
			}

			if (relyDone == 0) {
				middle = new Thread() {
					@Override
					public void run() {
						while (!Thread.currentThread().isInterrupted()) {
							try {
								try {
									Thread.sleep(5000);
									dvcTm.post(mrRun);

								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
									return;
								} catch (Exception e) {

								}
							}
							catch(NullPointerException e)
							{
								chkErr.set(1) ;
								return ;
							}
						}

					}
				};

				middle.start();

				relyDone = 1;
			}

			refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
					refresh.startAnimation(myFadeInAnimation);
					myFadeInAnimation.setDuration(600);
					// restart the search when the device list was shown but nothing was picked
					if (listDonW == 1 && connectFn == 0) {
						status.setTextColor(Color.RED);

						status.setText(ref);
						devSchDon = 0 ;
						devSchStrt = 0 ;
						listDonW = 0 ;
						connectFn = 0 ;
						forcInd = 0 ;

					}

				}
			});
		}

		if (dp == 1) {
			dp = 0;
			notm.cancel(886);
		}

		super.onResume();
	}

}
