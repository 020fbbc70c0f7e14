package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dralato.release.ICallback;
import com.dralato.release.api.GetTokenApi;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.HttpRequest;
import com.dralato.release.net.JsonResponse;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The base of each channel's platform. The game creates one, forwards its Application and Activity
 * callbacks to it and calls its jobs.
 */
public abstract class BasePlatform {
    /** Manifest meta-data with the address of the SDK's server. */
    private static final String KEY_SERVER = "releaseServer";

    protected Activity mActivity;
    protected ICallback mCallback;

    public void onAppCreate(Application app) {
    }

    public void init(Activity activity, InitService.GameInitListener listener, ICallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public abstract void login(Activity activity, LoginService.GameLoginListener loginListener);

    public abstract void showFloat(Activity activity);

    public abstract void logOut(Activity activity, LogOutService.GameLogoutListener listener, GameInfo gameInfo);

    public abstract void exit(Activity activity, ExitService.GameExitListener listener, GameInfo gameInfo);

    public abstract void pay(Activity activity, GamePayInfo gamePayInfo, String orderId, GameInfo gameInfo, String productDes, OrderGenerateService.OrderGenerateListener listener);

    public abstract void createRole(Activity activity, GameInfo gameInfo, CreateRoleService.CreateRoleListener listener);

    public abstract void setGameInfo(Activity activity, GameInfo gameInfo, SetGameInfoService.SetGameInfoListener listener);

    public abstract void levelUpdate(Activity activity, GameInfo gameInfo, LevelUpdateService.LevelUpdateListener listener);

    public abstract void onBackKey(Activity activity, OnKeyPress onKeyPress);

    public abstract String getPlatformId();

    public abstract boolean suportLogoutUI();

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    /**
     * The application's manifest meta-data setting for the key, or "" when there is none.
     */
    public String getValue(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Asks the SDK's server for the game's token of the user; the reply goes to the listener.
     */
    protected void getToken(GetTokenApi api, TokenListener tokenListener) {
        HttpRequest.post(serverUrl("/getToken"), api.getParams(), tokenListener);
    }

    /**
     * The address of the path on the SDK's server that the manifest names.
     */
    String serverUrl(String path) {
        return getValue(mActivity, KEY_SERVER) + path;
    }

    /**
     * A yyyy-MM-dd birthday 30 years back for an adult, 10 years back for a minor.
     */
    protected String birthdayGenera(boolean isAdult) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, isAdult ? -30 : -10);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Completes the user with the server's token and hands it to the game's login listener.
     */
    public static class TokenListener implements JsonResponse {
        private final UserInfoModel userInfo;
        private final LoginService.GameLoginListener loginListener;

        public TokenListener(UserInfoModel userInfo, LoginService.GameLoginListener loginListener) {
            this.userInfo = userInfo;
            this.loginListener = loginListener;
        }

        @Override
        public void requestSuccess(JSONObject jsonObject) {
            if (jsonObject.optInt("code") != 0) {
                loginListener.LoginFail(jsonObject.optString("msg"));
                return;
            }
            userInfo.token = jsonObject.optString("token");
            loginListener.LoginSuccess(userInfo);
        }

        @Override
        public void requestError(String msg) {
            loginListener.LoginFail(msg);
        }
    }
}
