/*
 * Collects the getToken form fields in a map that BasePlatform.getToken posts as it is.
 */
package com.dralato.release.api;

import java.util.HashMap;

/**
 * The form of the server's getToken request.
 */
public class GetTokenApi {
    private final HashMap<String, String> params = new HashMap<>();

    public void setUid(String uid) {
        params.put("uid", uid);
    }

    public void setIsAuthenticated(boolean isAuthenticated) {
        // Sent as the text true or false.
        params.put("isAuthenticated", String.valueOf(isAuthenticated));
    }

    public void setBirthday(String birthday) {
        params.put("birthday", birthday);
    }

    /**
     * Returns the map itself, not a copy, so later setter calls still change what is posted.
     */
    public HashMap<String, String> getParams() {
        return params;
    }
}
