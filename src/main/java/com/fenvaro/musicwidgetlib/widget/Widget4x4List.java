/*
 * Drives a home-screen music widget whose layout holds playback controls and a scrolling track
 * list, all fed from the player that PlayerManager holds. Player-side calls (updateProgress,
 * refreshOnAction, notifyUpdateListView) and system broadcasts routed through onReceive both end
 * in refreshViews, which rebuilds the whole widget from player state, or in refreshListView, which
 * reattaches the list adapter and asks the list to reload. Static flags setupDone, lastAudioId and
 * addSuccessPending are shared by every object of this class in the process. The per-object fields
 * remoteAdapterSet, appWidgetIds and remoteViews are shared only among calls on one object.
 * Several entry points return early while no player is registered.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvaro.musicwidgetlib.utils.LogUtils;
import com.fenvaro.musicwidgetlib.utils.PendingIntentUtils;
import com.fenvaro.musicwidgetlib.utils.PlayModeEnum;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.utils.WidgetStatistics;

import resources.music.widget.Drawables;
import resources.music.widget.Ids;
import resources.music.widget.Layouts;
import resources.music.widget.Strings;
import music.widget.core.player.MusicPlayer;

/**
 * The system creates a new receiver object for each broadcast it delivers to an AppWidgetProvider,
 * so per-object fields set in one broadcast are not seen by the getInstance object or by later
 * broadcasts.
 */
public class Widget4x4List extends AppWidgetProvider {

    private static Widget4x4List instance;

    /**
     * Lazily created and synchronized, so concurrent first calls still yield one shared object.
     */
    public static synchronized Widget4x4List getInstance() {
        if (instance == null) {
            instance = new Widget4x4List();
        }
        return instance;
    }

    /**
     * Returns true only when a player exists and at least one instance of this provider is placed
     * on a home screen. A failing lookup is logged and counts as no widgets.
     */
    private boolean hasAppWidgets(Context context) {
        MusicPlayer player = PlayerManager.getInstance().getPlayer();
        if (player == null) return false;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            ComponentName thisWidget = new ComponentName(context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            return appWidgetIds.length > 0;
        } catch (Throwable e) {
            LogUtils.log("", "异常##" + e.getMessage());
            return false;
        }
    }

