package com.fenmezo.gushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.ui.activity.WebActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page of the server and its ilearn:// bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends ServerTest {

  /** The page the WebView shows (Robolectric's WebView loads nothing itself). */
  static String page(String url) {
    try (InputStream in = new URL(url).openStream()) {
      return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** The first ilearn:// link of the page for the given action, as the WebView hands it over. */
  static String link(String html, String action) {
    Matcher m = Pattern.compile("href='(ilearn://" + action + "\\?[^']*)'").matcher(html);
    assertTrue(action, m.find());
    return m.group(1);
  }

  /** Clicks the page's link: the WebView asks its client, as a tap on the link would. */
  static void tap(WebView view, String html, String action) {
    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link(html, action));
  }

  /** The JSON the bridge handed to the page's callback function. */
  static JSONObject answer(WebView view, String callback) {
    String js = shadowOf(view).getLastLoadedUrl();
    assertTrue(js, js.startsWith("javascript:" + callback + "('") && js.endsWith("')"));
    return JSON.parseObject(js.substring(callback.length() + 13, js.length() - 2));
  }

  @Test
  public void cardPageAnswersBridgeAndExits() {
    String url = server.url() + "h5/card?poetryId=1";
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
    WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    WebView view = web.findViewById(R.id.webView);
    assertEquals(url, shadowOf(view).getLastLoadedUrl());
    String html = page(url);
    assertTrue(html.contains("床前明月光"));

    tap(view, html, "common");
    JSONObject info = answer(view, "showInfo");
    assertEquals("1.0.0", info.getString("vcname"));
    assertEquals(1, info.getIntValue("vc"));
    assertEquals("android", info.getString("os"));
    assertTrue(info.containsKey("cuid"));

    tap(view, html, "exit");
    assertTrue(web.isFinishing());
  }

  @Test
  public void linkWithoutQueryRuns() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", server.url() + "h5/card?poetryId=1");
    WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    WebView view = web.findViewById(R.id.webView);
    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ilearn://exit");
    assertTrue(web.isFinishing());
  }
}
