package com.brinofen.rentarix.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

/**
 * 通过使用通用Activity处理易信回调.
 * @see YXCallbackActivity
 */
public class YXEntryActivity extends YXCallbackActivity {

}
