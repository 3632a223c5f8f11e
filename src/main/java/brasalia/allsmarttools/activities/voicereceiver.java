package brasalia.allsmarttools.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

/**
 * Receiver side of a voice link: it creates a Wi-Fi P2P group, waits for UDP packets on port 8374
 * and plays them as 44100 Hz mono 16-bit PCM. Int fields used as flags hold only 0 or 1.
 */
public class voicereceiver extends AppCompatActivity
{
    /////////////////VARIABLES/////////
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel channel;
    /**
     * Atomic because the receive thread and the main-thread tick both read and write these values.
     */
    private AtomicInteger groupCreated = new AtomicInteger(0);
    private AtomicInteger countdownValue = new AtomicInteger(0);
    private int wifiWarningShown =0,countdownDone =0,timerStarted =0;
    private Thread receiveThread, timerThread;
    private int peerDiscoveryStarted =0 ,discoveryAttempts =0, discoveryStarted =0;
    private String creatingMessage,waitMessage,groupFailMessage,retryMessage,wifiPromptMessage,connectedText,notConnectedText,hostName,exitMessage,cancelLabel,exitLabel;
    /**
     * 512 bytes is 256 16-bit samples, about 5.8 ms of audio at 44100 Hz. Longer datagrams are cut
     * to this length.
     */
    private volatile byte[] receiveBuffer = new byte[0x200];
    private DatagramPacket receivePacket;
    private int cleanedUp =0, createGroupRequested =0,notificationShown =0;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private AudioTrack audioTrack=null;
    private AudioManager audioManager=null;
    private NotificationManager notificationManager;
    private int bufferSize,originalVolume=0,maxVolume=0;
    private InetAddress senderAddress;
    private DatagramSocket socket=null;
    private TextView waitText,countdownText;
    ////////////////METHODS/////////////
    /// //Runs on the main thread each time the timer thread ticks (every 0.9 seconds)/////
    private Runnable tickRunnable=new Runnable()
    {
        public void run()
        {
            tick();
        }
    };
    /**
     * Created with the activity on the main thread, so the posted ticks run there and may touch
     * views.
     */
    private Handler handler=new Handler();

