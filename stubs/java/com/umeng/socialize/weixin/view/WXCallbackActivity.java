// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (Umeng WeChat share, not served):
// WeChat's callback screen; with no WeChat answer to hand on, it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }
}
