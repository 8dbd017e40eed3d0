/*
 * Drives the media renderer held by the shared RendererManager session and relays its events to
 * callbacks set by the caller. A PlayerBuilder collects those callbacks through configure. Its
 * build creates the controller, which picks or creates a renderer and registers itself as its
 * listener. Play, pause, seek, cast, repeat and volume calls are forwarded only when a renderer
 * exists. As a lifecycle observer the controller stops the renderer on stop and unregisters itself
 * on destroy.
 */
package app.renderer;

import android.util.Log;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import control.MediaRenderer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import listener.RendererListener;
import media.MediaType;
import renderer.RendererManager;
import resolver.UriPathResolver;
import state.TransportState;

public final class MediaRendererController implements DefaultLifecycleObserver, RendererListener {

    /**
     * Every event reads the callbacks from here when it fires; if configure was never called they
     * are null and events are dropped.
     */
    private PlayerBuilder builder;
    /**
     * Null when the session had neither a renderer nor a media item; every control method then
     * does nothing.
     */
    private MediaRenderer renderer;
    /**
     * Last volume reported by the renderer, 0 until the volume listener first fires; volume steps
     * start from this value.
     */
    private int volume;
    private Integer repeatMode;
    /**
     * True while a volume change is in flight; further volume steps are ignored until a success or
     * error callback clears it.
     */
    private boolean busy;
    /**
     * Mirrors the renderer's playing state as reported by its playing listener.
     */
    private boolean playing;

    public static final class PlayerBuilder {
        private PlayerCallbacks callbacks;

        public final PlayerCallbacks getCallbacks() {
            return callbacks;
        }

        /**
         * Passes a fresh PlayerCallbacks to the given function so it can fill the slots, then
         * keeps it; a second call replaces the earlier set completely.
         */
        public final PlayerBuilder configure(Function1 result) {
            Intrinsics.checkNotNullParameter(result, "result");
            PlayerCallbacks config = new PlayerCallbacks();
            result.invoke(config);
            this.callbacks = config;
            return this;
        }

        /**
         * configure must run first, because the constructor reports its own error through these
         * callbacks.
         */
        public final MediaRendererController build() {
            return new MediaRendererController(this);
        }

    }

    /**
     * One slot per renderer event. Each notify method calls its slot if set and otherwise does
     * nothing, and each setter replaces the slot.
     */
    public static final class PlayerCallbacks {

        private Function0 startCallback;
        private Function1 errorCallback;
        private Function2 sizeCallback;
        private Function1 muteCallback;
        private Function1 transportCallback;
        private Function0 completionCallback;
        private Function0 readyCallback;
        // Assigned through setProgressCallback; notifyProgress does nothing until then
        private Function1 progressCallback;

        public final void setProgressCallback(Function1 callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.progressCallback = callback;
        }

        public final void notifyProgress(int progress) {
            Function1 callback = this.progressCallback;
            if (callback != null) callback.invoke(progress);
        }

        public final void setReadyCallback(Function0 callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.readyCallback = callback;
        }

        public final void notifyReady() {
            Function0 callback = this.readyCallback;
            if (callback != null) callback.invoke();
        }

        public final void setCompletionCallback(Function0 callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.completionCallback = callback;
        }

        public final void notifyCompletion() {
            Function0 callback = this.completionCallback;
            if (callback != null) callback.invoke();
        }

        public final void setTransportCallback(Function1 callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.transportCallback = callback;
        }

        /**
         * The state must be non-null and is passed to the callback unchanged.
         */
        public final void notifyTransportState(TransportState transportState) {
            Intrinsics.checkNotNullParameter(transportState, "transportState");
            Function1 callback = this.transportCallback;
            if (callback != null) callback.invoke(transportState);
        }

        public final void setMuteCallback(Function1 callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.muteCallback = callback;
        }

        public final void notifyMuteChanged(boolean muted) {
            Function1 callback = this.muteCallback;
            if (callback != null) callback.invoke(muted);
        }

        public final void setSizeCallback(Function2 callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.sizeCallback = callback;
        }

        public final void notifySizeChanged(int width, int height) {
            Function2 callback = this.sizeCallback;
            if (callback != null) callback.invoke(width, height);
        }

        public final void setErrorCallback(Function1 callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.errorCallback = callback;
        }

        public final void notifyError(String errorMsg) {
            Intrinsics.checkNotNullParameter(errorMsg, "errorMsg");
            Function1 callback = this.errorCallback;
            if (callback != null) callback.invoke(errorMsg);
        }

        public final void setStartCallback(Function0 callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.startCallback = callback;
        }

        public final void notifyStart() {
            Function0 callback = this.startCallback;
            if (callback != null) callback.invoke();
        }
    }