    /**
     * Called once per timer tick on the main thread. It warns about Wi-Fi once, starts peer
     * discovery after a delay, and runs the 60-step countdown.
     */
    public void tick()
    {
        if (voicewifihome.wifiManager.isWifiEnabled()==false && wifiWarningShown==0)//If wifi is disabled, but user hasn't been warned about it
        {
            //Display warning
            android.widget.Toast.makeText(getBaseContext(), wifiPromptMessage,android.widget.Toast.LENGTH_LONG).show();
            wifiWarningShown=1;//Ensure user isn't warned again
        }
        // discoveryAttempts reaches 7 after seven ticks, so discovery starts on the eighth tick,
        // about 7.2 s after the timer starts, and only once.
        if (discoveryAttempts >6 && discoveryStarted ==0)//If peer discovery hasn't been started and enough ticks have elapsed
        {
            //Start a peer discovery session which will allow the client to connect
            p2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener()
            {
                public void onSuccess()
                {
                    peerDiscoveryStarted = 1;
                }

                public void onFailure(int p1)
                {
                }
            });
            discoveryStarted = 1;//Ensure that peer discovery isn't started again
        }
        else
        {
            if (discoveryStarted==0)
            {
                //Count the ticks elapsed before starting discovery
                discoveryAttempts++;
            }
        }
        // The countdown shows 60 down to 1 and then clears on the 61st tick, about 55 s. The
        // receive thread sets it to 0 on the first packet, which ends it early. countdownDone
        // keeps the label from being rewritten afterward.
        if (countdownValue.get() <= 0 && countdownDone ==0)
        {
            //Erase countdown as a call was received or the countdown ran out.
            countdownText.setText("");
            countdownText.setVisibility(TextView.INVISIBLE);
            // hostName stays null if the first packet arrived only after the countdown had run
            // down.
            if (hostName==null)
            {
                waitText.setText(notConnectedText);//Alert user that no call has been received
            }
            else//A call has been received
            {
                waitText.setText(new StringBuilder().append(connectedText).append(" ").append(hostName).toString());
            }
            countdownDone =1;


        }
        else
        {
            if (countdownDone ==0)
            {//Update timer display
                countdownText.setText(String.valueOf(countdownValue.get()));
                countdownValue.decrementAndGet();//Decrease the timer value
            }
        }
    }
    ///////Code to display dialog which asks user for confirmation before ending receiver session
    public void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(exitMessage).setCancelable(true);
        builder.setPositiveButton(exitLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface di, int arg)
            {
                // Teardown runs once. Otherwise finish() would lead to onDestroy repeating it, and
                // the wake lock would be released a second time.
                if (cleanedUp ==0)
                {
                    cleanedUp =1;
                    if (receiveThread !=null)//If receive thread hasn't been stopped
                    {
                        receiveThread.interrupt();//Stop receive thread
                        receiveThread =null;
                    }
                    // The timer thread is started only when group creation succeeds. If it failed,
                    // there is nothing to interrupt.
                    if (timerStarted ==1)//If timer thread hasn't been stopped
                    {
                        timerThread.interrupt();//Stop the timer thread
                        timerStarted =0;
                    }
                    // Puts back the volume saved in onCreate, with no volume UI shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,0);//Adjust volume to that before receiver started
                    if (audioManager!=null)//If audio manager hasn't been closed
                    {
                        audioManager=null;
                    }
                    if (audioTrack!=null)//If audio track hasn't been closed
                    {
                        audioTrack.stop();
                        audioTrack.release();
                    }
                    // Closing the socket is what ends a receive that is still blocked waiting for
                    // the first packet. Interrupting the thread does not unblock it.
                    if (socket!=null)//If socket hasn't been closed
                    {
                        try
                        {
                            socket.close();//Close socket
                        }
                        catch (Exception exception) {}
                    }
                    // stopPeerDiscovery needs API 16.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)//If Jelly bean level functionality is available
                    {
                        if (peerDiscoveryStarted ==1)//If peer discovery hasn't been stopped
                        {
                            p2pManager.stopPeerDiscovery(channel, null);//Stop peer discovery
                        }
                    }
                    // The group exists only if createGroup reported success.
                    if (groupCreated.get()==1)//If the wifi p2p group hasn't been destroyed
                    {
                        p2pManager.removeGroup(channel, null);//Close p2p group
                    }
                    wakeLock.release();//Release hold on CPU that ensured communication could still occur if screen was off
                    finish();
                }
                di.cancel();//Dismiss dialog
            }
        });
        builder.setNegativeButton(cancelLabel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface di, int arg1)
                    {
                        di.cancel();//Dismiss dialog and return to receiver session
                    }
                });
        builder.create().show();//Show dialog
    }
    public void onBackPressed()
    {
        showExitDialog();
    }
    ///////////Code to initialize activity when opened////////
    public void onCreate(final Bundle bundy)
    {
        super.onCreate(bundy);
        powerManager =(PowerManager)getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. It is held until the
        // teardown releases it.
        wakeLock= powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voicereceiver");//Request a wake lock keeping the CPU on so that comms should go through even with screen off
        wakeLock.acquire();
        if (getSupportActionBar()!=null)//If an action bar is present...
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Display the back/up button in it
        }
        // Stops the sensor from rotating the screen. A rotation would recreate the activity and
        // run this setup again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        setContentView(R.layout.voicereceiver);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);//Bind hardware volume controls to media stream
        waitText=(TextView)findViewById(R.id.waittxt);
        countdownText=(TextView)findViewById(R.id.countdown);
        notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        groupCreated.set(0);//Initialize variable
        countdownValue.set(60);//Ensure countdown will start from 60
        //////////////////INITIALIZE VARIABLES USING TEXT ALREADY PRESENT IN APP///////
        creatingMessage=getString(R.string.creatingserver);
        waitMessage=getString(R.string.waitforcon);
        groupFailMessage=getString(R.string.failcregrp);
        retryMessage=getString(R.string.reappg);
        wifiPromptMessage=getString(R.string.plzdntwifi);
        connectedText=getString(R.string.connected);
        notConnectedText=getString(R.string.ntconnected);
        exitMessage=getString(R.string.douwnt);
        cancelLabel=getString(R.string.cancel);
        exitLabel=getString(R.string.ext);
        audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
        // Must be read before the volume is raised to maximum, so it can be restored on exit.
        originalVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//Save current volume before maximizing
        maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume,1);//Set media volume to maximum
        waitText.setText(creatingMessage);
        // The thread is only built here. It is started in onResume once the P2P group exists.
        if (receiveThread ==null)
        {
            //////Code to receive incoming call
            receiveThread =new Thread(new Runnable() {
                public void run() {
                    try {
                        /////////////Initialize output, then wait for call///////////
                        bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                        audioTrack.play();
                        try {
                            //////Call receiver////
                            socket = new DatagramSocket(8374);
                            receivePacket=new DatagramPacket(receiveBuffer,receiveBuffer.length);
                            socket.receive(receivePacket);//Wait for a call to be received
                            senderAddress=receivePacket.getAddress();//Get IP address of sender
                            // A first packet that arrives after the countdown has almost run out
                            // leaves hostName null, so the "not connected" text remains.
                            if (countdownValue.get()>1)//If the countdown hasn't elapsed.
                            {
                                // This may do a reverse DNS lookup. It runs on this background
                                // thread, not the UI thread.
                                hostName=senderAddress.getHostName();//Get host name of sender
                            }
                            countdownValue.set(0);//Indicate that the countdown has been terminated
                            // Without a timeout, receive would block indefinitely. The 400 ms
                            // limit lets the loop recheck the interrupt flag even when voice data
                            // stops.
                            socket.setSoTimeout(400);//Time out after 0.4 seconds if sender stops sending voice data
                            while (receiveThread.isInterrupted()==false)
                            {
                                try
                                {
                                    receivePacket=new DatagramPacket(receiveBuffer,receiveBuffer.length);
                                    socket.receive(receivePacket);//Wait for voice data to be received
                                    // Only the bytes actually received are written, so short
                                    // packets do not replay stale buffer contents.
                                    audioTrack.write(receiveBuffer,0,receivePacket.getLength());//Play some of the voice data sent from the caller
                                }
                                catch (SocketTimeoutException exception) {}
                            }
                        }
                        catch (IOException ioe) {
                            reportReceiveFailure(ioe.toString());
                        }
                    } catch (Exception e) {
                        reportReceiveFailure(e.toString());
                    }
                }
            });
        }
        // Built here but started only after the group is created, so it cannot be started twice.
        if (timerStarted ==0)//If the countdown timer hasn't been started
        {
            timerThread =new Thread()//Initialize it
            {
                public void run()
                {
                    while (Thread.currentThread().isInterrupted()==false)
                    {
                        try
                        {
                            Thread.sleep(900);
                            handler.post(tickRunnable);//The countdown timer has a period of 0.9 seconds
                        }
                        catch (InterruptedException interrupted)
                        {//Restore the interrupt flag and stop the timer
                            Thread.currentThread().interrupt();
                            break;
                        }
                        catch (Exception e) {}
                    }
                }
            };
        }
        p2pManager=(WifiP2pManager)getSystemService(WIFI_P2P_SERVICE);//Initialize wifi p2p manager
         channel=p2pManager.initialize(this,getMainLooper(),null);
    }
    //////Shows a receive thread error on the main thread and stops the countdown//////
    private void reportReceiveFailure(final String detail)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                if (cleanedUp ==0)
                {
                    countdownDone =1;
                    countdownText.setText("");
                    countdownText.setVisibility(TextView.INVISIBLE);
                    waitText.setTextColor(Color.RED);
                    waitText.setText(detail);
                }
            }
        });
    }
    ////////////Code to terminate the activity's processes////////
    protected void onDestroy()
    {
        // This also clears the notification when the activity ends while paused.
        if (notificationShown==1)//If a notification is shown
        {
            notificationShown=0;
           notificationManager.cancel(881);//Remove it
        }
        // This is skipped when the exit dialog has already done the teardown.
        if (cleanedUp ==0)
        {
            cleanedUp =1;
            if (receiveThread !=null)//If receive thread hasn't been stopped
            {
                receiveThread.interrupt();//Stop receive thread
                receiveThread =null;
            }
            if (timerStarted ==1)//If timer thread hasn't been stopped
            {
                timerThread.interrupt();//Stop the timer thread
                timerStarted =0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,0);
            if (audioManager!=null)//If audio manager hasn't been closed
            {
                audioManager=null;
            }
            if (audioTrack!=null)//If audio track hasn't been closed
            {
                audioTrack.stop();
                audioTrack.release();
            }
            if (socket!=null)//If socket hasn't been closed
            {
                try
                {
                    socket.close();//Close socket
                }
                catch (Exception exception) {}
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)//If jelly bean functionality is available
            {
                if (peerDiscoveryStarted ==1)//If peer discovery hasn't been terminated
                {
                    p2pManager.stopPeerDiscovery(channel,null);//Stop peer discovery
                }
            }
            if (groupCreated.get()==1)
            {
                p2pManager.removeGroup(channel,null);//Destroy group
            }
            wakeLock.release();
        }
        // Calling finish() inside onDestroy has no further effect when the activity is already
        // finishing.
        finish();
        super.onDestroy();
    }
    //////When the activity is paused (such as when it isn't visible or the screen is off), do this///////
    @SuppressLint("WrongConstant")
    protected void onPause()
    {
        //Code to display a notification that can't be cleared, which reopens the receiver when tapped.
        Notification remiNotification= new Notification(R.drawable.mikenoti,"All tools", System.currentTimeMillis());
        // CLEAR_TOP with SINGLE_TOP brings back the running instance instead of creating a new
        // one, so the session continues.
        Intent intent=new Intent(this,voicereceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        remiNotification.tickerText = "All tools";
        remiNotification.contentIntent= PendingIntent.getActivity(this,0,intent,0);
        // The notification cannot be swiped away. It is removed only by onResume or onDestroy,
        // using the same id 881.
        remiNotification.flags|= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(881,remiNotification);
        notificationShown=1;//Indicate that a notification has been added so that it can be cleared when the activity returns
        super.onPause();
    }
    ///////When the receiver needs to be reopened, do this/////////////
    protected void onResume()
    {
        ////////////STARTS GROUP CREATION AND THE VOICE RECEIVER. IF THIS ISN'T POSSIBLE, A NOTICE IS SHOWN TO THE USER////
        if (createGroupRequested ==0)
        {
            createGroupRequested =1;
            // Both threads start only on success. A failure leaves them unstarted and shows the
            // red retry notice.
            p2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {
                public void onFailure(int arg0) {
                    waitText.setTextColor(Color.RED);
                    waitText.setText(groupFailMessage);
                    countdownText.setText(retryMessage); }
                public void onSuccess() {
                    if (cleanedUp ==1)
                    {
                        p2pManager.removeGroup(channel, null);//Session already ended, so close the new group
                        return;
                    }
                    waitText.setText(waitMessage);
                    groupCreated.set(1); receiveThread.start();
                    timerThread.start();
                    timerStarted =1; }
            });
        }
        if (notificationShown==1)//If there was a notification displayed when the activity was last paused
        {
            notificationShown=0;
            notificationManager.cancel(881);//Remove it
        }
        super.onResume();
    }
}
