/*
 * Adapts the game's generic platform interface to the Matrix SDK by turning each call into an
 * Intent for ContainerActivity or a direct Matrix call, and turning SDK callbacks back into the
 * game's listeners. init registers a single callback for SDK-initiated events, and this must run
 * before logout events can reach the game. Login is a three-step chain: the SDK login screen, then
 * a server token check, then an anti-addiction query, and it ends in getToken. The user id stored
 * during login is reused by the payment Intent, so pay depends on a completed login. Role events
 * are reported through uploadRoleData.
 */
package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.dralato.release.ICallback;
import com.dralato.release.api.GetTokenApi;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.JsonResponse;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields mQiHooUserId, isLandScape and mLogOutListener carry state between otherwise separate
 * calls. The three isUpload flags limit each kind of role upload to one per instance.
 */
public class QiHoo360_Platform extends BasePlatform {
    private static final String TAG = QiHoo360_Platform.class.getSimpleName();

    /**
     * Mode keys for getIntent. Any other string produces an Intent with no function_code extra.
     */
    private static final String INTENT_LOGIN = "login";
    private static final String INTENT_LOGOUT = "logout";

    /**
     * Values sent as the "type" entry of each role upload, one for each game event that reports
     * role data.
     */
    private static final String UPLOAD_TYPE_CREATE = "createRole";
    private static final String UPLOAD_TYPE_ENTER = "enterServer";
    private static final String UPLOAD_TYPE_LEVEL_UP = "levelUp";
    private static final String UPLOAD_TYPE_EXIT = "exitServer";
    /**
     * Set only after a successful token check in login. It supplies the user id and user name
     * fields of the payment Intent, so pay before login sends a null id.
     */
    private String mQiHooUserId;
    /**
     * Set during init from the orientation setting and forwarded as screen_orientation when
     * paying.
     */
    private boolean isLandScape;
    private boolean isInit;
    private boolean isLogin = false;
    boolean islogin;
    /**
     * Once a flag is true, the matching method returns at once on every later call and does not
     * invoke its listener.
     */
    private boolean isUploadCreate;
    private boolean isUploadEnter;
    private boolean isUploadLevelUP;
    /**
     * Null until logOut runs. While it is null, SDK logout events go to the base class callback
     * instead.
     */
    private LogOutService.GameLogoutListener mLogOutListener;
    public Handler mHandler = new Handler();

    @Override
    public void onAppCreate(Application app) {
        super.onAppCreate(app);
        Log.e(TAG, "application oncreate: ");
        // The SDK's application-level setup, done here in the Application callback rather than
        // waiting for an Activity.
        Matrix.initInApplication(app);
    }

    @Override
    public void init(final Activity activity, final InitService.GameInitListener listener, final ICallback callback) {
        super.init(activity, listener, callback);
        mActivity = activity;
        Log.e(TAG, "init: ");

        // The SDK calls this callback on its own for events the game did not request. Only the two
        // function codes below are handled, and any other code is ignored.
        Matrix.setActivity(activity, new CPCallBackMgr.MatrixCallBack() {

            @Override
            public void execute(Context context, int functionCode, String resultMsg) {
                switch (functionCode) {
                    // logout
                    case 258:
                        // Prefers the listener stored by logOut and otherwise falls back to
                        // mCallback, so a logout always reaches one of the two.
                        if (mLogOutListener == null) {
                            mCallback.logoutSuccess();
                        } else {
                            mLogOutListener.logoutSuccess();
                        }
                        break;
                    // init finished
                    case 2092:
                        Log.e(TAG, "初始化成功");
                        isInit = true;
                        // Initialisation success is reported only from this SDK event and not when
                        // init returns.
                        listener.initSuccess(false, null);
                        break;
                }
            }
        }, false);

        // Landscape is chosen only when getValue returns exactly "screenOrientation:0". Any other
        // value leaves isLandScape false.
        if (getValue(activity, "screenOrientation").equals("screenOrientation:0")) {
            isLandScape = true;
        }

    }

    private Intent getIntent(Context context, String mode) {
        Intent intent = new Intent(context, ContainerActivity.class);
        switch (mode) {
            case INTENT_LOGIN:
                intent.putExtra("function_code", 257);
                break;
            case INTENT_LOGOUT:
                intent.putExtra("function_code", 258);
                break;
        }
        return intent;
    }

