package com.dralato.release.service;

public class LogOutService {
    /**
     * Handed in by the game; hears of a logout made in the channel's own UI.
     */
    public interface GameLogoutListener {
        void logoutSuccess();
    }
}
