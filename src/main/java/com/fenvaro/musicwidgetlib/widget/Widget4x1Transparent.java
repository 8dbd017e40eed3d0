/*
 * Keeps a 4x1 music widget in step with the player held by PlayerManager. updateWidgetContent
 * builds a new RemoteViews with title, artist, play state, progress, favorite and mode icons,
 * album art and click intents, then replaces the widget layout. updateProgress sends only the
 * progress bar as a partial update. The static flags initialized and addSuccessPending are shared
 * by every instance, while remoteViews and appWidgetIds belong to one object. Once onEnabled or
 * resetInitFlag clears initialized, the next progress tick does one full refresh first. onReceive
 * routes player update actions and system update broadcasts to onUpdate.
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

public class Widget4x1Transparent extends AppWidgetProvider {
    /**
     * Lazily created by getInstance. Instance fields such as appWidgetIds live on each object
     * separately, while the static flags below are shared by all objects of this class.
     */
    private static Widget4x1Transparent instance;

    /**
     * Cleared by resetInitFlag and onEnabled and set only by updateProgress. While it is false,
     * the first progress tick and each ACTION_APPWIDGET_UPDATE broadcast do a full content
     * refresh.
     */
    private static boolean initialized = false;

    /**
     * Armed by createRemoteViews and consumed by the next onUpdate, so the "added" toast and the
     * statistics call happen once per arming.
     */
    private static boolean addSuccessPending = false;
    /**
     * Layout built by the latest updateWidgetContent call. onAppWidgetOptionsChanged and onReceive
     * bind click intents on it again after that call.
     */
    private RemoteViews remoteViews;
    /**
     * Ids stored by onUpdate or updateWidgetContent. A null value, which refreshWidget stores,
     * makes updateProgress and updateAppWidgetViews target every widget of this provider class.
     */
    public int[] appWidgetIds;

    /**
     * Synchronized so that two threads making the first call do not create two instances.
     */
    public static synchronized Widget4x1Transparent getInstance() {
        if (instance == null) {
            instance = new Widget4x1Transparent();
        }
        return instance;
    }

    /**
     * Returns true only when a player exists and the system reports at least one placed widget for
     * this provider class. Any Throwable from the lookup is logged and counts as no widgets.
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
     * Null ids update every widget of this provider class. An exception is logged, and a failed
     * push leaves the widget unchanged.
     */
    private void updateAppWidgetViews(Context context, int[] appWidgetIds, RemoteViews views) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetIds != null) {
                // updateAppWidget replaces the whole layout, so any view that views does not set
                // shows the layout's default.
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
     * Only inflates an empty layout and arms addSuccessPending. The preferences argument is not
     * read.
     */
    public RemoteViews createRemoteViews(Context context, String preferences) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_transparent);
        addSuccessPending = true;
        return views;
    }

    /**
     * Refreshes every widget of this class, with null ids, and only when at least one is placed,
     * so no layout is built when there are none.
     */
    public void refreshWidget(String preferences) {
        MusicPlayer player = PlayerManager.getInstance().getPlayer();
        if (player != null && hasAppWidgets(player.getContext())) {
            updateWidgetContent(player, null);
        }
    }

    void bindClickIntents(Context context, RemoteViews views, ComponentName componentName) {
        // Nothing is bound if any argument is null.
        if (context == null || views == null || componentName == null) return;
        views.setOnClickPendingIntent(R.id.btnPrevious, PendingIntentUtils.getActionIntent(context, "click_widget_previous"));
        views.setOnClickPendingIntent(R.id.btnPlay, PendingIntentUtils.getActionIntent(context, "click_widget_play"));
        views.setOnClickPendingIntent(R.id.btnNext, PendingIntentUtils.getActionIntent(context, "click_widget_next"));
        // The album art and the text block both open the same content intent. The buttons each
        // send a fixed action string.
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, PendingIntentUtils.getContentIntent(context));
        views.setOnClickPendingIntent(R.id.ll_text, PendingIntentUtils.getContentIntent(context));
        views.setOnClickPendingIntent(R.id.btnFavorite, PendingIntentUtils.getActionIntent(context, "click_widget_favorites"));
        views.setOnClickPendingIntent(R.id.btnMode, PendingIntentUtils.getActionIntent(context, "click_widget_mode"));
    }

    /**
     * Precondition: PlayerManager must hold a player, because the favorite lookup dereferences it
     * directly.
     */
    public void setFavoriteButton(RemoteViews remoteViews, long songId) {
        int drawableId = PlayerManager.getInstance().getPlayer().isFavorite(songId) ? R.drawable.widget_button05_on : R.drawable.widget_button05;
        remoteViews.setImageViewResource(R.id.btnFavorite, drawableId);
    }

    /**
     * Compares the player's mode code with each PlayModeEnum code in turn. A code that matches
     * none of them falls back to the no-repeat, no-shuffle icon.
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
     * Makes the next updateProgress call perform a full refresh before its progress update.
     */
    public void resetInitFlag() {
        initialized = false;
    }

    /**
     * The bar takes total as its maximum and current as its position. For example, current 30000
     * and total 120000 fill a quarter of the bar.
     */
    public void updateProgress(int current, int total) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // The flag is set before the refresh, so a refresh that fails is not retried on later
        // ticks.
        if (!initialized) {
            initialized = true;
            updateWidgetContent(PlayerManager.getInstance().getPlayer(), null);
        }
        // A fresh RemoteViews that carries only the progress action. partiallyUpdateAppWidget
        // merges it into the current widget views, so the text and icons from the last full update
        // stay.
        RemoteViews views = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), R.layout.widget_4x1_transparent);
        views.setProgressBar(R.id.widget_musicProgress_small, total, current, false);
        Context context = PlayerManager.getInstance().getPlayer().getContext();
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // When no ids are stored, it queries every placed widget of this provider class.
            int[] ids = appWidgetIds != null ? appWidgetIds : appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
            appWidgetManager.partiallyUpdateAppWidget(ids, views);
        } catch (Exception e) {
            LogUtils.log("测试", "异常--" + getClass().getSimpleName() + "#updateProgress#" + e.getMessage());
        }
    }

    /**
     * Rebuilds all content from the player's state and pushes it to the given ids, or to every
     * widget of this class when ids is null. It also stores ids in appWidgetIds, so a null call
     * clears earlier ids.
     */
    void updateWidgetContent(MusicPlayer player, int[] appWidgetIds) {
        if (player == null) {
            return;
        }
        remoteViews = new RemoteViews(player.getPackageName(), R.layout.widget_4x1_transparent);
        String title = player.getTitle();
        String artist = player.getArtist();
        long albumId = player.getAlbumId();
        long songId = player.getSongId();
        this.appWidgetIds = appWidgetIds;
        // Both strings must be non-empty. Otherwise neither text is set, and because the whole
        // layout is replaced, both views show the layout defaults.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)) {
            remoteViews.setTextViewText(R.id.widget_tv_small_music_title, title);
            remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, artist);
        }
        if (player.isPlaying()) {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03);
        } else {
            remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.widget_button03_play);
        }
        // Duration and position are longs narrowed to int, so values above Integer.MAX_VALUE wrap
        // to negative numbers.
        remoteViews.setProgressBar(R.id.widget_musicProgress_small, (int) player.getDuration(), (int) player.getPosition(), false);
        setFavoriteButton(remoteViews, songId);
        setPlayModeIcon(remoteViews);
        // An exception while loading art or binding intents is logged and leaves those views
        // unset. The finally block still pushes the text, icons and progress.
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
        // Precondition: a player must exist. updateWidgetContent returns quietly on null, but the
        // context lookup in the final push dereferences the player.
        ComponentName componentName = new ComponentName(context, PlayerManager.getInstance().getComponentClass());
        updateWidgetContent(PlayerManager.getInstance().getPlayer(), appWidgetIds);
        bindClickIntents(context, remoteViews, componentName);
        updateAppWidgetViews(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, remoteViews);
    }

    /**
     * Runs when the first widget of this provider is placed. Clearing initialized makes the next
     * tick or update broadcast rebuild the full content.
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
        // A null action or a missing player drops the broadcast without passing it to super, so no
        // callback runs.
        if (action == null) return;
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // Player-defined update actions and system update broadcasts both re-query the ids of this
        // class and call onUpdate directly. All other actions go to super, which dispatches to
        // onEnabled, onAppWidgetOptionsChanged and the other callbacks.
        if (PlayerManager.getInstance().getPlayer().isUpdateAction(action)) {
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            int[] ids = awm.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
            onUpdate(context, awm, ids);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            int[] ids = awm.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
            onUpdate(context, awm, ids);
            // initialized is not set here, so every update broadcast repeats this full refresh
            // until updateProgress sets the flag.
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
        // Builds no views itself. It stores the ids, broadcasts an intent whose action is the
        // simple class name, and shows the toast only when addSuccessPending is armed.
        try {
            appWidgetIds = arr;
            Intent updateIntent = new Intent(getClass().getSimpleName());
            // With this flag, only receivers registered at runtime get the broadcast.
            updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(updateIntent);
            if (addSuccessPending) {
                Toast.makeText(context, context.getString(R.string.widget_add_success), Toast.LENGTH_SHORT).show();
                addSuccessPending = false;
                WidgetStatistics.recordTransparentWidgetAdded(context);
            }
        } catch (Exception ex) {
            LogUtils.log("测试", "--异常##" + getClass().getSimpleName() + "#onUpdate#" + ex.getMessage());
        }
    }
}
