package com.dralato.release;

/**
 * Handed in by the game; hears of a logout made in the channel's own UI while no logout listener is set.
 */
public interface ICallback {
    void logoutSuccess();
}
