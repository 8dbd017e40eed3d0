/*
 * Owns the MediaSessionCompat for the music service: the constructor creates, configures and
 * activates it and hands its token to the service. updateNowPlaying loads artwork through Glide
 * and publishes title, artist, duration and art as metadata only when they differ from the last
 * set, while updatePlaybackState publishes the play or pause state with favorite and lyrics custom
 * actions. The inner callback routes transport controls to PlayerController, custom actions to
 * broadcasts, and raw media-button intents to a MediaButtonHandler whose click reports it also
 * receives. If session creation fails, the session stays null and both publishing paths skip it.
 */
package app.mediasession;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import app.musicplayer.support.EffectSettings;
import app.musicplayer.support.PlayerSettings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.fenvaro.musicplayer8.service.MusicService;

import mediaservice.MediaServiceHost;

public class MediaSessionManager
{
    private MediaSessionCompat session;
    /**
     * Last metadata sent, kept for the change check and null until the first update.
     */
    private MediaMetadataCompat metadata;
    private MediaServiceHost service;

    public MediaSessionManager(MediaServiceHost service)
    {
        this.service = service;
        if (session != null)
        {
            session.release();
            session = null;
        }

        try
        {
            // The flags and the callback are set before activation, so the session is fully wired
            // when it goes active.
            session = new MediaSessionCompat(service, "MusicService");
            session.setFlags(7);
            session.setCallback(new MediaSessionCallback());

            // 绑定 session 到 service 的 token
            service.setSessionToken(session.getSessionToken());
            session.setActive(true);
        }
        catch (Exception ex)
        {
            // A failure is only printed, which can leave the session null or inactive; later calls
            // check for null.
            ex.printStackTrace();
        }
    }

    /**
     * 只在元数据变化时更新
     */
    private void updateMetadataIfChanged(String title, String artist, Bitmap albumArt, long duration)
    {
        // The first update always publishes because there is nothing to compare against.
        if (metadata != null)
        {
            boolean sameTitle = TextUtils.equals(title, metadata.getString("android.media.metadata.TITLE"));
            boolean sameArtist = TextUtils.equals(artist, metadata.getString("android.media.metadata.ARTIST"));
            boolean sameDuration = duration == metadata.getLong("android.media.metadata.DURATION");
            // Art is compared by reference, so a newly decoded bitmap of the same image counts as
            // a change and republishes, while null on both sides counts as equal.
            boolean sameArt = albumArt == metadata.getBitmap("android.media.metadata.ALBUM_ART");
            if (sameTitle && sameArtist && sameDuration && sameArt)
            {
                return;
            }
        }

        setMetadata(new MediaMetadataCompat.Builder()
                .putString("android.media.metadata.TITLE", title)
                .putString("android.media.metadata.ARTIST", artist)
                .putLong("android.media.metadata.DURATION", duration)
                .putBitmap("android.media.metadata.ALBUM_ART", albumArt)
                .build());
    }

    private void setMetadata(MediaMetadataCompat metadata)
    {
        this.metadata = metadata;
        // Metadata is remembered even without a session, so the change check keeps working.
        if (session != null)
        {
            session.setMetadata(metadata);
            // 强制保持会话活跃
            if (!session.isActive())
            {
                session.setActive(true);
            }
        }
    }

