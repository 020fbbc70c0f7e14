// Stand-in for the 360 game SDK (no registry serves it): the game's callback for what the SDK reports by itself.
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String resultMsg);
    }
}
