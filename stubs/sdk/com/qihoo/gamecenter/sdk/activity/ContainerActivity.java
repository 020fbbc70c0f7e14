// Stand-in for the 360 game SDK (no registry serves it): the activity its intents name; never started here.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
