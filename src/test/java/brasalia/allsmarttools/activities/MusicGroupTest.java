/*
 * Tests of the music group: its home screen, and an owner and a member screen running together in
 * one JVM through Phones. reset clears state held for Alltools and musichome, turns off both
 * mobile data and Wi-Fi, and mounts external storage; close leaves every screen through
 * phones.closeAll. The first test checks Wi-Fi handling and the storage-permission steps before
 * the group is created. The second sends a song file from the owner to the member, compares its
 * bytes, then plays and stops it.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.Phones.app;
import static brasalia.allsmarttools.activities.Phones.idle;
import static brasalia.allsmarttools.activities.Phones.message;
import static brasalia.allsmarttools.activities.Phones.networks;
import static brasalia.allsmarttools.activities.Phones.started;
import static brasalia.allsmarttools.activities.Phones.text;
import static brasalia.allsmarttools.activities.Phones.waitFor;
import static brasalia.allsmarttools.activities.Phones.wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class MusicGroupTest {
    /**
     * A new Phones for each test instance registers its audio listener, and closeAll removes it
     * again.
     */
    private final Phones phones = new Phones();

    @Before
    public void reset() {
        AppState.reset(Alltools.class, musichome.class);
        networks(false, false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void close() {
        phones.closeAll();
    }

    @Test
    public void homeKeepsWifiOnWhileOpenAndAsksForStorageBeforeCreating() {
        // Wi-Fi starts off, so the assertion below shows that opening the home screen turns it on.
        wifi().setWifiEnabled(false);
        ActivityController<musichome> controller = Readings.open(R.id.musicgroup, musichome.class);
        musichome home = controller.get();
        assertTrue(wifi().isWifiEnabled());
        assertEquals(1, Alltools.ratingPromptFlag);
        assertEquals(app().getString(R.string.mushelp), message());

        // The first tap shows an explanation dialog; only the second asks for both storage
        // permissions.
        home.findViewById(R.id.crtgrp).performClick();
        assertEquals("the grid asked first", app().getString(R.string.popermission), message());
        home.findViewById(R.id.crtgrp).performClick();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // An intent is started at this point, but it names no component.
        assertNull(started(home).getComponent());
        shadowOf(app()).grantPermissions(storage);
        // Pausing and resuming after the grant makes the screen start the create-group screen.
        controller.pause().resume();
        assertEquals(crtmusgrp.class.getName(), started(home).getComponent().getClassName());
        assertEquals(1, Alltools.dataPromptFlag);
        controller.pause().stop().destroy();
        // Destroying the home screen turns Wi-Fi off again.
        assertFalse(wifi().isWifiEnabled());
    }

    @Test
    public void songPickedOnTheOwnerArrivesWholeAndPlaysAndStopsOnTheMember() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        byte[] song = new byte[300_000];
        // A fixed seed keeps the 300,000 song bytes the same on every run, so the received file
        // can be compared byte for byte.
        new Random(8).nextBytes(song);
        File picked = new File(music, "song.mp3");
        Files.write(picked.toPath(), song);
        // The path where the member is expected to write the received song.
        File received = new File(Environment.getExternalStorageDirectory() + "/ATEU/tempmusic/mysong.mp3");
        // Both the picked file and the received copy get a 60-second media entry, so the shadow
        // media player can prepare either one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(picked.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(received.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // keep puts the home screen on the close list too, even though it is opened outside
        // Phones.
        musichome home = phones.keep(Readings.open(R.id.musicgroup, musichome.class)).get();
        home.findViewById(R.id.crtgrp).performClick();
        crtmusgrp owner = phones.open(crtmusgrp.class, started(home));
        // The owner's start-up work runs before the member screen is opened.
        idle();
        home.findViewById(R.id.jngrp).performClick();
        jnmusgrp member = phones.open(jnmusgrp.class, started(home));

        // The member's refreshPeers is run as its timer would run it: discovery, the owner list,
        // then the connection.
        Phones.join(member::refreshPeers);
        waitFor("the member is connected", () -> text(member, R.id.search).equals(app().getString(R.string.connected) + "Phone 1"));
        // Over loopback, the owner sees the member as 127.0.0.1.
        waitFor("the owner lists the member", () -> text(owner, R.id.musmembers).equals(app().getString(R.string.connected) + "127.0.0.1"));

        owner.findViewById(R.id.chsong).performClick();
        ShadowAlertDialog songs = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("song.mp3", songs.getItems()[0].toString());
        songs.clickOnItem(0);
        // The play button is enabled only once the transfer is done.
        waitFor("the song is sent", () -> owner.findViewById(R.id.plysong).isEnabled());
        assertEquals("song.mp3\n" + app().getString(R.string.i4_sent), text(owner, R.id.songnow));
        assertArrayEquals(song, Files.readAllBytes(received.toPath()));

        owner.findViewById(R.id.plysong).performClick();
        waitFor("the member plays", () -> {
            // The member's state changes only when it ticks, so each poll runs refreshPeers first.
            member.refreshPeers();
            return text(member, R.id.plyornt).equals(app().getString(R.string.plying));
        });
        waitFor("the owner plays too", () -> text(owner, R.id.songnow).equals(app().getString(R.string.plying) + "song.mp3"));
        owner.findViewById(R.id.stpsong).performClick();
        waitFor("the member stops", () -> {
            member.refreshPeers();
            return text(member, R.id.plyornt).equals(app().getString(R.string.wtplymus));
        });
    }
}
