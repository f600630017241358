/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.yixin.controller.activity.YXCallbackActivity
 * (the SDK can't be had here): the screen Yixin calls back after a share; no Yixin share happens here.
 */
package com.umeng.socialize.yixin.controller.activity;

import android.app.Activity;

public class YXCallbackActivity extends Activity {
}