    public MediaRendererController(PlayerBuilder builder) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        this.builder = builder;
        this.repeatMode = 0;


        // The renderer is chosen in this order: reuse the session's renderer, else create one from
        // the session's media item, else report an error and keep none.
        MediaRenderer rendererModel = null;
        RendererManager.RendererSession session = RendererManager.session;
        if (session.getRenderer() == null) {
            if (session.getMediaItem() == null) {
                PlayerCallbacks callbacks = builder.getCallbacks();
                // This fires during construction, so only an error callback set in configure
                // before build will see it.
                if (callbacks != null) callbacks.notifyError("MediaRendererModel is null.....");
            } else {
                rendererModel = session.getManager().createRenderer(session.getMediaItem());
            }
        } else {
            rendererModel = session.getRenderer();
        }

        this.renderer = rendererModel;
        // Registers for RendererListener events; onDestroy removes this registration.
        if (rendererModel != null) rendererModel.addListener(this);

        // Volume and playing listeners are attached only for video or audio sessions; for other
        // types, volume and playing never change.
        if (session.getMediaType() == MediaType.VIDEO || session.getMediaType() == MediaType.AUDIO) {
            MediaRenderer current = this.renderer;
            if (current != null) {

                final class VolumeListener extends Lambda implements Function1 {

                    VolumeListener() {
                        super(1);
                    }

                    /**
                     * Stores the renderer's volume for the step methods and reports it through the
                     * progress callback; PlayerCallbacks has no volume slot.
                     */
                    public final void onVolumeChanged(int volume) {
                        MediaRendererController.this.volume = volume;
                        PlayerBuilder currentBuilder = MediaRendererController.this.builder;
                        PlayerCallbacks callbacks = currentBuilder.getCallbacks();
                        if (callbacks != null) {
                            callbacks.notifyProgress(volume);
                        }
                    }

                    @Override
                    public Object invoke(Object value) {
                        onVolumeChanged(((Number) value).intValue());
                        return Unit.INSTANCE;
                    }

                }
                current.setVolumeListener(new VolumeListener(), null);


                final class PlayingListener extends Lambda implements Function1 {

                    PlayingListener() {
                        super(1);
                    }

                    public final void onPlayingChanged(boolean playing) {
                        MediaRendererController.this.playing = playing;
                    }

                    @Override
                    public Object invoke(Object value) {
                        onPlayingChanged((Boolean) value);
                        return Unit.INSTANCE;
                    }

                }
                current.setPlayingListener(new PlayingListener(), null);
            }

        }

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        // After the default handling, the controller removes itself from both the lifecycle and
        // the renderer, so neither keeps calling it.
        DefaultLifecycleObserver.super.onDestroy(owner);
        owner.getLifecycle().removeObserver(this);
        if (renderer != null) renderer.removeListener(this);
    }

    @Override
    public void onStart() {
        // RendererListener methods
        PlayerCallbacks callbacks = this.builder.getCallbacks();
        if (callbacks != null) {
            callbacks.notifyStart();
        }
    }

    @Override
    public void onMuteChanged(boolean muted) {
        PlayerCallbacks callbacks = this.builder.getCallbacks();
        if (callbacks != null) {
            callbacks.notifyMuteChanged(muted);
        }
    }

    @Override
    public void onTransportStateChanged(TransportState transportState) {
        Intrinsics.checkNotNullParameter(transportState, "transportState");
        PlayerCallbacks callbacks = this.builder.getCallbacks();
        if (callbacks != null) {
            callbacks.notifyTransportState(transportState);
        }
    }

    @Override
    public void onCompletion() {
        PlayerCallbacks callbacks = this.builder.getCallbacks();
        if (callbacks != null) {
            callbacks.notifyCompletion();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        PlayerCallbacks callbacks = this.builder.getCallbacks();
        if (callbacks != null) {
            callbacks.notifySizeChanged(width, height);
        }
    }

    @Override
    public void onReady() {
        PlayerCallbacks callbacks = this.builder.getCallbacks();
        if (callbacks != null) {
            callbacks.notifyReady();
        }
    }

    @Override
    public void onError(String errorMsg) {
        Intrinsics.checkNotNullParameter(errorMsg, "errorMsg");
        PlayerCallbacks callbacks = this.builder.getCallbacks();
        if (callbacks != null) {
            callbacks.notifyError(errorMsg);
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        DefaultLifecycleObserver.super.onStop(owner);
        RendererManager.RendererSession session = RendererManager.session;
        // Only video or audio sessions are affected; the connection is dropped first, then
        // playback is stopped.
        if (session.getMediaType() == MediaType.VIDEO || session.getMediaType() == MediaType.AUDIO) {
            if (renderer != null) {
                renderer.disconnect();
            }
            if (renderer != null) {
                renderer.stop(null, true);
            }
        }
    }


    public final void release() {
        // Releases every renderer held by the session's manager, not only this controller's, and
        // runs even when renderer is null.
        RendererManager.session.getManager().releaseAll();
    }

    public final void play() {
        if (renderer != null) {
            // Play failures go to ErrorIgnoringCallback and are discarded instead of reaching the
            // error callback.
            renderer.play(null, ErrorIgnoringCallback.instance);
        }
    }


    public final void pause() {
        if (renderer != null) {
            // Pause and seek pass no callbacks, so their results are not reported.
            renderer.pause(null, null);
        }
    }


    public final void seekTo(long position) {
        if (renderer != null) {
            renderer.seek(position, null, null);
        }
    }

    public final void castFile(String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        RendererManager.RendererSession session = RendererManager.session;
        // The path is resolved against the session's context before it is sent, and the resolved
        // value is logged.
        String media_url = UriPathResolver.resolvePath(session.getContext(), filePath);
        Log.d("Marlowe", "MainActivity: onActivityResult castPath -> " + media_url);
        if (renderer != null) {
            // The source is set first, then setUri; a setUri failure is turned into the fixed
            // message cast_set_uri_error.
            renderer.setSource(media_url);
        }
        if (renderer != null) {
            renderer.setUri(media_url, null, new CastErrorHandler());

        }
    }

    private final class CastErrorHandler extends Lambda implements Function1 {
        public CastErrorHandler() {
            super(1);
        }

        /**
         * The renderer's message is checked but not passed on; listeners always get the same fixed
         * string.
         */
        public final void onCastError(String error) {
            Intrinsics.checkNotNullParameter(error, "error");
            PlayerBuilder currentBuilder = MediaRendererController.this.builder;
            PlayerCallbacks callbacks = currentBuilder.getCallbacks();
            if (callbacks != null) {
                callbacks.notifyError("cast_set_uri_error");
            }
        }

        @Override
        public Object invoke(Object value) {
            // The value must be a String, and anything else fails the cast.
            onCastError((String) value);
            return Unit.INSTANCE;
        }
    }


    /**
     * The value is forwarded when a renderer exists and is stored either way.
     */
    public final void setRepeatMode(Integer repeatMode) {
        if (renderer != null) {
            renderer.setRepeatMode(repeatMode);
        }
        this.repeatMode = repeatMode;
    }

    public final void setListeners(Function0 listener, Function1 errorCallback) {
        if (renderer != null) {
            // Hands both functions straight to the renderer; they are separate from the
            // PlayerCallbacks slots.
            renderer.setCallbacks(listener, errorCallback);
        }
    }

    public final void togglePlayPause() {
        // With no renderer, or one that is not paused, this calls pause; with a null renderer that
        // call does nothing.
        if (renderer != null && renderer.isPaused()) {
            play();
        } else {
            pause();
        }
    }

    public final void decreaseVolume() {
        // Only one step runs at a time, and busy stays set until the renderer answers. The value
        // is clamped at 0, so a volume of 0 stays 0 but is still sent.
        if (!busy) {
            busy = true;

            if (volume > 0) {
                volume--;
            } else {
                volume = 0;
            }

            if (renderer != null) {
                renderer.applyVolume(volume, new ClearBusyOnSuccess(), new ClearBusyOnError());
            }
        }
    }

    public final void increaseVolume() {
        if (!busy) {
            busy = true;

            // Steps up by one and clamps at 100, so 57 becomes 58 while 100 stays 100 and is sent
            // again.
            if (volume < 100) {
                volume++;
            } else {
                volume = 100;
            }

            if (renderer != null) {
                renderer.applyVolume(volume, new ClearBusyOnSuccess(), new ClearBusyOnError());
            }

        }

    }

    /**
     * Success callback for applyVolume; clearing busy lets the next volume step through.
     */
    private final class ClearBusyOnSuccess extends Lambda implements Function0 {
        public ClearBusyOnSuccess() {
            super(0);
        }

        public final void clearBusy() {
            busy = false;
        }

        @Override
        public Object invoke() {
            clearBusy();
            return Unit.INSTANCE;
        }
    }

    /**
     * Error callback for applyVolume; the message is checked but ignored, and busy is cleared so a
     * failed step does not block later steps.
     */
    private final class ClearBusyOnError extends Lambda implements Function1 {
        public ClearBusyOnError() {
            super(1);
        }

        public final void onError(String it) {
            Intrinsics.checkNotNullParameter(it, "it");
            busy = false;
        }

        @Override
        public Object invoke(Object value) {
            onError((String) value);
            return Unit.INSTANCE;
        }
    }


}
