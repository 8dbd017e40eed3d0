/*
 * Stand-in for a media renderer on the network (a DLNA or cast device), which can't be had here.
 * search() finds the one stand-in device; it takes the controller's commands (media URI, play,
 * pause, seek, stop, volume, repeat) and reports its new state to its listeners at once.
 */
package control;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import listener.RendererListener;
import state.TransportState;

public class MediaRenderer {
    private static final MediaRenderer DEVICE = new MediaRenderer("Renderer stand-in");

    private final String name;
    private final List<RendererListener> listeners = new CopyOnWriteArrayList<>();
    private Function1 volumeListener;
    private Function1 playingListener;
    private String uri;
    private TransportState state = TransportState.STOPPED;
    private long position;
    private int volume = 50;
    private Integer repeatMode;

    private MediaRenderer(String name) {
        this.name = name;
    }

    /** The renderers found on the network. */
    public static List<MediaRenderer> search() {
        return Collections.singletonList(DEVICE);
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public TransportState getState() {
        return state;
    }

    public long getPosition() {
        return position;
    }

    public int getVolume() {
        return volume;
    }

    public void addListener(RendererListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RendererListener listener) {
        listeners.remove(listener);
    }

    /** Drops the listeners; the device keeps its state. */
    public void disconnect() {
        listeners.clear();
        volumeListener = null;
        playingListener = null;
    }

    public void setSource(String source) {
    }

    /** Loads the media; a file URI must name an existing file. */
    public void setUri(String uri, Function0 onOk, Function1 onError) {
        if (uri.startsWith("file:") && !new File(URI.create(uri)).isFile()) {
            if (onError != null) onError.invoke("no media at " + uri);
            return;
        }
        this.uri = uri;
        position = 0;
        report(TransportState.STOPPED);
        for (RendererListener listener : listeners) listener.onReady();
        if (onOk != null) onOk.invoke();
    }

    public void play(Function0 onOk, Function1 onError) {
        if (uri == null) {
            if (onError != null) onError.invoke("no media");
            return;
        }
        report(TransportState.PLAYING);
        if (onOk != null) onOk.invoke();
    }

    public void pause(Function0 onOk, Function1 onError) {
        if (state == TransportState.PLAYING) report(TransportState.PAUSED);
        if (onOk != null) onOk.invoke();
    }

    public void seek(long position, Function0 onOk, Function1 onError) {
        this.position = position;
        if (onOk != null) onOk.invoke();
    }

    /** Stops; with clearMedia the device also lets go of the media. */
    public void stop(Function0 onOk, boolean clearMedia) {
        position = 0;
        if (clearMedia) uri = null;
        report(TransportState.STOPPED);
        if (onOk != null) onOk.invoke();
    }

    public boolean isPaused() {
        return state == TransportState.PAUSED;
    }

    public void applyVolume(int volume, Function0 onOk, Function1 onError) {
        this.volume = volume;
        if (volumeListener != null) volumeListener.invoke(volume);
        if (onOk != null) onOk.invoke();
    }

    public void setRepeatMode(Integer repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setCallbacks(Function0 onOk, Function1 onError) {
    }

    /** The listener hears the volume now and at each change. */
    public void setVolumeListener(Function1 listener, Function1 onError) {
        volumeListener = listener;
        listener.invoke(volume);
    }

    /** The listener hears whether the device plays, now and at each change. */
    public void setPlayingListener(Function1 listener, Function1 onError) {
        playingListener = listener;
        listener.invoke(state == TransportState.PLAYING);
    }

    private void report(TransportState newState) {
        state = newState;
        for (RendererListener listener : listeners) listener.onTransportStateChanged(newState);
        if (playingListener != null) playingListener.invoke(newState == TransportState.PLAYING);
    }
}
