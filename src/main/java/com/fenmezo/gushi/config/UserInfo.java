/*
 * Serializable record of the signed-in user's session and profile, which UserSessionManager reads
 * from and writes to one file. Every string field starts non-null (empty, apart from the
 * nickname), and the flags start false, so a new instance stands for a signed-out user with no
 * chosen grade.
 */
package com.fenmezo.gushi.config;

import java.io.Serializable;

/**
 * @Description:用户信息实体类
 */

public class UserInfo implements Serializable {


  /**
   * Fixed so that Java serialization can still read files written before compatible edits to this
   * class; changing it makes older stored files unreadable.
   */
  private static final long serialVersionUID = 2046285222673208296L;
  private String token = "";
  private boolean isLogin = false;
  /**
   * Shown until a nickname is set.
   */
  private String nickname = "天真无邪小诗仙";//昵称
  private String avatar = "";//头像
  private String userGradeId = "";//用户年级id
  private String userGradeName = "";//用户年级名称
  private String phone = "";//用户手机号
  private boolean isGradeChoose = false;//是否选择过年级
  private boolean isPwdEmpty = false;//密码是否为空，true 表示空，false 表示不空

  private String sex = "";//性别
  /**
   * Empty until a report URL is set.
   */
  private String reportUrl = "";
  public String getAvatar() {
    return avatar;
  }

  public String getNickname() {
    return nickname;
  }

  public String getPhone() {
    return phone;
  }

  public String getReportUrl() {
    return reportUrl;
  }

  public String getSex() {
    return sex;
  }

  public String getToken() {
    return token;
  }

  public String getUserGradeId() {
    return userGradeId;
  }

  public String getUserGradeName() {
    return userGradeName;
  }

  public boolean isGradeChoose() {
    return isGradeChoose;
  }

  public boolean isLogin() {
    return isLogin;
  }

  public boolean isPwdEmpty() {
    return isPwdEmpty;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setGradeChoose(boolean gradeChoose) {
    isGradeChoose = gradeChoose;
  }

  public void setLogin(boolean login) {
    isLogin = login;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setPwdEmpty(boolean pwdEmpty) {
    isPwdEmpty = pwdEmpty;
  }

  public void setReportUrl(String reportUrl) {
    this.reportUrl = reportUrl;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUserGradeId(String userGradeId) {
    this.userGradeId = userGradeId;
  }

  public void setUserGradeName(String userGradeName) {
    this.userGradeName = userGradeName;
  }
}
