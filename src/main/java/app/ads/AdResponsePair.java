/*
 * Immutable holder that pairs two values so that a method can return both at once.
 */
package app.ads;

import com.google.android.gms.internal.ads.Dw;
import com.google.android.gms.internal.ads.Lv;

public final class AdResponsePair {
    public final Dw first;
    public final Lv second;

    public AdResponsePair(Dw dw, Lv lv) {
        this.first = dw;
        this.second = lv;
    }
}
