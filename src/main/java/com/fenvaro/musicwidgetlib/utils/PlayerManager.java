package com.fenvaro.musicwidgetlib.utils;

import music.widget.core.player.MusicPlayer;

/**
 * The player the widgets drive, once the app has registered one.
 */
public class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();
    private MusicPlayer player;
    private Class<?> serviceClass;

    public static PlayerManager getInstance() {
        return instance;
    }

    public MusicPlayer getPlayer() {
        return player;
    }

    /**
     * Registers the player and the service that runs it; a null player unregisters.
     */
    public void setPlayer(MusicPlayer player, Class<?> serviceClass) {
        this.player = player;
        this.serviceClass = serviceClass;
    }

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    public Class<?> getWidgetClass() {
        return serviceClass;
    }

    public Class<?> getComponentClass() {
        return serviceClass;
    }
}
