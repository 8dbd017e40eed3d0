package renderer;

import android.content.Context;

import control.MediaRenderer;
import media.MediaType;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import session.CastMediaManager;

/**
 * The device picked for casting, the kind of media sent to it, and the session the controller
 * screens play through.
 */
public final class RendererManager {
    public static final RendererManager instance = new RendererManager();
    public static final RendererSession session = new RendererSession();
    private MediaType mediaType;
    private MediaRenderer device;

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaRenderer getDevice() {
        return device;
    }

    public void setDevice(MediaRenderer device) {
        this.device = device;
    }

    /**
     * The renderer of the picked device for the media item; null when no device is picked.
     */
    public MediaRenderer createRenderer(Object mediaItem) {
        session.renderer = device;
        return device;
    }

    /**
     * Stops and lets go of the session's renderer.
     */
    public void releaseAll() {
        MediaRenderer renderer = session.renderer;
        session.renderer = null;
        if (renderer != null) {
            renderer.disconnect();
            renderer.stop(null, true);
        }
    }

    /**
     * What the controller plays through: the renderer, the media and its kind.
     */
    public static final class RendererSession {
        private MediaRenderer renderer;

        public MediaRenderer getRenderer() {
            return renderer;
        }

        public CastMediaManager.Media getMediaItem() {
            return CastMediaManager.instance.getCurrentMedia();
        }

        public RendererManager getManager() {
            return instance;
        }

        public MediaType getMediaType() {
            return instance.getMediaType();
        }

        public Context getContext() {
            return AbstractApplication.getContext();
        }
    }
}
