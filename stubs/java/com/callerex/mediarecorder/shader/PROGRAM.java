// Stand-in for com.callerex.mediarecorder.shader.PROGRAM (the recorder library's filter shaders,
// not available): the filters the app offers.
package com.callerex.mediarecorder.shader;

public enum PROGRAM {
  NORMAL, REFRESH, CUTE, CHARMING, ILLUSION
}
