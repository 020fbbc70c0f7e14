package com.dralato.release.service;

public class CreateRoleService {
    /**
     * Handed in by the game; hears of a role report.
     */
    public interface CreateRoleListener {
        void onSuccess();
    }
}
