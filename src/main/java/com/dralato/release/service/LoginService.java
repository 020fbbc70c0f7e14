package com.dralato.release.service;

import com.dralato.release.model.UserInfoModel;

public class LoginService {
    /**
     * Handed in by the game; hears of the end of a login.
     */
    public interface GameLoginListener {
        void LoginSuccess(UserInfoModel userInfo);

        void LoginFail(String msg);
    }
}
