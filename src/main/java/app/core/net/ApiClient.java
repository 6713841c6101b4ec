/*
 * Sends form POST and query GET requests through one shared OkHttpClient, which is built on first
 * use with a header interceptor, and delivers every result on the main thread. enqueue reads the
 * whole body and checks the HTTP status first, then the envelope's code. A code other than 200
 * goes to onFailure with desc. Otherwise convert turns data into the callback's class and passes
 * it to onSuccess. Network errors, non-2xx statuses and parse or conversion errors all reach
 * onFailure with code -1. download streams a URL into a file on the OkHttp thread and posts start,
 * progress, completion or error to the main thread.
 */
package app.core.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmezo.gushi.R;
import com.fenmezo.gushi.bean.response.ShareBean;
import com.fenmezo.gushi.config.App;
import com.soldador.net.interceptor.HeaderInterceptor;

import app.core.net.callback.DownloadCallback;
import app.core.net.callback.JsonCallback;
import app.core.net.callback.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 接口访问：地址 = 服务器地址 + path，应答 {"code":200,"desc":"...","data":...}，回调都在主线程
 */
public class ApiClient {
  /** 设置后代替 R.string.server_url（测试指向自己启动的服务） */
  public static String baseUrl;

  /**
   * OkHttp callbacks run on background threads, so every success and failure is posted through
   * this main-looper handler before user code runs.
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());
  private static OkHttpClient client;

  /**
   * Synchronized so concurrent first calls build only one client. RequestManager also calls this
   * to evict the pool, which builds the client if none exists yet.
   */
  static synchronized OkHttpClient client() {
    if (client == null) {
      client = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
    }
    return client;
  }

  public static String getBaseUrl() {
    // A non-null baseUrl wins; otherwise the resource is read on each call. path is appended as
    // is, so the slash between them must come from one side.
    return baseUrl != null ? baseUrl : App.getContext().getString(R.string.server_url);
  }

  /** POST 表单 */
  public static <T> void request(String path, String tag, RequestParams params, ResponseCallback<T> callback) {
    FormBody.Builder body = new FormBody.Builder();
    // Fields are added in the map's insertion order, and FormBody form-encodes both names and
    // values.
    for (Map.Entry<String, String> e : params.params.entrySet()) {
      body.add(e.getKey(), e.getValue());
    }
    enqueue(new Request.Builder().url(getBaseUrl() + path).post(body.build()).tag(tag).build(), callback);
  }

  /**
   * Same as request, so it is always a form POST.
   */
  public static <T> void post(String path, String tag, RequestParams params, ResponseCallback<T> callback) {
    request(path, tag, params, callback);
  }

  /** GET，参数在 query 中 */
  public static <T> void get(String path, String tag, RequestParams params, ResponseCallback<T> callback) {
    // HttpUrl.get throws IllegalArgumentException on a malformed URL, and that reaches the caller
    // directly instead of the callback.
    HttpUrl.Builder url = HttpUrl.get(getBaseUrl() + path).newBuilder();
    for (Map.Entry<String, String> e : params.params.entrySet()) {
      // addQueryParameter encodes each value and appends it after any query already present in
      // path.
      url.addQueryParameter(e.getKey(), e.getValue());
    }
    enqueue(new Request.Builder().url(url.build()).tag(tag).build(), callback);
  }

  public static void requestShareInfo(int type, int id, final ShareCallback callback) {
    RequestParams params = new RequestParams();
    params.put("type", type);
    params.put("id", id);
    // ShareBean.class makes convert parse data into a ShareBean; when data is null, onSuccess
    // receives null.
    request("share/info", "share/info", params, new JsonCallback<ShareBean>(ShareBean.class) {
      @Override
      public void onSuccess(ShareBean data) {
        callback.onSuccess(data);
      }

      @Override
      public void onFailure(int code, String desc) {
        // Receives the server's code when it is not 200, or -1 for network, HTTP and parse errors.
        callback.onError(code, desc);
      }
    });
  }

