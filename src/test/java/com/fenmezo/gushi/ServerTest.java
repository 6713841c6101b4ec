package com.fenmezo.gushi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.config.UserInfo;
import com.fenmezo.gushi.config.UserSessionManager;
import com.fenmezo.server.GushiServer;

import app.core.net.ApiClient;
import app.core.net.RequestParams;
import app.core.net.callback.JsonCallback;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;
import org.junit.BeforeClass;

/** Starts the server replacement in this JVM and points the app's base address at it. */
public abstract class ServerTest {
  protected static GushiServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = GushiServer.start(0);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** Each test is a new start of the app: the process-wide state of the last one is gone. */
  @Before
  public void pointAtServer() throws Exception {
    ApiClient.baseUrl = server.url();
    UserSessionManager.getInstance().updateUserInfo(new UserInfo());
    Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
  }

  /** Lets the main looper's clock run, while answers arrive from the network threads. */
  protected static void passTime(long millis) {
    for (long t = 0; t < millis; t += 50) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      sleep();
    }
  }

  /** Idles the main looper until the condition holds, for at most ten seconds of real time. */
  protected static void waitUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idle();
      sleep();
    }
  }

  /** Posts as the app does, with the session's token, and waits: the answer's data ("" for none), or the failure code. */
  protected static <T> Object answer(String path, RequestParams params, Class<T> clazz) {
    Object[] out = new Object[1];
    ApiClient.post(path, path, params, new JsonCallback<T>(clazz) {
      @Override
      public void onSuccess(T data) {
        out[0] = data == null ? "" : data;
      }

      @Override
      public void onFailure(int code, String desc) {
        out[0] = code;
      }
    });
    waitUntil(() -> out[0] != null);
    return out[0];
  }

  /** The answer to a post of the given names and values, as JSON data or the failure code. */
  protected static Object post(String path, Object... kv) {
    RequestParams params = new RequestParams();
    for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], String.valueOf(kv[i + 1]));
    return answer(path, params, JSONObject.class);
  }

  /** The class name of the activity that a has just started, or null. */
  protected static String next(Activity a) {
    Intent intent = shadowOf(a).getNextStartedActivity();
    return intent == null ? null : intent.getComponent().getClassName();
  }

  /** The latest toast's text, plain or in the app's own toast view. */
  protected static String toast() {
    Toast toast = ShadowToast.getLatestToast();
    TextView message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.message);
    return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
  }

  private static void sleep() {
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
