/*
 * Runs video playback in the background behind an ongoing notification with a custom layout,
 * driving the shared PlayerUtils player. onCreate builds package-prefixed action names into static
 * fields and registers a receiver for them. onStartCommand builds the channel, views and
 * notification, goes foreground, then broadcasts the update action so that receiver fills in title
 * and cover. Button taps come back as broadcasts that toggle, advance, reopen the player screen or
 * stop the service. Progress goes to the media database on an I/O thread when advancing and when
 * an exit stops the service.
 */
package com.fenvaro.video.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.NotificationTarget;
import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.player.PlayerUtils;

import app.media.video.R;
import app.media.video.data.executor.AppExecutors;
import app.media.video.data.local.entity.HistoryVideo;
import app.media.video.util.IntentUtils;
import app.media.video.util.PreferenceUtils;
import videomedia.MediaInfo;

public class VideoPlayBackgroundService extends Service {
    /**
     * LocalBinder declares no members, so a bound client gets only this handle from onBind.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {

    }

    /**
     * Set only when a notification tap hands playback back to VideoPlayActivity; onDestroy then
     * leaves the player unreleased so the activity can keep using it.
     */
    private boolean activityLaunched;
    /**
     * These six action names stay null until onCreate has run; the same strings feed the
     * PendingIntents in onStartCommand and the receiver's filter, so both sides must use these
     * fields.
     */
    public static String playPauseAction;
    public static String nextAction;
    public static String exitAction;
    public static String notificationClickAction;
    public static String stopPlayBackAction;
    public static String updatePlayAction;
    private BroadcastReceiver actionReceiver;
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Set only by the exit actions; onDestroy saves playback progress only when it is true.
     */
    private boolean exiting;
    /**
     * Time of the last accepted next tap; a tap at 1250 ms after one accepted at 1000 ms is
     * dropped, while one at 1300 ms passes because the 300 ms check uses a strict less-than.
     */
    private long lastNextClickTime = 0;
    /**
     * Assigned in onCreate and cleared in onDestroy.
     */
    private static VideoPlayBackgroundService instance;

    /** The running service (it plays a video's sound for the video lists too), or null. */
    public static VideoPlayBackgroundService getInstance() {
        return instance;
    }

    public boolean isPlaying() {
        return PlayerUtils.getInstance(getApplicationContext()).isPlaying();
    }

    /**
     * Runs on the I/O executor: the original video's private flag picks the table, while newVideo
     * supplies the data, inserted as a history row for private videos or written over the video
     * row otherwise.
     */
    private void saveHistory(MediaInfo video, MediaInfo newVideo) {
        MediaDatabase mediaDatabase = MediaDatabase.getInstance(getApplicationContext());
        if (video.isPrivate()) {
            HistoryVideo historyVideo = new HistoryVideo(newVideo);
            historyVideo.setId(newVideo.getId());
            historyVideo.setName(newVideo.getName());
            historyVideo.setPrivate(newVideo.isPrivate());
            mediaDatabase.historyVideoDao().insert(historyVideo);
        } else {
            mediaDatabase.videoDao().update(newVideo);
        }
    }

    private void saveProgress(int progress) {
        // The bounds check skips saving when the current index falls outside the video list, for
        // example -1 or a stale index after the list shrank.
        if (PlayerUtils.getInstance(getApplicationContext()).getCurrentIndex() < PlayerUtils.getInstance(getApplicationContext()).getVideos().size() && PlayerUtils.getInstance(getApplicationContext()).getCurrentIndex() >= 0) {
            MediaInfo video = PlayerUtils.getInstance(getApplicationContext()).getVideos().get(PlayerUtils.getInstance(getApplicationContext()).getCurrentIndex());
            // Paths containing "http" are treated as streams and get no saved progress or
            // last-play entry.
            if (!video.getPath().toLowerCase().contains("http") && !video.getPath().toLowerCase().contains("https")) {
                int duration = (int) video.getDuration();
                // The stored duration is used first and the player's duration only when it is 0;
                // if both are 0 nothing is written.
                if (duration ==0){
                    duration = PlayerUtils.getInstance(getApplicationContext()).getDuration();
                }
                if (duration == 0) return;
                MediaInfo newVideo = new MediaInfo(video);
                newVideo.setPlayCount(video.getPlayCount() + 1);
                newVideo.setPosition(progress);
                // Percentage of the video watched, cut to an int: position 30000 of a 120000
                // duration gives 25.
                newVideo.setProgress((int) ((float) progress/(float) duration *100));
                new AppExecutors().ioExecutor().execute(() -> saveHistory(video, newVideo));

                // The last-play keys are written at once on the calling thread, while the database
                // write is queued, and only for non-private videos.
                if (!video.isPrivate()) {
                    PreferenceUtils.getInstance(getApplicationContext()).put("last_play", video.getId());
                    PreferenceUtils.getInstance(getApplicationContext()).put("last_play_folder", PlayerUtils.getInstance(getApplicationContext()).getCurrentFolder());
                }
            }
        }
    }


