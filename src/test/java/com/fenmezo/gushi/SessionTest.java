/*
 * Stores a logged-in UserInfo with a token, then a nickname, through the session singleton. It
 * then calls init with the application, as a fresh start would, and expects the login flag, token
 * and nickname to read back unchanged.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A logged-in session is kept on disk and comes back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

  @Test
  public void continueAsLoggedInUser() {
    UserSessionManager session = UserSessionManager.getInstance();
    UserInfo info = new UserInfo();
    info.setLogin(true);
    info.setToken("t-1");
    session.updateUserInfo(info);
    session.setNickname("小明");

    // init comes after the writes, so the assertions pass only if init reloads what updateUserInfo
    // and setNickname stored instead of resetting it.
    session.init(RuntimeEnvironment.getApplication());
    assertTrue(session.isLogin());
    assertEquals("t-1", session.getToken());
    assertEquals("小明", session.getNickname());
  }
}
