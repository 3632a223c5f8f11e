/*
 * Test support for screens of two phones talking over loopback in one JVM. An instance keeps a
 * stack of the controllers it opened or was handed, and records the last bytes written to each
 * AudioTrack through a Robolectric audio listener. closeAll is the required last call: it removes
 * that listener, destroys the screens in reverse order and checks that their threads end. The
 * static helpers read intents, dialogs and text, set network state, poll with waitFor while
 * running the main looper, perform the group-joining sequence and provide fake microphone sources.
 */
package brasalia.allsmarttools.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The screens of two phones run in one JVM over loopback: opens and closes them, joins the group, hears what plays. */
final class Phones {
    /**
     * A concurrent map, because the listener may run on the threads that write audio while the
     * test reads from the main thread.
     */
    private final Map<AudioTrack, byte[]> heard = new ConcurrentHashMap<>();
    /**
     * put replaces the earlier entry, so only the latest chunk for each track is kept.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> heard.put(track, data);
    /**
     * Used as a stack: push and pop make the screen opened last the first one closed.
     */
    private final Deque<ActivityController<?>> open = new ArrayDeque<>();

    Phones() {
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume.
        return keep(Robolectric.buildActivity(screen, intent)).setup();
    }

    /** Has closeAll close a screen opened elsewhere. */
    <T extends Activity> ActivityController<T> keep(ActivityController<T> controller) {
        open.push(controller);
        return controller;
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        return start(screen, intent).get();
    }

    /** Leaves every screen, last opened first, and checks that their threads end, so no port stays bound. */
    void closeAll() {
        // The listener and the recording source are static on the shadows, so they are cleared
        // here to keep them out of later tests.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
        List<Thread> threads = new ArrayList<>();
        RuntimeException failure = null;
        while (!open.isEmpty()) {
            ActivityController<?> controller = open.pop();
            Activity screen = controller.get();
            // Only fields declared on the screen's own class are scanned; any Thread-typed field
            // is collected to be joined after all screens are closed.
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (Thread.class.isAssignableFrom(field.getType())) threads.add(ReflectionHelpers.getField(screen, field.getName()));
            }
            try {
                // Screens that a test already destroyed are skipped, so closing them twice does
                // not fail.
                if (!screen.isDestroyed()) controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // Only the first failure is kept, and the loop goes on, so one failing screen does
                // not leave the others open.
                failure = failure == null ? e : failure;
            }
        }
        // On a failure the threads are not checked.
        if (failure != null) throw failure;
        for (Thread thread : threads) {
            // A null field means that thread was never started.
            if (thread == null) continue;
            try {
                // Waits up to three seconds for each thread, then fails, naming any thread that is
                // still alive.
                thread.join(3000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertFalse(thread + " still runs", thread.isAlive());
        }
    }

    /** The last bytes played by the screen's AudioTrack held in {@code field}, or null. */
    byte[] heard(Activity screen, String field) {
        AudioTrack track = ReflectionHelpers.getField(screen, field);
        return track == null ? null : heard.get(track);
    }

    static Intent tap(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Returns null when the click starts nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    static Intent started(Activity from) {
        // Unlike tap, this fails when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String message() {
        // The message of the most recent alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static void networks(boolean mobile, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set on every call, so each one is explicitly connected or
        // disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
    }

    private static NetworkInfo network(int type, boolean on) {
        // The detailed state and the state agree; subtype 0 and available true hold for both.
        return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Polls for up to 10 seconds, running the main looper and sleeping 10 ms each round; it
        // returns at once if the condition already holds.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a joining screen's tick as its timer does: discover, list the group owners, pick the first, connect. */
    static String join(Runnable tick) {
        // First tick discovers peers; the second lists the group owners in a dialog.
        tick.run();
        idle();
        tick.run();
        idle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        String owner = shadowOf(list).getItems()[0].toString();
        // Picks the first owner; the third tick connects to it.
        shadowOf(list).clickOnItem(0);
        tick.run();
        idle();
        return owner;
    }

    /** 512 bytes of 16-bit samples that tell microphone {@code seed} apart. */
    static byte[] samples(int seed) {
        byte[] samples = new byte[512];
        // Byte i is seed × 37 + i, cut to 8 bits: seed 1 gives 37, 38, and so on, wrapping from
        // 127 to -128, so 512 bytes are 256 16-bit samples.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) (seed * 37 + i);
        return samples;
    }

    /** A microphone that gives {@link #samples} at about the pace of 44.1 kHz mono. */
    static ShadowAudioRecord.AudioRecordSource microphone(int seed) {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // 256 mono samples last about 5.8 ms at 44.1 kHz, so a 5 ms pause keeps
                    // roughly that pace; an interrupt stops the wait and sets the flag again.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                System.arraycopy(samples(seed), 0, buffer, offset, Math.min(size, 512));
                // Returns at most 512 bytes; a smaller request gets only the first size bytes.
                return Math.min(size, 512);
            }
        };
    }
}
