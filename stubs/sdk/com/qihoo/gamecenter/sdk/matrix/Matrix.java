// Stand-in for the 360 game SDK, a sign-in and billing service that no registry serves. It shows no UI and
// asks no server: it answers each request by its function_code, as the SDK does, from the user's choice.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Matrix {
    private static final String TAG = "Matrix";

    /**
     * The user's next choice by function code, used once: 257 the user id that signs in (0 cancels),
     * 2052 the anti-addiction status, 2050 the dialog's button (2 exit game, 0 closed), 1025 1 to pay.
     * A negative user id gets an access token that the server refuses.
     * Unset: user 10001 signs in, status 0, the dialog is closed, the order is not paid.
     */
    public static final Map<Integer, Integer> choices = new HashMap<>();
    /** The maps given to statEventInfo, in order. */
    public static final List<HashMap<String, String>> events = new ArrayList<>();
    public static Intent lastIntent;

    private static final Random RANDOM = new Random();
    private static CPCallBackMgr.MatrixCallBack sCallBack;

    public static void initInApplication(Application app) {
        Log.i(TAG, "initInApplication");
    }

    public static void setActivity(final Context context, final CPCallBackMgr.MatrixCallBack callBack, boolean debug) {
        sCallBack = callBack;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.execute(context, 2092, "");
            }
        });
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        lastIntent = intent;
        int functionCode = intent.getIntExtra("function_code", 0);
        Integer choice = choices.remove(functionCode);
        switch (functionCode) {
            case 257:
                long userId = choice == null ? 10001 : choice;
                callback.onFinished(userId == 0
                        ? "{\"errno\":-1,\"error_msg\":\"cancelled\"}"
                        : String.format(Locale.US, "{\"errno\":0,\"data\":{\"access_token\":\"360.%d.%016x\"}}",
                        userId, RANDOM.nextLong()));
                break;
            case 258:
                sCallBack.execute(context, 258, "");
                break;
            case 2052:
                callback.onFinished("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":"
                        + (choice == null ? 0 : choice) + "}]}}");
                break;
            case 2050:
                callback.onFinished("{\"which\":" + (choice == null ? 0 : choice) + "}");
                break;
            case 1025:
                callback.onFinished(choice != null && choice == 1
                        ? "{\"error_code\":0}" : "{\"error_code\":-1,\"error_msg\":\"not paid\"}");
                break;
        }
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        execute(context, intent, callback);
    }

    public static void statEventInfo(Context context, HashMap<String, String> map) {
        events.add(map);
    }

    public static void onStart(Context context) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Context context) {
        Log.i(TAG, "onStop");
    }

    public static void destroy(Context context) {
        Log.i(TAG, "destroy");
    }
}
