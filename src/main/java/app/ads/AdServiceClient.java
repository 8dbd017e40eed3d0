package app.ads;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * The int, callbacks and failure listener pass through to BaseGmsClient unchanged.
 */
public abstract class AdServiceClient extends BaseGmsClient {
    protected AdServiceClient(Context context, Looper looper, int i, BaseGmsClient.BaseConnectionCallbacks callbacks, BaseGmsClient.BaseOnConnectionFailedListener failedListener, String clientName) {
        // The client name is not forwarded; null is passed instead.
        super(context, looper, i, callbacks, failedListener, null);
    }
}
