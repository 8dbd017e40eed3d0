/*
 * Starts casting a local media path and sends the user to either a device-search screen or a
 * controller screen. startVideoCast checks its arguments and calls startCastForPath. On a
 * non-empty path, startCastForPath resets CastStatus, records the media type in RendererManager
 * and the current media in CastMediaManager, then passes a ControllerLauncher to
 * CastPreconditions.runWhenReady. ControllerLauncher opens a controller when a renderer device is
 * set, or otherwise opens SearchDeviceActivity through the ActivityResultHelper. An OK search
 * result makes SearchResultCallback pass a ControllerLauncherAfterToast to runWhenReady, which
 * shows a toast and opens a controller; all of these steps read the same three singletons.
 */
package app.cast;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.ui.cast.ui.activity.controller.ImageControllerActivity;
import com.fenvaro.ui.cast.ui.activity.controller.MediaControllerActivity;
import com.fenvaro.ui.cast.ui.activity.search.SearchDeviceActivity;

import androidx.activity.result.ActivityResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import media.MediaType;
import renderer.RendererManager;
import result.ActivityResultHelper;
import session.CastMediaManager;
import status.CastStatus;
import util.CastPreconditions;

/**
 * Launches the cast flows: device search and the controller screens.
 */
public final class CastLauncher {
    /**
     * Shared singleton; ControllerLauncher uses it to reach the private openSearchDevice through
     * openSearchDeviceBridge.
     */
    public static final CastLauncher instance = new CastLauncher();

    private CastLauncher() {
    }

    /**
     * Static way into the private openSearchDevice, so the nested launcher class can reopen device
     * search on the given instance.
     */
    public static final void openSearchDeviceBridge(
        CastLauncher launcher,
        AppCompatActivity activity,
        ActivityResultHelper registerActivityForResult,
        Boolean themeDark
    ) {
        launcher.openSearchDevice(activity, registerActivityForResult, themeDark);
    }

    /**
     * Default-argument form of startVideoCast: bits in mask mark omitted arguments, and the
     * trailing Object is ignored. With mask 8, any passed themeDark becomes null, so a later
     * device search sends no theme_dark extra and the media controller starts with null.
     */
    public static void startVideoCastDefaults(
        CastLauncher launcher,
        AppCompatActivity activity,
        ActivityResultHelper registerActivityForResult,
        String path,
        Boolean themeDark,
        int mask,
        Object unused
    ) {
        // Bit 8 of the mask means themeDark was not given
        if ((mask & 8) != 0) {
            themeDark = null;
        }

        launcher.startVideoCast(activity, registerActivityForResult, path, themeDark);
    }

