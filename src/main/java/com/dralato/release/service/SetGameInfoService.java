package com.dralato.release.service;

public class SetGameInfoService {
    /**
     * Handed in by the game; hears of a role report.
     */
    public interface SetGameInfoListener {
        void onSuccess();
    }
}
