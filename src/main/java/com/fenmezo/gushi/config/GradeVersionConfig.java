package com.fenmezo.gushi.config;

import app.core.util.ChannelUtils;

/**
 * 设置显示年级的版本
 */

public interface GradeVersionConfig {

  /**
   * Interface fields are initialized once, on first access. The channel and phone captured then
   * are kept for the rest of the process.
   */
  String gradeVersionKey = "sp_isShow_grade_version_" + ChannelUtils.getChannel(App.getContext()) + "_" + UserSessionManager.getInstance()
      .getPhone();

}
