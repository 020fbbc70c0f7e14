package com.dralato.release.service;

public class ExitService {
    /**
     * Handed in by the game; hears of the user leaving the game from the exit dialog.
     */
    public interface GameExitListener {
        void onSuccess();
    }
}
