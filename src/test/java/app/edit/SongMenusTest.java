/*
 * Exercises the library's song, playlist and cover menus end to end, in a Robolectric app built
 * over a temporary music folder. setUp writes three songs with TestLibrary, starts App over them
 * and keeps the id of the playlist named Road. Each test opens a menu with menu, picks entries
 * with app.choose and fills name dialogs with enter. It then checks toasts, started intents, the
 * player queue, MediaStore rows and playlist contents. The assertions rely on the songs getting
 * ids 1, 2 and 3 in the order they are added, and on Road being row 3 of the playlists screen.
 */
package app.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.db.PlaylistUtils;
import app.mediasession.PlayerController;
import app.music.artwork.MediaStoreHelper;
import app.store.MediaListLoader;
import kx.music.equalizer.player.pro.R;
import model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import testing.Looping;
import testing.TestLibrary;

/**
 * The song, playlist and cover menus as the library screens open them, and the dialogs they lead
 * to, over three songs and a playlist "Road".
 */
@RunWith(RobolectricTestRunner.class)
public class SongMenusTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private App app;
    private long road;

    @Before
    public void setUp() throws IOException {
        // The fourth argument is the length in seconds: Paper Lanterns, added with 50, later shows
        // "0:50", and Quiet River plays with a duration of 60000 ms.
        TestLibrary library = new TestLibrary(temp.newFolder("music"));
        library.addSong("Morning Tram", "Ada Vell", "Calm", 40);
        library.addSong("Paper Lanterns", "The Harbor Lights", "Low Tide", 50);
        library.addSong("Quiet River", "Mira Lane", "Calm", 60);
        app = new App(library);
        // The id is read once here; the tests fill, rename and delete this same playlist by it.
        road = PlaylistUtils.getPlaylistIdByName(app.activity, "Road");
    }

    @After
    public void tearDown() {
        // Finishing the app between tests keeps one test's activity and player from carrying into
        // the next.
        app.finish();
    }

    private Fragment screen() {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private Fragment tracks() {
        // ViewPager2 tags its pages "f" plus the item id, so "f0" is the first tab, the track
        // list, in the main screen's child manager.
        return screen().getChildFragmentManager().findFragmentByTag("f0");
    }

    private List<String> titles(Fragment fragment) {
        return App.rows(App.list(fragment, R.id.recycler_view), R.id.tv_title);
    }

    /**
     * Opens the menu of a row: the song menu of a track list, the playlist menu of the playlists.
     * The menus ignore a tap within 500 ms of the last, on the wall clock.
     */
    private void menu(Fragment fragment, int row, int buttonId) {
        try {
            // Looping only advances the looper, so a real sleep is needed to get past the
            // wall-clock guard. Each menu call therefore costs half a second.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        App.list(fragment, R.id.recycler_view).findViewHolderForAdapterPosition(row).itemView.findViewById(buttonId).performClick();
        app.settle();
    }

    private Fragment playlists() {
        // Menu item 1 of the activity opens the playlists screen, which then takes main_content,
        // so screen() returns it.
        shadowOf(app.activity).clickMenuItem(1);
        app.settle();
        return screen();
    }

    private static List<Long> songsOf(App app, long playlistId) {
        // Loads the playlist's songs in their stored order and keeps only the ids, so an order
        // such as [3, 1] can be asserted.
        return MediaListLoader.loadItemsForId(app.activity, playlistId).stream().map(Song::getId).toList();
    }

    private Dialog enter(String text) {
        // Takes the newest dialog, so it must run right after the step that opened the name
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_playlist_name)).setText(text);
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        app.settle();
        // The dialog is returned so callers can check isShowing: still showing means the name was
        // refused, closed means it was accepted.
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theSongMenuQueuesASongAndFilesItInPlaylists() {
        // Queue size before the action, so the added song is expected at index queued.
        int queued = PlayerController.getSongList().size();
        menu(tracks(), 0, R.id.img_option);
        app.choose("Add to playlist");
        app.choose("Add to queue");
        assertEquals(queued + 1, PlayerController.getSongList().size());
        assertEquals("Morning Tram", PlayerController.getSongList().get(queued).getTitle());
        assertEquals("Added to queue", ShadowToast.getTextOfLatestToast());

        // The same song is filed twice. The second pass gets the duplicate toast and Road keeps
        // one copy, as the next assertion checks.
        for (String toast : List.of("Added to playlist", "Already in the playlist")) {
            menu(tracks(), 0, R.id.img_option);
            app.choose("Add to playlist");
            app.choose("Road");
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of(1L), songsOf(app, road));

        menu(tracks(), 1, R.id.img_option);
        app.choose("Add to playlist");
        app.choose("New playlist");
        // A playlist made from the song menu gets that song right away, so Mix holds Paper
        // Lanterns, id 2.
        assertFalse(enter("Mix").isShowing());
        assertEquals(List.of(2L), songsOf(app, PlaylistUtils.getPlaylistIdByName(app.activity, "Mix")));

        // Row 3 of the playlists screen is Road, after the three built-in rows.
        App.clickRow(App.list(playlists(), R.id.recycler_view), 3);
        app.settle();
        Fragment opened = screen();
        assertEquals(List.of("Morning Tram"), titles(opened));
        menu(opened, 0, R.id.img_option);
        app.choose("Remove from playlist");
        assertEquals("Removed from playlist", ShadowToast.getTextOfLatestToast());
        // Removal leaves Road empty, since Morning Tram was its only song.
        assertEquals(List.of(), songsOf(app, road));
    }

    @Test
    public void theSongMenuSetsTheRingtoneOnceAllowedAndSharesTheFile() {
        AppOpsManager appOps = app.activity.getSystemService(AppOpsManager.class);
        // With MODE_ERRORED, writing system settings is denied. The menu then starts the
        // write-settings screen instead, and the default ringtone stays null.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(tracks(), 0, R.id.img_option);
        app.choose("Set as ringtone");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app.activity, RingtoneManager.TYPE_RINGTONE));

        // Once the op is allowed, the same entry sets the ringtone to the MediaStore uri of song
        // 1.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        menu(tracks(), 0, R.id.img_option);
        app.choose("Set as ringtone");
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(app.activity, RingtoneManager.TYPE_RINGTONE));

        menu(tracks(), 2, R.id.img_option);
        app.choose("Share");
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, and the file travels as a content uri from the app's
        // FileProvider rather than as a file path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("kx.music.equalizer.player.pro.fileprovider", shared.getAuthority());
        // TestLibrary names each file after its title with the space turned into an underscore, so
        // Quiet River becomes Quiet_River.wav.
        assertTrue(shared.getPath().endsWith("/music/Quiet_River.wav"));
    }

    @Test
    public void deletingASongRemovesItsFileAndLibraryRow() {
        // Row 2 is Quiet River, id 3. The checks cover its file, its MediaStore row, the track
        // list and the player's list.
        menu(tracks(), 2, R.id.img_option);
        app.choose("Delete");
        app.settle();
        assertFalse(new File(temp.getRoot(), "music/Quiet_River.wav").exists());
        try (Cursor cursor = app.activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Two rows left out of three show that exactly one MediaStore row went with the file.
            assertEquals(2, cursor.getCount());
        }
        assertEquals(List.of("Morning Tram", "Paper Lanterns"), titles(tracks()));
        assertFalse(PlayerController.getSongList().stream().anyMatch(song -> song.getId() == 3));
    }

    @Test
    public void thePlaylistMenuPlaysRenamesAndDeletes() {
        // Road is filled as Quiet River then Morning Tram, so playing it starts with Quiet River.
        PlaylistUtils.addToPlaylist(app.activity, new long[]{3, 1}, road);
        Fragment playlists = playlists();
        // Row 2 is Favourites, which holds no songs here, so Play only shows the empty toast.
        menu(playlists, 2, R.id.iv_more);
        app.choose("Play");
        assertEquals("The playlist is empty", ShadowToast.getTextOfLatestToast());

        menu(playlists, 3, R.id.iv_more);
        app.choose("Play");
        // Waits until the service plays a 60000 ms song, which only Quiet River, the playlist's
        // first song, has.
        Looping.until(() -> app.service.isPlaying() && app.service.getDuration() == 60000);
        assertEquals("Quiet River", PlayerController.getCurrentSong().getTitle());

        menu(playlists, 3, R.id.iv_more);
        app.choose("Rename");
        // The rename dialog opens with the current name filled in.
        assertEquals("Road", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_playlist_name)).getText().toString());
        enter("Trip");
        assertEquals("Trip", titles(playlists).get(3));

        menu(playlists, 3, R.id.iv_more);
        // Delete asks for confirmation; the alert's positive button clicked below carries it out.
        app.choose("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        // Only the three built-in rows remain once Road is gone.
        assertEquals(List.of("Recently added", "Recently played", "Favourites"), titles(playlists));
    }

    @Test
    public void creatingAndRenamingRefuseEmptyAndExistingNames() {
        menu(tracks(), 0, R.id.img_option);
        app.choose("Add to playlist");
        app.choose("New playlist");
        // A name of only spaces is refused like an empty one, and the dialog stays open with the
        // toast.
        assertTrue(enter("   ").isShowing());
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        // Road already exists, so this name is refused too.
        assertTrue(enter("Road").isShowing());
        assertEquals("A playlist with this name exists", ShadowToast.getTextOfLatestToast());
        // Refusals leave the dialog open, so it is closed by hand before the rename checks.
        ShadowDialog.getLatestDialog().dismiss();

        menu(playlists(), 3, R.id.iv_more);
        app.choose("Rename");
        // Renaming to another playlist's name, Favourites, is refused the same way as creating
        // one.
        assertTrue(enter("Favourites").isShowing());
        assertEquals("A playlist with this name exists", ShadowToast.getTextOfLatestToast());
        assertTrue(enter("").isShowing());
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        // Two stored playlists remain, so none of the refused entries created a playlist.
        assertEquals(2, PlaylistUtils.getAllPlaylistsById(app.activity).size());
    }

    @Test
    public void songInfoShowsTheSongAndEditingWritesItsTagsBack() {
        // Row 1 is Paper Lanterns, added with 50 seconds, which the dialog shows as 0:50.
        menu(tracks(), 1, R.id.img_option);
        app.choose("Song info");
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Paper Lanterns", text(info, R.id.tv_track_title));
        assertEquals("The Harbor Lights", text(info, R.id.tv_track_artist));
        assertEquals("Low Tide", text(info, R.id.tv_track_album));
        assertEquals("0:50", text(info, R.id.tv_track_duration));
        assertEquals("390.7 KB", text(info, R.id.tv_track_size));
        assertTrue(text(info, R.id.tv_file_path).endsWith("/music/Paper_Lanterns.wav"));

        info.findViewById(R.id.btn_edit).performClick();
        // The edit dialog reuses the tv_track_title and tv_track_album ids, here as editable
        // fields.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.tv_track_title)).setText("Paper Boats");
        ((EditText) edit.findViewById(R.id.tv_track_album)).setText("High Tide");
        edit.findViewById(R.id.btn_save).performClick();
        app.settle();
        // The list is read again after saving, so the new title must come from the library, not
        // just the dialog.
        assertEquals(List.of("Morning Tram", "Paper Boats", "Quiet River"), titles(tracks()));
        // The album is read back from MediaStore for id 2, showing that the tags were written to
        // the library.
        assertEquals("High Tide", MediaStoreHelper.getSongsByIds(app.activity, new long[]{2}).get(0).getAlbum());
    }

    @Test
    public void theCoverMenuResetsOrSearchesTheCover() {
        // A cover url is saved for song 2 first, so the reset has something to replace.
        MediaStoreHelper.saveCoverUrl(app.activity, 2, 0, "http://127.0.0.1/old.jpg");
        menu(tracks(), 1, R.id.img_option);
        app.choose("Album cover");
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_track).performClick();
        // modify_track sets the cover back to the MediaStore album-art uri for id 2, in place of
        // the saved url.
        assertEquals("content://media/external/audio/albumart/2", MediaStoreHelper.getCoverUri(app.activity, 2, 2, 0));

        for (int action : new int[]{R.id.fetch_cover, R.id.search_track}) {
            // Artwork is deleted before each action, so any cover found afterwards can only come
            // from that action.
            MediaStoreHelper.deleteArtwork(app.activity, 2);
            menu(tracks(), 1, R.id.img_option);
            app.choose("Album cover");
            ShadowDialog.getLatestDialog().findViewById(action).performClick();
            // The cover arrives asynchronously, so the test polls until the saved cover uri ends
            // with the expected path.
            Looping.until(() -> MediaStoreHelper.getCoverUri(app.activity, 2, 2, 0).endsWith("/star/albumcover/700/1001.jpg"));
        }
    }
}
