/*
 * Shared stateless function that casts its argument to an Exception, hands it to LogUtil.d, and
 * always returns null.
 */
package app.ads.uri;

import config.AdsConfig;

import logging.LogUtil;

import com.google.android.gms.internal.ads.yu0;

import java.util.List;

final class ExceptionLogger implements yu0 {
    static final ExceptionLogger INSTANCE = new ExceptionLogger();

    private ExceptionLogger() {}

    @Override
    public Object apply(Object t) {
        // Any argument that is not an Exception throws ClassCastException here.
        Exception exception = (Exception) t;
        // reading the static fields makes sure both classes are initialized
        List list = UriHelper.VALUES;
        int flags = AdsConfig.flags;
        LogUtil.d("", exception);
        return null;
    }
}