    /**
     * Works only once onStartCommand has built the notification; it saves the current position
     * first, so progress belongs to the item being left before the index moves.
     */
    private void playNext() {
        try {
            if (notification != null && notificationManager != null) {
                saveProgress(PlayerUtils.getInstance(getApplicationContext()).getCurrentPosition());
                int currentPlayIndex = PlayerUtils.getInstance(getApplicationContext()).getCurrentIndex();
                // Wraps to the start: with 3 items, index 1 goes to 2 and index 2 goes to 0.
                if (currentPlayIndex < PlayerUtils.getInstance(getApplicationContext()).getMediaItems().size() - 1) {
                    currentPlayIndex++;
                } else {
                    currentPlayIndex = 0;
                }
                PlayerUtils.getInstance(getApplicationContext()).setCurrentIndex(currentPlayIndex);

                // The title comes from getMediaItems and the cover from getVideos at the same
                // index, so both lists must line up item for item.
                remoteViews.setTextViewText(R.id.tv_title, PlayerUtils.getInstance(getApplicationContext()).getMediaItems().get(currentPlayIndex).getTitle());
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_pause_black_24dp);
                // Glide draws the loaded bitmap into iv_cover and posts the notification again
                // under the same id, so the cover appears after the notify call below has already
                // shown the new title.
                NotificationTarget target = new NotificationTarget(getApplicationContext(),
                        R.id.iv_cover,
                        remoteViews,
                        notification,
                        -16772352);
                // Grey-tinted play icon shown in the cover slot until the bitmap arrives.
                Drawable placeholder = ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_black_24dp);
                placeholder.setColorFilter(0xFFAEAEAE, PorterDuff.Mode.SRC_IN);
                RequestBuilder<Bitmap> notificationThumbnailRequest =
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(PlayerUtils.getInstance(getApplicationContext())
                                        .getVideos()
                                        .get(currentPlayIndex)
                                        .getUri());
                notificationThumbnailRequest
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(placeholder)
                        .into(target);
                notificationManager.notify(-16772352, notification);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Method to toggle play/pause
    private void togglePlayPause() {
        // The button icon shows what the next tap will do: the play arrow while paused, the pause
        // icon while playing.
        if (PlayerUtils.getInstance(getApplicationContext()).isPlaying()) {
            PlayerUtils.getInstance(getApplicationContext()).pause();
            // The notification is refreshed only after onStartCommand has created the views and
            // manager; before that only the player changes.
            if (remoteViews != null && notificationManager != null) {
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_play_arrow_black_24dp);
                notificationManager.notify(-16772352, notification);
            }

        } else {
            // Announces the start through IntentUtils' play start action before the player
            // resumes.
            sendBroadcast(new Intent(IntentUtils.getPlayStartAction(VideoPlayBackgroundService.this)));
            PlayerUtils.getInstance(getApplicationContext()).play();
            if (remoteViews != null && notificationManager != null) {
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_pause_black_24dp);
                notificationManager.notify(-16772352, notification);
            }
        }
    }

    private PendingIntent broadcast(String action) {
        // The action's hashCode is the request code, giving each action its own PendingIntent; the
        // package is set so the broadcast reaches this app's receiver, which is not exported.
        return PendingIntent.getBroadcast(this, action.hashCode(), new Intent(action).setPackage(getPackageName()),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows the playing video in a notification whose buttons play or pause, go to the next video
     * and exit, and keeps the sound going in the foreground; the update action fills in the title
     * and cover.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command rebuilds the views and notification and replaces the fields, so
        // later updates go to the latest notification.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android O on; IMPORTANCE_LOW shows the notification without
            // sound, and creating an existing channel again changes nothing.
            notificationManager.createNotificationChannel(new NotificationChannel("video_play",
                    getString(R.string.video_background_channel), NotificationManager.IMPORTANCE_LOW));
        }
        remoteViews = new RemoteViews(getPackageName(), R.layout.video_notification);
        remoteViews.setOnClickPendingIntent(R.id.iv_play, broadcast(playPauseAction));
        remoteViews.setOnClickPendingIntent(R.id.iv_next, broadcast(nextAction));
        remoteViews.setOnClickPendingIntent(R.id.iv_exit, broadcast(exitAction));
        notification = new NotificationCompat.Builder(this, "video_play")
                .setSmallIcon(R.drawable.ic_play_arrow_black_24dp)
                .setCustomContentView(remoteViews)
                .setContentIntent(broadcast(notificationClickAction))
                .setOngoing(true)
                .build();
        // The same id is used for every notify, cancel and cover target in this class, so they all
        // act on this one notification.
        startForeground(-16772352, notification);
        sendBroadcast(new Intent(updatePlayAction).setPackage(getPackageName()));
        // START_NOT_STICKY keeps the system from recreating the service after killing it; playback
        // must be started again by the app.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The action names are built before the receiver and filter below, which depend on them.
        instance = this;
        playPauseAction = getPackageName() + ".VIDEO_PLAY_PAUSE";
        nextAction = getPackageName() + ".VIDEO_PLAY_NEXT";
        exitAction = getPackageName() + ".VIDEO_EXIT";
        notificationClickAction = getPackageName() + ".VIDEO_NOTIFICATION_CLICK";
        stopPlayBackAction = getPackageName() + ".VIDEO_STOP_PLAY_BACK";
        updatePlayAction = getPackageName() + ".VIDEO_UPDATE_PLAY";
        // Implemented monitoring of relevant actions by dynamically registering a broadcast
        // receiver
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(playPauseAction)) {
                        // call media pause, play
                        togglePlayPause();
                    } else if (action.equals(nextAction)) {
                        // call media next
                        if (notification != null) {
                            // Drops repeated next taps that arrive within 300 ms of the last
                            // accepted one, so a double tap moves only one item.
                            if (System.currentTimeMillis() - lastNextClickTime < 300) {
                                return;
                            }
                            lastNextClickTime = System.currentTimeMillis();
                            playNext();
                        }
                    } else if (action.equals(notificationClickAction)) {
                        // Marking the activity launch before stopSelf keeps onDestroy from
                        // releasing the player the activity is about to take over.
                        activityLaunched = true;
                        PlayerUtils.getInstance(getApplicationContext()).setBackgroundPlay(false);

                        // Return to the video playing interface
                        Intent activity = new Intent(VideoPlayBackgroundService.this, VideoPlayActivity.class);
                        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Intent video = new Intent();
                        video.setAction(getPackageName() + ".video.VIEW");
                        video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Intent main = new Intent();
                        main.setAction(getPackageName() + ".video.MAIN");
                        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // startActivities stacks the intents in order, so VideoPlayActivity ends
                        // on top with the video and main screens beneath it for the back button.
                        Intent[] intents = {main, video, activity};
                        startActivities(intents);
                        if (notificationManager != null) {
                            notificationManager.cancel(-16772352);
                        }
                        // The service stops itself right after handing over, removing the
                        // foreground notification with it.
                        stopForeground(true);
                        stopSelf();
                    } else if (action.equals(updatePlayAction)) {
                        try {
                            if (notification != null && notificationManager != null) {
                                // Same refresh as playNext but without saving progress or moving
                                // the index; it runs after each start command and after the
                                // list-start action.
                                int currentPlayIndex = PlayerUtils.getInstance(getApplicationContext()).getCurrentIndex();
                                remoteViews.setTextViewText(R.id.tv_title, PlayerUtils.getInstance(getApplicationContext()).getMediaItems().get(currentPlayIndex).getTitle());
                                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_pause_black_24dp);
                                NotificationTarget target = new NotificationTarget(getApplicationContext(),
                                        R.id.iv_cover,
                                        remoteViews,
                                        notification,
                                        -16772352);
                                Drawable placeholder = ContextCompat.getDrawable(VideoPlayBackgroundService.this, R.drawable.ic_play_arrow_black_24dp);
                                placeholder.setColorFilter(0xFFAEAEAE, PorterDuff.Mode.SRC_IN);
                                RequestBuilder<Bitmap> notificationThumbnailRequest =
                                        Glide.with(getApplicationContext())
                                                .asBitmap()
                                                .load(PlayerUtils.getInstance(getApplicationContext())
                                                        .getVideos()
                                                        .get(currentPlayIndex)
                                                        .getUri());
                                notificationThumbnailRequest
                                        .centerCrop()
                                        .dontAnimate()
                                        .placeholder(placeholder)
                                        .into(target);
                                notificationManager.notify(-16772352, notification);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }

                    } else if (action.equals("com.fenvaro.videoconfig.CLICK_START_AUDIO_PLAY")) {
                        // A video list handed over a new list to play the sound of.
                        PlayerUtils.getInstance(getApplicationContext()).play();
                        sendBroadcast(new Intent(updatePlayAction).setPackage(getPackageName()));
                    } else if (action.equals("com.fenvaro.videoconfig.CLICK_NOTIFICATION_START_OR_RESUME")) {
                        // Only a paused player is toggled, so this action never pauses playback.
                        if (!PlayerUtils.getInstance(getApplicationContext()).isPlaying()) {
                            togglePlayPause();
                        }
                    } else if (action.equals(exitAction) || action.equals("com.fenvaro.videoconfig.MSG_EXIT_AUDIO_PLAY")) {
                        // stop and release player
                        if (notificationManager != null) {
                            exiting = true;
                            notificationManager.cancel(-16772352);
                            stopForeground(true);
                            stopSelf();
                        }
                    } else if (action.equals(stopPlayBackAction)) {
                        // Removes the notification and leaves the foreground, but the service and
                        // player stay alive.
                        if (notificationManager != null) {
                            notificationManager.cancel(-16772352);
                            stopForeground(true);
                        }
                    }

                }
            }
        };

        // Lists every action handled above; RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts from this app, which is why the sends and PendingIntents set the package.
        IntentFilter filter = new IntentFilter();
        filter.addAction(playPauseAction);
        filter.addAction(nextAction);
        filter.addAction(exitAction);
        filter.addAction(notificationClickAction);
        filter.addAction(stopPlayBackAction);
        filter.addAction(updatePlayAction);
        filter.addAction("com.fenvaro.videoconfig.CLICK_START_AUDIO_PLAY");
        filter.addAction("com.fenvaro.videoconfig.CLICK_NOTIFICATION_START_OR_RESUME");
        filter.addAction("com.fenvaro.videoconfig.MSG_EXIT_AUDIO_PLAY");
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Cancelled and cleared in onDestroy when set.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the instance first makes getInstance return null while teardown runs.
        instance = null;
        if (notificationManager != null) {
            notificationManager.cancel(-16772352);
        }
        // Unregistering stops further notification actions from reaching a service that is
        // shutting down.
        unregisterReceiver(actionReceiver);
        //Release timer in service
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        //When the service is stopped after an exit, save the playing progress
        if (exiting) {
            // Runs before the release below, because saveProgress reads the position and duration
            // from the player.
            saveProgress(PlayerUtils.getInstance(getApplicationContext()).getCurrentPosition());
        }
        //When the service is stopped, release PlayerUtils
        if (!activityLaunched) {
            // The player is released unless a notification tap passed playback to
            // VideoPlayActivity.
            PlayerUtils.getInstance(getApplicationContext()).release();
        }
    }
}