    /**
     * Null ids update every placed instance of this provider by component name. Any exception is
     * logged, and a failed update leaves the widget unchanged.
     */
    private void updateWidgets(Context context,int[] appWidgetIds, RemoteViews views) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
               if(appWidgetIds != null){
                   // updateAppWidget replaces each widget's whole view hierarchy with these views,
                   // unlike the partial update used in updateProgress.
                   appWidgetManager.updateAppWidget(appWidgetIds, views);
               } else {
                   ComponentName componentName = new ComponentName(context, getClass());
                   appWidgetManager.updateAppWidget(componentName, views);
               }
        } catch (Exception e){
            LogUtils.log("测试", "异常--" + getClass().getSimpleName() + "#updateWidgets#" + e.getMessage());
        }
    }

    /**
     * Set only when setupRemoteAdapter found at least one placed widget, and read only by
     * updateProgress to avoid attaching the adapter twice.
     */
    private boolean remoteAdapterSet = false;

    /*set up RemoteAdapter*/
    private void setupRemoteAdapter(Context context, RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // With no placed widgets the views are left untouched and the flag stays false. Otherwise
        // only the first widget id goes into both intents, even when several instances are placed.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            //set up listview onclick
            Intent listClickIntent = new Intent(context, Widget4x4List.class);
            listClickIntent.setAction(PlayerManager.getInstance().getPlayer().getListClickAction());
            listClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
            // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
            // its extras on each call. It is mutable so each list row's fill-in intent can merge
            // in the LIST_POSITION and CLICK_AUDIOID extras that onReceive reads.
            PendingIntent clickPending = PendingIntent.getBroadcast(context, 2, listClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(Ids.listView, clickPending);

            //set up RemoteAdapter
            Intent intentS = new Intent(context, MyPlaylistWidgetService.class);
            intentS.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
            views.setRemoteAdapter(Ids.listView, intentS);
            remoteAdapterSet = true;
        }
    }

    /**
     * remoteViews keeps the last full view built by refreshViews. appWidgetIds keeps the ids last
     * given to onUpdate or refreshViews, and may be null, which updateWidgets treats as every
     * placed instance.
     */
    private RemoteViews remoteViews;
    public int[] appWidgetIds;

    /**
     * The action argument does not affect the layout. Arming addSuccessPending makes the next
     * onUpdate show the added-successfully toast once.
     */
    public RemoteViews createRemoteViews(Context context, String action) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), Layouts.widget_4x4_list);
        addSuccessPending = true;
        return rv;
    }

    /*
     * reset the flag
     */
    public void resetUpdateFlag() {
        // Clearing setupDone makes the next updateProgress rebuild the full widget, rebind clicks
        // and attach the list adapter.
        setupDone = false;
    }

    /*
     * handle service action
     */
    public void refreshOnAction(String action) {
        // Does nothing while no player is registered. Null ids update every instance.
        if (PlayerManager.getInstance().getPlayer() == null) return;
        // Only a placed widget is refreshed, and refreshViews gets null ids so every instance is
        // updated.
        boolean isEmpty = !hasAppWidgets(PlayerManager.getInstance().getPlayer().getContext());
        if (!isEmpty) {
            refreshViews(PlayerManager.getInstance().getPlayer(), null);
        }
    }

    public void notifyUpdateListView() {
        try {
            // Any exception from the list refresh is logged here instead of reaching the caller.
            refreshListView();
        } catch (Exception e) {
            LogUtils.log("测试", "异常--" + "notifyUpdateListView" + getClass().getSimpleName());
        }
    }

    /*bind widget click action*/
    void bindClickIntents(Context mContext, RemoteViews views, ComponentName thisWidget) {
        // Any null argument skips all bindings. Album art and the info area open an activity,
        // while the transport, favorite and mode buttons each broadcast their own named action.
        if (mContext == null || views == null || thisWidget == null) {
            return;
        }
        views.setOnClickPendingIntent(Ids.btnPrevious, PendingIntentUtils.getBroadcast(mContext, "click_widget_previous"));
        views.setOnClickPendingIntent(Ids.btnPlay, PendingIntentUtils.getBroadcast(mContext, "click_widget_play"));
        views.setOnClickPendingIntent(Ids.btnNext, PendingIntentUtils.getBroadcast(mContext, "click_widget_next"));
        views.setOnClickPendingIntent(Ids.widget_iv_album_pic, PendingIntentUtils.getActivity(mContext));
        views.setOnClickPendingIntent(Ids.ll_info, PendingIntentUtils.getActivity(mContext));
        views.setOnClickPendingIntent(Ids.btnFavorite, PendingIntentUtils.getBroadcast(mContext, "click_widget_favorites"));
        views.setOnClickPendingIntent(Ids.btnMode, PendingIntentUtils.getBroadcast(mContext, "click_widget_mode"));
    }

    /*
     * set the fav button state
     */
    public void updateFavoriteButton(RemoteViews views, long songId) {
        // The player decides favorite status for this song id, and the result picks the on or off
        // drawable for the same button.
        boolean isfav = PlayerManager.getInstance().getPlayer().isFavorite(songId);

        if (isfav) {
            views.setImageViewResource(Ids.btnFavorite, Drawables.widget_button05_on);
        } else {
            views.setImageViewResource(Ids.btnFavorite, Drawables.widget_button05);
        }
    }

    /**
     * 更新播放模式
     */
    public void updatePlayModeButton(RemoteViews views) {
        int currPlayMode;
        if (PlayerManager.getInstance().getPlayer() == null)
            return;
        currPlayMode = PlayerManager.getInstance().getPlayer().getPlayMode();
        // Each known mode code maps to its enum's drawable. Any unrecognized code falls back to
        // the no-repeat, no-shuffle icon rather than leaving the previous icon.
        if (currPlayMode == PlayModeEnum.NoReapeatAndNoShuffle.getCode()) {
            views.setImageViewResource(Ids.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        } else if (currPlayMode == PlayModeEnum.NoReapeatAndShuffle.getCode()) {
            views.setImageViewResource(Ids.btnMode, PlayModeEnum.NoReapeatAndShuffle.getRes());
        } else if (currPlayMode == PlayModeEnum.ReapeatAndNoShuffle.getCode()) {
            views.setImageViewResource(Ids.btnMode, PlayModeEnum.ReapeatAndNoShuffle.getRes());
        } else if (currPlayMode == PlayModeEnum.ReapeatOneAndNoShuffle.getCode()) {
            views.setImageViewResource(Ids.btnMode, PlayModeEnum.ReapeatOneAndNoShuffle.getRes());
        } else if (currPlayMode == PlayModeEnum.ReapeatAllAndShuffle.getCode()) {
            views.setImageViewResource(Ids.btnMode, PlayModeEnum.ReapeatAllAndShuffle.getRes());
        } else if (currPlayMode == PlayModeEnum.PPARTYSHUFFLE.getCode()) {
            views.setImageViewResource(Ids.btnMode, PlayModeEnum.PPARTYSHUFFLE.getRes());
        } else {
            views.setImageViewResource(Ids.btnMode, PlayModeEnum.NoReapeatAndNoShuffle.getRes());
        }

    }


    /**
     * setupDone is false until the first updateProgress after onEnabled or resetUpdateFlag.
     * lastAudioId starts at 0 and records the track the list was last refreshed for.
     * addSuccessPending is set by createRemoteViews and cleared by onUpdate.
     */
    private static boolean setupDone;
    private static long lastAudioId;
    private static boolean addSuccessPending;


    public void updateProgress(int progress, int max) {

        if (PlayerManager.getInstance().getPlayer() == null) return;

        // This fresh view carries only the progress value and is sent by partial update, so title,
        // icons and list keep their state. For example, progress 30000 with max 180000 fills one
        // sixth of the bar.
        RemoteViews views = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), Layouts.widget_4x4_list);
        views.setProgressBar(Ids.widget_musicProgress_small, max, progress, false);

        // The first tick after a reset also pushes a full refreshViews with the current ids. The
        // adapter and click bindings added to this partial view are sent with the progress change.
        if (!setupDone) {
            setupDone = true;
            if (!remoteAdapterSet) {
                setupRemoteAdapter(PlayerManager.getInstance().getPlayer().getContext(), views);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(PlayerManager.getInstance().getPlayer().getContext());
            ComponentName thisWidget = new ComponentName(PlayerManager.getInstance().getPlayer().getPackageName(), getClass().getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            ComponentName thisWidgetLists = new ComponentName(PlayerManager.getInstance().getPlayer().getContext(), PlayerManager.getInstance().getWidgetClass());
            bindClickIntents(PlayerManager.getInstance().getPlayer().getContext(), views, thisWidgetLists);
            refreshViews(PlayerManager.getInstance().getPlayer(), appWidgetIds);
        }

        long audioId = PlayerManager.getInstance().getPlayer().getAudioId();
        // A changed track, say from id 0 to id 42, triggers one list refresh. Later ticks for the
        // same id skip it.
        if (lastAudioId != audioId) {
            refreshListView();
            lastAudioId = audioId;
        }

        try {
            Context ctx = PlayerManager.getInstance().getPlayer().getContext();
            AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
            // Ids stored by the last onUpdate or refreshViews are preferred. When none are stored,
            // every placed instance is looked up, and any failure of the partial update is
            // ignored.
            int[] ids = appWidgetIds != null ? appWidgetIds : manager.getAppWidgetIds(new ComponentName(ctx, getClass()));
            manager.partiallyUpdateAppWidget(ids, views);
        } catch (Exception ignored) {

        }
    }

    /*refresh widget ui (title/artist/play state/progress/fav/play mode)*/
    void refreshViews(MusicPlayer mService, int[] appWidgetIds) {
        if (mService == null) return;

        // A new RemoteViews is built each time, so the full update below replaces everything shown
        // with exactly what is set here.
        remoteViews = new RemoteViews(mService.getPackageName(), Layouts.widget_4x4_list);
        String trackName = mService.getTitle();
        String artistName = mService.getArtist();
        mService.getAlbum();
        long songId = mService.getAudioId();
        this.appWidgetIds = appWidgetIds;

        // Title and artist are written only when both are non-empty. Otherwise the text views show
        // whatever the layout defines.
        if (!TextUtils.isEmpty(trackName) && !TextUtils.isEmpty(artistName)) {
            remoteViews.setTextViewText(Ids.widget_tv_small_music_title, trackName);
            remoteViews.setTextViewText(Ids.widget_tv_small_music_artist, artistName);
        }

        /* set play/pause icon*/
        if (mService.isPlaying()) {
            remoteViews.setImageViewResource(Ids.btnPlay, Drawables.widget_button03);
        } else {
            remoteViews.setImageViewResource(Ids.btnPlay, Drawables.widget_button03_play);
        }

        // The narrowing casts keep only the low 32 bits of the player's long values. The bar's
        // maximum is the track duration.
        int duration = (int) mService.getDuration();
        int progress = (int) mService.getProgress();
        remoteViews.setProgressBar(Ids.widget_musicProgress_small, duration, progress, false);

        /*update Favorite button state*/
        updateFavoriteButton(remoteViews, songId);

        /*update Play Mode*/
        updatePlayModeButton(remoteViews);

        // Set the click listeners
        ComponentName thisWidget = new ComponentName(mService.getContext(), PlayerManager.getInstance().getWidgetClass());
        bindClickIntents(mService.getContext(), remoteViews, thisWidget);

        /*update widget*/
        updateWidgets(mService.getContext(), appWidgetIds, remoteViews);


    }

    /*refresh Listview data*/
    public void refreshListView() {

        if (PlayerManager.getInstance().getPlayer() == null) return;

        // app widget ids
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(PlayerManager.getInstance().getPlayer().getContext());
        ComponentName thisWidget = new ComponentName(PlayerManager.getInstance().getPlayer().getPackageName(), getClass().getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // update data by API
        RemoteViews rv = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), Layouts.widget_4x4_list);
        // The adapter is reattached before notifying, so a widget that never had one gets it in
        // the update below.
        setupRemoteAdapter(PlayerManager.getInstance().getPlayer().getContext(), rv);


        if (appWidgetIds != null && appWidgetIds.length > 0) {
            /*notify system to update this AppWidget's data*/
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[0], Ids.listView);
            updateWidgets(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, rv);
        }

    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        LogUtils.log("测试", getClass().getSimpleName() + " 执行了onAppWidgetOptionsChanged");
        // update data
        ComponentName thisWidget = new ComponentName(context, PlayerManager.getInstance().getWidgetClass());
        RemoteViews rv = new RemoteViews(context.getPackageName(), Layouts.widget_4x4_list);
        // A resize first pushes the full player state using this object's stored ids. On a fresh
        // receiver these are null, which updates every instance.
        refreshViews(PlayerManager.getInstance().getPlayer(), appWidgetIds);
        bindClickIntents(context, rv, thisWidget);
        try {
            setupRemoteAdapter(context, rv);
        } catch (Exception e) {
            LogUtils.log("测试", "异常--" + getClass().getSimpleName() + " " + e.getMessage());
        } finally {
            // The click and adapter views are pushed even when attaching the adapter throws, so
            // the click bindings still take effect.
            updateWidgets(context, appWidgetIds, rv);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogUtils.log("测试",getClass().getSimpleName() + "第一次被添加！");
        setupDone = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.log("测试--", getClass().getSimpleName() + "#onReceive#action:" + action);

        // Without a player, even standard widget broadcasts stop here and never reach the base
        // class dispatch.
        if (action == null) return;

        if (PlayerManager.getInstance().getPlayer() == null) return;

        // The player's own update actions and the standard update both re-run onUpdate for every
        // placed instance. The standard update also rebuilds the widget on each delivery while
        // setupDone stays false, because this path never sets it.
        if (PlayerManager.getInstance().getPlayer().isUpdateAction(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
            if (!setupDone) {
                ComponentName thisWidgetLists = new ComponentName(context, PlayerManager.getInstance().getWidgetClass());
                RemoteViews rv = new RemoteViews(context.getPackageName(), Layouts.widget_4x4_list);
                refreshViews(PlayerManager.getInstance().getPlayer(), appWidgetIds);
                bindClickIntents(context, rv, thisWidgetLists);
                try {
                    setupRemoteAdapter(context, rv);
                } catch (Exception e) {
                    LogUtils.log("测试", "异常--" + getClass().getSimpleName() + " " + e.getMessage());
                } finally {
                    updateWidgets(context, appWidgetIds, rv);
                }
            }

        } else if (action.equals(PlayerManager.getInstance().getPlayer().getListClickAction())) {

            // Missing extras default to 0, and an audio id of 0 is treated as no real track, so
            // the click is dropped before reaching the player.
            int listPosition = intent.getIntExtra("LIST_POSITION", 0);
            long audioId = intent.getLongExtra("CLICK_AUDIOID", 0);
            LogUtils.log("测试", "Widget4x4点击位置为:" + listPosition);
            if (audioId == 0) {
                return;
            }
            PlayerManager.getInstance().getPlayer().clickListItem(listPosition, audioId);

        } else {
            // The base class turns the remaining standard broadcasts into lifecycle callbacks such
            // as onEnabled and onAppWidgetOptionsChanged.
            super.onReceive(context, intent);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        try {
            // onUpdate renders no views itself. It records the ids for later updates and announces
            // the update to other receivers.
            this.appWidgetIds = appWidgetIds;

            Intent updateIntent = new Intent(getClass().getSimpleName());
            // The action is the provider's simple class name. FLAG_RECEIVER_REGISTERED_ONLY limits
            // delivery to receivers registered at runtime, so manifest-declared receivers never
            // see it.
            updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(updateIntent);


            // The toast and statistics record run once per arming by createRemoteViews, because
            // the flag is cleared right after.
            if (addSuccessPending) {
                Toast.makeText(context, context.getString(Strings.widget_add_success), Toast.LENGTH_SHORT).show();
                addSuccessPending = false;
                WidgetStatistics.record(context);
            }

        } catch (Exception e) {
            LogUtils.log("测试", "--异常##" + getClass().getSimpleName() + "#onUpdate#" + e.getMessage());
        }

    }

}
