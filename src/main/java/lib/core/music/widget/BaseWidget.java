package lib.core.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * A home-screen widget of the player: each update draws the song, its state and progress into the
 * widget's layout.
 */
public abstract class BaseWidget extends AppWidgetProvider {

    protected abstract void updateProgress(Context context, RemoteViews remoteViews);

    protected abstract void updateViews(Context context, RemoteViews remoteViews);

    public abstract int getLayoutId();

    /**
     * The widget as it is now.
     */
    public RemoteViews createRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        updateViews(context, remoteViews);
        updateProgress(context, remoteViews);
        return remoteViews;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, createRemoteViews(context));
    }

    protected PendingIntent getActivityPendingIntent(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starts the activity with the action; one PendingIntent per action.
     */
    protected PendingIntent getActionPendingIntent(Context context, Class<?> activity, String action) {
        Intent intent = new Intent(context, activity).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The cover (a URI) at size x size pixels; the default picture when it can't be read.
     */
    protected void setCoverImage(Context context, RemoteViews remoteViews, int viewId, Object cover, int defaultRes, int size) {
        Bitmap bitmap = null;
        if (cover != null) {
            try {
                bitmap = ImageLoader.getInstance().loadImageSync(cover.toString(), new ImageSize(size, size));
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(viewId, bitmap);
        } else {
            remoteViews.setImageViewResource(viewId, defaultRes);
        }
    }

    /**
     * Views that every widget shares; the widgets here have none beyond their own.
     */
    protected void setupCommonViews(Context context, RemoteViews remoteViews) {
    }
}
