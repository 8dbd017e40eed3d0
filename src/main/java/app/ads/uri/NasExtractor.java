package app.ads.uri;

import com.google.android.gms.internal.ads.yu0;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取 nas 的
 */
final class NasExtractor implements yu0 {
    static final NasExtractor INSTANCE = new NasExtractor();

    private NasExtractor() {}

    @Override
    public Object apply(Object o) {
        // Input must be a JSONObject, or the cast throws.
        JSONObject json = (JSONObject) o;
        // reading the static field makes sure UriHelper is initialized
        List list = UriHelper.VALUES;
        // A missing "nas" key yields an empty string rather than null.
        String s = json.optString("nas");
        return s;

    }
}
