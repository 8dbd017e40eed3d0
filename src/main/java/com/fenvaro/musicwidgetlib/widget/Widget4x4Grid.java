/*
 * Keeps a 4x4 home-screen music widget in step with the player held by PlayerManager. buildViews
 * reads title, artist, play state, progress, favorite flag, play mode and album art into a fresh
 * RemoteViews, binds click intents and pushes it through AppWidgetManager. onReceive routes player
 * widget actions and update broadcasts to onUpdate, which only broadcasts a refresh request, and
 * to buildViews. updateProgress sends progress ticks as partial updates. The static flags and the
 * widgetIds and remoteViews fields carry state between these calls, and remoteViews is only usable
 * after buildViews has run.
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

import com.fenvaro.musicwidgetlib.helper.ServiceHelperActivity;
import com.fenvaro.musicwidgetlib.utils.LogUtils;
import com.fenvaro.musicwidgetlib.utils.PendingIntentUtils;
import com.fenvaro.musicwidgetlib.utils.PlayModeEnum;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.utils.WidgetStatistics;
import com.nostra13.universalimageloader.core.ImageLoader;

import music.widget.core.WidgetDrawables;
import music.widget.core.WidgetIds;
import music.widget.core.WidgetLayouts;
import music.widget.core.WidgetStrings;
import music.widget.core.player.MusicPlayer;

/**
 * 桌面插件 - 4 * 4
 */
public class Widget4x4Grid extends AppWidgetProvider {

    /**
     * Lazily created shared instance; instances the system creates to deliver broadcasts are
     * separate objects, so their widgetIds and remoteViews are not this one's.
     */
    private static Widget4x4Grid instance = null;
    /**
     * Last ids passed to buildViews or onUpdate; null makes updates target every placed widget of
     * this provider class.
     */
    public int[] widgetIds;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized Widget4x4Grid getInstance() {
        if (instance == null) {
            instance = new Widget4x4Grid();
        }
        return instance;
    }

    /**
     * Set by the first updateProgress call so only that call does a full rebuild; cleared by
     * clearProgressFlag and onEnabled, and while it is set, update broadcasts skip the extra
     * rebuild in onReceive.
     */
    private static boolean progressStarted;
    /**
     * Armed by createRemoteViews and consumed by onUpdate, so the success toast and the statistics
     * record fire once per arming.
     */
    private static boolean showAddSuccess;
    /**
     * Most recent full view from buildViews, reused when onReceive and onAppWidgetOptionsChanged
     * bind clicks after a rebuild.
     */
    private RemoteViews remoteViews = null;

    /**
     * Returns false when there is no player or when the id query throws, and true only when at
     * least one widget of this provider is placed.
     */
    private boolean hasWidgets(Context context) {
        MusicPlayer musicPlayer = PlayerManager.getInstance().getPlayer();
        if (musicPlayer == null) {
            return false;
        }
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
        try {
            // Built from the runtime class, so a subclass queries its own widgets rather than this
            // class's.
            ComponentName mComponentName = new ComponentName(context, this.getClass());
            int[] mAppWidgetIds = mAppWidgetManager.getAppWidgetIds(mComponentName);
            return mAppWidgetIds.length > 0;
        } catch (Throwable th) {
            LogUtils.log("", "异常##" + th.getMessage());
            return false;
        }
    }