    public void updateNowPlaying(final String title, final String artist, final String artUri, final long duration)
    {
		// Uses the same load settings as the notification artwork: a fixed error drawable and a
		// 250 pixel target.
		Glide.with(service)
			.asBitmap()
			.load(artUri)
			.error(2131231022)
			.override(250)
			.into(new SimpleTarget() {

				@Override
				public void onLoadCleared(Drawable placeholder) {
				}

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    onBitmapReady((Bitmap) resource, transition);
                }

				public void onBitmapReady(Bitmap resource, Transition transition) {
				    try {
                        updateMetadataIfChanged(title, artist, resource, duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}

				@Override
				public void onLoadFailed(Drawable image) {
					super.onLoadFailed(image);
					// As in the notification, a null or non-bitmap error drawable leaves the
					// metadata unchanged.
					if (image != null) {
						try
                        {
                            Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                            updateMetadataIfChanged(title, artist, bitmap, duration);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
					}
				}
			});
    }

    public void releaseSession() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    /**
     * 更新状态 + 动态按钮图标
     */
    public void updatePlaybackState(long position, boolean isPlaying, float speed)
    {
        // Without a session nothing is built, and this position and state are dropped.
        if (session == null) return;

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(1846L);

        // 播放状态
        if (isPlaying)
        {
            // The playing branch passes state 3 and the other branch 2, both stamped with the
            // current elapsedRealtime, from which controllers extrapolate the position at the
            // given speed.
            stateBuilder.setState(
                    3,
                    position,
                    speed,
                    SystemClock.elapsedRealtime()
            );
        }
        else
        {
            stateBuilder.setState(
                    2,
                    position,
                    speed,
                    SystemClock.elapsedRealtime()
            );
        }

        // 添加收藏按钮
        boolean lovedMusic = PlayerController.isFavorite(service);
        // The custom action names are broadcast action strings; onCustomAction below rebroadcasts
        // whichever one a controller picks.
        stateBuilder.addCustomAction(
                "kx.music.equalizer.player.ADD_TO_FAVORITE",
                service.getResources().getString(2131886780),
                lovedMusic ? 2131231945 : 2131231944
        );

        // 添加歌词按钮
        boolean showLyricsWindow = PlayerSettings.getInstance().showLyric;
        boolean isLocked = PlayerSettings.getInstance().lockLyric;
        // The icon rule matches the notification's lyrics action: the lock state matters only
        // while the window is shown.
        stateBuilder.addCustomAction(
                "kx.music.equalizer.player.CREATE_LYRICS_WINDOW",
                service.getResources().getString(2131886644),
                showLyricsWindow ?
                        (isLocked ? 2131231946 : 2131231948) :
                        2131231947
        );

        session.setPlaybackState(stateBuilder.build());
    }

    /**
     * 耳机多功能控制
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback implements MediaButtonListener
    {
        /**
         * Created per callback with this as its listener, so click reports come back to the
         * methods below.
         */
        private MediaButtonHandler buttonHandler;

        public MediaSessionCallback()
        {
            buttonHandler = new MediaButtonHandler();
            buttonHandler.setListener(this);
        }

        /**
         * Play and pause requests both toggle, so the outcome depends on the player's current
         * state.
         */
        @Override
        public void onPause()
        {
            super.onPause();
            PlayerController.togglePlayPause();
        }

        @Override
        public void onPlay()
        {
            super.onPlay();
            PlayerController.togglePlayPause();
        }

        @Override
        public void onSkipToNext()
        {
            super.onSkipToNext();
            PlayerController.skip(true);
        }

        @Override
        public void onSkipToPrevious()
        {
            super.onSkipToPrevious();
            PlayerController.skip(false);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            // The action string becomes a plain broadcast Intent; extras are not forwarded.
            service.sendBroadcast(new Intent(action));
        }
		
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent)
        {
            // The super implementation is not called, so button intents are decoded only by
            // MediaButtonHandler, whose return value tells the session whether the event was
            // handled.
            return buttonHandler.handleMediaButton(mediaButtonEvent);
        }

        @Override
        public void onSeekTo(long position)
        {
            super.onSeekTo(position);
            // This local shadows the outer service field; seeking goes to the MusicService
            // singleton and is skipped when none exists, and the long position narrows to int, so
            // values above Integer.MAX_VALUE wrap.
            MusicService service = MusicService.getInstance();

            if (service != null) service.seekTo((int) position);
        }

        @Override
        public void onSingleClick()
        {
            // Click gestures act only while headset control is enabled, whereas onPlayPause,
            // onNext and onPrevious act regardless.
            if (EffectSettings.getInstance().isHeadsetControlEnabled())
            {
                PlayerController.togglePlayPause();
            }
        }

        @Override
        public void onPlayPause()
        {
            PlayerController.togglePlayPause();
        }

        @Override
        public void onDoubleClick()
        {
            if (EffectSettings.getInstance().isHeadsetControlEnabled())
            {
                // A double click skips forward and a triple click skips back.
                PlayerController.skip(true);
            }
        }

        @Override
        public void onTripleClick()
        {
            if (EffectSettings.getInstance().isHeadsetControlEnabled())
            {
                PlayerController.skip(false);
            }
        }

        @Override
        public void onNext()
        {
            PlayerController.skip(true);
        }

        @Override
        public void onPrevious()
        {
            PlayerController.skip(false);
        }
    }
}
