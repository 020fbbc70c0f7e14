package com.dralato.release.net;

import org.json.JSONObject;

/**
 * The reply of a server request, on the main thread.
 */
public interface JsonResponse {
    void requestSuccess(JSONObject jsonObject);

    void requestError(String msg);
}