    private void updateWidgets(Context context, int[] appWidgetIds, RemoteViews views) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // When ids are null, every instance of this provider is updated. Exceptions are
            // logged, and a failed push leaves the old view on screen.
            if (null != appWidgetIds) manager.updateAppWidget(appWidgetIds, views);
            else manager.updateAppWidget(new ComponentName(context, this.getClass()), views);
        } catch (Exception ex) {
            LogUtils.log("测试", "异常--" + this.getClass().getSimpleName() + "#updateWidgets#" + ex.getMessage());
        }
    }

    /**
     * Returns a bare layout with nothing bound; miuiLabel is not read, and the only side effect is
     * arming the add-success toast.
     */
    public RemoteViews createRemoteViews(Context context, String miuiLabel) {
        RemoteViews rView = new RemoteViews(context.getPackageName(), WidgetLayouts.widget_4x4_grid);
        showAddSuccess = true;
        return rView;
    }

    /**
     * Rebuilds with null ids, which also resets widgetIds to null, so every placed widget of this
     * class is redrawn.
     */
    public void refreshWidget(String miuiLabel) {
        if (PlayerManager.getInstance().getPlayer() == null) return;
        if (hasWidgets(PlayerManager.getInstance().getPlayer().getContext())) {
            MusicPlayer musicPlayer = PlayerManager.getInstance().getPlayer();
            this.buildViews(musicPlayer, null);
        }
    }

    void bindClickListeners(Context context, RemoteViews remoteViews, ComponentName serviceName) {
        // Returns silently if any argument is null; serviceName is only checked here and plays no
        // part in the intents.
        if (context == null || remoteViews == null || serviceName == null) return;
        // 播放器视图事件监听
        remoteViews.setOnClickPendingIntent(WidgetIds.btnPrevious, PendingIntentUtils.getActionIntent(context, "click_widget_previous"));
        remoteViews.setOnClickPendingIntent(WidgetIds.btnPlay, PendingIntentUtils.getActionIntent(context, "click_widget_play"));
        remoteViews.setOnClickPendingIntent(WidgetIds.btnNext, PendingIntentUtils.getActionIntent(context, "click_widget_next"));
        // Album art and the text area open the launch intent, while the control buttons send named
        // action intents.
        remoteViews.setOnClickPendingIntent(WidgetIds.widget_iv_album_pic, PendingIntentUtils.getLaunchIntent(context));
        remoteViews.setOnClickPendingIntent(WidgetIds.ll_text, PendingIntentUtils.getLaunchIntent(context));
        remoteViews.setOnClickPendingIntent(WidgetIds.btnFavorite, PendingIntentUtils.getActionIntent(context, "click_widget_favorites"));
        remoteViews.setOnClickPendingIntent(WidgetIds.btnMode, PendingIntentUtils.getActionIntent(context, "click_widget_mode"));
        LogUtils.log("测试--", this.getClass().getSimpleName() + "#onViewsClickListener#执行完毕！！！");
    }

    /**
     * Reads the favorite flag from the PlayerManager player rather than a passed one, so a player
     * must be set there before calling.
     */
    public void setFavorite(RemoteViews views, long audioId) {
        int res;
        if (PlayerManager.getInstance().getPlayer().isFavorite(audioId)) {
            res = WidgetDrawables.widget_button05_on;
            LogUtils.log(this.getClass().getSimpleName(), "#setFavorite#哎呀，喜欢哦~" + "audioId=" + audioId);
        } else {
            res = WidgetDrawables.widget_button05;
            LogUtils.log(this.getClass().getSimpleName(), "#setFavorite#哎呀，不喜欢哦~" + "audioId=" + audioId);
        }
        views.setImageViewResource(WidgetIds.btnFavorite, res);
    }

    /**
     * Only the mode button changes; a code matching none of the listed modes falls back to the
     * NoReapeatAndNoShuffle icon.
     */
    public void updatePlayModeIcon(final RemoteViews views) {
        if (PlayerManager.getInstance().getPlayer() == null) return;
        int currentPlayMode = PlayerManager.getInstance().getPlayer().getPlayMode();
        if (currentPlayMode == PlayModeEnum.NoReapeatAndNoShuffle.getCode()) {
            views.setImageViewResource(WidgetIds.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        } else if (currentPlayMode == PlayModeEnum.NoReapeatAndShuffle.getCode()) {
            views.setImageViewResource(WidgetIds.btnMode, PlayModeEnum.NoReapeatAndShuffle.getRes());
        } else if (currentPlayMode == PlayModeEnum.ReapeatAndNoShuffle.getCode()) {
            views.setImageViewResource(WidgetIds.btnMode, PlayModeEnum.ReapeatAndNoShuffle.getRes());
        } else if (currentPlayMode == PlayModeEnum.ReapeatOneAndNoShuffle.getCode()) {
            views.setImageViewResource(WidgetIds.btnMode, PlayModeEnum.ReapeatOneAndNoShuffle.getRes());
        } else if (currentPlayMode == PlayModeEnum.ReapeatAllAndShuffle.getCode()) {
            views.setImageViewResource(WidgetIds.btnMode, PlayModeEnum.ReapeatAllAndShuffle.getRes());
        } else if (currentPlayMode == PlayModeEnum.PPARTYSHUFFLE.getCode()) {
            views.setImageViewResource(WidgetIds.btnMode, PlayModeEnum.PPARTYSHUFFLE.getRes());
        } else {
            views.setImageViewResource(WidgetIds.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        }
    }

    public void clearProgressFlag() {
        progressStarted = false;
    }


    /**
     * After the flag is cleared, the first tick rebuilds the whole view so title and buttons are
     * current; later ticks send only the bar, which partiallyUpdateAppWidget merges into the view
     * already shown. For example progress 30 with max 200 draws the bar at 30 of 200.
     */
    public void updateProgress(int progress, int max) {
        if (PlayerManager.getInstance().getPlayer() == null) return;
        if (!progressStarted) {
            progressStarted = true;
            MusicPlayer musicPlayer = PlayerManager.getInstance().getPlayer();
            this.buildViews(musicPlayer, null);
        }
        RemoteViews views = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), WidgetLayouts.widget_4x4_grid);
        views.setProgressBar(WidgetIds.widget_musicProgress_small, max, progress, false);
        Context context = PlayerManager.getInstance().getPlayer().getContext();
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Because the first-tick rebuild leaves widgetIds null, later ticks usually take the
            // query path and reach all widgets of this class.
            int[] ids = widgetIds != null ? widgetIds : manager.getAppWidgetIds(new ComponentName(context, this.getClass()));
            manager.partiallyUpdateAppWidget(ids, views);
        } catch (Exception ex) {
            LogUtils.log("测试", "异常--" + this.getClass().getSimpleName() + ex.getMessage());
        }
    }

    /**
     * 构造视图
     */
    void buildViews(MusicPlayer musicPlayer, int[] appWidgetIds) {
        // Without a player nothing is rebuilt or pushed, and remoteViews and widgetIds keep their
        // old values.
        if (musicPlayer == null) return;
        // A new RemoteViews each time keeps earlier actions from piling up in the same object.
        remoteViews = new RemoteViews(musicPlayer.getPackageName(), WidgetLayouts.widget_4x4_grid);
        String musicTitle = musicPlayer.getTitle();
        String artistName = musicPlayer.getArtist();
        long musicDuration = musicPlayer.getMusicDuration();
        long audioId = musicPlayer.getAudioId();
        this.widgetIds = appWidgetIds;
        // Text is set only when both title and artist are non-empty; otherwise the new view keeps
        // the layout's own text.
        boolean isEmpty = TextUtils.isEmpty(musicTitle) || TextUtils.isEmpty(artistName);
        if (!isEmpty) {
            remoteViews.setTextViewText(WidgetIds.widget_tv_small_music_title, musicTitle);
            remoteViews.setTextViewText(WidgetIds.widget_tv_small_music_artist, artistName);
        }
        boolean isPlaying = musicPlayer.isPlaying();
        if (isPlaying) {
            remoteViews.setImageViewResource(WidgetIds.btnPlay, WidgetDrawables.widget_button03);
        } else {
            remoteViews.setImageViewResource(WidgetIds.btnPlay, WidgetDrawables.widget_button03_play);
        }
        // Player values are cast to int, so a max of 240000 with progress 60000 draws a
        // quarter-filled bar.
        remoteViews.setProgressBar(WidgetIds.widget_musicProgress_small, (int) musicPlayer.getMaxProgress(), (int) musicPlayer.getProgress(), false);

        setFavorite(remoteViews, audioId);
        updatePlayModeIcon(remoteViews);

        try {
            // The art URI comes from the audio and album ids, and loadImageSync blocks the calling
            // thread until the image is decoded.
            String albumCoverPath = PlayerManager.getInstance().getPlayer().getAlbumArtUri(audioId, musicPlayer.getAlbumId()).toString();
            Bitmap albumCover = ImageLoader.getInstance().loadImageSync(albumCoverPath);
            if (albumCover == null) {
                albumCover = ImageLoader.getInstance().loadImageSync("drawable://" + WidgetDrawables.widget_default_music);
            }
            remoteViews.setImageViewBitmap(WidgetIds.widget_iv_album_pic, albumCover);

            // Clicks are bound inside the same try, so an exception while loading art skips click
            // binding for this push.
            ComponentName serviceName = new ComponentName(musicPlayer.getContext(), PlayerManager.getInstance().getServiceClass());
            bindClickListeners(musicPlayer.getContext(), remoteViews, serviceName);
        } catch (Exception ex) {
            LogUtils.log("测试", "异常--" + this.getClass().getSimpleName() + ex.getMessage());
        } finally {
            // Runs even after an exception, so text, buttons and progress still reach the screen.
            this.updateWidgets(musicPlayer.getContext(), appWidgetIds, remoteViews);
        }
    }

    /**
     * Rebuilds with the stored ids, binds the clicks again and pushes the view again; the final
     * push reads the player's context, so a player must be set.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        ComponentName serviceName = new ComponentName(context, PlayerManager.getInstance().getServiceClass());
        this.buildViews(PlayerManager.getInstance().getPlayer(), widgetIds);
        bindClickListeners(context, remoteViews, serviceName);
        this.updateWidgets(PlayerManager.getInstance().getPlayer().getContext(), widgetIds, remoteViews);
    }

    /**
     * Clearing progressStarted here makes the next progress tick do a full rebuild for the newly
     * added widget.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogUtils.log("测试", this.getClass().getSimpleName() + "第一次被添加！");
        progressStarted = false;
    }

    /**
     * Null actions or contexts are ignored, and actions the player does not recognize that are not
     * update broadcasts go to the base class, which dispatches the remaining widget callbacks such
     * as options changes.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.log("测试--", this.getClass().getSimpleName() + "#onReceive#action:" + action);
        if (action == null) return;
        if (context == null) return;
        // 播放器不存在时，通过辅助Activity重启服务
        if (PlayerManager.getInstance().getPlayer() == null && action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            LogUtils.log("测试--", this.getClass().getSimpleName() + "#onReceive#需要重启服务");
            Intent intent0 = new Intent(context, ServiceHelperActivity.class);
            // Starting an activity from a receiver context needs NEW_TASK because there is no
            // calling task.
            intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent0.putExtra("Service_Helper_Extras", "Restart_Service");
            context.startActivity(intent0);
        }
        if (PlayerManager.getInstance().getPlayer() == null) return;
        // Actions recognized by the player refresh every placed widget of this class through
        // onUpdate.
        if (PlayerManager.getInstance().getPlayer().isWidgetAction(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));
            this.onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));
            this.onUpdate(context, appWidgetManager, appWidgetIds);
            // The extra rebuild runs only before progress ticks have started, since once they have
            // begun, updateProgress has already done a full rebuild.
            if (!progressStarted) {
                ComponentName serviceName = new ComponentName(context, PlayerManager.getInstance().getServiceClass());
                this.buildViews(PlayerManager.getInstance().getPlayer(), appWidgetIds);
                bindClickListeners(context, remoteViews, serviceName);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * @param context          上下文句柄
     * @param appWidgetManager 可向AppWidgetManager请求任何widget
     * @param appWidgetIds     可管理的Widget  ID号的信息
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Nothing is drawn here: the ids are stored, and a broadcast whose action is this class's
        // simple name goes only to dynamically registered receivers, because of
        // FLAG_RECEIVER_REGISTERED_ONLY.
        try {
            this.widgetIds = appWidgetIds;
            Intent intent = new Intent(this.getClass().getSimpleName());
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(intent);
            // Shows the toast and records the addition once, then clears the flag so later updates
            // stay quiet until createRemoteViews arms it again.
            if (showAddSuccess) {
                Toast.makeText(context, context.getString(WidgetStrings.widget_add_success), Toast.LENGTH_SHORT).show();
                showAddSuccess = false;
                WidgetStatistics.recordWidgetAdded(context);
            }
        } catch (Exception ex) {
            LogUtils.log("测试", "--异常##" + this.getClass().getSimpleName() + "#onUpdate#" + ex.getMessage());
        }

    }


}
