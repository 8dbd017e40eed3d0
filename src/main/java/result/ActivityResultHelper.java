package result;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import kotlin.jvm.functions.Function1;

/**
 * Opens a screen for its result and hands the result to the callback given with it. Made while
 * its fragment or activity is created.
 */
public final class ActivityResultHelper {
    private final ActivityResultLauncher<Intent> launcher;
    private Function1<ActivityResult, ?> callback;

    private ActivityResultHelper(ActivityResultCaller caller) {
        launcher = caller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Function1<ActivityResult, ?> pending = callback;
            callback = null;
            if (pending != null) {
                pending.invoke(result);
            }
        });
    }

    public static ActivityResultHelper from(ActivityResultCaller caller) {
        return new ActivityResultHelper(caller);
    }

    public void launch(Intent intent, Function1<ActivityResult, ?> callback) {
        this.callback = callback;
        launcher.launch(intent);
    }
}
