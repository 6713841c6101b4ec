// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share SDK, not served). No other app ever
// returns a share or sign-in result here, so onActivityResult has nothing to deliver.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
  // Umeng common 9.4 looks for this field by reflection to accept the share SDK's version.
  private static boolean isZyb = true;
  private static UMShareAPI instance;

  public static synchronized UMShareAPI get(Context context) {
    if (instance == null) {
      instance = new UMShareAPI();
    }
    return instance;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
