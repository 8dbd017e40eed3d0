/*
 * Draws and refreshes a 2x2 home-screen widget showing the current song's title, artist, album
 * art, play or pause button and progress bar. updateViews builds a complete RemoteViews from the
 * player in PlayerManager and pushes it. updateProgress sends partial updates carrying only the
 * progress bar, doing one full update first while needsInit is false. The static flags needsInit
 * and showAddSuccess are shared by the framework's receiver instances and the getInstance one,
 * while views and appWidgetIds belong to each instance. onReceive routes player update actions and
 * APPWIDGET_UPDATE to onUpdate.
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
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.utils.WidgetStatistics;
import com.nostra13.universalimageloader.core.ImageLoader;

import music.widget.core.WidgetDrawables;
import music.widget.core.WidgetIds;
import music.widget.core.WidgetLayouts;
import music.widget.core.WidgetStrings;
import music.widget.core.player.MusicPlayer;

public class Widget2x2Transparent extends AppWidgetProvider {

    /**
     * False means the next updateProgress call does a full updateViews first and then sets it
     * true. onReceive also does a full update on APPWIDGET_UPDATE while it is false. onEnabled and
     * clearInitFlag reset it.
     */
    private static boolean needsInit = false;
    private RemoteViews views;
    /**
     * Widget ids from the last onUpdate or updateViews call; null makes pushUpdate and
     * pushPartialUpdate address every widget of this provider class.
     */
    public int[] appWidgetIds;

    private static boolean showAddSuccess;

    private static Widget2x2Transparent instance;

    public static synchronized Widget2x2Transparent getInstance() {
        if (instance == null) {
            instance = new Widget2x2Transparent();
        }
        return instance;

    }

    /**
     * Reports false when no player is registered, when no widget of this class is placed, or when
     * the id lookup throws.
     */
    private boolean hasWidgets(Context context) {
        MusicPlayer player = PlayerManager.getInstance().getPlayer();
        if (player == null) {
            return false;
        }
        AppWidgetManager lm = AppWidgetManager.getInstance(context);
        try {
            ComponentName widget = new ComponentName(context, getClass());
            int[] widgetIds = lm.getAppWidgetIds(widget);
            return widgetIds.length > 0;
        } catch (Throwable e) {
            LogUtils.d("", "异常##" + e.getMessage());
        }
        return false;
    }

    /**
     * With null ids, the update goes to every widget of this class through its ComponentName;
     * failures are only logged.
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        try {
            AppWidgetManager lm = AppWidgetManager.getInstance(context);
            if (appWidgetIds != null) {
                lm.updateAppWidget(appWidgetIds, views);
            } else {
                lm.updateAppWidget(new ComponentName(context, getClass()), views);
            }
        } catch (Exception e) {
            LogUtils.d("Widget2x2Transparent", "pushUpdate#异常##" + e.getMessage());
        }
    }

    /**
     * A partial update merges only the actions in views into each widget's current layout. The
     * framework ignores it for a widget that has had no full update yet, which is why
     * updateProgress does one first.
     */
    private void pushPartialUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        try {
            AppWidgetManager lm = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetIds != null ? appWidgetIds
                    : lm.getAppWidgetIds(new ComponentName(context, getClass()));
            lm.partiallyUpdateAppWidget(ids, views);
        } catch (Exception e) {
            LogUtils.d("Widget2x2Transparent", "pushPartialUpdate#异常##" + e.getMessage());
        }
    }

    public RemoteViews createViews(Context context, String msg) {
        RemoteViews views = new RemoteViews(context.getPackageName(), WidgetLayouts.widget_2x2);
        // Only arms the one-time success toast; the returned views carry the bare layout, with no
        // data or click bindings.
        showAddSuccess = true;
        return views;
    }

    /**
     * Does nothing while no player is registered.
     */
    public void refreshWidget(String msg) {
        MusicPlayer player = PlayerManager.getInstance().getPlayer();
        if (player != null && hasWidgets(player.getContext())){
            updateViews(player,null);
        }
    }

    /**
     * Previous, play and next send the same action strings that ServiceHelperActivity.handleIntent
     * dispatches on, while the album art and text area open the launch intent. component is only
     * checked for null.
     */
    void bindClickIntents(Context context, RemoteViews views, ComponentName component) {
        if (context == null || views == null || component == null) return;
        views.setOnClickPendingIntent(WidgetIds.btnPrevious,
                PendingIntentUtils.getActionIntent(context, "click_widget_previous"));
        views.setOnClickPendingIntent(WidgetIds.btnPlay,
                PendingIntentUtils.getActionIntent(context, "click_widget_play"));
        views.setOnClickPendingIntent(WidgetIds.btnNext,
                PendingIntentUtils.getActionIntent(context, "click_widget_next"));
        views.setOnClickPendingIntent(WidgetIds.widget_iv_album_pic,
                PendingIntentUtils.getLaunchIntent(context));
        views.setOnClickPendingIntent(WidgetIds.ll_text,
                PendingIntentUtils.getLaunchIntent(context));
    }

    public void clearInitFlag() {
        needsInit = false;
    }

    /**
     * 更新进度条，首次调用时先完整刷新一次
     */
    public void updateProgress(int pos, int max) {
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        // The first tick after a reset draws everything, so that the partial update below is not
        // dropped.
        if (!needsInit) {
            needsInit = true;
            //需要执行初始化绑定
            updateViews(PlayerManager.getInstance().getPlayer(), null);
        }
        // A fresh RemoteViews holding only the progress change; with pos 30000 and max 180000, the
        // bar shows one sixth filled.
        RemoteViews progress_views = new RemoteViews(PlayerManager.getInstance().getPlayer().getPackageName(), WidgetLayouts.widget_2x2);
        progress_views.setProgressBar(WidgetIds.widget_musicProgress_small, max, pos, false);
        pushPartialUpdate(PlayerManager.getInstance().getPlayer().getContext(), appWidgetIds, progress_views);
    }

    void updateViews(MusicPlayer player, int[] appWidgetIds) {
         if (player==null){
             return;
         }
        views = new RemoteViews(player.getPackageName(), WidgetLayouts.widget_2x2);
        // Stored so that later updateProgress calls target the same widgets; null stands for all
        // of them.
        this.appWidgetIds = appWidgetIds;
        String title = player.getTitle();
        String singer = player.getArtist();
        long albumId = player.getAlbumId();
        long songId = player.getSongId();
        // Title and artist are only set as a pair; if either is empty, the layout's own text
        // stays.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(singer)) {
            views.setTextViewText(WidgetIds.widget_tv_small_music_title, title);
            views.setTextViewText(WidgetIds.widget_tv_small_music_artist, singer);
        }
        if (player.isPlaying()) {
            //播放中
            views.setImageViewResource(WidgetIds.btnPlay, WidgetDrawables.widget_button03);
        } else {
            //暂停状态
            views.setImageViewResource(WidgetIds.btnPlay, WidgetDrawables.widget_button03_play);
        }
        // Duration and position are cast from long to int. For example, a 215000 ms song at 43000
        // ms shows the bar one fifth filled.
        views.setProgressBar(WidgetIds.widget_musicProgress_small, (int) player.getDuration()
                , (int) player.getCurrentPosition(), false);
        try {
            String uri = player.getAlbumArtUri(songId, albumId).toString();
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri);
            if (bitmap == null) {
                //展示默认图片
                bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + WidgetDrawables.widget_default_music);
            }
            views.setImageViewBitmap(WidgetIds.widget_iv_album_pic, bitmap);
            //绑定
            ComponentName thisWidget = new ComponentName(player.getContext(), PlayerManager.getInstance().getWidgetClass());
            bindClickIntents(player.getContext(), views, thisWidget);
        } catch (Exception e) {
            LogUtils.d("测试", "异常--" + this.getClass().getSimpleName() + e.getMessage());
        } finally {
            // The push runs even after an exception, in which case the widget gets text, button
            // and progress but may lack art or click bindings.
            pushUpdate(player.getContext(), appWidgetIds, views);
        }
    }

    /**
     * Rebuilds the views using the stored appWidgetIds field rather than the single appWidgetId
     * passed in, then binds clicks again. It pushes once more after the catch, so a failed rebind
     * still sends the latest views.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        try {
            //绑定
            ComponentName component = new ComponentName(context, PlayerManager.getInstance().getWidgetClass());
            updateViews(PlayerManager.getInstance().getPlayer(), appWidgetIds);
            bindClickIntents(context, views, component);
        } catch (Throwable throwable) {
            LogUtils.d("Widget2x2Transparent", "异常##" + throwable.getMessage());
        }
        pushUpdate(context, appWidgetIds, views);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogUtils.d("测试", this.getClass().getSimpleName() + "第一次被添加！");
        //第一次被添加
        needsInit = false;
    }

    /**
     * With no action or no registered player, the broadcast is dropped, including the default
     * AppWidgetProvider dispatch in super.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d("测试--", this.getClass().getSimpleName() + "#onReceive#action:" + action);
        if (action == null) {
            return;
        }
        if (PlayerManager.getInstance().getPlayer() == null) {
            return;
        }
        try {
            if (PlayerManager.getInstance().getPlayer().isUpdateAction(action)) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName())));
            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int[] appIds = mgr.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
                onUpdate(context, mgr, appIds);
                if (!needsInit) {
                    //如果没有初始化,需要执行一次onupdate
                    ComponentName component = new ComponentName(context, PlayerManager.getInstance().getWidgetClass());
                    updateViews(PlayerManager.getInstance().getPlayer(), appIds);
                    bindClickIntents(context, views, component);
                }
            } else {
                // Other actions go to the default dispatch, which can call onEnabled or
                // onAppWidgetOptionsChanged.
                super.onReceive(context, intent);
            }
        } catch (Throwable throwable) {
            LogUtils.d("Widget2x2Transparent", "onReceiver#异常##" + throwable.getMessage());
        }
    }

    /**
     * Draws nothing itself: it stores the ids, then sends a broadcast whose action is this class's
     * simple name. FLAG_RECEIVER_REGISTERED_ONLY restricts that broadcast to receivers registered
     * at run time.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            this.appWidgetIds = appWidgetIds;
            Intent serviceIntent = new Intent(this.getClass().getSimpleName());
            serviceIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(serviceIntent);
            // The toast and the statistics call happen once per createViews call, since the flag
            // is cleared right away.
            if (showAddSuccess) {
                Toast.makeText(context, context.getString(WidgetStrings.widget_add_success),
                        Toast.LENGTH_SHORT).show();
                showAddSuccess = false;
                WidgetStatistics.onWidgetAdded(context);
            }
        } catch (Exception e) {
            //若闪退
            LogUtils.d("测试", "--异常##" + this.getClass().getSimpleName()
                    + "#onUpdate#" + e.getMessage());
        }
    }
}
