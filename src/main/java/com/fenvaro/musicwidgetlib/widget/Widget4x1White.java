/*
 * Drives a white 4x1 music widget from the player held by PlayerManager. A full refresh in
 * updateWidgetContent sets title, artist, play state, progress, favorite and mode icons, album art
 * and click intents on a new RemoteViews and replaces the widget layout with it. Progress ticks
 * use a partial update that touches only the progress bar. The static initialized and
 * addSuccessPending flags are shared by all instances, while remoteViews and appWidgetIds are per
 * object. onReceive feeds update broadcasts to onUpdate, which rebroadcasts under the class name
 * and shows the "added" toast once after createRemoteViews.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvaro.musicwidgetlib.utils.LogUtils;
import com.fenvaro.musicwidgetlib.utils.PendingIntentUtils;
import com.fenvaro.musicwidgetlib.utils.PlayModeEnum;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.utils.WidgetStatistics;
import com.nostra13.universalimageloader.core.ImageLoader;

import music.widget.core.R;
import music.widget.core.player.MusicPlayer;

public class Widget4x1White extends AppWidgetProvider {

    /**
     * Created on first use by getInstance. Only the static flags are shared with other objects of
     * this class; the instance fields are not.
     */
    private static Widget4x1White instance;
    /**
     * Reset by onEnabled and resetInitFlag and set only in updateProgress. While it is false, a
     * progress tick or an ACTION_APPWIDGET_UPDATE broadcast triggers a full refresh.
     */
    private static boolean initialized = false;

    /**
     * createRemoteViews sets it and onUpdate clears it after the toast and statistics call, so
     * each arming produces one notice.
     */
    private static boolean addSuccessPending = false;
    /**
     * Holds the layout from the most recent full refresh, which the options-changed and
     * update-broadcast paths rebind click intents on.
     */
    private RemoteViews remoteViews;
    /**
     * Written by onUpdate and updateWidgetContent. When it is null, updateProgress and
     * updateAppWidgetViews fall back to all widgets of this class.
     */
    public int[] appWidgetIds;

    /**
     * Synchronization keeps concurrent first calls from creating separate instances.
     */
    public static synchronized Widget4x1White getInstance() {
        if (instance == null) {
            instance = new Widget4x1White();
        }
        return instance;
    }

    /**
     * False when no player is held, when none of this class's widgets is placed, or when the
     * lookup throws; the throwable is logged.
     */
    private boolean hasAppWidgets(Context context) {
        MusicPlayer player = PlayerManager.getInstance().getPlayer();
        if (player == null) {
            return false;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            ComponentName componentName = new ComponentName(context, getClass());
            return appWidgetManager.getAppWidgetIds(componentName).length > 0;
        } catch (Throwable e) {
            LogUtils.log("", "异常##" + e.getMessage());
            return false;
        }
    }

    /**
     * Null ids target every widget of this provider class. Exceptions are logged.
     */
    private void updateAppWidgetViews(Context context, int[] appWidgetIds, RemoteViews views) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetIds != null) {
                // The full layout replaces the widget's previous one, so views that are not set
                // revert to the layout defaults.
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            } else {
                ComponentName componentName = new ComponentName(context, getClass());
                appWidgetManager.updateAppWidget(componentName, views);
            }
        } catch (Exception e) {
            LogUtils.log("测试", "异常--" + getClass().getSimpleName() + "#updateAppWidgetViews#" + e.getMessage());
        }
    }

    /**
     * Builds an empty layout and arms addSuccessPending; preferences is ignored.
     */
    public RemoteViews createRemoteViews(Context context, String preferences) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_white);
        addSuccessPending = true;
        return views;
    }

    /**
     * Does nothing unless a player exists and a widget of this class is placed. It then refreshes
     * all of them by passing null ids.
     */
    public void refreshWidget(String preferences) {
        MusicPlayer player = PlayerManager.getInstance().getPlayer();
        if (player != null && hasAppWidgets(player.getContext())) {
            updateWidgetContent(player, null);
        }
    }

    void bindClickIntents(Context context, RemoteViews views, ComponentName componentName) {
        // Returns early when any argument is null, leaving the views without click handlers.
        if (context == null || views == null || componentName == null) return;
        views.setOnClickPendingIntent(R.id.btnPrevious, PendingIntentUtils.getActionIntent(context, "click_widget_previous"));
        views.setOnClickPendingIntent(R.id.btnPlay, PendingIntentUtils.getActionIntent(context, "click_widget_play"));
        views.setOnClickPendingIntent(R.id.btnNext, PendingIntentUtils.getActionIntent(context, "click_widget_next"));
        // The album image and the text block share the content intent, while each button gets an
        // action intent keyed by its own string.
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, PendingIntentUtils.getContentIntent(context));
        views.setOnClickPendingIntent(R.id.ll_text, PendingIntentUtils.getContentIntent(context));
        views.setOnClickPendingIntent(R.id.btnFavorite, PendingIntentUtils.getActionIntent(context, "click_widget_favorites"));
        views.setOnClickPendingIntent(R.id.btnMode, PendingIntentUtils.getActionIntent(context, "click_widget_mode"));
    }

    /**
     * Requires a player in PlayerManager; the favorite check dereferences it without a null test.
     */
    public void setFavoriteButton(RemoteViews remoteViews, long songId) {
        int drawableId = PlayerManager.getInstance().getPlayer().isFavorite(songId) ? R.drawable.widget_button05_on : R.drawable.widget_button05;
        remoteViews.setImageViewResource(R.id.btnFavorite, drawableId);
    }

    /**
     * Tries each known mode code in order. For example, a code equal to ReapeatAllAndShuffle's
     * code reaches the fifth branch, and an unknown code gets the no-repeat, no-shuffle icon.
     */
    public void setPlayModeIcon(RemoteViews remoteViews) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        int currentModeIndex = PlayerManager.getInstance().getPlayer().getPlayMode();
        if (currentModeIndex == PlayModeEnum.NoReapeatAndNoShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        } else if (currentModeIndex == PlayModeEnum.NoReapeatAndShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndShuffle.getRes());
        } else if (currentModeIndex == PlayModeEnum.ReapeatAndNoShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatAndNoShuffle.getRes());
        } else if (currentModeIndex == PlayModeEnum.ReapeatOneAndNoShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatOneAndNoShuffle.getRes());
        } else if (currentModeIndex == PlayModeEnum.ReapeatAllAndShuffle.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.ReapeatAllAndShuffle.getRes());
        } else if (currentModeIndex == PlayModeEnum.PPARTYSHUFFLE.getCode()) {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.PPARTYSHUFFLE.getRes());
        } else {
            remoteViews.setImageViewResource(R.id.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        }
    }

    /**
     * After this call, the next updateProgress does a full refresh first.
     */
    public void resetInitFlag() {
        initialized = false;
    }

    /**
     * total becomes the bar maximum and current its fill. For example, 45000 of 180000 shows a
     * quarter-full bar.
     */
    public void updateProgress(int current, int total) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // The flag flips before the refresh, so even a failed refresh is not repeated on later
        // ticks.
        if (!initialized) {
            initialized = true;
            updateWidgetContent(PlayerManager.getInstance().getPlayer(), null);
        }
        // Carries only the progress change. partiallyUpdateAppWidget merges it into the existing
        // views instead of replacing them, so other content stays.
        RemoteViews views = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), R.layout.widget_4x1_white);
        views.setProgressBar(R.id.widget_musicProgress_small, total, current, false);
        Context context = PlayerManager.getInstance().getPlayer().getContext();
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Stored ids win; otherwise every placed widget of this provider class is queried.
            int[] ids = appWidgetIds != null ? appWidgetIds : appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
            appWidgetManager.partiallyUpdateAppWidget(ids, views);
        } catch (Exception e) {
            LogUtils.log("测试", "异常--" + getClass().getSimpleName() + "#updateProgress#" + e.getMessage());
        }
    }

    /**
     * Replaces the widget content with the player's current state for the given ids, or for all
     * widgets of this class when ids is null. Storing ids in appWidgetIds means a null call also
     * clears earlier stored ids.
     */
    void updateWidgetContent(MusicPlayer player, int[] appWidgetIds) {
        if (player == null) {
            return;
        }
        remoteViews = new RemoteViews(player.getPackageName(), R.layout.widget_4x1_white);
        String title = player.getTitle();
        String artist = player.getArtist();
        long albumId = player.getAlbumId();
        long songId = player.getSongId();
        this.appWidgetIds = appWidgetIds;
        // Text is written only when both title and artist are non-empty. Since the layout is
        // replaced whole, the default text shows otherwise.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)) {
            remoteViews.setTextViewText(R.id.widget_tv_small_music_title, title);
            remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, artist);
        }
        if (player.isPlaying()) {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03);
        } else {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03_play);
        }
        // The long duration and position are cast to int, so values beyond Integer.MAX_VALUE wrap.
        remoteViews.setProgressBar(R.id.widget_musicProgress_small, (int) player.getDuration(), (int) player.getPosition(), false);
        setFavoriteButton(remoteViews, songId);
        setPlayModeIcon(remoteViews);
        // Failures while loading art or binding intents are logged. The finally push still sends
        // the views built so far.
        try {
            String uri = PlayerManager.getInstance().getPlayer().getAlbumArtUri(songId, albumId).toString();
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri);
            if (bitmap == null) {
                bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.widget_default_music);
            }
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            ComponentName componentName = new ComponentName(player.getContext(), PlayerManager.getInstance().getComponentClass());
            bindClickIntents(player.getContext(), remoteViews, componentName);
        } catch (Exception ex) {
            LogUtils.log("测试", "异常--" + getClass().getSimpleName() + ex.getMessage());
        } finally {
            updateAppWidgetViews(player.getContext(), appWidgetIds, remoteViews);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Needs a non-null player: updateWidgetContent skips a null one, but the final push calls
        // getContext on it.
        ComponentName componentName = new ComponentName(context, PlayerManager.getInstance().getComponentClass());
        updateWidgetContent(PlayerManager.getInstance().getPlayer(), appWidgetIds);
        bindClickIntents(context, remoteViews, componentName);
        updateAppWidgetViews(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, remoteViews);
    }

    /**
     * Called when the first widget of this class is placed. The cleared flag makes the next tick
     * or update broadcast rebuild the full content.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogUtils.log("测试", getClass().getSimpleName() + "第一次被添加！");
        initialized = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.log("测试--", getClass().getSimpleName() + "#onReceive#action:" + action);
        // The broadcast is dropped, not passed to super, when the action is null or no player is
        // held.
        if (action == null) return;
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // Player update actions and the system update broadcast both fetch this class's ids and
        // call onUpdate. Only the system update also refreshes content while initialized is false.
        // Other actions reach super's dispatch.
        if (PlayerManager.getInstance().getPlayer().isUpdateAction(action)) {
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            int[] ids = awm.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
            onUpdate(context, awm, ids);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            int[] ids = awm.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
            onUpdate(context, awm, ids);
            // Nothing here sets initialized, so each update broadcast repeats the refresh until a
            // progress tick does.
            if (!initialized) {
                ComponentName componentName = new ComponentName(context, PlayerManager.getInstance().getComponentClass());
                updateWidgetContent(PlayerManager.getInstance().getPlayer(), ids);
                bindClickIntents(context, remoteViews, componentName);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] arr) {
        // Stores the ids and rebroadcasts without building views. The toast and the white-widget
        // statistics call run only while addSuccessPending is set.
        try {
            appWidgetIds = arr;
            Intent updateIntent = new Intent(getClass().getSimpleName());
            // Restricts delivery to receivers registered at runtime.
            updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(updateIntent);
            if (addSuccessPending) {
                Toast.makeText(context, context.getString(R.string.widget_add_success), Toast.LENGTH_SHORT).show();
                addSuccessPending = false;
                WidgetStatistics.recordWhiteWidgetAdded(context);
            }
        } catch (Exception ex) {
            LogUtils.log("测试", "--异常##" + getClass().getSimpleName() + "#onUpdate#" + ex.getMessage());
        }
    }
}
