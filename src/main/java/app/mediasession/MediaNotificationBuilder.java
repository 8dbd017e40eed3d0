/*
 * Builds and posts the media-style playback notification for the current song. buildNotification
 * loads the song's artwork through Glide, and only when a bitmap or the error drawable arrives
 * does showNotification fill the inherited builder with text, artwork, five actions and a
 * MediaStyle tied to the session token, then post it. Each action broadcasts an action string
 * through PendingIntents. The favorite, play/pause and lyrics actions choose their icons from
 * player state at build time, so the notification must be rebuilt to show changes.
 */
package app.mediasession;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import artwork.ArtUrlBuilder;

import compat.ColorResolver;

import app.musicplayer.support.MusicNotification;
import app.musicplayer.support.PendingIntents;
import app.musicplayer.support.PlayerSettings;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import kx.music.equalizer.player.MainActivity;

import model.Song;

import mediaservice.MediaServiceHost;

public class MediaNotificationBuilder extends MusicNotification
{
    public MediaNotificationBuilder(MediaServiceHost service)
    {
        super(service);
    }

    private void showNotification(String title, String artistName, Bitmap art)
    {
        // Swiping the notification away and pressing its cancel button both send this same stop
        // action.
        PendingIntent stopPendingIntent = PendingIntents.createActionBroadcastIntent(service, "kx.music.equalizer.player.STOP_ACTION");

        // Fills the builder field inherited from MusicNotification; the title and text come from
        // the song, and the large icon is the loaded or fallback bitmap.
        builder.setSmallIcon(2131231651)
                .setContentIntent(PendingIntents.createActivityIntentFor(service, MainActivity.class))
                .setDeleteIntent(stopPendingIntent)
                .setVisibility(1)
                .setPriority(2)
                .setOngoing(false)
                .setColor(ColorResolver.getColor(service, 2131099738))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(artistName)
                .setLargeIcon(art);

        // Clearing first keeps actions from piling up across repeated posts, and the add order
        // fixes the indices the compact view uses: favorite 0, previous 1, play/pause 2, next 3,
        // lyrics 4.
        builder.clearActions()
                .addAction(createFavoriteAction())
                .addAction(createPreviousAction())
                .addAction(createPlayPauseAction())
                .addAction(createNextAction())
                .addAction(createLyricsAction());

        // Compact indices 4, 2 and 3 show lyrics, play/pause and next in the collapsed layout.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(service.getSessionToken())
                .setShowActionsInCompactView(4, 2, 3)
                .setShowCancelButton(true)
                .setCancelButtonIntent(PendingIntents.createActionBroadcastIntent(service, "kx.music.equalizer.player.STOP_ACTION")));

        // Posting happens only here, so nothing appears until artwork loading ends with a bitmap
        // or a usable error drawable.
        postNotification();
    }

    private NotificationCompat.Action createLyricsAction()
    {
        // Lyrics action icon and intent
        boolean showLyricsWindow = PlayerSettings.getInstance().showLyric;
        boolean isLocked = PlayerSettings.getInstance().lockLyric;

        // Three icons are possible: one while the lyrics window is off, and, while it is shown,
        // one for locked and one for unlocked; the lock flag is ignored while the window is off.
        int drawableResId = showLyricsWindow ?
                (isLocked ? 2131231946 : 2131231948) :
                2131231947;

        String title = service.getResources().getString(2131886644);
        PendingIntent intent = PendingIntents.createActionBroadcastIntent(service, "kx.music.equalizer.player.CREATE_LYRICS_WINDOW");

        return new NotificationCompat.Action(drawableResId, title, intent);
    }

    private NotificationCompat.Action createFavoriteAction()
    {
        // Favorite action icon and intent
        boolean lovedMusic = PlayerController.isFavorite(service);
        // The icon reflects whether the current song is a favorite when the notification is built;
        // the title never changes.
        int drawableResId = lovedMusic ?
                2131231945 :
                2131231944;

        String title = service.getResources().getString(2131886780);
        PendingIntent intent = PendingIntents.createActionBroadcastIntent(service, "kx.music.equalizer.player.ADD_TO_FAVORITE");

        return new NotificationCompat.Action(drawableResId, title, intent);
    }

    private NotificationCompat.Action createNextAction()
    {
        // Next action icon and intent
        int drawableResId = 2131231513;
        String title = service.getResources().getString(2131886393);
        PendingIntent intent = PendingIntents.createActionBroadcastIntent(service, "kx.music.equalizer.player.NEXT_ACTION");

        return new NotificationCompat.Action(drawableResId, title, intent);
    }

    private NotificationCompat.Action createPlayPauseAction()
    {
        // Play/Pause action icon and intent
        boolean isPlaying = PlayerController.isPlaying();
        // isPlaying chooses both the icon and the label, but the broadcast action is the same in
        // both states.
        int drawableResId = isPlaying ?
                2131231188 :
                2131231189;

        String title = isPlaying ?
                service.getResources().getString(2131886401) :
                service.getResources().getString(2131886425);

        PendingIntent intent = PendingIntents.createActionBroadcastIntent(service, "kx.music.equalizer.player.PLAY_ACTION");

        return new NotificationCompat.Action(drawableResId, title, intent);
    }

    private NotificationCompat.Action createPreviousAction()
    {
        // Previous action icon and intent
        int drawableResId = 2131231531;
        String title = service.getResources().getString(2131886427);
        PendingIntent intent = PendingIntents.createActionBroadcastIntent(service, "kx.music.equalizer.player.PREVIOUS_ACTION");

        return new NotificationCompat.Action(drawableResId, title, intent);
    }

    @Override
    protected void buildNotification(Context context, NotificationCompat.Builder builder)
    {
        Song song = PlayerController.getCurrentSong();
        // With no current song nothing is loaded and nothing is posted.
        if (song != null) {
            // ArtUrlBuilder receives the song and album ids; a fixed drawable serves as the error
            // fallback, and override requests a 250 by 250 pixel result.
            String artworkUri = ArtUrlBuilder.build(service, song.getId(), song.getAlbumId());
			// The anonymous target captures song, so the title and artist shown belong to the song
			// that was current when loading began, even if playback has moved on.
			Glide.with(service)
				.asBitmap()
				.load(artworkUri)
				.error(2131231022)
				.override(250)
				.into(new SimpleTarget() {

					@Override
					public void onLoadCleared(Drawable placeholder) {
					}

                    // asBitmap makes Glide deliver a Bitmap, so this cast holds.
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        onBitmapReady((Bitmap) resource, transition);
                    }

					public void onBitmapReady(Bitmap resource, Transition transition) {
						// Exceptions from building or posting are printed and dropped.
						try {
						    showNotification(song.getTitle(), song.getArtist(), resource);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}

					@Override
					public void onLoadFailed(Drawable image) {
						super.onLoadFailed(image);
						// A null error drawable posts nothing; a drawable that is not a
						// BitmapDrawable makes the cast throw, which is caught and printed, so
						// nothing is posted either.
						if (image != null) {
							try {
								Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
								showNotification(song.getTitle(), song.getArtist(), bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
        }
    }
}
