/*
 * Sends navigation pings when click tracking is on. It goes either through the attached tracker or
 * by filling URL templates from the fallback config and pinging each one. isTrackingEnabled
 * decides both whether pings go out and whether isAllowed needs enable() first.
 */
package app.ads;

import adutil.AdUtil;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.Xt;
import com.google.android.gms.internal.ads.ps;

import java.util.Collections;
import java.util.List;

public final class ClickTracker {
    private final Context context;
    private final Xt tracker;
    private final ps fallback;
    /**
     * Set only by enable(); once it is set, isAllowed returns true even while tracking is on.
     */
    private boolean enabled;

    public ClickTracker(Context context, Xt tracker, ps config) {
        this.context = context;
        this.tracker = tracker;
        // The passed config is not used; an empty, disabled one is kept instead.
        this.fallback = new ps(false, Collections.EMPTY_LIST);
    }

    private boolean isTrackingEnabled() {
        Xt currentTracker = this.tracker;
        return (currentTracker != null && currentTracker.a().v) || fallback.q;
    }

    public final void enable() {
        this.enabled = true;
    }

    public final boolean isAllowed() {
        return !isTrackingEnabled() || this.enabled;
    }

    public final void trackNavigation(String url) {
        List<String> urlTemplates;
        if (isTrackingEnabled()) {
            if (url == null) {
                // A null URL is treated as empty, so neither the tracker nor the template
                // substitution receives null.
                url = "";
            }
            Xt currentTracker = this.tracker;
            if (currentTracker != null) {
                // When a tracker exists it handles the ping, and the fallback templates are
                // skipped.
                currentTracker.c(url, null, 3);
                return;
            }
            ps config = this.fallback;
            if (!config.q || (urlTemplates = config.r) == null) {
                return;
            }
            for (String template : urlTemplates) {
                if (!TextUtils.isEmpty(template)) {
                    // For the URL "a b" the placeholder becomes "a%20b", since Uri.encode
                    // percent-encodes the value.
                    String pingUrl = template.replace("{NAVIGATION_URL}", Uri.encode(url));
                    Context context = this.context;
                    AdRuntime.instance();
                    AdUtil.pingUrl(context, "", pingUrl);
                }
            }
        }
    }
}
