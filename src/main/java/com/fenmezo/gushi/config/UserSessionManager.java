/*
 * Singleton that holds the current UserInfo and persists it to user/user.dat in the app's private
 * storage. init creates the file store, then loads the file or falls back to a fresh UserInfo; it
 * must run before any getter, setter or save, since they all dereference the store and the loaded
 * object. Setters skip unchanged values and otherwise rewrite the whole object to disk.
 */
package com.fenmezo.gushi.config;

import android.content.Context;

import app.core.util.SerialFileUtil;

import java.io.File;

/**
 * 用户的信息
 */
public class UserSessionManager {

  /**
   * volatile makes the double-checked creation in getInstance publish a fully built instance to
   * other threads.
   */
  private static volatile UserSessionManager instance;
  private SerialFileUtil<UserInfo> store;
  private File userFile;

  private UserInfo userInfo;

  private UserSessionManager() {
    // nothing
  }

  public static UserSessionManager getInstance() {
    if (instance == null) {
      synchronized (UserSessionManager.class) {
        if (instance == null) {
          instance = new UserSessionManager();
        }
      }
    }
    return instance;
  }


  public String getSex() {
    return userInfo.getSex();
  }

  /**
   * 返回年级描述
   */
  public String getUserGradeName() {
    return userInfo.getUserGradeName();
  }

  public boolean isLogin() {
    return userInfo.isLogin();
  }

  /**
   * 获取手机号
   */
  public String getPhone() {
    return userInfo.getPhone();
  }

  /**
   * 获取报告页面地址
   */
  public String getReportUrl(){
    return userInfo.getReportUrl();
  }
  /**
   * 获取token
   */
  public String getToken() {
    return userInfo.getToken();
  }

  /**
   * 获取用户头像
   */
  public String getAvatar() {
    return userInfo.getAvatar();
  }

  /**
   * 获取用户昵称
   */
  public String getNickname() {
    return userInfo.getNickname();
  }

  public void init(Context context) {
    store = new SerialFileUtil<>();
    // getDir creates the directory if it is missing, so the mkdirs check below rarely has work to
    // do.
    File dir = context.getDir("user", Context.MODE_PRIVATE);
    userFile = new File(dir, "user.dat");

    //noinspection ResultOfMethodCallIgnored
    if (!userFile.getParentFile().exists()) userFile.getParentFile().mkdirs();

    if (userFile.exists()) {
      userInfo = store.readObject(userFile.getAbsolutePath());
    }
    // Covers both a missing file and a failed read, so userInfo is non-null after init.
    if (userInfo == null) {
      userInfo = new UserInfo();
    }
  }

  /**
   * 是否选择过年级，true 已经选择过，false：未选择过
   */
  public boolean isGradeChoose() {
    return this.userInfo.isGradeChoose();
  }

  public void setPwdEmpty(boolean pwdEmpty) {
    // Returns before taking the lock when nothing changed, so no file is written.
    if (pwdEmpty == userInfo.isPwdEmpty()) {
      return;
    }
    // Setters lock on the singleton, so two setters do not write the file at the same time.
    synchronized (instance) {
      this.userInfo.setPwdEmpty(pwdEmpty);
      save();
    }
  }

  public void setUserGradeName(String userGradeName) {
    // The comparison is made on the argument, so a null name throws NullPointerException.
    if (userGradeName.equals(userInfo.getUserGradeName())) {
      return;
    }
    synchronized (instance) {
      this.userInfo.setUserGradeName(userGradeName);
      save();
    }
  }

  public void setNickname(String nickname) {
    if (nickname.equals(userInfo.getNickname())) {
      return;
    }
    synchronized (instance) {
      this.userInfo.setNickname(nickname);
      save();
    }
  }

  public void setPhone(String phone) {
    if (phone.equals(userInfo.getPhone())) {
      return;
    }
    synchronized (instance) {
      this.userInfo.setPhone(phone);
      save();
    }
  }

  /**
   * 仅将用户信息数据写入到文件存储
   */
  public void save() {
    // Writes the whole object each time, replacing the previous file contents.
    store.writeObject(userFile.getAbsolutePath(),userInfo);
  }

  public void updateUserInfo(UserInfo userSession) {
    // Keeps the caller's object, not a copy, so later setters change that same object.
    userInfo = userSession;
    save();
  }
}