    @Override
    public void login(final Activity activity, final LoginService.GameLoginListener loginListener) {
        Log.e(TAG, "login: ");
        mActivity = activity;

        // Opens the SDK login screen. The result arrives as JSON with an errno field and a data
        // object.
        Matrix.execute(activity, getIntent(activity, INTENT_LOGIN), new IDispatcherCallback() {
            @Override
            public void onFinished(String callbackResult) {
                try {
                    JSONObject json = new JSONObject(callbackResult);
                    JSONObject dataJSON = json.optJSONObject("data");
                    // optInt returns 0 for a missing errno, so a reply that lacks the field takes
                    // the success branch.
                    int errno = json.optInt("errno");
                    // A missing data object yields an empty token, which is then sent to the token
                    // check unchanged.
                    final String accessToken = dataJSON == null ? "" : dataJSON.optString("access_token");

                    Log.e(TAG, "onFinished: dataJSON = " + dataJSON);
                    Log.e(TAG, "onFinished: errno = " + errno);

                    if (errno == 0) { // 登录成功
                        final UserInfoModel userInfo = new UserInfoModel();
                        final TokenListener tokenListener = new TokenListener(userInfo, loginListener);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("access_token", accessToken);
                        // Checks the token on the server. A reply with code 0 is required before
                        // the user id is trusted.
                        QiHoo360_CheckToken.check(QiHoo360_Platform.this, map, new JsonResponse() {
                            @Override
                            public void requestError(String msg) {
                                loginListener.LoginFail(msg);
                                Log.e(TAG, "login: check requestError " + msg);
                            }

                            @Override
                            public void requestSuccess(JSONObject jsonObject) {
                                int code = jsonObject.optInt("code");
                                if (code != 0) {
                                    loginListener.LoginFail(jsonObject.optString("msg"));
                                    return;
                                }

                                Log.e(TAG, "Token校验成功");

                                // The server-confirmed user id becomes both the id and the display
                                // name, and it is kept for later payments.
                                mQiHooUserId = jsonObject.optString("userid");
                                userInfo.id = mQiHooUserId;
                                userInfo.userName = userInfo.id;
                                doSdkAntiAddictionQuery(mActivity, accessToken, mQiHooUserId, tokenListener);
                            }
                        });
                    } else {
                        // Any non-zero errno is reported with an empty message.
                        loginListener.LoginFail("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Whatever result the SDK returns, this always ends in getToken with the user id set. Failure
     * cases only mark the user as not authenticated and do not abort the login.
     */
    protected void doSdkAntiAddictionQuery(
            final Activity activity, final String access_token, final String qihooUserId, final TokenListener tokenListener) {
        Bundle extras = new Bundle();
        extras.putString("access_token", access_token);
        extras.putString("qihoo_user_id", qihooUserId);
        // anti-addiction query
        extras.putInt("function_code", 2052);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(extras);

        Matrix.execute(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String callbackResult) {
                final GetTokenApi api = new GetTokenApi();
                api.setUid(qihooUserId);

                Log.e(TAG, "doSdkAntiAddictionQuery " + callbackResult);
                // An empty result is treated like an unverified user instead of an error.
                if (TextUtils.isEmpty(callbackResult)) {
                    api.setIsAuthenticated(false);
                } else {
                    try {
                        JSONObject jsonRes = new JSONObject(callbackResult);
                        int error_code = jsonRes.optInt("error_code");
                        if (error_code == 0) {
                            JSONObject content = jsonRes.getJSONObject("content");
                            if (content != null) {
                                // Only the first entry of the ret array is read. An empty array
                                // leaves the authentication flag unset before getToken.
                                JSONArray array = content.getJSONArray("ret");
                                if (array != null && array.length() > 0) {
                                    JSONObject firstEntry = array.getJSONObject(0);
                                    int status = firstEntry.optInt("status");

                                    // Status 1 and 2 both count as authenticated and differ only
                                    // in the argument to birthdayGenera. Status 0, and any value
                                    // other than 1 or 2, counts as not authenticated.
                                    switch (status) {
                                        case 0:
                                            api.setIsAuthenticated(false);
                                            break;
                                        case 1:
                                            api.setBirthday(birthdayGenera(false));
                                            api.setIsAuthenticated(true);
                                            break;
                                        case 2:
                                            api.setBirthday(birthdayGenera(true));
                                            api.setIsAuthenticated(true);
                                            break;
                                        default:
                                            api.setIsAuthenticated(false);
                                            break;
                                    }
                                }
                            }
                        } else {
                            api.setIsAuthenticated(false);
                        }
                    } catch (JSONException e) {
                        api.setIsAuthenticated(false);
                        e.printStackTrace();
                    }
                }
                getToken(api, tokenListener);
            }
        });
    }

    @Override
    public void showFloat(Activity activity) {
        Log.e(TAG, "showFloat: ");
    }

    @Override
    public void logOut(final Activity activity, LogOutService.GameLogoutListener listener, GameInfo gameInfo) {
        Log.e(TAG, "logOut: ");
        mLogOutListener = listener;
    }

    @Override
    public void exit(final Activity activity, final ExitService.GameExitListener listener, final GameInfo gameInfo) {
        Log.e(TAG, "exit: ");
        Bundle extras = new Bundle();
        extras.putInt("function_code", 2050);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(extras);

        // Opens the SDK's exit dialog. Only a which value of 2 is acted on, and any other choice
        // leaves the game running with no listener call.
        Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String callbackResult) {
                try {
                    JSONObject json = new JSONObject(callbackResult);
                    int which = json.optInt("which");
                    if (which == 2) { // 如果点击了“确定退出”按钮
                        // The exit event is uploaded before the game is told to exit, so the
                        // report is sent while the activity still exists.
                        uploadRoleData(activity, gameInfo, UPLOAD_TYPE_EXIT);
                        listener.onSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void pay(final Activity activity, final GamePayInfo gamePayInfo, final String orderId, final GameInfo gameInfo, String productDes, final OrderGenerateService.OrderGenerateListener listener) {
        Log.e(TAG, "pay: ");
        mActivity = activity;
        // Builds the payment Intent from the stored user id and orientation, so login and init
        // must have run first.
        Matrix.invokeActivity(mActivity, getPayIntent(mActivity, gamePayInfo, orderId), new IDispatcherCallback() {
            @Override
            public void onFinished(String callbackResult) {
                JSONObject object;
                try {
                    // An empty or unparsable result becomes an empty object. optInt on it gives 0,
                    // which takes the success branch.
                    object = TextUtils.isEmpty(callbackResult) ? new JSONObject() : new JSONObject(callbackResult);
                } catch (JSONException e) {
                    object = new JSONObject();
                }
                if (object.optInt("error_code") == 0) {
                    listener.onSuccess("");
                } else {
                    listener.onFail(object.optString("error_msg"));
                }
            }
        });
    }

    private Intent getPayIntent(Context context, GamePayInfo gamePayInfo, String orderId) {
        Bundle bundle = new Bundle();
        // The orientation setting, the user id and the order id all go into the one extras bundle
        // that the SDK payment screen reads.
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("qihoo_user_id", mQiHooUserId);
        bundle.putString("amount", gamePayInfo.getMoney());
        bundle.putString("product_name", gamePayInfo.getProductName());
        bundle.putString("product_id", gamePayInfo.getProductId());
        bundle.putString("notify_uri", "http://release.notify.example/platform5/360");
        bundle.putString("app_name", getAppName(context));
        // The SDK user id is used as the app-side user name and id, because the game's own role
        // data is not passed here.
        bundle.putString("app_user_name", mQiHooUserId);
        bundle.putString("app_user_id", mQiHooUserId);
        bundle.putString("app_ext_1", gamePayInfo.getExtInfo());
        bundle.putString("app_order_id", orderId);
        bundle.putInt("function_code", 1025);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Reads the application label resource and returns null if any step throws. That null is then
     * placed in the payment bundle as app_name.
     */
    private static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends one statistics event. Only the zone, role and level fields come from gameInfo, and the
     * other fields are fixed placeholders.
     */
    private void uploadRoleData(Context ctx, GameInfo gameInfo, final String type) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("zoneid", checkStr(gameInfo.getZoneId()));
        map.put("zonename", checkZhStr(gameInfo.getZoneName()));
        // Role id is passed through unchecked, unlike zone id, level and VIP, which go through
        // checkStr.
        map.put("roleid", gameInfo.getRoleId());
        map.put("rolename", checkZhStr(gameInfo.getRoleName()));
        map.put("professionid", "0");
        map.put("profession", "无"); // 角色职业
        map.put("gender", "无"); // 性别
        map.put("professionroleid", "0");
        map.put("professionrolename", "无");
        map.put("rolelevel", checkStr(gameInfo.getRoleLevel())); // 角色等级
        map.put("power", "0");
        map.put("vip", checkStr(gameInfo.getVipLevel())); // vip等级
        map.put("balance", "0"); // 余额
        map.put("partyid", "0");
        map.put("partyname", "无");
        map.put("partyroleid", "0");
        map.put("partyrolename", "无");
        map.put("friendlist", "无");
        Matrix.statEventInfo(ctx, map);
    }

    /**
     * Only all-digit strings pass through. For example, "12" stays "12", while "-3", "1.5" and
     * null all become "0".
     */
    private String checkStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return "0";
        } else if (str.matches("[0-9]+")) {
            return str;
        } else {
            return "0";
        }
    }

    /**
     * Null or empty names become the same placeholder used for the fixed fields in uploadRoleData.
     */
    private String checkZhStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return "无";
        } else {
            return str;
        }
    }

    @Override
    public void createRole(Activity activity, GameInfo gameInfo, CreateRoleService.CreateRoleListener listener) {
        if (isUploadCreate) {
            return;
        }
        Log.e(TAG, "createRole: ");
        // The listener is told of success before the upload, and the result of statEventInfo is
        // never observed.
        listener.onSuccess();
        mActivity = activity;
        isUploadCreate = true;
        uploadRoleData(activity, gameInfo, UPLOAD_TYPE_CREATE);
    }

    @Override
    public void setGameInfo(Activity activity, GameInfo gameInfo, SetGameInfoService.SetGameInfoListener listener) {
        // Only the first server entry per instance is reported. Later entries, even to another
        // zone, are skipped without calling the listener.
        if (isUploadEnter) {
            return;
        }
        Log.e(TAG, "setGameInfo: ");
        listener.onSuccess();
        mActivity = activity;
        isUploadEnter = true;
        uploadRoleData(activity, gameInfo, UPLOAD_TYPE_ENTER);
    }

    @Override
    public void levelUpdate(Activity activity, GameInfo gameInfo, LevelUpdateService.LevelUpdateListener listener) {
        // Only the first level-up is uploaded. Later calls return early, so the listener receives
        // nothing for them.
        if (isUploadLevelUP) {
            return;
        }
        Log.e(TAG, "levelUpdate: ");
        listener.LevelUpdateSuccess();
        mActivity = activity;
        isUploadLevelUP = true;
        uploadRoleData(activity, gameInfo, UPLOAD_TYPE_LEVEL_UP);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.e(TAG, "onCreate: ");
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        Log.e(TAG, "onStart: ");
        // Each Activity lifecycle callback is forwarded to the matching Matrix call after the base
        // class has handled it.
        Matrix.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Log.e(TAG, "onResume: ");
        Matrix.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Log.e(TAG, "onPause: ");
        Matrix.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        Log.e(TAG, "onStop: ");
        Matrix.onStop(activity);
    }

    @Override
    public void onDestory(Activity activity) {
        super.onDestory(activity);
        Log.e(TAG, "onDestory: ");
        // Frees the SDK state for this activity. Matrix.setActivity from init must run again
        // before SDK callbacks resume.
        Matrix.destroy(activity);
    }

    @Override
    public void onBackKey(final Activity activity, final OnKeyPress onKeyPress) {

        Bundle extras = new Bundle();
        extras.putInt("function_code", 2050);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(extras);

        // Shows the same dialog that exit shows. Confirming here calls exitGame directly and
        // uploads no exit role data.
        Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String callbackResult) {
                try {
                    JSONObject json = new JSONObject(callbackResult);
                    int which = json.optInt("which");
                    if (which == 2) { // 如果点击了“确定退出”按钮
                        onKeyPress.exitGame();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String getPlatformId() {
        return "85";
    }

    /**
     * True tells the caller that this platform supplies its own logout UI.
     */
    @Override
    public boolean suportLogoutUI() {
        return true;
    }
}
