package com.dralato.release.platform;

import com.dralato.release.net.HttpRequest;
import com.dralato.release.net.JsonResponse;

import java.util.HashMap;

/**
 * The SDK's server checks a 360 access token and answers its user id.
 */
public class QiHoo360_CheckToken {
    public static void check(BasePlatform platform, HashMap<String, String> map, JsonResponse response) {
        HttpRequest.post(platform.serverUrl("/checkToken"), map, response);
    }
}
