package app.media.video.data.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Where the video module's database work runs.
 */
public class AppExecutors {
    private static final Executor IO = Executors.newSingleThreadExecutor();

    public Executor ioExecutor() {
        return IO;
    }
}
