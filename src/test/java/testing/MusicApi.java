package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.fenvaro.lib_aimusic_data.api.MusicApiStub;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.URI;

/**
 * The music API stand-in of the test run. The app keeps the CooService made at its first call, so
 * every test talks to this one.
 */
public final class MusicApi {
    private static MusicApiStub stub;

    /**
     * Starts the stand-in once, and puts the device online (a validated internet connection).
     */
    public static MusicApiStub start() throws IOException {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        if (stub == null) {
            stub = MusicApiStub.start();
            System.setProperty("music.api.server", stub.url());
        }
        return stub;
    }

    /**
     * Runs the body while the server is down, then starts it again on its port.
     */
    public static void down(Runnable body) throws IOException {
        int port = URI.create(start().url()).getPort();
        stub.stop();
        try {
            body.run();
        } finally {
            stub = MusicApiStub.start(port);
        }
    }

    /**
     * Tells Robolectric's MediaPlayer that the stand-in's audio of these songs plays for 200 s.
     */
    public static void playable(Context context, String... songIds) throws IOException {
        for (String id : songIds) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(start().url() + "audio/" + id + ".wav")),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
    }
}