  /**
   * The cast to T relies on convert returning null or a value that fits the callback's class.
   */
  @SuppressWarnings("unchecked")
  private static <T> void enqueue(Request request, final ResponseCallback<T> callback) {
    client().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        fail(callback, -1, message(e));
      }

      @Override
      public void onResponse(Call call, Response response) {
        // try-with-resources closes the body on every path, which releases the connection.
        try (ResponseBody body = response.body()) {
          // A non-2xx status becomes an IOException so it shares the -1 path below; for example, a
          // 404 reports desc "HTTP 404".
          if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
          }
          JSONObject json = JSON.parseObject(body.string());
          // getIntValue yields 0 when code is missing, and 0 is not 200, so it is reported as a
          // failure with code 0.
          final int code = json.getIntValue("code");
          if (code != 200) {
            fail(callback, code, json.getString("desc"));
            return;
          }
          // Conversion runs on the OkHttp thread; only the finished value is handed to the main
          // thread.
          final Object data = convert(json.get("data"), callback.getClazz());
          handler.post(() -> callback.onSuccess((T) data));
        } catch (Exception e) {
          fail(callback, -1, message(e));
        }
      }
    });
  }

  /** 按回调类型转换 data；对象类型在 data 为空时给空对象，其它类型给 null */
  private static Object convert(Object data, Class<?> clazz) throws Exception {
    if (clazz == JSONObject.class) {
      // The cast expects a JSON object; an array or scalar throws ClassCastException, which
      // becomes -1.
      return data == null ? new JSONObject() : (JSONObject) data;
    }
    if (clazz == org.json.JSONObject.class) {
      // The org.json object is rebuilt from fastjson's text because the two libraries' types are
      // unrelated.
      return data == null ? new org.json.JSONObject() : new org.json.JSONObject(JSON.toJSONString(data));
    }
    // For other classes, null data stays null. Object receives the raw fastjson value, such as a
    // JSONObject, JSONArray, String or number.
    if (data == null || clazz == Object.class) {
      return data;
    }
    if (clazz == String.class) {
      // Non-string data is returned as JSON text; for example, the number 5 becomes "5".
      return data instanceof String ? data : JSON.toJSONString(data);
    }
    return JSON.parseObject(JSON.toJSONString(data), clazz);
  }

  private static void fail(final ResponseCallback<?> callback, final int code, final String desc) {
    handler.post(() -> callback.onFailure(code, desc));
  }

  private static String message(Exception e) {
    // Some exceptions carry no message; toString then gives at least the class name.
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }

  /** 把 url 下载到 target（okhttp 线程写文件，主线程回调）；DownloadListener 也走这里 */
  public static void download(String url, final File target, final DownloadCallback callback) {
    // Posted before the request is queued, so on the main thread onStart runs before any progress
    // or result callback.
    handler.post(callback::onStart);
    client().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        downloadError(callback, message(e));
      }

      @Override
      public void onResponse(Call call, Response response) {
        try (ResponseBody body = response.body()) {
          if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
          }
          // contentLength is -1 when the server sends no length, so total can be -1 in onProgress.
          final long total = body.contentLength();
          long soFar = 0;
          byte[] buffer = new byte[8192];
          // FileOutputStream overwrites target and needs its parent directory to exist. A missing
          // directory raises an IOException that goes to onError.
          try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
              out.write(buffer, 0, n);
              soFar += n;
              final long done = soFar;
              // One progress post per read of up to 8192 bytes; for example, a 20000-byte file can
              // report 8192, 16384 and 20000. done is a final copy because the lambda runs later
              // while soFar keeps changing.
              handler.post(() -> callback.onProgress(done, total));
            }
          }
          // Posted after both streams are closed, so the file is complete when onComplete runs.
          handler.post(callback::onComplete);
        } catch (IOException e) {
          downloadError(callback, message(e));
        }
      }
    });
  }

  /**
   * Posted so that onError, like the other download callbacks, runs on the main thread.
   */
  private static void downloadError(final DownloadCallback callback, final String message) {
    handler.post(() -> callback.onError(message));
  }
}