    private final void startCastForPath(
        AppCompatActivity activity,
        ActivityResultHelper registerActivityForResult,
        MediaType mediaType,
        String path,
        Boolean themeDark
    ) {
        // Null and empty paths both take the toast branch, which leaves all cast state untouched.
        if (path != null && path.length() != 0) {
            // State is written before runWhenReady because ControllerLauncher reads the media type
            // and the current media when it runs.
            CastStatus.instance.setActive(false);
            RendererManager.instance.setMediaType(mediaType);
            CastMediaManager castController = CastMediaManager.instance;
            castController.setCurrentMedia(castController.createMedia(activity, path));
            CastPreconditions.runWhenReady(activity, new ControllerLauncher(activity, themeDark, registerActivityForResult));
        } else {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, "Cast: The selected media file path is empty!", 0).show();
        }
    }

    private final void openSearchDevice(
        AppCompatActivity activity,
        ActivityResultHelper registerActivityForResult,
        Boolean themeDark
    ) {
        Intent search = new Intent(activity, SearchDeviceActivity.class);
        search.putExtra("clear_media_data", false);
        // theme_dark is added only for a non-null theme, so a null theme leaves the extra absent
        // rather than false.
        if (themeDark != null) {
            search.putExtra("theme_dark", themeDark.booleanValue());
        }

        // The helper later delivers the search screen's result to SearchResultCallback, which
        // keeps the same activity and theme.
        registerActivityForResult.launch(search, new SearchResultCallback(activity, themeDark));
    }

    public final void startVideoCast(
        AppCompatActivity activity,
        ActivityResultHelper registerActivityForResult,
        String path,
        Boolean themeDark
    ) {
        // Only the activity and the helper are checked; a null path is allowed and ends in the
        // empty-path toast.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(registerActivityForResult, "registerActivityForResult");
        this.startCastForPath(activity, registerActivityForResult, MediaType.VIDEO, path, themeDark);
    }

    /**
     * Deferred step handed to runWhenReady; it captures what it needs to open a controller or fall
     * back to device search.
     */
    static final class ControllerLauncher extends Lambda implements Function0 {
        final AppCompatActivity activity;
        final Boolean themeDark;
        final ActivityResultHelper registerActivityForResult;

        ControllerLauncher(AppCompatActivity activity, Boolean themeDark, ActivityResultHelper registerActivityForResult) {
            super(0);
            this.activity = activity;
            this.themeDark = themeDark;
            this.registerActivityForResult = registerActivityForResult;
        }

        public final void launchController() {
            // With no current media, the call does nothing.
            if (CastMediaManager.instance.getCurrentMedia() != null) {
                if (RendererManager.instance.getDevice() != null) {
                    // Only IMAGE opens the image controller, which starts without the theme; VIDEO
                    // and any other type open the media controller.
                    if (RendererManager.instance.getMediaType() == MediaType.IMAGE) {
                        ImageControllerActivity.launcher.start(activity, null);
                    } else {
                        MediaControllerActivity.launcher.start(activity, themeDark);
                    }
                } else {
                    // No renderer device yet, so search runs first; SearchResultCallback continues
                    // to a controller after an OK result.
                    openSearchDeviceBridge(instance, activity, registerActivityForResult, themeDark);
                }
            }
        }

        /**
         * Function0 entry point; it returns Unit.INSTANCE, as Kotlin expects from a Unit-returning
         * lambda.
         */
        @Override
        public Object invoke() {
            this.launchController();
            return Unit.INSTANCE;
        }
    }

    /**
     * Result handler given to ActivityResultHelper.launch for the device search screen.
     */
    static final class SearchResultCallback extends Lambda implements Function1 {
        final AppCompatActivity activity;
        final Boolean themeDark;

        SearchResultCallback(AppCompatActivity activity, Boolean themeDark) {
            super(1);
            this.activity = activity;
            this.themeDark = themeDark;
        }

        public final void onActivityResult(ActivityResult result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // -1 is the OK result code
            if (result.getResultCode() == -1) {
                AppCompatActivity current = activity;
                // Any other result code, such as a cancel, ends the flow without opening a
                // controller.
                CastPreconditions.runWhenReady(
                    current,
                    new ControllerLauncherAfterToast(current, themeDark)
                );
            }
        }

        @Override
        public Object invoke(Object result) {
            // The argument is cast to ActivityResult, so the helper must deliver that type.
            this.onActivityResult((ActivityResult) result);
            return Unit.INSTANCE;
        }

        /**
         * Follow-up step after a successful search; unlike ControllerLauncher, it does not check
         * for a renderer device.
         */
        static final class ControllerLauncherAfterToast extends Lambda implements Function0 {
            final AppCompatActivity activity;
            final Boolean themeDark;

            ControllerLauncherAfterToast(AppCompatActivity activity, Boolean themeDark) {
                super(0);
                this.activity = activity;
                this.themeDark = themeDark;
            }

            public final void showControllerAfterToast() {
                Toast.makeText(activity, CastStringResources.toastMessage, Toast.LENGTH_SHORT).show();
                // The image controller opens whether or not there is current media, while the
                // media controller still requires current media.
                if (RendererManager.instance.getMediaType() == MediaType.IMAGE) {
                    ImageControllerActivity.launcher.start(activity, null);
                } else {
                    if (CastMediaManager.instance.getCurrentMedia() != null) {
                        MediaControllerActivity.launcher.start(activity, themeDark);
                    }
                }
            }

            @Override
            public Object invoke() {
                this.showControllerAfterToast();
                return Unit.INSTANCE;
            }
        }
    }
}
