package com.dralato.release.service;

public class InitService {
    /**
     * Handed in by the game; hears of the SDK has finished its init.
     */
    public interface GameInitListener {
        void initSuccess(boolean flag, String data);
    }
}
