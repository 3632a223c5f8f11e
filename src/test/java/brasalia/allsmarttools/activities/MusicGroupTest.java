package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.WifiGroupScreens.joinFirstOwner;
import static brasalia.allsmarttools.activities.WifiGroupScreens.network;
import static brasalia.allsmarttools.activities.WifiGroupScreens.start;
import static brasalia.allsmarttools.activities.WifiGroupScreens.started;
import static brasalia.allsmarttools.activities.WifiGroupScreens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class MusicGroupTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void reset() {
        AppState.reset(Alltools.class, musichome.class);
        network(ConnectivityManager.TYPE_MOBILE, false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closeAll() throws InterruptedException {
        WifiGroupScreens.closeAll(open);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void homeKeepsWifiOnWhileOpenAndAsksForStorageBeforeCreating() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        ActivityController<musichome> controller = Readings.open(R.id.musicgroup, musichome.class);
        musichome home = controller.get();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, Alltools.ratingPromptFlag);
        assertEquals(app.getString(R.string.mushelp), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        home.findViewById(R.id.crtgrp).performClick();
        assertEquals("the grid asked first", app.getString(R.string.popermission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        home.findViewById(R.id.crtgrp).performClick();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertNull(started(home).getComponent());
        shadowOf(app).grantPermissions(storage);
        controller.pause().resume();
        assertEquals(crtmusgrp.class.getName(), started(home).getComponent().getClassName());
        assertEquals(1, Alltools.dataPromptFlag);
        controller.pause().stop().destroy();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void songPickedOnTheOwnerArrivesWholeAndPlaysAndStopsOnTheMember() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        byte[] song = new byte[300_000];
        new Random(8).nextBytes(song);
        File picked = new File(music, "song.mp3");
        Files.write(picked.toPath(), song);
        File received = new File(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(picked.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(received.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 0));

        ActivityController<musichome> homeController = Readings.open(R.id.musicgroup, musichome.class);
        open.add(homeController);
        musichome home = homeController.get();
        home.findViewById(R.id.crtgrp).performClick();
        crtmusgrp owner = start(open, crtmusgrp.class, started(home));
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.jngrp).performClick();
        jnmusgrp member = start(open, jnmusgrp.class, started(home));

        joinFirstOwner(member::refreshPeers);
        until("the member is connected", () -> text(member, R.id.search).equals(app.getString(R.string.connected) + "Phone 1"));
        until("the owner lists the member", () -> text(owner, R.id.musmembers).equals(app.getString(R.string.connected) + "127.0.0.1"));

        owner.findViewById(R.id.chsong).performClick();
        ShadowAlertDialog songs = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("song.mp3", songs.getItems()[0].toString());
        songs.clickOnItem(0);
        until("the song is sent", () -> owner.findViewById(R.id.plysong).isEnabled());
        assertEquals("song.mp3\n" + app.getString(R.string.i4_sent), text(owner, R.id.songnow));
        assertArrayEquals(song, Files.readAllBytes(received.toPath()));

        owner.findViewById(R.id.plysong).performClick();
        until("the member plays", () -> {
            member.refreshPeers();
            return text(member, R.id.plyornt).equals(app.getString(R.string.plying));
        });
        until("the owner plays too", () -> text(owner, R.id.songnow).equals(app.getString(R.string.plying) + "song.mp3"));
        owner.findViewById(R.id.stpsong).performClick();
        until("the member stops", () -> {
            member.refreshPeers();
            return text(member, R.id.plyornt).equals(app.getString(R.string.wtplymus));
        });
    }
}
