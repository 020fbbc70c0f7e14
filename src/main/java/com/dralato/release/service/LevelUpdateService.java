package com.dralato.release.service;

public class LevelUpdateService {
    /**
     * Handed in by the game; hears of a role report.
     */
    public interface LevelUpdateListener {
        void LevelUpdateSuccess();
    }
}
