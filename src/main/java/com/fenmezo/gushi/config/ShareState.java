package com.fenmezo.gushi.config;

/**
 * @Description:分享的状态
 */
public enum ShareState {
  /**
   * These are the outcome states recorded through App.setShareState.
   */
  SUCCESS//成功
  , ERROR//错误
  , CANCEL//取消
  , NONE//无
}
