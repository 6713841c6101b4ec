package com.fenmezo.gushi.config;

import app.core.util.ChannelUtils;

/**
 * 设置显示年级的版本
 */

public interface GradeVersionConfig {

  /**
   * Interface fields are initialized once, on first access, so the key holds only the channel;
   * callers append the phone of the user signed in at the time.
   */
  String gradeVersionKey = "sp_isShow_grade_version_" + ChannelUtils.getChannel(App.getContext()) + "_";

}
