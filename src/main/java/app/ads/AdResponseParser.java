/*
 * Adapts the static AdRequestHandler.parseResponse to a callback interface. It captures the
 * timestamp, source, request and tracker at construction and supplies them when a JSON object
 * arrives.
 */
package app.ads;

import async.FutureResult;

import com.google.android.gms.internal.ads.Lf0;
import com.google.android.gms.internal.ads.Xy0;
import com.google.android.gms.internal.ads.mT;
import com.google.android.gms.internal.ads.xf0;

import org.json.JSONException;
import org.json.JSONObject;

final class AdResponseParser implements Xy0 {
    private final Long timestamp;
    private final mT source;
    private final xf0 request;
    private final Lf0 tracker;

    AdResponseParser(AdRequestHandler handler, Long timestamp, mT source, xf0 request, Lf0 tracker) {
        this.timestamp = timestamp;
        this.source = source;
        this.request = request;
        this.tracker = tracker;
    }

    @Override // com.google.android.gms.internal.ads.Xy0
    public final FutureResult e(Object obj) throws JSONException {
        // The argument is cast to JSONObject, so any other type throws ClassCastException before
        // parsing starts.
        return AdRequestHandler.parseResponse(this.timestamp, this.source, this.request, this.tracker, (JSONObject) obj);
    }
}
