package com.fenvaro.musicwidgetlib.utils;

import music.widget.core.player.MusicPlayer;

/**
 * The player the widgets drive, once the app has registered one.
 */
public class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();
    private MusicPlayer player;

    public static PlayerManager getInstance() {
        return instance;
    }

    public MusicPlayer getPlayer() {
        return player;
    }
}
