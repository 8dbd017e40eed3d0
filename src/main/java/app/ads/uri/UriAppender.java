/*
 * Function bound to one Uri that returns the result of UriHelper.appendParam on that Uri and each
 * String argument.
 */
package app.ads.uri;

import android.net.Uri;

import com.google.android.gms.internal.ads.yu0;

/**
 * 封装的链接添加器
 */
final class UriAppender implements yu0 {
    private final Uri uri;

    /**
     * The UriHelper argument is not stored; only the Uri is kept.
     */
    UriAppender(UriHelper ignore, Uri uri) {
        this.uri = uri;
    }

    @Override
    public Object apply(Object b) {
        return UriHelper.appendParam(uri, (String) b);
    }
}
