/*
 * Checks how ApiClient unwraps the server's answer envelope. Each request runs through a small
 * callback that records either the data or the failure code. The test waits for that code, then
 * asserts on success, on success with no data, and on a 302 failure code. It also checks the 309
 * code when no session is held and the -1 code for an answer that is not JSON.
 */
package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.bean.response.UpgradeBean;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The envelope rules every job rests on: success, a failure code, 309, a broken answer. */
@RunWith(RobolectricTestRunner.class)
public class NetTest extends ServerTest {

  /**
   * Records what the callback receives. The code stays null until either method runs, and a
   * success is stored as 200 so both outcomes can be awaited the same way.
   */
  static class Answer<T> extends JsonCallback<T> {
    T data;
    Integer code;

    Answer(Class<T> clazz) {
      super(clazz);
    }

    @Override
    public void onSuccess(T data) {
      this.data = data;
      code = 200;
    }

    @Override
    public void onFailure(int code, String desc) {
      this.code = code;
    }
  }

  private static <T> Answer<T> post(String path, RequestParams params, Class<T> clazz) {
    Answer<T> answer = new Answer<>(clazz);
    ApiClient.post(path, path, params, answer);
    // The wait ends on success too, even when the data is null, because onSuccess always sets the
    // code.
    waitUntil(() -> answer.code != null);
    return answer;
  }

  @Test
  public void envelopeRules() {
    RequestParams old = new RequestParams();
    old.put("type", 2);
    old.put("version", "1.0.0");
    Answer<UpgradeBean> upgrade = post("system/update", old, UpgradeBean.class);
    assertEquals("1.1.0", upgrade.data.getVersion());

    RequestParams newest = new RequestParams();
    newest.put("version", "1.1.0");
    Answer<UpgradeBean> none = post("system/update", newest, UpgradeBean.class);
    // A client already on the newest version gets a success with no data, not a failure.
    assertEquals(200, (int) none.code);
    assertNull(none.data);

    RequestParams login = new RequestParams();
    login.put("mobile", "13800138000");
    login.put("pwd", "000000");
    login.put("type", 1);
    // A login with a wrong password is reported through onFailure with the server's code 302.
    assertEquals(302, (int) post("login/login", login, JSONObject.class).code);

    assertEquals(309, (int) post("user/info", new RequestParams(), JSONObject.class).code);
    // The about page is HTML, not an envelope, so the callback reports -1.
    assertEquals(-1, (int) post("static/about.html", new RequestParams(), JSONObject.class).code);
  }
}
