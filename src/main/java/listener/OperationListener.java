package listener;

import android.app.PendingIntent;

import java.util.List;

import media.OperationType;
import videomedia.MediaInfo;

/**
 * Told how a file operation ended, with the files it made. A failure may carry the request for
 * the user's consent that the operation needs.
 */
public interface OperationListener {
    void onFailed(OperationType type, Exception e, PendingIntent intent, List<MediaInfo> list);

    void onCancelled(OperationType type, List<MediaInfo> fileBeans);

    void onSuccess(OperationType type, List<MediaInfo> fileBeans);
}
