/*
 * The first onResume wires the three buttons and asks for a Wi-Fi Direct group; only its success
 * enables song choice and starts the hello and tick threads. Members gathered by the hello thread
 * sit in a copy-on-write list, which the UI and the send queue iterate while new hellos keep
 * arriving. Every network send runs on the single-thread queue, so a stop, a transfer and a play
 * queued in that order reach members in that order. Results come back to the UI through posted
 * runnables, and the song field's identity and the exiting flag let stale ones be dropped.
 */
package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import brasalia.allsmarttools.R;

/**
 * Music group owner, the side that jnmusgrp joins. It creates the Wi-Fi Direct group, answers
 * each hello on UDP 8614 with a datagram to the member's port 9473 and lists the member. A song
 * picked from the external Music folder is sent to every member over TCP 9517 (the raw bytes,
 * then the connection is closed). Play sends one datagram to each member's 9188 and plays the
 * song here too; Stop sends one to each member's 9288 and stops here. A new song or a replay
 * stops the members first, since a member ignores "play" while it still counts itself playing.
 * All network work runs on the hello thread and on one send queue, in order.
 */
public class crtmusgrp extends AppCompatActivity {

    /**
     * isAudio matches these case-insensitively against the end of each file name; adding an
     * extension here lists more formats in the picker.
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".oga",
            ".opus", ".flac", ".mid", ".midi", ".amr", ".3gp", ".mka"};

    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;
    private TextView statusText, membersText, songText;
    private Button chooseButton, playButton, stopButton;
    /**
     * These strings are resolved once in onCreate, so posted runnables, toasts and dialogs reuse
     * them.
     */
    private String creatingText, waitingText, failedText, reopenText, wifiOffText, connectedText, selectText,
            noSongsText, playingText, sendingText, sentText, wrongText, exitQuestion, exitText, cancelText;

    /**
     * Only the hello thread adds to this list. Iterators are snapshots, so a member that joins
     * during a transfer is left out of that pass and gets the next song chosen.
     */
    private final List<InetAddress> members = new CopyOnWriteArrayList<InetAddress>();
    /**
     * One buffer serves as the hello answer, the play signal and the stop signal; only the
     * destination port tells them apart. This class never writes into it.
     */
    private final byte[] signal = new byte[1024];
    private volatile DatagramSocket helloSocket = null;
    /**
     * Used only on the send queue's thread.
     */
    private DatagramSocket signalSocket = null;
    /**
     * Holds the socket of the current transfer, so onDestroy can close it from the main thread and
     * break a blocking connect, write or read.
     */
    private volatile Socket songSocket = null;
    private Thread helloThread = null, tickThread = null;
    private final ExecutorService sendQueue = Executors.newSingleThreadExecutor();
    private MediaPlayer mediaPlayer = null;
    private volatile File song = null;
    /**
     * onDestroy clears this flag; the hello loop and the sendSong retry loop check it to end.
     */
    private volatile boolean running = true;
    /**
     * songSentOnce tells later tasks that members may hold a song, so a stop must go out before
     * the next transfer or play.
     */
    private AtomicInteger groupCreated = new AtomicInteger(0), songReady = new AtomicInteger(0),
            songSentOnce = new AtomicInteger(0);
    /**
     * These plain ints serve as flags and counters. They are read and written only on the main
     * thread: UI callbacks, posted runnables, and Wi-Fi Direct callbacks on the main looper.
     */
    private int resumeDoneOnce = 0, ticks = 0, discoveryRequested = 0, discoveryStarted = 0, wifiToastShown = 0,
            exiting = 0;

    /**
     * Created on the main thread, so every runnable that worker threads post to it runs on the UI
     * thread.
     */
    private Handler uiHandler = new Handler();
    private Runnable tickRunnable = new Runnable() {
        public void run() {
            tick();
        }
    };
    private Runnable membersUpdater = new Runnable() {
        public void run() {
            showMembers();
        }
    };
    /**
     * Posted only when the hello socket can't be opened on 8614 while the activity is still
     * running.
     */
    private Runnable errorNotice = new Runnable() {
        public void run() {
            statusText.setTextColor(Color.RED);
            statusText.setText(wrongText);
        }
    };

    @Override
    public void onBackPressed() {
        // Back always goes through the confirmation dialog, and so does the up arrow, via
        // onOptionsItemSelected.
        showExitDialog();
    }

