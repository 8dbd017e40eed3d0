package router;

import android.app.Activity;
import android.content.Intent;

import com.fenvaro.visualizerlib.ActivityVisualizer;

/**
 * Opens the full-screen visualizer.
 */
public class ActivityRouter {

    /**
     * flags are added to the Intent; finish closes the calling screen.
     */
    public static void open(Activity activity, int flags, boolean finish) {
        activity.startActivity(new Intent(activity, ActivityVisualizer.class).addFlags(flags));
        if (finish) {
            activity.finish();
        }
    }
}
