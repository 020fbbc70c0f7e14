package com.dralato.release.inter;

/**
 * Handed in by the game with onBackKey; called when the user confirms leaving the game.
 */
public interface OnKeyPress {
    void exitGame();
}
