// Stand-in for com.callerex.mediarecorder.util.CameraUtil (recorder library, not available): the
// largest preview size the back camera offers.
package com.callerex.mediarecorder.util;

import android.content.Context;
import android.hardware.Camera;

public class CameraUtil {
  public static Camera.Size getCameraSize(Context context) {
    Camera camera = Camera.open();
    try {
      Camera.Size best = null;
      for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
        if (best == null || size.width * size.height > best.width * best.height) {
          best = size;
        }
      }
      return best;
    } finally {
      camera.release();
    }
  }
}
