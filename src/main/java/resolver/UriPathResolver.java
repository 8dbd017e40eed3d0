package resolver;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Turns a media path into the URI given to a renderer.
 */
public final class UriPathResolver {
    public static String resolvePath(Context context, String path) {
        // URIs (content, http, file) are kept; a plain path becomes a file URI.
        if (Uri.parse(path).getScheme() != null) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }
}
