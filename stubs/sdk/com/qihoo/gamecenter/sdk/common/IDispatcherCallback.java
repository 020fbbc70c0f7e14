// Stand-in for the 360 game SDK (no registry serves it): the answer to one request.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
