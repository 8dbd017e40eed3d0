package lib.common.music;

import com.fenvaro.musicplayer8.service.MusicService;

/**
 * Which parts of the app play the music.
 */
public class MusicConfig {
    private static final MusicConfig instance = new MusicConfig();

    public static MusicConfig getInstance() {
        return instance;
    }

    public Class<?> getServiceClass() {
        return MusicService.class;
    }
}