    public void showExitDialog() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(exitQuestion).setCancelable(true);
        alertbox.setPositiveButton(exitText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // finish leads to onDestroy, which stops the threads and removes the group.
                finish();
            }
        });
        alertbox.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertbox.create().show();
    }

    /**
     * Runs every 900 ms once the group exists: warns once if Wi-Fi is off and, after seven ticks,
     * starts peer discovery once so that joiners can see this group owner (as walkicreate).
     */
    public void tick() {
        if (musichome.wifiManager != null && !musichome.wifiManager.isWifiEnabled() && wifiToastShown == 0) {
            Toast.makeText(getBaseContext(), wifiOffText, Toast.LENGTH_LONG).show();
            wifiToastShown = 1;
        }
        // ticks counts from 0 to 7 and then stays there. The eighth tick finds 7 > 6 and requests
        // discovery, about 7.2 s after the group was created. discoveryRequested limits this to
        // one request, even if it fails.
        if (ticks > 6 && discoveryRequested == 0) {
            discoveryRequested = 1;
            p2pManager.discoverPeers(p2pChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    // Remembered so that onDestroy only stops discovery that actually started.
                    discoveryStarted = 1;
                }

                @Override
                public void onFailure(int reason) {
                }
            });
        } else if (discoveryRequested == 0) {
            ticks++;
        }
    }

    /**
     * One line per member that has said hello.
     */
    public void showMembers() {
        // The text is rebuilt from scratch each time a member is added, listing members in joining
        // order.
        StringBuilder lines = new StringBuilder();
        for (InetAddress member : members) {
            if (lines.length() > 0) {
                lines.append("\n");
            }
            lines.append(connectedText).append(member.getHostAddress());
        }
        membersText.setText(lines.toString());
    }

    /**
     * Lists the audio files of the external Music folder in a dialog; picking one sends it.
     */
    public void chooseSong() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MUSIC + "/");
        final List<File> songs = new ArrayList<File>();
        // listFiles returns null when the folder is missing or unreadable; that case ends in the
        // no-songs toast, like an empty folder.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && isAudio(file.getName())) {
                    songs.add(file);
                }
            }
        }
        if (songs.isEmpty()) {
            Toast.makeText(getApplicationContext(), noSongsText, Toast.LENGTH_LONG).show();
            return;
        }
        // Sorting is by path, which within one folder means by name. This keeps the dialog's item
        // index aligned with songs in the click handler.
        Collections.sort(songs);
        final CharSequence[] names = new CharSequence[songs.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = songs.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(crtmusgrp.this);
        builder.setTitle(selectText);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
                selectSong(songs.get(item));
            }
        });
        builder.create().show();
    }

    private static boolean isAudio(String name) {
        // Locale.ROOT keeps the lowercasing independent of the device language, so for example
        // SONG.MP3 matches .mp3.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the song here and at the members, then sends the new one to every member. Play is
     * enabled once all have it (and have had a moment to open their play and stop ports).
     */
    public void selectSong(final File file) {
        // Local playback stops and the play and stop buttons are disabled before the new file is
        // queued, so the old song can't be played here while members receive the new one.
        stopLocalPlayback();
        song = file;
        songReady.set(0);
        playButton.setEnabled(false);
        stopButton.setEnabled(false);
        songText.setText(file.getName() + "\n" + sendingText);
        sendQueue.execute(new Runnable() {
            public void run() {
                // No stop is sent before the very first song. After that, the 400 ms pause gives
                // members time to act on the stop before the transfer connects.
                if (songSentOnce.get() == 1) {
                    sendToMembers(9288);
                    pause(400);
                }
                boolean allSent = true;
                for (InetAddress member : members) {
                    // Checked between members, so closing the screen abandons the rest of the
                    // list.
                    if (!running) {
                        return;
                    }
                    if (!sendSong(member, file)) {
                        allSent = false;
                    }
                }
                // Set even when some transfers failed, so the next selection or play still sends a
                // stop first.
                songSentOnce.set(1);
                pause(500);
                final boolean sentToAll = allSent;
                uiHandler.post(new Runnable() {
                    public void run() {
                        songSent(file, sentToAll);
                    }
                });
            }
        });
    }

    private void songSent(File file, boolean sentToAll) {
        // This is a reference comparison: a result for an older pick, or one arriving during exit,
        // leaves the buttons untouched. With no members the send loop is empty, and this still
        // reports the song as sent.
        if (file != song || exiting == 1) {
            return;
        }
        songReady.set(1);
        playButton.setEnabled(true);
        stopButton.setEnabled(true);
        songText.setText(file.getName() + "\n" + (sentToAll ? sentText : wrongText));
    }

    /**
     * Stops first (members ignore "play" until told to stop, even after a song has ended), then
     * sends one "play" to each member and starts the song here.
     */
    public void playSong() {
        // songReady stays 0 until songSent accepts a transfer result, so pressing Play before then
        // only repeats the select-a-file prompt.
        if (songReady.get() == 0) {
            Toast.makeText(getApplicationContext(), selectText, Toast.LENGTH_LONG).show();
            return;
        }
        stopLocalPlayback();
        // Captured so the posted start can check that the selection didn't change while the queue
        // sent stop and play.
        final File file = song;
        sendQueue.execute(new Runnable() {
            public void run() {
                // Stop, a 400 ms pause, then play, all on the queue, so members receive these
                // after any transfer queued earlier.
                sendToMembers(9288);
                pause(400);
                sendToMembers(9188);
                uiHandler.post(new Runnable() {
                    public void run() {
                        if (file == song && exiting == 0) {
                            startLocalPlayback(file);
                        }
                    }
                });
            }
        });
    }

    public void stopSong() {
        stopLocalPlayback();
        // song is null before the first pick; in that case only the members are told to stop.
        if (song != null) {
            songText.setText(song.getName() + "\n" + sentText);
        }
        sendQueue.execute(new Runnable() {
            public void run() {
                sendToMembers(9288);
            }
        });
    }

    private void startLocalPlayback(final File file) {
        // Releases any earlier player, so at most one MediaPlayer exists at a time.
        stopLocalPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // prepare runs synchronously on the UI thread. A file that can't be opened or decoded
            // ends in the catch, which releases the player and shows a toast.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // When the song ends, the text returns to the sent state unless another song
                    // has been chosen since.
                    if (file == song) {
                        songText.setText(file.getName() + "\n" + sentText);
                    }
                }
            });
            mediaPlayer.start();
            songText.setText(playingText + file.getName());
        } catch (IOException | RuntimeException e) {
            stopLocalPlayback();
            Toast.makeText(getApplicationContext(), wrongText, Toast.LENGTH_LONG).show();
        }
    }

    private void stopLocalPlayback() {
        if (mediaPlayer != null) {
            try {
                // stop throws if the player was never prepared or started. The exception is
                // ignored, so release still runs and the field is cleared.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * One datagram to each member at the given port (9188 play, 9288 stop). Send queue only.
     */
    private void sendToMembers(int port) {
        try {
            // Created lazily on first use, on the queue thread, and closed by the final task that
            // onDestroy queues.
            if (signalSocket == null) {
                signalSocket = new DatagramSocket();
            }
            for (InetAddress member : members) {
                try {
                    // A failure for one member doesn't stop the sends to the rest, and failures
                    // are not reported.
                    signalSocket.send(new DatagramPacket(signal, signal.length, member, port));
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Writes the whole file to the member's TCP 9517 and closes. The member reads to the end of
     * the stream and then closes its side, so this waits for that close before it returns. A
     * refused connection is tried again (the member reopens 9517 after each song).
     */
    private boolean sendSong(InetAddress member, File file) {
        byte[] buffer = new byte[8192];
        // A refused connection fails at once, so 20 refusals with their 400 ms pauses take about 8
        // s. Connects that time out at 3 s each can take about 68 s before this returns false.
        for (int attempt = 0; attempt < 20 && running; attempt++) {
            Socket socket = new Socket();
            songSocket = socket;
            FileInputStream in = null;
            try {
                socket.connect(new InetSocketAddress(member, 9517), 3000);
                // The 10 s read timeout bounds the wait for the member's close below.
                socket.setSoTimeout(10000);
                OutputStream out = socket.getOutputStream();
                in = new FileInputStream(file);
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                // Half-closes the connection, so the member sees end of stream while this side can
                // still read.
                socket.shutdownOutput();
                try {
                    InputStream back = socket.getInputStream();
                    // Reads and discards until end of stream (-1). A 10 s timeout also counts as
                    // delivered.
                    while (back.read(buffer) >= 0) {
                    }
                } catch (SocketTimeoutException e) {
                }
                return true;
            } catch (IOException e) {
                // A failure partway through restarts the whole file from the beginning on the next
                // attempt.
                pause(400);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                try {
                    socket.close();
                } catch (IOException e) {
                }
                // finally also runs after the return above, so songSocket is null whenever no
                // transfer is open.
                songSocket = null;
            }
        }
        return false;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_crtmusgrp);

        creatingText = getString(R.string.creatinggrp);
        waitingText = getString(R.string.waitforcon);
        failedText = getString(R.string.failcregrp);
        reopenText = getString(R.string.reappg);
        wifiOffText = getString(R.string.plzdntwifi);
        connectedText = getString(R.string.connected);
        selectText = getString(R.string.selfile);
        noSongsText = getString(R.string.i4_nosongs);
        playingText = getString(R.string.plying);
        sendingText = getString(R.string.i4_sending);
        sentText = getString(R.string.i4_sent);
        wrongText = getString(R.string.smwntwrong);
        exitQuestion = getString(R.string.douwnt);
        exitText = getString(R.string.ext);
        cancelText = getString(R.string.cancel);

        statusText = (TextView) findViewById(R.id.waittxt);
        membersText = (TextView) findViewById(R.id.musmembers);
        songText = (TextView) findViewById(R.id.songnow);
        chooseButton = (Button) findViewById(R.id.chsong);
        playButton = (Button) findViewById(R.id.plysong);
        stopButton = (Button) findViewById(R.id.stpsong);
        // All three buttons stay disabled until the group exists; Play and Stop also wait until a
        // song is ready.
        chooseButton.setEnabled(false);
        playButton.setEnabled(false);
        stopButton.setEnabled(false);
        statusText.setText(creatingText);

        // Answers hellos until exit; the first datagram from an address makes it a member.
        helloThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Bound to fixed port 8614. If binding fails, the outer catch shows the error
                    // and the thread ends.
                    helloSocket = new DatagramSocket(8614);
                    // The 400 ms timeout wakes the loop regularly, so it notices when running
                    // becomes false.
                    helloSocket.setSoTimeout(400);
                    while (running) {
                        try {
                            byte[] helloBuffer = new byte[1024];
                            DatagramPacket hello = new DatagramPacket(helloBuffer, helloBuffer.length);
                            helloSocket.receive(hello);
                            InetAddress from = hello.getAddress();
                            String address = from.getHostAddress();
                            if (!address.equals("") && !address.equals("0.0.0.0")) {
                                // Every hello is answered: the member repeats it until one answer
                                // reaches its port 9473.
                                helloSocket.send(new DatagramPacket(signal, signal.length, from, 9473));
                                // InetAddress equality compares addresses, so repeated hellos from
                                // one device add it only once.
                                if (!members.contains(from)) {
                                    members.add(from);
                                    uiHandler.post(membersUpdater);
                                }
                            }
                        } catch (SocketTimeoutException e) {
                        } catch (IOException e) {
                            // onDestroy closes the socket to end a blocking receive. Other errors
                            // are skipped and the loop continues.
                            if (helloSocket.isClosed()) {
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    if (running) {
                        uiHandler.post(errorNotice);
                    }
                } finally {
                    if (helloSocket != null) {
                        helloSocket.close();
                    }
                }
            }
        });
        tickThread = new Thread() {
            @Override
            public void run() {
                // Posts a tick every 900 ms. The interrupt from onDestroy, caught during sleep,
                // sets the flag again, which ends the loop.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(900);
                        uiHandler.post(tickRunnable);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };

        p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks for this channel, including createGroup's, arrive on the main looper, so they
        // can touch views directly.
        p2pChannel = p2pManager.initialize(this, getMainLooper(), null);
    }

    @Override
    protected void onResume() {
        // Runs once per activity instance, so returning from the background neither creates a
        // second group nor rewires the listeners.
        if (resumeDoneOnce == 0) {
            resumeDoneOnce = 1;
            chooseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    chooseSong();
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playSong();
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stopSong();
                }
            });
            p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onFailure(int reasonCode) {
                    statusText.setTextColor(Color.RED);
                    statusText.setText(failedText + "\n" + reopenText);
                }

                @Override
                public void onSuccess() {
                    // Handles the case where onDestroy ran before the group was ready: it saw
                    // groupCreated still 0, so the group is removed here instead.
                    if (exiting == 1) {
                        p2pManager.removeGroup(p2pChannel, null);
                        return;
                    }
                    statusText.setText(waitingText);
                    groupCreated.set(1);
                    chooseButton.setEnabled(true);
                    // The threads start only here, so no hello is answered and no tick runs before
                    // the group exists.
                    helloThread.start();
                    tickThread.start();
                }
            });
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // exiting makes teardown run once and tells pending posts and callbacks to do nothing.
        if (exiting == 0) {
            exiting = 1;
            // running goes false before the sockets close, so the hello loop and sendSong treat
            // the closed-socket errors as the end instead of retrying.
            running = false;
            tickThread.interrupt();
            helloThread.interrupt();
            if (helloSocket != null) {
                helloSocket.close();
            }
            Socket transfer = songSocket;
            if (transfer != null) {
                try {
                    transfer.close();
                } catch (IOException e) {
                }
            }
            stopLocalPlayback();
            // The members are told to stop, then the queue closes its socket and ends.
            sendQueue.execute(new Runnable() {
                public void run() {
                    if (songSentOnce.get() == 1) {
                        sendToMembers(9288);
                    }
                    if (signalSocket != null) {
                        signalSocket.close();
                    }
                }
            });
            // shutdown still runs tasks already queued, including the stop above, and then ends
            // the queue thread.
            sendQueue.shutdown();
            // stopPeerDiscovery exists from API 16 on, and it is only called if discovery was
            // reported as started.
            if (Build.VERSION.SDK_INT >= 16 && discoveryStarted == 1) {
                p2pManager.stopPeerDiscovery(p2pChannel, null);
            }
            // Only a group this activity created is removed.
            if (groupCreated.get() == 1) {
                p2pManager.removeGroup(p2pChannel, null);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
